package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.util.DisguiseManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

import org.jetbrains.annotations.Nullable;

/**
 * How disguised players look on this client: a skin disguise borrows another account's skin, and
 * mob and skin disguises get a client-only lookalike entity standing where the player is.
 */
public final class DisguiseRenderer {
    /** Lookalikes by disguised player, rebuilt when the disguise changes. */
    private static final Map<UUID, LivingEntity> LOOKALIKES = new ConcurrentHashMap<>();

    private DisguiseRenderer() {}

    /** The skin a skin-disguised player is drawn with, or null to keep the player's own. */
    @Nullable
    public static PlayerSkin borrowedSkin(AbstractClientPlayer player) {
        ClientDisguiseState.Entry entry = ClientDisguiseState.entryFor(player.getUUID());
        if (entry == null || !entry.data().isSkin() || entry.data().skin() == null) return null;
        return Minecraft.getInstance().getSkinManager().getInsecureSkin(entry.data().skin().toProfile());
    }

    /**
     * The entity a mob or skin disguise shows, placed and turned like the player; null when the
     * player is not disguised, is a block, or the mob type is unknown here.
     */
    @Nullable
    public static LivingEntity lookalike(Player player) {
        ClientDisguiseState.Entry entry = ClientDisguiseState.entryFor(player.getUUID());
        if (entry == null || entry.isBlock()) return null;
        LivingEntity mob = LOOKALIKES.computeIfAbsent(player.getUUID(), id -> create(entry.data()));
        if (mob == null) return null;
        // The lookalike follows the player every time it is asked for.
        mob.setPos(player.getX(), player.getY(), player.getZ());
        mob.setYRot(player.getYRot());
        mob.setXRot(player.getXRot());
        return mob;
    }

    @Nullable
    private static LivingEntity create(DisguiseManager.DisguiseData data) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return null;
        if (data.isSkin()) {
            return data.skin() == null ? null : new RemotePlayer(mc.level, data.skin().toProfile());
        }
        if (data.type() == null) return null;
        Entity made = BuiltInRegistries.ENTITY_TYPE.getOptional(data.type()).map(t -> (Entity) t.create(mc.level)).orElse(null);
        return made instanceof LivingEntity living ? living : null;
    }

    static void forget(UUID uuid) {
        LOOKALIKES.remove(uuid);
    }

    static void forgetAll() {
        LOOKALIKES.clear();
    }
}
