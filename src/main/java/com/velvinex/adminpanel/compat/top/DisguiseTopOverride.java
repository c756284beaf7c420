/*
 * Replaces The One Probe's standard entity header (icon, name, health) for players who have a
 * disguise in DisguiseManager, so the probe shows the disguise instead of the player. register
 * installs the class as an entity display override. overrideStandardInfo then looks up the
 * target's disguise and dispatches to skin, block or mob rendering. A branch returns true once it
 * has written its elements, and the probe then skips its own standard info. Returning false (no
 * disguise, no skin, unknown type) lets the normal display run.
 */
package com.velvinex.adminpanel.compat.top;

import com.velvinex.adminpanel.util.DisguiseManager;

import mcjty.theoneprobe.Tools;
import mcjty.theoneprobe.api.CompoundText;
import mcjty.theoneprobe.api.ElementAlignment;
import mcjty.theoneprobe.api.IEntityDisplayOverride;
import mcjty.theoneprobe.api.IProbeConfig;
import mcjty.theoneprobe.api.IProbeHitEntityData;
import mcjty.theoneprobe.api.IProbeInfo;
import mcjty.theoneprobe.api.ITheOneProbe;
import mcjty.theoneprobe.api.ProbeMode;
import mcjty.theoneprobe.api.TextStyleClass;
import mcjty.theoneprobe.api.TheOneProbePlugin;
import mcjty.theoneprobe.apiimpl.ProbeHitData;
import mcjty.theoneprobe.apiimpl.providers.DefaultProbeInfoProvider;
import mcjty.theoneprobe.config.Config;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * TheOneProbe presentation for disguised players.
 * {@link IEntityDisplayOverride#overrideStandardInfo(ProbeMode, IProbeInfo, Player, Level, Entity, IProbeHitEntityData)}
 * lets us replace the standard info (icon, name, health bar) with the disguise's look, so the overlay reads as a mob,
 * a block or the disguised player's head.
 */
public final class DisguiseTopOverride implements TheOneProbePlugin, IEntityDisplayOverride {

    @Override
    public void register(ITheOneProbe probe) {
        // After registration, overrideStandardInfo is consulted for the entities the probe
        // targets, not only players, so it must filter them itself.
        probe.registerEntityDisplayOverride(this);
    }

    @Override
    public boolean overrideStandardInfo(ProbeMode mode, IProbeInfo info, Player player, Level world, Entity entity, IProbeHitEntityData data) {
        // Only players can carry a disguise here; any other entity keeps the probe's standard
        // info.
        if (!(entity instanceof Player target)) return false;
        DisguiseManager.DisguiseData disguise = DisguiseManager.getInstance().getData(target.getUUID());
        // A disguise without a type id has nothing to resolve to, so the stock display is used.
        if (disguise == null || disguise.type() == null) return false;

        // Skin is tested before block, and anything that is neither is treated as a mob disguise.
        if (disguise.isSkin())  return showSkin(mode, info, target, disguise.skin());
        if (disguise.isBlock()) return showBlock(mode, info, player, world, target, disguise, data);
        return showMob(mode, info, target, disguise);
    }

    /** Skin-disguised player: a player head with the skin's profile plus the skin's name; health is the real
     *  player's; no mod name. */
    private static boolean showSkin(ProbeMode mode, IProbeInfo info, Player target, DisguiseManager.Skin skin) {
        if (skin == null) return false;
        // The head item carries the skin's resolved profile so that its icon renders with that
        // skin.
        net.minecraft.world.item.ItemStack head = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.PLAYER_HEAD);
        head.set(net.minecraft.core.component.DataComponents.PROFILE,
                net.minecraft.world.item.component.ResolvableProfile.createResolved(skin.toProfile()));
        info.horizontal(info.defaultLayoutStyle().alignment(ElementAlignment.ALIGN_CENTER))
                .item(head)
                .text(CompoundText.create().name(net.minecraft.network.chat.Component.literal(skin.name())));

        if (Tools.show(mode, Config.getRealConfig().getShowMobHealth())) {
            // The maximum is floored at 1 so the progress bar never has a zero maximum; for
            // example 19.5 max health truncates to 19.
            int maxHealth = Math.max(1, (int) target.getMaxHealth());
            // Health is clamped into 0..maxHealth and floored at 0.5 before truncation, so any
            // value below 1 shows as 0; for example 12.7 of 20 shows 12.
            int health = (int) Math.max(0.5f, Mth.clamp(target.getHealth(), 0, maxHealth));
            info.progress(health, maxHealth, info.defaultProgressStyle().lifeBar(true).showText(false).width(150).height(10));
            if (mode == ProbeMode.EXTENDED) {
                info.text(CompoundText.createLabelInfo("Health: ", health + " / " + maxHealth));
            }
        }
        return true;
    }

    /** Mob-disguised player: show the MOB's name / icon / max health, never the player's. */
    private static boolean showMob(ProbeMode mode, IProbeInfo info, Player target, DisguiseManager.DisguiseData disguise) {
        // An id that is not a registered entity type returns false, which falls back to the
        // standard display.
        EntityType<?> mobType = BuiltInRegistries.ENTITY_TYPE.getOptional(disguise.type()).orElse(null);
        if (mobType == null) return false;

        IProbeConfig config = Config.getRealConfig();
        String entityId = disguise.type().toString();

        // With mod-name display enabled, the name and mod name stack vertically beside the icon;
        // otherwise a single centred row shows the icon and name.
        if (Tools.show(mode, config.getShowModName())) {
            info.horizontal().entity(entityId)
                    .vertical()
                    .text(CompoundText.create().name(mobType.getDescription()))
                    .text(CompoundText.create().style(TextStyleClass.MODNAME).text(Tools.getModName(mobType)));
        } else {
            info.horizontal(info.defaultLayoutStyle().alignment(ElementAlignment.ALIGN_CENTER))
                    .entity(entityId)
                    .text(CompoundText.create().name(mobType.getDescription()));
        }

        // Health bar sized to the disguised mob's default max health, filled proportionally from the player's real bar
        // so it depicts a mob that is, e.g., half health.
        AttributeSupplier attributes = attributesOf(mobType);
        if (attributes != null && Tools.show(mode, config.getShowMobHealth())) {
            float maxHealth = (float) attributes.getBaseValue(Attributes.MAX_HEALTH);
            // The real player's health fraction, with a non-positive maximum treated as full; for
            // example 6 of 20 gives 0.3.
            float fraction = target.getMaxHealth() <= 0 ? 1 : Mth.clamp(target.getHealth() / target.getMaxHealth(), 0, 1);
            int maxHealthInt = (int) maxHealth;
            // The fraction is scaled onto the mob's base max health: a base of 20 at 0.3 gives 6.
            int healthInt = (int) Math.max(0.5f, maxHealth * Mth.clamp(fraction, 0, 1));
            info.progress(healthInt, maxHealthInt, info.defaultProgressStyle().lifeBar(true).showText(false).width(150).height(10));
            if (mode == ProbeMode.EXTENDED) {
                info.text(CompoundText.createLabelInfo("Health: ", healthInt + " / " + maxHealthInt));
            }
            // An armor bar is drawn, as a full bar of the base value, only when the mob's default
            // attributes give a positive armor value.
            int armor = attributes.hasAttribute(Attributes.ARMOR) ? (int) attributes.getBaseValue(Attributes.ARMOR) : 0;
            if (armor > 0) {
                info.progress(armor, armor, info.defaultProgressStyle().armorBar(true).showText(false).width(80).height(10));
            }
        }
        return true;
    }

    /** Block-disguised player: hand off to the stock block display for the disguised block at the player's cell. */
    private static boolean showBlock(ProbeMode mode, IProbeInfo info, Player player, Level world, Player target, DisguiseManager.DisguiseData disguise, IProbeHitEntityData data) {
        // The disguise id must resolve to a non-air block; otherwise false hands control back to
        // the probe.
        Block block = BuiltInRegistries.BLOCK.getOptional(disguise.type()).orElse(null);
        if (block == null || block == Blocks.AIR) return false;
        BlockState state = block.defaultBlockState();
        BlockPos pos = target.blockPosition();
        // A hit is built at the target's block cell, using the probe's hit vector, a fixed UP face
        // and the block's item as the pick stack.
        ProbeHitData hit = new ProbeHitData(pos, data.getHitVec(), Direction.UP, new net.minecraft.world.item.ItemStack(block));
        // The probe's own block layout is reused, so the tooltip matches that block in its default
        // state.
        DefaultProbeInfoProvider.showStandardBlockInfo(Config.getRealConfig(), mode, info, state, block, world, pos, player, hit);
        return true;
    }

    /** Default attributes of the type, or null if it has none (then the health bar is skipped). */
    private static AttributeSupplier attributesOf(EntityType<?> type) {
        // The cast only adapts the type to the DefaultAttributes signatures, and types without a
        // registered supplier yield null.
        EntityType<? extends LivingEntity> living = (EntityType<? extends LivingEntity>) type;
        return DefaultAttributes.hasSupplier(living) ? DefaultAttributes.getSupplier(living) : null;
    }
}
