package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.anticheat.AntiCheatHooks;

import net.minecraft.network.protocol.game.ServerboundAttackPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Anti-Cheat packet hooks on {@link ServerGamePacketListenerImpl}. Tap points:
 * <ul>
 *   <li>{@link ServerboundMovePlayerPacket} HEAD — arrival time off the main thread,
 *       movement applied on the main thread.</li>
 *   <li>{@link ServerboundPlayerActionPacket} HEAD/RETURN — dig start/stop/abort.</li>
 *   <li>{@link ServerboundAttackPacket} HEAD — attacked entity id.</li>
 *   <li>{@link ServerboundUseItemOnPacket} HEAD — use on a block.</li>
 *   <li>{@link ServerboundUseItemPacket} HEAD — item use.</li>
 *   <li>{@link ServerboundSwingPacket} HEAD — client arm swing.</li>
 * </ul>
 */
@Mixin(ServerGamePacketListenerImpl.class)
public abstract class AntiCheatPacketMixin {

    /**
     * This is the listener's own player field. Each hook copies it into a local and null-checks it
     * before use.
     */
    @Shadow
    public ServerPlayer player;

    @Inject(method = "handleMovePlayer", at = @At("HEAD"))
    private void arcadia$onMove(ServerboundMovePlayerPacket packet, CallbackInfo ci) {
        ServerPlayer player = this.player;
        if (player == null) return;
        // A handler entered at HEAD runs twice: once on the network thread and again on the main
        // thread after vanilla reschedules it. offThread picks which pass acts.
        if (AntiCheatHooks.offThread(player)) {
            // Netty worker: just stamp the arrival time; stateful checks run on the main thread.
            AntiCheatHooks.onMovementPacket(player, System.nanoTime());
        } else {
            // This is the main-thread pass, where vanilla is about to apply the movement.
            AntiCheatHooks.onMovementApplied(player);
        }
    }

    @Inject(method = "handleAnimate", at = @At("HEAD"))
    private void arcadia$onSwing(ServerboundSwingPacket packet, CallbackInfo ci) {
        ServerPlayer player = this.player;
        // Swings are stamped only on the network pass, so each packet is counted once, at arrival
        // time.
        if (player == null || !AntiCheatHooks.offThread(player)) return;
        AntiCheatHooks.onSwing(player, System.currentTimeMillis());
    }

    @Inject(method = "handlePlayerAction", at = @At("HEAD"))
    private void arcadia$onPlayerAction(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
        ServerPlayer player = this.player;
        // Dig start and stop are timestamped on the network pass. The main-thread hooks below see
        // the same packet again.
        if (player == null || !AntiCheatHooks.offThread(player)) return;
        switch (packet.getAction()) {
            case START_DESTROY_BLOCK -> AntiCheatHooks.onDigAction(player, true, System.currentTimeMillis());
            // STOP and ABORT both close a dig for timing purposes.
            case STOP_DESTROY_BLOCK, ABORT_DESTROY_BLOCK -> AntiCheatHooks.onDigAction(player, false, System.currentTimeMillis());
            default -> {}
        }
    }

    /**
     * This is a second HEAD hook on the same method, acting only on the main-thread pass. ABORT is
     * not forwarded here, only START with the target position.
     */
    @Inject(method = "handlePlayerAction", at = @At("HEAD"))
    private void arcadia$onDigPacket(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
        ServerPlayer player = this.player;
        if (player == null || AntiCheatHooks.offThread(player)) return;
        Action action = packet.getAction();
        // START only: the STOP of the same dig names the same block and would score FAR_BREAK twice.
        if (action == Action.START_DESTROY_BLOCK) {
            AntiCheatHooks.onDigPacket(player, packet.getPos());
        }
    }

    // Snapshot vanilla's isDestroyingBlock after handlePlayerAction has applied the dig action.
    @Inject(method = "handlePlayerAction", at = @At("RETURN"))
    private void arcadia$afterPlayerAction(ServerboundPlayerActionPacket packet, CallbackInfo ci) {
        ServerPlayer player = this.player;
        // Main thread only, because the game-mode dig state is read where vanilla mutates it.
        if (player == null || AntiCheatHooks.offThread(player)) return;
        Action action = packet.getAction();
        if (action != Action.START_DESTROY_BLOCK
                && action != Action.STOP_DESTROY_BLOCK
                && action != Action.ABORT_DESTROY_BLOCK) return;
        // At RETURN, vanilla has already applied the action, so this flag is the state after
        // START, STOP or ABORT.
        boolean destroying = ((ServerPlayerGameModeAccessor) player.gameMode).arcadia$isDestroyingBlock();
        AntiCheatHooks.onDigState(player, destroying);
    }

    @Inject(method = "handleAttack", at = @At("HEAD"))
    private void arcadia$onAttack(ServerboundAttackPacket packet, CallbackInfo ci) {
        ServerPlayer player = this.player;
        // Attacks are reported on the main-thread pass, carrying the raw entity id from the
        // packet.
        if (player == null || AntiCheatHooks.offThread(player)) return;
        AntiCheatHooks.onAttackPacket(player, packet.entityId());
    }

    @Inject(method = "handleUseItemOn", at = @At("HEAD"))
    private void arcadia$onUseItemOn(ServerboundUseItemOnPacket packet, CallbackInfo ci) {
        ServerPlayer player = this.player;
        // Using an item on a block and using an item in the air both feed the same onUse
        // timestamp.
        if (player == null || !AntiCheatHooks.offThread(player)) return;
        AntiCheatHooks.onUse(player, System.currentTimeMillis());
    }

    @Inject(method = "handleUseItem", at = @At("HEAD"))
    private void arcadia$onUseItem(ServerboundUseItemPacket packet, CallbackInfo ci) {
        ServerPlayer player = this.player;
        // This is the same network-pass stamp as block use, so both kinds of use share one series.
        if (player == null || !AntiCheatHooks.offThread(player)) return;
        AntiCheatHooks.onUse(player, System.currentTimeMillis());
    }

}
