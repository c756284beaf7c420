package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Instant;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Optional, reflective integration with ArcadiaBridge. Invisible when absent.
 *
 * <p>Two bridge APIs are supported, detected once, reflectively:
 * <ul>
 *   <li><b>1.0+</b> ({@code com.velvinex.bridge.api.ArcadiaBridgeAPI}): sanctions are
 *       routed through {@code Bridge.sanctions()} and reads go straight to the API.</li>
 *   <li><b>0.5.x legacy</b> ({@code com.arcadiabridge.*}): sanctions are mirrored to
 *       it and reads are cached and refreshed in the background.</li>
 * </ul>
 */
public final class BridgeCompat {

    private BridgeCompat() {}

    private static final Logger LOGGER = LogUtils.getLogger();
    public static final String MOD_ID = "arcadiabridge";

    /**
     * kindOf maps these names one-to-one onto the bridge's SanctionType constants.
     */
    public enum Kind { BAN, MUTE, WARN }

    private enum Backend { NONE, MODERN, LEGACY }

    private static volatile boolean resolved = false;
    private static volatile Backend backend = Backend.NONE;
    private static volatile long pausedUntil = 0L;
    private static final long BACKOFF_MS = 60_000L;

    // 1.0+ APIs (null when the other backend is in use)
    private static Method apiIsAvailable;
    private static Method apiIsDiscordConnected;
    private static Method apiIsBanned;
    private static Method apiIsMuted;
    private static Method apiIsLinked;
    private static Method apiLinkedId;
    private static Method bridgeGet;
    private static Method bridgeSanctions;
    private static Method serviceApply;
    private static Method serviceRevoke;
    private static Constructor<?> requestCtor;
    private static Constructor<?> playerRefCtor;
    private static Class<?> kindClass; // com.velvinex.bridge.data.Models.SanctionType

    // Optional ban-list reads (1.0+ only); repoLoadActive stays null when unavailable.
    private static Method bridgeRepository;   // Bridge.repository() -> data.Repository
    private static Method repoLoadActive;     // Repository.loadActive(now) -> CompletableFuture<List<Models$Sanction>>
    private static Method sanctionType;       // $Sanction.type()
    private static Method sanctionUuid;       // $Sanction.uuid()
    private static Method sanctionName;       // $Sanction.name()
    private static Method sanctionReason;     // $Sanction.reason()
    private static Method sanctionActor;      // $Sanction.actor()
    private static Method sanctionCreatedAt;  // $Sanction.createdAt()
    private static Method sanctionExpiresAt;  // $Sanction.expiresAt()
    private static Method sanctionActive;     // $Sanction.active()

    // 0.5.x legacy bridge methods (null when the modern backend is in use)
    private static Method legacyBan;
    private static Method legacyTempban;
    private static Method legacyUnban;
    private static Method legacyMute;   // ArcadiaBridgeAPI.mutePlayer
    private static Method legacyUnmute;
    private static Method legacyWarn;
    private static Method legacyIsBanned;
    private static Method legacyIsMuted;
    private static Method legacyIsDiscordConnected;
    /**
     * Cached 0.5.x read result. Each key is refreshed at most once at a time, on a
     * background thread, so callers never wait on the bridge.
     */
    private record Cached(boolean value, long at) {}

    /**
     * A cached legacy answer is refreshed once it is older than this.
     */
    private static final long LEGACY_CACHE_MS = 30_000L;
    private static final Map<String, Cached> LEGACY_CACHE = new ConcurrentHashMap<>();
    private static final Set<String> LEGACY_INFLIGHT = ConcurrentHashMap.newKeySet();
    private static volatile ExecutorService legacyReads;

    // ---- availability & state ----------------------------------------------------

    public static boolean isInstalled() {
        return Platform.isModLoaded(MOD_ID);
    }

    /** Installed, enabled, resolved, and not in a backoff window. */
    public static boolean isEnabled() {
        // The config flag is checked before resolve(), so a disabled integration never loads
        // bridge classes.
        if (!AdminConfig.get().arcadiaBridgeEnabled || !isInstalled() || !resolve()) return false;
        // pausedUntil starts at 0, so nothing is paused until fail() runs.
        return System.currentTimeMillis() >= pausedUntil;
    }

    public static boolean isAvailable() {
        if (!isEnabled()) return false;
        // 0.5.x has no availability query; trust a resolved API.
        if (backend == Backend.LEGACY) return true;
        // If the method did not resolve or the call fails, null results, which reads as
        // unavailable.
        return Boolean.TRUE.equals(call(apiIsAvailable));
    }

