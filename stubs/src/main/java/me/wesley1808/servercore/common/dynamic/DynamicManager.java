// Stand-in for ServerCore's DynamicManager: the server's average tick time, which its dynamic scaling chases.
package me.wesley1808.servercore.common.dynamic;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

/** Dynamic scaling for one server. */
public final class DynamicManager {
    private static final Map<MinecraftServer, DynamicManager> MANAGERS = new WeakHashMap<>();

    final MinecraftServer server;

    private DynamicManager(MinecraftServer server) {
        this.server = server;
    }

    public static synchronized DynamicManager getInstance(MinecraftServer server) {
        return MANAGERS.computeIfAbsent(server, DynamicManager::new);
    }

    /** Mean tick time in milliseconds, from the server's own tick times. */
    public double getAverageTickTime() {
        return server.getAverageTickTimeNanos() / 1.0e6;
    }
}
