// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's play connection.
package net.minecraft.server.network;

import host.Out;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.network.protocol.game.ServerboundAttackPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** The play-phase connection of one player. */
public class ServerGamePacketListenerImpl extends ServerCommonPacketListenerImpl {
    public ServerPlayer player;
    private boolean closed;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        super(server);
        this.player = player;
        player.connection = this;
    }

    /** Kicks the player with {@code reason}. */
    public void disconnect(Component reason) {
        if (closed) return;
        closed = true;
        Out.line("[kick " + player.getGameProfile().name() + "] " + reason.getString());
        // As in the game, the player leaves the list once the closed connection is handled on the
        // server thread, not in the middle of whatever loop kicked them.
        server.execute(() -> server.getPlayerList().remove(player));
    }

    /** Moves the player as the server's teleport packet does; relative parts are added to the current values. */
    public void teleport(net.minecraft.world.entity.PositionMoveRotation to,
                         java.util.Set<net.minecraft.world.entity.Relative> relatives) {
        player.setPos(to.position().x, to.position().y, to.position().z);
        player.setYRot(relatives.contains(net.minecraft.world.entity.Relative.Y_ROT) ? player.getYRot() + to.yRot() : to.yRot());
        player.setXRot(relatives.contains(net.minecraft.world.entity.Relative.X_ROT) ? player.getXRot() + to.xRot() : to.xRot());
    }

    public boolean isClosed() {
        return closed;
    }

    // ---- packets from the client: each arrives on the network thread and, as vanilla's
    // PacketUtils.ensureRunningOnSameThread does, is handed again to the server thread ----

    /** True (and the handler queued on the server thread) when called from another thread. */
    private boolean offServerThread(Runnable handleAgain) {
        if (server.isSameThread()) return false;
        server.execute(handleAgain);
        return true;
    }

    /** The client's position, rotation and on-ground flag, taken as sent. */
    public void handleMovePlayer(ServerboundMovePlayerPacket packet) {
        if (offServerThread(() -> handleMovePlayer(packet))) return;
        player.setPos(packet.getX(player.getX()), packet.getY(player.getY()), packet.getZ(player.getZ()));
        player.setYRot(packet.getYRot(player.getYRot()));
        player.setXRot(packet.getXRot(player.getXRot()));
        player.setOnGround(packet.isOnGround());
        if (packet.hasPosition()) player.resetLastActionTime();
    }

    /** An arm swing: only other clients draw it; the server notes the activity. */
    public void handleAnimate(ServerboundSwingPacket packet) {
        if (offServerThread(() -> handleAnimate(packet))) return;
        player.resetLastActionTime();
    }

    /** Dig start/abort/stop go to the game mode; drop actions throw the held item. */
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        if (offServerThread(() -> handlePlayerAction(packet))) return;
        player.resetLastActionTime();
        switch (packet.getAction()) {
            case START_DESTROY_BLOCK, ABORT_DESTROY_BLOCK, STOP_DESTROY_BLOCK ->
                    player.gameMode.handleBlockBreakAction(player, packet.getPos(), packet.getAction());
            case DROP_ITEM -> player.drop(false);
            case DROP_ALL_ITEMS -> player.drop(true);
            default -> {
            }
        }
    }

    /** An attack: Fabric's AttackEntityCallback may refuse it, else the player hits the target. */
    public void handleAttack(ServerboundAttackPacket packet) {
        if (offServerThread(() -> handleAttack(packet))) return;
        Entity target = player.level().getEntityOrPart(packet.entityId());
        if (target == null || target == player) return;
        player.resetLastActionTime();
        if (AttackEntityCallback.EVENT.invoker().interact(player, player.level(),
                net.minecraft.world.InteractionHand.MAIN_HAND, target, null) != InteractionResult.PASS) {
            return;
        }
        player.attack(target);
    }

    /**
     * A use of the held item on a block: Fabric's UseBlockCallback may refuse it; the block there
     * may take the use itself (a waystone is activated); else a held block item is placed at the
     * hit position (the host names the spot the block goes).
     */
    public void handleUseItemOn(ServerboundUseItemOnPacket packet) {
        if (offServerThread(() -> handleUseItemOn(packet))) return;
        player.resetLastActionTime();
        BlockHitResult hit = packet.getHitResult();
        if (UseBlockCallback.EVENT.invoker().interact(player, player.level(), packet.getHand(), hit) != InteractionResult.PASS) {
            return;
        }
        if (player.level().getBlockState(hit.getBlockPos()).useWithoutItem(player.level(), player, hit) != InteractionResult.PASS) {
            return;
        }
        ItemStack stack = player.getItemInHand(packet.getHand());
        if (stack.getItem() instanceof BlockItem item) {
            item.place(new BlockPlaceContext(player.level(), player, packet.getHand(), stack, hit.getBlockPos()));
        }
    }

    /** The client's options: the player now reads the language it names. */
    public void handleClientInformation(net.minecraft.network.protocol.common.ServerboundClientInformationPacket packet) {
        if (offServerThread(() -> handleClientInformation(packet))) return;
        player.updateOptions(packet.information());
    }

    /** A use of the held item in the air: Fabric's UseItemCallback may answer it, else the item is used. */
    public void handleUseItem(ServerboundUseItemPacket packet) {
        if (offServerThread(() -> handleUseItem(packet))) return;
        player.resetLastActionTime();
        if (UseItemCallback.EVENT.invoker().interact(player, player.level(), packet.getHand()) != InteractionResult.PASS) return;
        player.getItemInHand(packet.getHand()).getItem().use(player.level(), player, packet.getHand());
    }
}