    /** Should newly-issued sanctions be routed through the bridge? */
    public static boolean routesSanctions() {
        return AdminConfig.get().arcadiaBridgeSanctions && isAvailable();
    }

    /** True only for 1.0+ with sanctions routed through the bridge. */
    public static boolean enforcesBans() {
        return routesSanctions() && backend == Backend.MODERN;
    }

    /**
     * True for 1.0+ only: enforcement/link reads come straight from the bridge API.
     * On 0.5.x they come from a background-refreshed cache.
     */
    public static boolean hasInstantReads() {
        return isEnabled() && backend == Backend.MODERN;
    }

    /** Human label of the detected generation, for the dashboard ("" if none). */
    public static String generation() {
        // Before resolve() has run, backend is still NONE and this returns "".
        return switch (backend) {
            case MODERN -> "1.0+";
            case LEGACY -> "0.5.x";
            case NONE -> "";
        };
    }

    // ---- enforcement / link reads ------------------------------------------------

    public static boolean isDiscordConnected() {
        if (!isEnabled()) return false;
        // On 0.5.x this reads the bridge directly on the calling thread; it is not cached.
        return Boolean.TRUE.equals(call(backend == Backend.MODERN ? apiIsDiscordConnected : legacyIsDiscordConnected));
    }

    public static boolean isBanned(UUID uuid) {
        if (!isEnabled()) return false;
        return backend == Backend.MODERN
                ? Boolean.TRUE.equals(call(apiIsBanned, uuid))
                : legacyRead("ban:", legacyIsBanned, uuid);
    }

    public static boolean isMuted(UUID uuid) {
        if (!isEnabled()) return false;
        return backend == Backend.MODERN
                ? Boolean.TRUE.equals(call(apiIsMuted, uuid))
                : legacyRead("mute:", legacyIsMuted, uuid);
    }

    public static boolean isLinked(UUID uuid) {
        if (!isEnabled()) return false;
        if (backend == Backend.MODERN) return Boolean.TRUE.equals(call(apiIsLinked, uuid));
        // Falls back to the linked-id lookup, which only the 1.0+ backend answers.
        return linkedDiscordId(uuid).isPresent();
    }

    /** 1.0+ only. */
    public static OptionalLong linkedDiscordId(UUID uuid) {
        if (!isEnabled() || backend != Backend.MODERN) return OptionalLong.empty();
        Object r = call(apiLinkedId, uuid);
        // A failed call yields null, which becomes empty.
        return r instanceof OptionalLong o ? o : OptionalLong.empty();
    }

    /**
     * Cached 0.5.x read. Returns the last known value and refreshes it on a
     * background thread once it is older than {@link #LEGACY_CACHE_MS}. On a miss it
     * returns {@code false} immediately.
     */
    private static boolean legacyRead(String prefix, Method method, UUID uuid) {
        String key = prefix + uuid;
        Cached cached = LEGACY_CACHE.get(key);
        long now = System.currentTimeMillis();
        // A refresh is queued only when the entry is missing or older than 30 s, and only if this
        // call is the one that adds the key to LEGACY_INFLIGHT. Concurrent readers of the same key
        // therefore schedule one background call between them.
        if ((cached == null || now - cached.at() > LEGACY_CACHE_MS) && LEGACY_INFLIGHT.add(key)) {
            legacyExecutor().execute(() -> {
                try {
                    Object v = method.invoke(null, uuid.toString());
                    LEGACY_CACHE.put(key, new Cached(Boolean.TRUE.equals(v), System.currentTimeMillis()));
                } catch (Throwable t) {
                    fail(t);
                } finally {
                    // The in-flight mark is cleared even when the call throws, so the next stale
                    // read can queue another refresh. The failure itself goes through fail(),
                    // which pauses the whole integration for 60 s.
                    LEGACY_INFLIGHT.remove(key);
                }
            });
        }
        // Answers from the value held before this call, even while a refresh is queued; a first
        // read for a key is always false.
        return cached != null && cached.value();
    }

    private static ExecutorService legacyExecutor() {
        // Double-checked creation on the volatile field, so all legacy reads share one executor.
        ExecutorService exec = legacyReads;
        if (exec == null) {
            synchronized (BridgeCompat.class) {
                exec = legacyReads;
                if (exec == null) {
                    // A single daemon thread runs legacy reads one after another and does not keep
                    // the JVM alive at shutdown.
                    exec = Executors.newSingleThreadExecutor(r -> {
                        Thread t = new Thread(r, "AdminPanel-BridgeReads");
                        t.setDaemon(true);
                        return t;
                    });
                    legacyReads = exec;
                }
            }
        }
        return exec;
    }

