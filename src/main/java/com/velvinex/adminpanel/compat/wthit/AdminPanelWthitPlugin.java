package com.velvinex.adminpanel.compat.wthit;

import com.velvinex.adminpanel.client.ClientDisguiseState;
import com.velvinex.adminpanel.client.DisguiseRenderer;

import mcp.mobius.waila.api.IBlockAccessor;
import mcp.mobius.waila.api.IBlockComponentProvider;
import mcp.mobius.waila.api.IClientRegistrar;
import mcp.mobius.waila.api.IEntityAccessor;
import mcp.mobius.waila.api.IEntityComponentProvider;
import mcp.mobius.waila.api.IPluginConfig;
import mcp.mobius.waila.api.ITargetRedirector;
import mcp.mobius.waila.api.IWailaClientPlugin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * WTHIT client plugin: makes disguised players tooltip as what they look like.
 * <ul>
 *   <li><b>Mob</b> disguise (and skin disguises): override the entity tooltip with the lookalike,
 *       so name + health come from it.</li>
 *   <li><b>Block</b> disguise: redirect the tooltip query to the disguised block at the player's cell.</li>
 * </ul>
 * Both use WTHIT's {@link IClientRegistrar#override} / {@link IClientRegistrar#redirect} APIs.
 */
public final class AdminPanelWthitPlugin implements IWailaClientPlugin {

    /** Priority for the overrides and the redirect. */
    private static final int PRIORITY = 5000;

    /**
     * Block cell the player redirect wants WTHIT to query, handed to {@link BlockOverride}. It is honoured only at the
     * same position and for at most one game tick after it was set.
     */
    @Nullable
    private static volatile Pending pending;

    @Override
    public void register(IClientRegistrar registrar) {
        // Player gets both an override, for mob and skin disguises, and a redirect, for block
        // disguises. The block override then serves the state the redirect left pending.
        registrar.override(EntityOverride.INSTANCE, Player.class, PRIORITY);
        registrar.redirect(EntityOverride.INSTANCE, Player.class, PRIORITY);
        registrar.override(BlockOverride.INSTANCE, Block.class, PRIORITY);
    }

    /** A pending block-disguise override: the cell, the state to show and the game time it was set. */
    private record Pending(BlockPos pos, BlockState state, long gameTime) {}

    /** Entity-side handling for disguised players. */
    private enum EntityOverride implements IEntityComponentProvider {
        INSTANCE;

        /** Returns the lookalike as the tooltip target for non-block disguises, or null otherwise. */
        @Nullable
        @Override
        public Entity getOverride(IEntityAccessor accessor, IPluginConfig config) {
            if (!(accessor.getEntity() instanceof Player player)) return null;
            ClientDisguiseState.Entry entry = ClientDisguiseState.entryFor(player.getUUID());
            // Null leaves WTHIT showing the player itself.
            if (entry == null || entry.isBlock()) return null; // block disguises are handled by redirect
            return DisguiseRenderer.lookalike(player);
        }

        /** For block disguises point the query at the disguised block cell so the tooltip shows the block. */
        @Nullable
        @Override
        public ITargetRedirector.Result redirect(ITargetRedirector redirect, IEntityAccessor accessor, IPluginConfig config) {
            if (!(accessor.getEntity() instanceof Player player)) return null;
            ClientDisguiseState.Entry entry = ClientDisguiseState.entryFor(player.getUUID());
            // Null keeps the query on the player when there is no block to show.
            if (entry == null || !entry.isBlock() || entry.block() == null) return null;

            BlockPos pos = player.blockPosition();
            // Face nearest to the hit point, seen from the centre of the player's cell.
            net.minecraft.world.phys.Vec3 hitVec = accessor.getEntityHitResult() != null
                    ? accessor.getEntityHitResult().getLocation() : player.position();
            // A hit 0.5 above the cell centre gives UP.
            Direction face = Direction.getApproximateNearest(hitVec.subtract(net.minecraft.world.phys.Vec3.atCenterOf(pos)));
            // Stored before the redirect is returned so the block override answering the
            // redirected query can find it. Only one pending entry exists; a later redirect
            // replaces it.
            AdminPanelWthitPlugin.pending = new Pending(pos, entry.block(), accessor.getLevel().getGameTime());
            return redirect.to(new BlockHitResult(hitVec, face, pos, false));
        }
    }

    /** Returns the {@linkplain #pending pending} block state for its cell while it is fresh, or null
     *  (letting normal rendering proceed) for genuine blocks. */
    private enum BlockOverride implements IBlockComponentProvider {
        INSTANCE;

        @Nullable
        @Override
        public BlockState getOverride(IBlockAccessor accessor, IPluginConfig config) {
            // Read once so the checks and the returned state come from the same record.
            Pending p = AdminPanelWthitPlugin.pending;
            if (p == null) return null;
            long age = accessor.getLevel().getGameTime() - p.gameTime();
            // Only ages 0 and 1 are accepted, so a record set this tick or the previous one. A
            // game time behind the stored one is rejected. Pending is never cleared, so old
            // entries simply stop matching, and real blocks at other cells are left alone.
            if (age < 0 || age > 1 || !p.pos().equals(accessor.getPosition())) return null;
            return p.state();
        }
    }
}
