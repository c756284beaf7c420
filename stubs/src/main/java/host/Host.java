// The host stand-in's launcher (Minecraft + Fabric loader): boots the mod, runs a server and its console.
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.PlayerChatMessage;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;

/**
 * Does the host's part in one JVM: the loader calls the mods' entrypoints
 * once, then a server starts and console lines drive it. Run with
 * {@code -javaagent:target/host-agent.jar} so the mixins apply. Arguments: a
 * script file to read instead of standard input.
 */
public final class Host {

    private static boolean booted;

    private final MinecraftServer server = new MinecraftServer();

    private Host() {
    }

    /** Boots the mods (first time in this JVM) and starts a new server. */
    public static synchronized Host start() {
        if (!booted) {
            booted = true;
            if (HostAgent.failure() != null) throw new IllegalStateException("Mixin failed", HostAgent.failure());
            Loader loader = Loader.get();
            for (ModInitializer init : loader.getEntrypoints("main", ModInitializer.class)) init.onInitialize();
            for (ClientModInitializer init : loader.getEntrypoints("client", ClientModInitializer.class)) {
                init.onInitializeClient();
            }
        }
        Host host = new Host();
        host.server.start();
        return host;
    }

    public MinecraftServer server() {
        return server;
    }

    /** Runs one console line and returns what it printed. */
    public List<String> exec(String line) {
        Out.drain();
        run(line.strip());
        server.runAllTasks();
        Menus.flush();
        return Out.drain();
    }

    private void run(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] w = line.split("\\s+");
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            ServerPlayer p = player(line.substring(0, colon));
            String text = line.substring(colon + 2);
            // "NAME: /command" is a command the player types; other text is chat.
            if (p != null && text.startsWith("/")) server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), text);
            else if (p != null) chat(p, text);
            return;
        }
        if (line.startsWith("/")) {
            // A command typed at the server console.
            server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            return;
        }
        switch (w[0]) {
            case "join" -> {
                ServerPlayer joined = server.login(w[1], w.length > 2 && w[2].equals("op"));
                // A last word holding a dot is the address the client connects from.
                if (joined != null && w.length > 2 && w[w.length - 1].contains(".")) joined.setIpAddress(w[w.length - 1]);
            }
            case "leave" -> {
                ServerPlayer p = player(w[1]);
                if (p != null) server.getPlayerList().remove(p);
            }
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) {
                    server.tickServer();
                    LocalClient.tick();
                }
            }
            case "click" -> {
                ServerPlayer p = player(w[1]);
                if (p == null) return;
                if (p.containerMenu == p.inventoryMenu) {
                    Out.line("[host] " + w[1] + " has no menu open");
                    return;
                }
                String how = w.length > 3 ? w[3] : "left";
                // "shift-right" combines both (a shift-right-click).
                p.containerMenu.clicked(Integer.parseInt(w[2]), how.contains("right") ? 1 : 0,
                        how.contains("shift") ? ContainerInput.QUICK_MOVE : ContainerInput.PICKUP, p);
            }
            case "move" -> {
                // The client walks its player to x y z (in another dimension when one is named).
                ServerPlayer p = player(w[1]);
                if (p == null) return;
                if (w.length > 5) {
                    for (net.minecraft.server.level.ServerLevel level : server.getAllLevels()) {
                        if (!level.id().getPath().equals(w[5]) || level == p.level()) continue;
                        p.level().removeEntity(p);
                        level.addFreshEntity(p);
                    }
                }
                p.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            }
            case "spawn" -> {
                // N entities of a registered kind at x y z in the overworld.
                net.minecraft.world.entity.EntityType<?> type = net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE
                        .getOptional(net.minecraft.resources.Identifier.tryParse(w[1])).orElse(null);
                int n = w.length > 5 ? Integer.parseInt(w[5]) : 1;
                int made = 0;
                for (int i = 0; type != null && i < n; i++) {
                    net.minecraft.world.entity.Entity e = type.create(server.overworld());
                    if (e == null) break;
                    e.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                    server.overworld().addFreshEntity(e);
                    made++;
                }
                Out.line("[host] spawned " + made + " " + w[1]);
            }
            case "blockentity" -> {
                // A block entity of a registered kind at x y z in the overworld.
                net.minecraft.world.level.block.entity.BlockEntityType<?> type = net.minecraft.core.registries.BuiltInRegistries
                        .BLOCK_ENTITY_TYPE.getOptional(net.minecraft.resources.Identifier.tryParse(w[1])).orElse(null);
                if (type == null) {
                    Out.line("[host] no block entity " + w[1]);
                    return;
                }
                net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(Integer.parseInt(w[2]),
                        Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                server.overworld().setBlockEntity(type.create(pos, server.overworld().getBlockState(pos)));
                Out.line("[host] placed " + w[1] + " at " + pos.toShortString());
            }
            case "use" -> {
                // With no TARGET, NAME's client uses the held item in the air (a packet: PlayerInput).
                if (w.length < 3) {
                    PlayerInput.run(server, w);
                    return;
                }
                // NAME right-clicks TARGET with the held item, as the play connection's interact
                // handler does: Fabric's UseEntityCallback first, then the item.
                ServerPlayer p = player(w[1]);
                ServerPlayer target = player(w[2]);
                if (p == null || target == null) return;
                if (net.fabricmc.fabric.api.event.player.UseEntityCallback.EVENT.invoker().interact(p, p.level(),
                        net.minecraft.world.InteractionHand.MAIN_HAND, target, null) == net.minecraft.world.InteractionResult.PASS) {
                    p.interactOn(target, net.minecraft.world.InteractionHand.MAIN_HAND);
                }
            }
            case "wait" -> {
                // Real time passes (the clock the anticheat and the profiler read); ticks stay with "tick".
                try {
                    Thread.sleep(Long.parseLong(w[1]));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            case "stop" -> server.stop();
            default -> {
                if (!LocalClient.run(w) && !PlayerInput.run(server, w)) Out.line("[host] unknown line: " + line);
            }
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) Out.line("[host] no player " + name);
        return p;
    }

    private void chat(ServerPlayer sender, String text) {
        // The local client's own chat listeners may keep the line from being sent.
        if (!LocalClient.sendChat(sender, text)) return;
        ChatType.Bound bound = new ChatType.Bound(sender.getName());
        if (!ServerMessageEvents.ALLOW_CHAT_MESSAGE.invoker().allowChatMessage(
                new PlayerChatMessage(text, Component.literal(text)), sender, bound)) {
            return;
        }
        Component line = bound.decorate(Component.literal(text));
        for (ServerPlayer p : server.getPlayerList().getPlayers()) p.sendSystemMessage(line);
    }

    public static void main(String[] args) throws IOException {
        Host host = start();
        try (BufferedReader in = args.length > 0
                ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                host.run(line.strip());
                host.server.runAllTasks();
                Menus.flush();
                if (line.strip().equals("stop")) break;
            }
        }
        if (host.server.isRunning()) host.server.stop();
    }
}
