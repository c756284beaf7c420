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
        return Out.drain();
    }

    private void run(String line) {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] w = line.split("\\s+");
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            ServerPlayer p = player(line.substring(0, colon));
            String text = line.substring(colon + 2);
            if (p != null) chat(p, text);
            return;
        }
        switch (w[0]) {
            case "join" -> server.login(w[1], w.length > 2 && w[2].equals("op"));
            case "leave" -> {
                ServerPlayer p = player(w[1]);
                if (p != null) server.getPlayerList().remove(p);
            }
            case "tick" -> {
                int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                for (int i = 0; i < n; i++) server.tickServer();
            }
            case "stop" -> server.stop();
            default -> Out.line("[host] unknown line: " + line);
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.getPlayerList().getPlayerByName(name);
        if (p == null) Out.line("[host] no player " + name);
        return p;
    }

    private void chat(ServerPlayer sender, String text) {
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
                if (line.strip().equals("stop")) break;
            }
        }
        if (host.server.isRunning()) host.server.stop();
    }
}