    // ---- sanction mutations ------------------------------------------------------

    /**
     * Issue a sanction to the bridge. No-op unless routing is on and the bridge is
     * up. Returns true if it was handed off. {@code onFailure} runs only if the
     * bridge later reports that the write failed.
     *
     * @param durationMs temporary length in ms for bans/mutes; {@code <= 0} = permanent
     */
    public static boolean apply(Kind kind, UUID target, String targetName, @Nullable String reason,
                                String actorName, long durationMs) {
        return apply(kind, target, targetName, reason, actorName, durationMs, null);
    }

    public static boolean apply(Kind kind, UUID target, String targetName, @Nullable String reason,
                                String actorName, long durationMs, @Nullable Runnable onFailure) {
        if (!routesSanctions()) return false;
        String why = (reason == null || reason.isBlank()) ? "-" : reason;
        try {
            if (backend == Backend.LEGACY) {
                // 0.5.x takes durations in whole seconds.
                String id = target.toString();
                // Integer division truncates and negatives clamp to 0. For example, 90_500 ms
                // becomes 90 s, and 999 ms becomes 0. A ban of 0 seconds takes the permanent
                // legacyBan path, and a mute passes 0 seconds.
                long seconds = Math.max(0, durationMs / 1000);
                switch (kind) {
                    case BAN -> {
                        if (seconds > 0) legacyTempban.invoke(null, id, targetName, why, actorName, seconds);
                        else legacyBan.invoke(null, id, targetName, why, actorName);
                    }
                    case MUTE -> legacyMute.invoke(null, id, targetName, why, actorName, seconds);
                    case WARN -> legacyWarn.invoke(null, id, targetName, why, actorName);
                }
                // Drop any cached answer so the next read picks up the change.
                LEGACY_CACHE.remove((kind == Kind.MUTE ? "mute:" : "ban:") + target);
                return true;
            }
            // 1.0+
            Object ref = playerRefCtor.newInstance(target, targetName);
            // Warnings, and bans or mutes with a duration of 0 or less, pass a null Long duration
            // to the 1.0+ request.
            Long duration = (kind == Kind.WARN || durationMs <= 0) ? null : durationMs;
            // The argument order must match the Request constructor resolved in resolveModern.
            Object request = requestCtor.newInstance(kindOf(kind), ref, duration, why, actorName, "minecraft", true);
            Object svc = service();
            // When no bridge instance exists this returns false without arming a backoff.
            if (svc == null) return false;
            Object result = serviceApply.invoke(svc, request);
            // Surface a backing-store failure to the issuer instead of swallowing it.
            watch(result, kind + " " + targetName, onFailure);
            return true;
        } catch (Throwable t) {
            fail(t);
            return false;
        }
    }

    /**
     * Lift a ban/mute on the bridge side. Warnings have no lift. No-op unless
     * routing is on. Returns true if it was handed off.
     */
    public static boolean revoke(Kind kind, UUID target, String targetName, String actorName) {
        // Warnings are rejected before the routing check, so revoking a warning never consults the
        // bridge.
        if (kind == Kind.WARN) return false;          // warnings have no bridge lift
        if (!routesSanctions()) return false;          // not routing or bridge down
        try {
            if (backend == Backend.LEGACY) {
                (kind == Kind.BAN ? legacyUnban : legacyUnmute).invoke(null, target.toString());
                LEGACY_CACHE.remove((kind == Kind.MUTE ? "mute:" : "ban:") + target);
                return true;
            }
            Object ref = playerRefCtor.newInstance(target, targetName);
            Object svc = service();
            if (svc == null) return false;
            Object result = serviceRevoke.invoke(svc, kindOf(kind), ref, actorName, true);
            watch(result, "revoke " + kind + " " + targetName, null);
            return true;
        } catch (Throwable t) {
            fail(t);
            return false;
        }
    }

    /**
     * Depends only on the detected backend. It stays true while the integration is disabled in
     * config or paused.
     */
    public static boolean canReplaceLocal() {
        return backend == Backend.MODERN;
    }

    // ---- bridge ban list (for the ban-list page) ---------------------------------

