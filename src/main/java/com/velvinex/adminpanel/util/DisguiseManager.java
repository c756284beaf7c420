package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.network.S2CDisguiseSync;
import com.velvinex.adminpanel.network.S2CDisguiseUpdate;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.logging.LogUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Who is disguised as what: a mob, a block or another player's skin. The server keeps the list
 * and every client gets a copy, the full list on join ({@link S2CDisguiseSync}) and each change
 * after it ({@link S2CDisguiseUpdate}), from which it draws the disguised players.
 *
 * <p>Disguises live for the server session only; a restart drops them.
 */
public final class DisguiseManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final DisguiseManager INSTANCE = new DisguiseManager();

    /** Bounds of the disguise scale; the menu steps it by 0.25 without bounds of its own. */
    public static final float MIN_SCALE = 0.25f;
    public static final float MAX_SCALE = 4.0f;

    /** What kind of thing a player is disguised as. */
    public enum Kind { MOB, BLOCK, SKIN }

    /**
     * One disguise. {@code type} is the entity id of a mob or the block id of a block disguise
     * (the player entity's id for a skin); {@code skin} is set for a skin disguise only.
     */
    public record DisguiseData(Kind kind, @Nullable Identifier type, @Nullable Skin skin,
                               float scale, boolean showMobName) {

        public DisguiseData {
            // Clamped here so every path (menu steps, wire decode) stays within the bounds.
            scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        }

        public boolean isSkin() { return kind == Kind.SKIN; }

        public boolean isBlock() { return kind == Kind.BLOCK; }

        public DisguiseData withScale(float value) {
            return new DisguiseData(kind, type, skin, value, showMobName);
        }

        public DisguiseData withShowMobName(boolean value) {
            return new DisguiseData(kind, type, skin, scale, value);
        }
    }

    /** A borrowed player identity: the account it came from and its signed textures, if any. */
    public record Skin(UUID id, String name, @Nullable String texture, @Nullable String signature) {

        public static Skin of(GameProfile profile) {
            Iterator<Property> it = profile.properties().get("textures").iterator();
            Property textures = it.hasNext() ? it.next() : null;
            return new Skin(profile.id(), profile.name(),
                    textures == null ? null : textures.value(), textures == null ? null : textures.signature());
        }

        /** The profile the client draws with: the account's id and name and its textures. */
        public GameProfile toProfile() {
            GameProfile profile = new GameProfile(id, name);
            if (texture != null) profile.properties().put("textures", new Property("textures", texture, signature));
            return profile;
        }
    }

    private final Map<UUID, DisguiseData> disguises = new ConcurrentHashMap<>();

    private DisguiseManager() {
    }

    public static DisguiseManager getInstance() {
        return INSTANCE;
    }

    /** The player's disguise, or null when undisguised. */
    public @Nullable DisguiseData getData(UUID player) {
        return disguises.get(player);
    }

    /** Every disguise, in no particular order. */
    public Map<UUID, DisguiseData> all() {
        return new LinkedHashMap<>(disguises);
    }

    public void setMobDisguise(UUID player, Identifier entityType) {
        set(player, Kind.MOB, entityType, null);
    }

    public void setBlockDisguise(UUID player, Identifier blockId) {
        set(player, Kind.BLOCK, blockId, null);
    }

    public void setSkinDisguise(UUID player, Skin skin) {
        // The player entity's id as the type, so readers that skip a disguise without a type show the skin.
        set(player, Kind.SKIN, BuiltInRegistries.ENTITY_TYPE.getKey(EntityType.PLAYER), skin);
    }

    private void set(UUID player, Kind kind, @Nullable Identifier type, @Nullable Skin skin) {
        // A new disguise keeps the scale and name setting of the one it replaces.
        DisguiseData old = disguises.get(player);
        disguises.put(player, new DisguiseData(kind, type, skin,
                old == null ? 1.0f : old.scale(), old != null && old.showMobName()));
        LOGGER.debug("[AdminPanel] {} disguised as {} {}", player, kind, type != null ? type : skin);
    }

    /** Removes the disguise. Returns whether there was one. */
    public boolean clearDisguise(UUID player) {
        return disguises.remove(player) != null;
    }

    /** Changes an existing disguise; returns the new one, or null when the player is not disguised. */
    public @Nullable DisguiseData mutate(UUID player, UnaryOperator<DisguiseData> change) {
        return disguises.computeIfPresent(player, (id, d) -> change.apply(d));
    }

    /** Tells every online player the current disguise of {@code player} (none after a clear). */
    public void broadcastUpdate(MinecraftServer server, UUID player) {
        S2CDisguiseUpdate update = new S2CDisguiseUpdate(player, disguises.get(player));
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (ServerPlayNetworking.canSend(p, S2CDisguiseUpdate.TYPE)) ServerPlayNetworking.send(p, update);
        }
    }

    /** Sends the whole list to one player (on join). */
    public void syncTo(ServerPlayer player) {
        if (ServerPlayNetworking.canSend(player, S2CDisguiseSync.TYPE)) {
            ServerPlayNetworking.send(player, new S2CDisguiseSync(all()));
        }
    }
}
