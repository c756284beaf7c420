// Stand-in for Minecraft's ServerPlayerGameMode: a player's current game mode and dig state.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** The game mode of one player. */
public class ServerPlayerGameMode {
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    private boolean isDestroyingBlock;

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    /** Host side: sets the mode (ServerPlayer.setGameMode is the public way). */
    boolean changeGameModeForPlayer(GameType type) {
        if (type == gameModeForPlayer) return false;
        gameModeForPlayer = type;
        return true;
    }

    @org.jetbrains.annotations.Nullable
    private net.minecraft.core.BlockPos destroyPos;
    private long destroyStartTick;

    /**
     * Dig start/abort/stop as vanilla plays them: creative breaks at once, an instant block breaks
     * on start; otherwise start marks the dig and stop breaks the block when enough ticks passed
     * for its hardness (70%, as vanilla allows for lag).
     */
    public void handleBlockBreakAction(ServerPlayer player, net.minecraft.core.BlockPos pos,
            net.minecraft.network.protocol.game.ServerboundPlayerActionPacket.Action action) {
        ServerLevel level = player.level();
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        switch (action) {
            case START_DESTROY_BLOCK -> {
                if (gameModeForPlayer == GameType.CREATIVE) {
                    destroyBlock(player, pos);
                    return;
                }
                if (state.isAir()) return;
                if (state.getDestroyProgress(player, level, pos) >= 1.0F) {
                    destroyBlock(player, pos);
                    return;
                }
                isDestroyingBlock = true;
                destroyPos = pos;
                destroyStartTick = level.getGameTime();
            }
            case ABORT_DESTROY_BLOCK -> {
                isDestroyingBlock = false;
                destroyPos = null;
            }
            case STOP_DESTROY_BLOCK -> {
                if (!pos.equals(destroyPos)) return;
                isDestroyingBlock = false;
                destroyPos = null;
                long ticks = level.getGameTime() - destroyStartTick + 1;
                if (state.getDestroyProgress(player, level, pos) * ticks >= 0.7F) destroyBlock(player, pos);
            }
            default -> {
            }
        }
    }

    /** Breaks the block unless Fabric's BEFORE event refuses; true when it was broken. */
    public boolean destroyBlock(ServerPlayer player, net.minecraft.core.BlockPos pos) {
        ServerLevel level = player.level();
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        if (state.isAir()) return false;
        if (!net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.BEFORE.invoker()
                .beforeBlockBreak(level, player, pos, state, null)) {
            return false;
        }
        return level.removeBlock(pos, false);
    }
}
