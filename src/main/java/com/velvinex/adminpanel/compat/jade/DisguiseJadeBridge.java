package com.velvinex.adminpanel.compat.jade;

import com.velvinex.adminpanel.client.ClientDisguiseState;
import com.velvinex.adminpanel.client.DisguiseRenderer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import snownee.jade.api.Accessor;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IWailaClientRegistration;

/**
 * Jade reads tooltip data from the crosshair ray trace, which hits a disguised player's hitbox. This hooks the ray
 * trace through {@link IWailaClientRegistration}: when Jade looks at a disguised player, it is handed an entity/block
 * accessor built from the disguise instead.
 */
final class DisguiseJadeBridge {
    /** Ray trace callback priority. */
    private static final int PRIORITY = 5000;

    private DisguiseJadeBridge() {}

    static void register(IWailaClientRegistration registration) {
        // The third callback argument is unused; only the current accessor is passed on.
        registration.addRayTraceCallback(PRIORITY, (hit, accessor, original) -> swap(registration, hit, accessor));
    }

    /**
     * Any target but a disguised player gets the incoming accessor back unchanged, including null,
     * so its normal tooltip stays.
     */
    @Nullable
    private static Accessor<?> swap(IWailaClientRegistration registration, HitResult hit, @Nullable Accessor<?> accessor) {
        if (!(accessor instanceof EntityAccessor entityAccessor)) {
            return accessor; // not looking at an entity
        }
        if (!(entityAccessor.getEntity() instanceof Player player)) {
            return accessor; // not a player, nothing to swap
        }
        ClientDisguiseState.Entry entry = ClientDisguiseState.entryFor(player.getUUID());
        if (entry == null) {
            return accessor; // player is not disguised
        }

        // With no hit result, the player's position stands in, so a hit vector and a face can
        // still be derived.
        Vec3 hitVec = hit != null ? hit.getLocation() : player.position();
        if (entry.isBlock()) {
            if (entry.block() == null) {
                return accessor; // no block state to show
            }
            BlockPos pos = player.blockPosition();
            // The face points from the centre of the player's cell to the hit point; a hit 0.5
            // above the centre gives UP.
            Direction face = Direction.getApproximateNearest(hitVec.subtract(Vec3.atCenterOf(pos)));
            // The disguise block is not in the world, so there is no server data to ask for: the
            // tag is empty and the accessor reports no server connection.
            return registration.blockAccessor()
                    .level(entityAccessor.getLevel())
                    .player(entityAccessor.getPlayer())
                    .blockState(entry.block())
                    .hit(new BlockHitResult(hitVec, face, pos, false))
                    .serverData(new CompoundTag())
                    .serverConnected(false)
                    .showDetails(entityAccessor.showDetails())
                    .build();
        }
        // Mob and skin disguises both show as the lookalike; without one, the player's own tooltip
        // is kept.
        LivingEntity mob = DisguiseRenderer.lookalike(player);
        if (mob == null) {
            return accessor;
        }
        return registration.entityAccessor()
                .level(entityAccessor.getLevel())
                .player(entityAccessor.getPlayer())
                .entity(mob)
                .hit(new EntityHitResult(mob, hitVec))
                .serverData(new CompoundTag())
                .serverConnected(false)
                .showDetails(entityAccessor.showDetails())
                .build();
    }
}