    /** True only for 1.0+ with a resolved Repository read, against an available bridge. */
    public static boolean canListBans() {
        return backend == Backend.MODERN && repoLoadActive != null && isAvailable();
    }

    /** An active ban as the bridge stores it. */
    public record ActiveBan(UUID uuid, String name, String reason, String actor,
                            long createdAt, long expiresAt) {}

    /**
     * Reads every active ban from the bridge asynchronously and hands the result to
     * {@code done} on the server thread. {@code done} always fires, possibly with an
     * empty list.
     */
    public static void loadActiveBans(MinecraftServer server, Consumer<List<ActiveBan>> done) {
        // On this path and the other early returns, done runs on the calling thread. Only the
        // asynchronous path hops to the server thread.
        if (!canListBans()) { done.accept(List.of()); return; }
        try {
            Object bridge = bridgeGet.invoke(null);
            Object repo = bridge == null ? null : bridgeRepository.invoke(bridge);
            // One timestamp serves both the query and the expiry filter in toBan, so both use the
            // same cutoff.
            long now = System.currentTimeMillis();
            Object result = repo == null ? null : repoLoadActive.invoke(repo, now);
            if (result instanceof CompletableFuture<?> future) {
                // whenComplete runs on whichever thread completes the future, hence the
                // server.execute hop before done.
                future.whenComplete((list, error) -> {
                    List<ActiveBan> out = new ArrayList<>();
                    if (error != null) {
                        // A failed listing is logged at debug level only and arms no backoff; done
                        // still receives an empty list.
                        LOGGER.debug("[AdminPanel] ArcadiaBridge ban list read failed: {}", error.toString());
                    } else if (list instanceof List<?> sanctions) {
                        for (Object s : sanctions) {
                            ActiveBan ban = toBan(s, now);
                            if (ban != null) out.add(ban);
                        }
                    }
                    server.execute(() -> done.accept(out));
                });
            } else {
                done.accept(List.of());
            }
        } catch (Throwable t) {
            LOGGER.debug("[AdminPanel] ArcadiaBridge ban list unavailable: {}", t.toString());
            done.accept(List.of());
        }
    }

