/*
 * Jails or releases another player who is hit with the held item. The jail length is stored as
 * minutes in the stack's custom data. scroll steps it through a fixed table, and indexOf reads it
 * back for the tooltip, the action-bar text and the jail call. A server-side hit runs a chain of
 * guard checks, then either unjails a player who is already jailed or builds a jail action. That
 * action runs through JailUnicorn when it accepts it, and runs at once otherwise.
 */
package com.velvinex.adminpanel.item;

import com.velvinex.adminpanel.AdminPanelMod;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.JailManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.Sanctions;
import com.velvinex.lib.ArcadiaMessages;
import com.velvinex.lib.text.MessageHelper;
import com.velvinex.lib.util.SoundHelper;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.NotNull;

public class BanHammerItem extends Item {

    /**
     * Allowed jail lengths in minutes, in ascending order so that scrolling moves monotonically
     * from 5 minutes to 10080 (7 days).
     */
    private static final int[] DURATIONS = {5, 10, 15, 30, 60, 120, 360, 720, 1440, 4320, 10080};
    /**
     * Index 3 selects 30 minutes.
     */
    private static final int DEFAULT_INDEX = 3;
    private static final String MINUTES_TAG = "arcadia_jail_minutes";

    public BanHammerItem(Properties properties) {
        super(properties);
    }

    /**
     * Reads the stored minutes, treating a missing tag as 30, and maps it to its table position; a
     * stored value not in the table, such as 45, also yields index 3.
     */
    private static int indexOf(ItemStack stack) {
        int minutes = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getIntOr(MINUTES_TAG, DURATIONS[DEFAULT_INDEX]);
        for (int i = 0; i < DURATIONS.length; i++) {
            if (DURATIONS[i] == minutes) return i;
        }
        return DEFAULT_INDEX;
    }

