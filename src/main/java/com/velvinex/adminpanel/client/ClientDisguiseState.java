package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.util.DisguiseManager;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Client copy of every player's disguise, as the server last sent it. */
public final class ClientDisguiseState {
    private static final Map<UUID, Entry> ENTRIES = new ConcurrentHashMap<>();

    private ClientDisguiseState() {}

    /** One disguised player's look. */
    public record Entry(DisguiseManager.DisguiseData data) {
        public boolean isBlock() {
            return data.isBlock();
        }

        /** The block a block disguise shows; null for other kinds or an id this client does not know. */
        @Nullable
        public BlockState block() {
            if (!data.isBlock() || data.type() == null) return null;
            return BuiltInRegistries.BLOCK.getOptional(data.type()).map(b -> b.defaultBlockState()).orElse(null);
        }
    }

    /** Replaces every disguise with the server's full list. */
    public static void applyFullSync(Map<UUID, DisguiseManager.DisguiseData> disguises) {
        ENTRIES.clear();
        disguises.forEach((uuid, data) -> ENTRIES.put(uuid, new Entry(data)));
        DisguiseRenderer.forgetAll();
    }

    /** One player's disguise changed; null clears it. */
    public static void applyUpdate(UUID uuid, @Nullable DisguiseManager.DisguiseData data) {
        if (data == null) ENTRIES.remove(uuid);
        else ENTRIES.put(uuid, new Entry(data));
        DisguiseRenderer.forget(uuid);
    }

    @Nullable
    public static Entry entryFor(UUID uuid) {
        return ENTRIES.get(uuid);
    }

    /** Forgets every disguise (the client left the world). */
    public static void clear() {
        ENTRIES.clear();
        DisguiseRenderer.forgetAll();
    }
}
