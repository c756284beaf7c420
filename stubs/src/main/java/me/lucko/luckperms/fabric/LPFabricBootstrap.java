// Stand-in for LuckPerms (Fabric): registers an implementation of the real net.luckperms API answering from a file.
package me.lucko.luckperms.fabric;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;

/**
 * Registers itself as the {@link LuckPermsProvider} instance. Users, their permission nodes and
 * meta come from {@code config/luckperms/users.json}:
 * {@code {"<uuid>": {"permissions": {"node": false}, "meta": {"key": "value"}}}}, read on each
 * lookup. Only the API members the panel calls answer; the rest throw.
 */
public final class LPFabricBootstrap implements ModInitializer {

    @Override
    public void onInitialize() {
        // Here only getUserManager and UserManager.getUser answer and every other API method
        // throws, unlike LuckPerms, which implements the whole API.
        LuckPerms api = proxy(LuckPerms.class, (name, args) -> name.equals("getUserManager")
                ? proxy(UserManager.class, (n, a) -> n.equals("getUser") && a[0] instanceof UUID id ? user(id) : unsupported(n))
                : unsupported(name));
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, api);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("LuckPerms provider not registered", e);
        }
    }

    /** The user's stored data, or null when LuckPerms holds nothing for it (not loaded). */
    private static User user(UUID id) {
        JsonObject data = users().getAsJsonObject(id.toString());
        if (data == null) return null;
        JsonObject perms = data.has("permissions") ? data.getAsJsonObject("permissions") : new JsonObject();
        JsonObject meta = data.has("meta") ? data.getAsJsonObject("meta") : new JsonObject();
        CachedPermissionData permissionData = proxy(CachedPermissionData.class, (n, a) -> {
            if (!n.equals("checkPermission")) return unsupported(n);
            // Only a node written exactly as in the file counts in this stub, with no groups,
            // inheritance or wildcards, unlike LuckPerms, whose cached permission data also
            // resolves nodes inherited from groups.
            JsonElement v = perms.get((String) a[0]);
            return v == null ? Tristate.UNDEFINED : Tristate.of(v.getAsBoolean());
        });
        CachedMetaData metaData = proxy(CachedMetaData.class, (n, a) -> {
            if (!n.equals("getMetaValue") || a.length != 1) return unsupported(n);
            JsonElement v = meta.get((String) a[0]);
            return v == null ? null : v.getAsString();
        });
        CachedDataManager cached = proxy(CachedDataManager.class, (n, a) -> switch (n) {
            case "getPermissionData" -> permissionData;
            case "getMetaData" -> metaData;
            default -> unsupported(n);
        });
        return proxy(User.class, (n, a) -> switch (n) {
            case "getCachedData" -> cached;
            case "getUniqueId" -> id;
            default -> unsupported(n);
        });
    }

    private static JsonObject users() {
        // This stub reads users from a JSON file again on each lookup, while LuckPerms loads users
        // from its own storage.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("luckperms/users.json");
        try {
            return Files.exists(file)
                    ? JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject()
                    : new JsonObject();
        } catch (IOException e) {
            return new JsonObject();
        }
    }

    private interface Handler {
        Object answer(String method, Object[] args);
    }

    private static <T> T proxy(Class<T> type, Handler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> switch (m.getName()) {
            case "toString" -> type.getSimpleName() + " stand-in";
            case "hashCode" -> System.identityHashCode(p);
            case "equals" -> p == a[0];
            default -> handler.answer(m.getName(), a == null ? new Object[0] : a);
        }));
    }

    private static Object unsupported(String method) {
        throw new UnsupportedOperationException("LuckPerms stand-in: " + method);
    }
}