    /**
     * Reflects one bridge {@code Models.Sanction}, keeping only active, unexpired BAN rows.
     *
     * <p>Never throws and, unlike {@link #fail}, arms no backoff, so one odd row
     * cannot take the whole listing down.
     */
    @Nullable
    private static ActiveBan toBan(Object sanction, long now) {
        try {
            // String.valueOf on an enum constant yields its name, so only rows whose type reads
            // exactly "BAN" pass.
            if (!"BAN".equals(String.valueOf(sanctionType.invoke(sanction)))) return null;
            if (!Boolean.TRUE.equals(sanctionActive.invoke(sanction))) return null;
            Object expires = sanctionExpiresAt.invoke(sanction);
            // A missing or non-Long expiry counts as 0, meaning permanent. With expiresAt = 1000
            // and now = 1000, the row counts as lapsed.
            long expiresAt = expires instanceof Long l ? l : 0L;
            if (expiresAt > 0 && expiresAt <= now) return null; // lapsed
            // A non-UUID value throws ClassCastException, which the RuntimeException catch turns
            // into a skipped row.
            UUID uuid = (UUID) sanctionUuid.invoke(sanction);
            if (uuid == null) return null;
            Object name = sanctionName.invoke(sanction);
            Object reason = sanctionReason.invoke(sanction);
            Object actor = sanctionActor.invoke(sanction);
            return new ActiveBan(
                    uuid,
                    name != null ? name.toString() : uuid.toString(),
                    reason != null ? reason.toString() : "",
                    actor != null ? actor.toString() : "",
                    (Long) sanctionCreatedAt.invoke(sanction),
                    expiresAt);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    // ---- anti-cheat alerts (relayed cross-server and to Discord) -----------------

    /**
     * Alert features (cross-server chat, Discord log) are resolved separately from
     * {@link #backend}, each on its own.
     */
    private static volatile boolean alertsResolved = false;
    // com.velvinex.bridge.Bridge.repository() -> com.velvinex.bridge.data.Repository
    private static Method bridgeRepositoryForChat;
    // Repository.publishChat(serverId, sender, senderUuid, plain, json, channel)
    private static Method repoPublishChat;
    // com.velvinex.bridge.chat.CrossServerChat.toJson(Component, HolderLookup.Provider)
    private static Method chatToJson;
    // Bridge.serverId() ; Bridge.isDatabaseReady()
    private static Method bridgeServerId;
    private static Method bridgeIsDatabaseReady;
    // Bridge.discord() -> DiscordBot ; isReady() ; sendLog(MessageEmbed)
    private static Method bridgeDiscord;
    private static Method discordIsReady;
    private static Method discordSendLog;
    // net.dv8tion.jda.api.EmbedBuilder
    private static Constructor<?> embedBuilderCtor;
    private static Method embedTitle;
    private static Method embedDescription;
    private static Method embedField;
    private static Method embedColor;
    private static Method embedTimestamp;
    private static Method embedFooter;
    private static Method embedBuild;
    // Shown as the chat sender.
    private static final String ALERT_SENDER = "AntiCheat";
    /** Longest plain text handed to publishChat. */
    private static final int PLAIN_LIMIT = 500;

    /**
     * Relays one pre-built alert line to the other servers through ArcadiaBridge's
     * shared chat. Returns true if the bridge accepted the handoff; a later failure
     * of the returned future is only logged.
     *
     * @param plain the plain-text form of the alert; {@code line} is the rendered form
     */
    public static boolean relayToOtherServers(MinecraftServer server, String channel, String plain, Component line) {
        // isAvailable() runs first because it triggers resolve(), which sets backend.
        // repoPublishChat is the gate for the whole chat feature.
        if (!isAvailable() || backend != Backend.MODERN || !resolveAlerts() || repoPublishChat == null) return false;
        try {
            Object bridge = bridgeGet.invoke(null);
            // Skip while the bridge database is not ready, so the failure is reported.
            if (bridge == null || !Boolean.TRUE.equals(bridgeIsDatabaseReady.invoke(bridge))) return false;
            Object repo = bridgeRepositoryForChat.invoke(bridge);
            if (repo == null) return false;
            String json = (String) chatToJson.invoke(null, line, server.registryAccess());
            String serverId = String.valueOf(bridgeServerId.invoke(null));
            // Clips by char count: a 501-char text keeps its first 500.
            String clipped = plain.length() > PLAIN_LIMIT ? plain.substring(0, PLAIN_LIMIT) : plain;
            Object result = repoPublishChat.invoke(repo, serverId, ALERT_SENDER, "", clipped, json, channel);
            watch(result, "anti-cheat alert", null);
            return true;
        } catch (Throwable t) {
            // Alert failures never pause sanction routing or enforcement reads.
            alertFailure(t);
            return false;
        }
    }

    /** This server's id under the bridge, or "" when unknown. */
    public static String serverId() {
        // Returns "" whenever the identity lookup failed or the integration is off or paused.
        if (!isEnabled() || backend != Backend.MODERN || !resolveAlerts() || bridgeServerId == null) return "";
        try {
            return String.valueOf(bridgeServerId.invoke(null));
        } catch (Throwable t) {
            return "";
        }
    }

    /** True when the bridge's Discord bot is resolved and ready. */
    public static boolean canPostDiscordLog() {
        // discordSendLog is resolved last, so a non-null value means every Discord and embed
        // method before it resolved too.
        if (!isEnabled() || backend != Backend.MODERN || !resolveAlerts() || discordSendLog == null) return false;
        try {
            Object bridge = bridgeGet.invoke(null);
            Object discord = bridge == null ? null : bridgeDiscord.invoke(bridge);
            return discord != null && Boolean.TRUE.equals(discordIsReady.invoke(discord));
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Posts one embed through the bridge's Discord bot log. Returns false when the
     * bot is not ready or the post could not be handed off.
     *
     * @param fields {@code {name, value}} or {@code {name, value, "inline"}}
     * @param color a plain {@code 0xRRGGBB}
     */
    public static boolean postDiscordLog(String title, String description, List<String[]> fields,
                                         int color, String footer) {
        if (!canPostDiscordLog()) return false;
        try {
            Object builder = embedBuilderCtor.newInstance();
            embedTitle.invoke(builder, clip(title, 256));
            if (description != null && !description.isEmpty()) {
                embedDescription.invoke(builder, clip(description, 4000));
            }
            for (String[] field : fields) {
                // A field array with fewer than two entries throws, which aborts the whole post
                // and returns false.
                embedField.invoke(builder, clip(field[0], 256), clip(field[1], 1024),
                        field.length > 2 && "inline".equals(field[2]));
            }
            embedColor.invoke(builder, color);
            embedTimestamp.invoke(builder, Instant.now());
            if (footer != null && !footer.isEmpty()) embedFooter.invoke(builder, clip(footer, 2048));

            Object embed = embedBuild.invoke(builder);
            Object bridge = bridgeGet.invoke(null);
            Object discord = bridge == null ? null : bridgeDiscord.invoke(bridge);
            if (discord == null) return false;
            discordSendLog.invoke(discord, embed);
            return true;
        } catch (Throwable t) {
            alertFailure(t);
            return false;
        }
    }

    /** Clips to an embed limit; null or empty becomes "-". */
    private static String clip(String text, int max) {
        if (text == null || text.isEmpty()) return "-";
        // Keeps max - 3 chars plus "..." so the result is exactly max long. With max = 256 and 300
        // chars, 253 chars are kept. max must be at least 3.
        return text.length() <= max ? text : text.substring(0, max - 3) + "...";
    }

    /**
     * Logs an alert failure at most once a minute. Unlike {@link #fail}, this arms no
     * backoff, so a failing alert does not pause sanction routing.
     */
    private static volatile long alertFailureSaidAt = 0L;

    private static void alertFailure(Throwable t) {
        long now = System.currentTimeMillis();
        // The first failure always logs, because the stamp starts at 0. Suppressed failures leave
        // the stamp unchanged, so at most one line is logged per 60 s.
        if (now - alertFailureSaidAt < BACKOFF_MS) return;
        alertFailureSaidAt = now;
        // Reflective calls wrap the real cause.
        Throwable cause = t instanceof InvocationTargetException ite && ite.getCause() != null
                ? ite.getCause() : t;
        LOGGER.warn("[AdminPanel] ArcadiaBridge did not take an anti-cheat alert: {}", cause.toString());
    }

    private static synchronized boolean resolveAlerts() {
        // Detection runs once. Afterwards, true means only that the identity methods resolved;
        // each feature checks its own gate field.
        if (alertsResolved) return bridgeServerId != null;
        // Marked resolved before trying, so a failed detection is not retried until restart.
        alertsResolved = true;
        ClassLoader cl = BridgeCompat.class.getClassLoader();
        // Identity is required; everything past it is per-feature.
        try {
            Class<?> bridge = Class.forName("com.velvinex.bridge.Bridge", true, cl);
            bridgeServerId = bridge.getMethod("serverId");
            bridgeIsDatabaseReady = bridge.getMethod("isDatabaseReady");
        } catch (Throwable t) {
            LOGGER.info("[AdminPanel] This ArcadiaBridge cannot carry anti-cheat alerts: {}", t.toString());
            return false;
        }
        try {
            Class<?> bridge = Class.forName("com.velvinex.bridge.Bridge", true, cl);
            Class<?> repository = Class.forName("com.velvinex.bridge.data.Repository", true, cl);
            Class<?> chat = Class.forName("com.velvinex.bridge.chat.CrossServerChat", true, cl);
            bridgeRepositoryForChat = bridge.getMethod("repository");
            repoPublishChat = repository.getMethod("publishChat",
                    String.class, String.class, String.class, String.class, String.class, String.class);
            chatToJson = chat.getMethod("toJson", Component.class, HolderLookup.Provider.class);
        } catch (Throwable t) {
            // Cleared because earlier lookups in this block may already have assigned fields. A
            // later lookup that fails leaves repoPublishChat as the one field callers check.
            repoPublishChat = null;
            LOGGER.info("[AdminPanel] ArcadiaBridge has no shared chat the panel recognises; "
                    + "anti-cheat alerts stay on this server: {}", t.toString());
        }
        try {
            Class<?> bridge = Class.forName("com.velvinex.bridge.Bridge", true, cl);
            Class<?> bot = Class.forName("com.velvinex.bridge.discord.DiscordBot", true, cl);
            // Try the shaded JDA EmbedBuilder first, then the plain one.
            Class<?> builder = firstClass(cl,
                    "com.velvinex.bridge.shadow.net.dv8tion.jda.api.EmbedBuilder",
                    "net.dv8tion.jda.api.EmbedBuilder");
            bridgeDiscord = bridge.getMethod("discord");
            discordIsReady = bot.getMethod("isReady");
            embedBuilderCtor = builder.getConstructor();
            embedTitle = builder.getMethod("setTitle", String.class);
            embedDescription = builder.getMethod("setDescription", CharSequence.class);
            embedField = builder.getMethod("addField", String.class, String.class, boolean.class);
            embedColor = builder.getMethod("setColor", int.class);
            embedTimestamp = builder.getMethod("setTimestamp", TemporalAccessor.class);
            embedFooter = builder.getMethod("setFooter", String.class);
            embedBuild = builder.getMethod("build");
            // Resolved by build()'s return type, so the parameter matches whichever EmbedBuilder,
            // shaded or plain, was loaded.
            discordSendLog = bot.getMethod("sendLog", embedBuild.getReturnType());
        } catch (Throwable t) {
            // Reset for the same reason as repoPublishChat: partial assignment must not count as
            // resolved.
            discordSendLog = null;
            LOGGER.info("[AdminPanel] ArcadiaBridge has no Discord log the panel recognises; "
                    + "anti-cheat alerts use the panel webhook when one is set: {}", t.toString());
        }
        return true;
    }

    /** Loads the first of the named classes that exists. */
    private static Class<?> firstClass(ClassLoader cl, String... names) throws ClassNotFoundException {
        // Thrown as is only when no names are given. Otherwise the last lookup's error replaces
        // it.
        ClassNotFoundException last = new ClassNotFoundException(String.join(", ", names));
        for (String name : names) {
            try {
                return Class.forName(name, true, cl);
            } catch (ClassNotFoundException e) {
                last = e;
            }
        }
        throw last;
    }

    // ---- internals ---------------------------------------------------------------

    /** Returns {@code Bridge.sanctions()}, or null if there is no bridge instance. */
    @Nullable
    private static Object service() throws Exception {
        Object bridge = bridgeGet.invoke(null);
        return bridge == null ? null : bridgeSanctions.invoke(bridge);
    }

    /** Our Kind -> the bridge's data.Models.SanctionType enum constant. */
    private static Object kindOf(Kind kind) {
        // The raw cast lets Enum.valueOf accept a reflectively loaded enum class. Each Kind name
        // must match a constant of the bridge's SanctionType, or this throws
        // IllegalArgumentException and the caller's catch arms the backoff.
        return Enum.valueOf((Class) kindClass, kind.name());
    }

    /**
     * Logs a failure of a {@code CompletableFuture} the bridge handed back and runs
     * {@code onFailure} (if given). No-op for any non-future return.
     */
    private static void watch(Object result, String what, @Nullable Runnable onFailure) {
        if (result instanceof CompletableFuture<?> future) {
            // onFailure runs on the completing thread, or at once on this thread if the future has
            // already failed. Non-future results are never watched.
            future.whenComplete((ok, error) -> {
                if (error != null) {
                    LOGGER.warn("[AdminPanel] ArcadiaBridge rejected {}: {}", what, error.toString());
                    if (onFailure != null) onFailure.run();
                }
            });
        }
    }

    @Nullable
    private static Object call(@Nullable Method m, Object... args) {
        // An unresolved method yields null, which callers read as false, without arming a backoff.
        if (m == null) return null;
        try {
            // Every method passed here is static, so the receiver is null.
            return m.invoke(null, args);
        } catch (Throwable t) {
            fail(t);
            return null;
        }
    }

    private static void fail(Throwable t) {
        long now = System.currentTimeMillis();
        // Logs only when not already paused, yet every failure extends the window. A failure at 0
        // s pauses until 60 s; another at 50 s extends the pause to 110 s without a second log
        // line.
        if (now >= pausedUntil) {
            LOGGER.warn("[AdminPanel] ArcadiaBridge call failed, integration paused for {}s: {}",
                    BACKOFF_MS / 1000, t.toString());
        }
        pausedUntil = now + BACKOFF_MS;
    }

    /** Resolves the available backend exactly once (1.0+ preferred, then 0.5.x). */
    private static synchronized boolean resolve() {
        // Detection runs once per JVM. A failure leaves backend NONE, and isEnabled() stays false
        // until restart.
        if (resolved) return backend != Backend.NONE;
        // Set before resolving so concurrent or later callers never repeat the lookups.
        resolved = true;
        ClassLoader cl = BridgeCompat.class.getClassLoader();
        try {
            resolveModern(cl);
            // backend is assigned only after every required lookup succeeds. Fields filled before
            // a failed 1.0+ attempt stay set, but nothing reads them while backend is not MODERN.
            backend = Backend.MODERN;
            LOGGER.info("[AdminPanel] ArcadiaBridge 1.0+ detected: sanctions are routed through it whenever its database is up");
            return true;
        } catch (Throwable modernError) {
            try {
                resolveLegacy(cl);
                backend = Backend.LEGACY;
                LOGGER.info("[AdminPanel] ArcadiaBridge 0.5.x detected: sanctions are mirrored to it, the panel keeps its own copy");
                return true;
            } catch (Throwable t) {
                LOGGER.warn("[AdminPanel] ArcadiaBridge is installed but its API was not recognised; integration disabled: {} / {}",
                        modernError.toString(), t.toString());
                return false;
            }
        }
    }

    private static void resolveModern(ClassLoader cl) throws Exception {
        // Each required lookup throws on absence, which makes the whole 1.0+ backend fail and
        // triggers the 0.5.x attempt.
        Class<?> api = Class.forName("com.velvinex.bridge.api.ArcadiaBridgeAPI", true, cl);
        apiIsAvailable = api.getMethod("isAvailable");
        apiIsDiscordConnected = api.getMethod("isDiscordConnected");
        apiIsBanned = api.getMethod("isBanned", UUID.class);
        apiIsMuted = api.getMethod("isMuted", UUID.class);
        apiIsLinked = api.getMethod("isLinked", UUID.class);
        apiLinkedId = api.getMethod("getLinkedDiscordId", UUID.class);

        Class<?> bridge = Class.forName("com.velvinex.bridge.Bridge", true, cl);
        bridgeGet = bridge.getMethod("get");
        bridgeSanctions = bridge.getMethod("sanctions");

        Class<?> service = Class.forName("com.velvinex.bridge.sanction.SanctionService", true, cl);
        Class<?> request = Class.forName("com.velvinex.bridge.sanction.SanctionService$Request", true, cl);
        Class<?> playerRef = Class.forName("com.velvinex.bridge.data.Models$PlayerRef", true, cl);
        kindClass = Class.forName("com.velvinex.bridge.data.Models$SanctionType", true, cl);

        playerRefCtor = playerRef.getConstructor(UUID.class, String.class);
        requestCtor = request.getConstructor(kindClass, playerRef, Long.class,
                String.class, String.class, String.class, boolean.class);
        serviceApply = service.getMethod("apply", request);
        serviceRevoke = service.getMethod("revoke", kindClass, playerRef, String.class, boolean.class);

        // Optional ban-list read: on failure the ban list shows local bans only and
        // sanction routing stays on.
        try {
            Class<?> repository = Class.forName("com.velvinex.bridge.data.Repository", true, cl);
            Class<?> sanction = Class.forName("com.velvinex.bridge.data.Models$Sanction", true, cl);
            sanctionType = sanction.getMethod("type");
            sanctionUuid = sanction.getMethod("uuid");
            sanctionName = sanction.getMethod("name");
            sanctionReason = sanction.getMethod("reason");
            sanctionActor = sanction.getMethod("actor");
            sanctionCreatedAt = sanction.getMethod("createdAt");
            sanctionExpiresAt = sanction.getMethod("expiresAt");
            sanctionActive = sanction.getMethod("active");
            bridgeRepository = bridge.getMethod("repository");
            repoLoadActive = repository.getMethod("loadActive", long.class);
        } catch (ReflectiveOperationException | LinkageError e) {
            // repoLoadActive is assigned last and is the only field canListBans checks, so a
            // partial match is cleared through it.
            repoLoadActive = null;
            LOGGER.info("[AdminPanel] ArcadiaBridge does not expose its ban list; the ban list shows local bans only");
        }
    }

    private static void resolveLegacy(ClassLoader cl) throws Exception {
        // SyncManager carries most calls; ArcadiaBridgeAPI has mute and Discord status.
        Class<?> sync = Class.forName("com.arcadiabridge.sync.SyncManager", true, cl);
        Class<?> api = Class.forName("com.arcadiabridge.api.ArcadiaBridgeAPI", true, cl);

        legacyBan = sync.getMethod("banPlayer", String.class, String.class, String.class, String.class);
        legacyTempban = sync.getMethod("tempbanPlayer", String.class, String.class, String.class, String.class, long.class);
        legacyUnban = sync.getMethod("unbanPlayer", String.class);
        legacyMute = api.getMethod("mutePlayer", String.class, String.class, String.class, String.class, long.class);
        legacyUnmute = sync.getMethod("unmutePlayer", String.class);
        legacyWarn = sync.getMethod("warnPlayer", String.class, String.class, String.class, String.class);
        legacyIsBanned = sync.getMethod("isBanned", String.class);
        legacyIsMuted = sync.getMethod("isMuted", String.class);
        legacyIsDiscordConnected = api.getMethod("isDiscordConnected");
    }
}
