package com.velvinex.adminpanel.util;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.ProfileResolver;
import net.minecraft.util.StringUtil;
import net.minecraft.util.Util;

import org.jetbrains.annotations.Nullable;

/**
 * Builds {@link DisguiseManager.Skin} payloads from game profiles, either from an online player
 * or through an asynchronous lookup by name.
 */
public final class SkinLookup {
    /**
     * Cap on the profile lookup, so a hung call can't hang the lookup — the timeout is
     * delivered like any other lookup failure (onFailure), not a raw throwable
     * from the async chain.
     */
    private static final long TIMEOUT_SECONDS = 20;

    /** Why a lookup failed, for a categorised message instead of a lumped "not found". */
    public enum Failure {
        /** no profile was found for the name */
        UNKNOWN("disguise.skin.unknown"),
        /** the lookup call itself failed, or the profile carried no textures */
        FAILED("disguise.skin.failed"),
        /** offline-mode server */
        OFFLINE("disguise.skin.offline");

        private final String messageKey;

        Failure(String messageKey) {
            this.messageKey = messageKey;
        }

        public String messageKey() {
            return messageKey;
        }
    }

    private SkinLookup() {
    }

    /** whether the name could be an account name: 3-16 characters, only ASCII letters, digits or '_' */
    public static boolean isValidName(@Nullable String name) {
        // The length bounds and ASCII check add to isValidPlayerName; Character.isLetterOrDigit
        // alone would also accept non-ASCII letters, which c < 128 excludes.
        return name != null && name.length() >= 3 && name.length() <= 16
                && StringUtil.isValidPlayerName(name)
                && name.chars().allMatch(c -> c == '_' || (c < 128 && Character.isLetterOrDigit(c)));
    }

    /** an online player's identity as a skin, or null if they aren't online */
    @Nullable
    public static DisguiseManager.Skin online(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        return player == null ? null : DisguiseManager.Skin.of(player.getGameProfile());
    }

    /**
     * asynchronous skin lookup by name. onFound runs on the server thread with the
     * resolved skin.
     *
     * <p>
     * Execution context of callbacks: onFound and onFailure are always executed on the server thread.
     */
    public static void fetch(MinecraftServer server, String name, Consumer<DisguiseManager.Skin> onFound,
            Consumer<Failure> onFailure) {
        // Read on the calling thread before the lookup starts, so the failure category reflects
        // the mode at request time.
        boolean onlineMode = server.usesAuthentication();
        ProfileResolver resolver = server.services().profileResolver();

        // The blocking fetch runs on the I/O pool, and the completion is handed to the server as
        // executor, which keeps both callbacks on the server thread.
        CompletableFuture
                .supplyAsync(() -> resolver.fetchByName(name), Util.nonCriticalIoPool())
                .orTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).whenCompleteAsync((result, err) -> {
                    // err also carries the timeout raised by orTimeout; a null result is treated
                    // like an empty one.
                    Optional<GameProfile> profile = (err == null && result != null)
                            ? result : Optional.empty();
                    if (profile.isEmpty()) {
                        // Any error, timeout included, is FAILED; an empty result means UNKNOWN
                        // only when the server authenticates.
                        onFailure.accept((err != null) ? Failure.FAILED : (onlineMode ? Failure.UNKNOWN : Failure.OFFLINE));
                        return;
                    }
                    // A profile without a textures property gives no skin; in offline mode this is
                    // reported as OFFLINE rather than FAILED.
                    if (profile.get().properties().get("textures").isEmpty()) {
                        onFailure.accept(onlineMode ? Failure.FAILED : Failure.OFFLINE);
                        return;
                    }
                    onFound.accept(DisguiseManager.Skin.of(profile.get()));
                }, /* main */ server);
    }
}