    /**
     * Works only on the main-hand stack and only with JAIL permission, returning silently
     * otherwise.
     */
    public static void scroll(ServerPlayer player, boolean forward) {
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof BanHammerItem)) return;
        if (!AdminPermissions.JAIL.check(player)) return;
        // Clamps at both ends: forward from index 10 stays at 10, backward from 0 stays at 0.
        int next = Math.max(0, Math.min(DURATIONS.length - 1, indexOf(stack) + (forward ? 1 : -1)));
        int minutes = DURATIONS[next];
        // Stores the minute value itself rather than the index, so indexOf must search the table
        // to recover the position.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(MINUTES_TAG, minutes));
        MessageHelper.sendActionBar(player,
                Component.literal(LanguageHelper.getText("baton.time", player)
                        .replace("%time%", text(DURATIONS[next], player))
                ).withStyle(ChatFormatting.GOLD));
        // Pitch rises 0.08 per step, from 0.8 at index 0 to 1.6 at index 10.
        SoundHelper.playAt(player, SoundHelper.CLICK, 0.5f, 0.8f + next * 0.08f);
    }

    public static int minutes(ItemStack stack) {
        return DURATIONS[indexOf(stack)];
    }

    /**
     * Chooses the largest whole unit, for example 4320 gives days and 360 gives hours.
     */
    private static String unitKey(int minutes) {
        if (minutes >= 1440) return "baton.unit.days";
        if (minutes >= 60) return "baton.unit.hours";
        return "baton.unit.minutes";
    }

    /**
     * Integer division matches unitKey's thresholds: 4320 gives 3 days and 360 gives 6 hours.
     */
    private static int amount(int minutes) {
        if (minutes >= 1440) return minutes / 1440;
        if (minutes >= 60) return minutes / 60;
        return minutes;
    }

    /**
     * Resolves the unit text in the viewer's language and puts the amount in place of %s.
     */
    private static String text(int minutes, ServerPlayer viewer) {
        return LanguageHelper.getText(unitKey(minutes), viewer)
                .replace("%s", String.valueOf(amount(minutes)));
    }

    /**
     * Right-clicking without a target does nothing, so this item acts only through
     * interactLivingEntity.
     */
    @Override
    public @NotNull InteractionResult use(@NotNull Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        return InteractionResult.PASS;
    }

    @Override
    public @NotNull InteractionResult interactLivingEntity(@NotNull ItemStack stack, @NotNull Player wielder,
                                                           @NotNull LivingEntity target, @NotNull InteractionHand hand) {
        // The client reports success without checking anything; every check and sanction runs on
        // the server.
        if (wielder.level().isClientSide()) return InteractionResult.SUCCESS;
        if (!(target instanceof ServerPlayer victim)) return InteractionResult.PASS;
        if (!(wielder instanceof ServerPlayer staff)) return InteractionResult.PASS;

        // Each guard below messages the wielder and returns FAIL before any state is changed.
        if (!AdminPermissions.JAIL.check(staff)) {
            staff.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("baton.no_perm", staff)
            ));
            return InteractionResult.FAIL;
        }
        if (victim.getUUID().equals(staff.getUUID())) {
            staff.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("baton.no_self", staff)
            ));
            return InteractionResult.FAIL;
        }
        // Players who could open the admin panel themselves cannot be jailed with the hammer.
        if (AdminPanelMod.canOpenAdminPanel(victim)) {
            staff.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("baton.no_staff", staff)
            ));
            return InteractionResult.FAIL;
        }
        JailManager jm = JailManager.getInstance();
        if (!jm.hasJailLocation()) {
            staff.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("jail.no_location", staff)
            ));
            return InteractionResult.FAIL;
        }
        // Refuses while JailUnicorn reports this victim as being swallowed, so one jailing is in
        // progress per victim.
        if (JailUnicorn.isSwallowing(victim.getUUID())) {
            staff.sendSystemMessage(ArcadiaMessages.error(
                    LanguageHelper.getText("baton.busy", staff)
                            .replace("%player%", victim.getName().getString())
            ));
            return InteractionResult.FAIL;
        }

        // Hitting an already jailed player releases them instead of jailing them again.
        if (jm.isJailed(victim.getUUID())) {
            Sanctions.unjail(staff, staff.level().getServer(), victim.getUUID(), victim.getName().getString());
            staff.sendSystemMessage(ArcadiaMessages.success(
                    LanguageHelper.getText("jail.unjail.success", staff)
                            .replace("%player%", victim.getName().getString())
            ));
            SoundHelper.playAt(staff, SoundHelper.SUCCESS, 0.5f, 1.2f);
            return InteractionResult.CONSUME;
        }

        // Everything the jail needs is copied into locals first, so the Runnable carries fixed
        // values when it runs.
        int minutes = DURATIONS[indexOf(stack)];
        String reason = LanguageHelper.getText("baton.reason", staff);
        var server = staff.level().getServer();
        UUID victimUuid = victim.getUUID();
        String victimName = victim.getName().getString();
        Runnable applyJail = () -> {
            // Minutes become milliseconds, for example 30 becomes 1,800,000.
            if (Sanctions.jail(staff, server, victimUuid, victimName, reason, minutes * 60_000L)) {
                staff.sendSystemMessage(ArcadiaMessages.success(
                        LanguageHelper.getText("jail.success", staff)
                                .replace("%player%", victimName)
                                .replace("%time%", text(minutes, staff))
                ));
            } else {
                // A false result from Sanctions.jail is reported as a missing jail location.
                staff.sendSystemMessage(ArcadiaMessages.error(
                        LanguageHelper.getText("jail.no_location", staff)
                ));
            }
        };
        // When JailUnicorn is wanted and start accepts applyJail, running it is left to
        // JailUnicorn; otherwise the jail is applied here with an anvil sound at the victim.
        if (JailUnicorn.wanted(true) && JailUnicorn.start(staff, victim, applyJail)) {
            return InteractionResult.CONSUME;
        }
        applyJail.run();
        victim.level().playSound(null, victim.blockPosition(), SoundEvents.ANVIL_LAND,
                SoundSource.PLAYERS, 0.6f, 1.4f);
        return InteractionResult.CONSUME;
    }

    /**
     * Returning false stops the held-item re-equip animation from playing each time scroll
     * rewrites the stack's custom data.
     */
    @Override
    public boolean allowComponentsUpdateAnimation(@NotNull Player player, @NotNull InteractionHand hand,
                                                  @NotNull ItemStack oldStack, @NotNull ItemStack newStack) {
        return false;
    }

    /**
     * Tooltip keys carry the "arcadiaadminpanel." prefix and are translated on the client; for
     * 4320 minutes the days key receives 3 as its argument.
     */
    @Override
    public void appendHoverText(@NotNull ItemStack stack, @NotNull TooltipContext context, @NotNull TooltipDisplay display,
                                @NotNull Consumer<Component> add, @NotNull TooltipFlag flag) {
        int minutes = DURATIONS[indexOf(stack)];
        add.accept(Component.translatable("arcadiaadminpanel.baton.tooltip.line1",
                Component.translatable("arcadiaadminpanel." + unitKey(minutes), amount(minutes))
                        .withStyle(ChatFormatting.GOLD)
        ).withStyle(ChatFormatting.GRAY));
        add.accept(Component.translatable("arcadiaadminpanel.baton.tooltip.line2").withStyle(ChatFormatting.GRAY));
        add.accept(Component.translatable("arcadiaadminpanel.baton.tooltip.line3").withStyle(ChatFormatting.DARK_GRAY));
    }
}
