// The host's stand-in for a game client's input: packets sent through the play connection, plus block edits.
package host;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ServerboundClientInformationPacket;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.BrandPayload;
import net.minecraft.network.protocol.game.ServerboundAttackPacket;
import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.network.protocol.game.ServerboundSwingPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemOnPacket;
import net.minecraft.network.protocol.game.ServerboundUseItemPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Console verbs for what a player's client sends. Each packet is handed to the player's play
 * connection on a separate network thread, as Netty does, so the connection's handlers (and the
 * mixins on them) see a first pass off the server thread; the handler re-queues itself on the
 * server thread, and the queued work runs before the next console line, as the server handles
 * packets between ticks.
 */
final class PlayerInput {
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Netty Server IO");
        t.setDaemon(true);
        return t;
    });

    private PlayerInput() {
    }

    /** Runs one verb; false when the line is not one of these. */
    static boolean run(MinecraftServer server, String[] w) {
        switch (w[0]) {
            case "walk", "fly" -> {
                // A position packet: walking says "on the ground", flying says "in the air".
                ServerPlayer p = player(server, w[1]);
                if (p == null) return true;
                boolean ground = w[0].equals("walk");
                send(server, () -> p.connection.handleMovePlayer(new ServerboundMovePlayerPacket(
                        d(w[2]), d(w[3]), d(w[4]), 0F, 0F, ground, true, false)));
            }
            case "look" -> {
                ServerPlayer p = player(server, w[1]);
                if (p == null) return true;
                send(server, () -> p.connection.handleMovePlayer(new ServerboundMovePlayerPacket(
                        0, 0, 0, Float.parseFloat(w[2]), Float.parseFloat(w[3]), p.onGround(), false, true)));
            }
            case "swing" -> {
                ServerPlayer p = player(server, w[1]);
                if (p != null) send(server, () -> p.connection.handleAnimate(new ServerboundSwingPacket(InteractionHand.MAIN_HAND)));
            }
            case "attack" -> {
                // TARGET is a player's name or an entity id.
                ServerPlayer p = player(server, w[1]);
                if (p == null) return true;
                ServerPlayer other = server.getPlayerList().getPlayerByName(w[2]);
                int id = other != null ? other.getId() : Integer.parseInt(w[2]);
                send(server, () -> p.connection.handleAttack(new ServerboundAttackPacket(id)));
            }
            case "dig" -> {
                // dig NAME start|stop|abort x y z
                ServerPlayer p = player(server, w[1]);
                if (p == null) return true;
                ServerboundPlayerActionPacket.Action action = switch (w[2]) {
                    case "start" -> ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK;
                    case "stop" -> ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK;
                    default -> ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK;
                };
                BlockPos pos = pos(w, 3);
                send(server, () -> p.connection.handlePlayerAction(new ServerboundPlayerActionPacket(action, pos, Direction.UP)));
            }
            case "drop" -> {
                ServerPlayer p = player(server, w[1]);
                if (p == null) return true;
                ServerboundPlayerActionPacket.Action action = w.length > 2 && w[2].equals("all")
                        ? ServerboundPlayerActionPacket.Action.DROP_ALL_ITEMS : ServerboundPlayerActionPacket.Action.DROP_ITEM;
                send(server, () -> p.connection.handlePlayerAction(new ServerboundPlayerActionPacket(action, p.blockPosition(), Direction.DOWN)));
            }
            case "hold" -> {
                // hold NAME BLOCK [N]: the selected hotbar slot now holds N of that block's registered item.
                ServerPlayer p = player(server, w[1]);
                Block block = Blocks.byId(w[2]);
                if (p == null) return true;
                if (block == null) {
                    Out.line("[host] no block " + w[2]);
                    return true;
                }
                p.getInventory().setItem(p.getInventory().getSelectedSlot(),
                        new ItemStack(block.asItem(), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            }
            case "use" -> {
                // use NAME: uses the held item in the air (e.g. opens a held backpack).
                ServerPlayer p = player(server, w[1]);
                if (p != null) send(server, () -> p.connection.handleUseItem(new ServerboundUseItemPacket(InteractionHand.MAIN_HAND)));
            }
            case "place" -> {
                // place NAME x y z: uses the held item on that spot.
                ServerPlayer p = player(server, w[1]);
                if (p == null) return true;
                BlockHitResult hit = new BlockHitResult(pos(w, 2), Direction.UP);
                send(server, () -> p.connection.handleUseItemOn(new ServerboundUseItemOnPacket(InteractionHand.MAIN_HAND, hit)));
            }
            case "pickup" -> {
                // The player walks into every item lying within 1.5 blocks.
                ServerPlayer p = player(server, w[1]);
                if (p == null) return true;
                for (Entity e : p.level().getAllEntities()) {
                    if (e instanceof ItemEntity item && e.distanceToSqr(p.getX(), p.getY(), p.getZ()) <= 2.25) item.playerTouch(p);
                }
            }
            case "brand" -> {
                ServerPlayer p = player(server, w[1]);
                if (p == null) return true;
                String brand = String.join(" ", java.util.Arrays.copyOfRange(w, 2, w.length));
                send(server, () -> p.connection.handleCustomPayload(new ServerboundCustomPayloadPacket(new BrandPayload(brand))));
            }
            case "lang" -> {
                // lang NAME CODE: NAME's client now uses the language CODE (e.g. fr_fr) and sends its options.
                ServerPlayer p = player(server, w[1]);
                if (p == null) return true;
                if (LocalClient.isLocal(p)) net.minecraft.locale.Language.select(w[2]);
                send(server, () -> p.connection.handleClientInformation(new ServerboundClientInformationPacket(new ClientInformation(w[2]))));
            }
            case "channels" -> {
                // channels NAME ID…: the client's minecraft:register payload, which Fabric's
                // networking turns into S2CPlayChannelEvents.REGISTER on the network thread.
                ServerPlayer p = player(server, w[1]);
                if (p == null) return true;
                java.util.List<net.minecraft.resources.Identifier> ids = new java.util.ArrayList<>();
                for (int i = 2; i < w.length; i++) ids.add(net.minecraft.resources.Identifier.parse(w[i]));
                send(server, () -> net.fabricmc.fabric.api.networking.v1.S2CPlayChannelEvents.REGISTER.invoker()
                        .onChannelRegister(p.connection, net.fabricmc.fabric.api.networking.v1.PacketSender.of(p), server, ids));
            }
            case "setblock" -> {
                // setblock BLOCK x y z in the overworld (a world edit, not a player's action).
                Block block = Blocks.byId(w[1]);
                if (block == null) {
                    Out.line("[host] no block " + w[1]);
                    return true;
                }
                server.overworld().setBlock(pos(w, 2), block.defaultBlockState(), 3);
            }
            case "tab" -> {
                for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                    Component shown = p.getTabListDisplayName();
                    Out.line("[tab] " + (shown != null ? shown.getString() : p.getGameProfile().name()));
                }
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    /** Hands the packet to the connection on the network thread, then lets the server thread handle it. */
    private static void send(MinecraftServer server, Runnable packet) {
        try {
            NETWORK.submit(packet).get();
        } catch (Exception e) {
            throw new IllegalStateException("packet failed", e);
        }
        server.runAllTasks();
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) Out.line("[host] no player " + name);
        return p;
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static double d(String s) {
        return Double.parseDouble(s);
    }
}
