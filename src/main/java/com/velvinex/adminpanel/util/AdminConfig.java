/*
 * Holds the mod's settings as one lazily created Data object, read from and written back to a JSON
 * file under the loader's config folder. get() builds the object on its first call and returns
 * that same instance afterwards, so callers change its public fields directly and then call save()
 * to persist them. save() writes a temporary sibling file and swaps it in through
 * SafeFiles.replace. Both methods are static synchronized and lock the class, and save() re-enters
 * that lock through get().
 */
package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * The mod's persistent settings, kept as JSON in {@code config.json} under
 * the mod's config folder. {@link #get()} loads the file once; {@link #save()}
 * writes the current values back.
 */
public final class AdminConfig {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Pretty printing writes the JSON indented, one field per line.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Null until the first get(), then the one shared instance; only get() assigns it, and only
     * while it is null.
     */
    private static Data data;

    private AdminConfig() {
    }

    /** Every setting, with its default. */
    public static final class Data {
        /**
         * Gson builds Data through its implicit no-argument constructor, so a key missing from the
         * file keeps the default written here.
         */
        public boolean maintenanceEnabled = false;
        public String maintenanceMessage = "";
        public boolean staffRoleAccess = true;
        public boolean reportsEnabled = true;
        public int reportCooldownSeconds = 60;
        public String jailUnicorn = "hammer";
        public boolean inventoryBackupEnabled = true;
        public boolean playerSyncBlockOfflineWrites = true;
        public String discordWebhookUrl = "";
        public int afkDelayMinutes = 5;

        public boolean anticheatEnabled = true;
        public int anticheatBudgetMicros = 2000;
        public int anticheatAutoDisableSeconds = 30;
        public int anticheatAlertCooldownSeconds = 10;
        public int anticheatRelayCooldownSeconds = 60;
        public boolean anticheatExemptStaff = true;
        public Map<String, Boolean> anticheatChecks = new HashMap<>();
        public Map<String, String> anticheatResponses = new HashMap<>();
        public List<String> anticheatForceChecks = new ArrayList<>();
        public boolean anticheatRespectModpack = true;
        public boolean anticheatBridgeStaffChat = false;
        public boolean anticheatDiscordAlerts = false;
        public String anticheatBridgeChannel = "staff";
        public String anticheatRelayLanguage = "en";
        public List<String> anticheatCheatBrands = new ArrayList<>();
        public List<String> anticheatCheatMods = new ArrayList<>();
        public List<String> anticheatSuspectModKeywords = new ArrayList<>();
        public List<String> anticheatXrayModKeywords = new ArrayList<>();
        public boolean anticheatRequirePack = false;
        public int anticheatMaxCps = 20;
        public double anticheatClickJitterMs = 2.0;
        public double anticheatReachTolerance = 0.4;
        public int anticheatFlyTicks = 20;
        public double anticheatSpeedFactor = 1.8;
        public double anticheatSpeedBudget = 2.0;
        public long anticheatTimerDriftMs = 250;
        public int anticheatScaffoldRate = 6;
        public int anticheatCombatLogSeconds = 15;
        public int anticheatReconnectCount = 3;
        /**
         * 30_000 ms is 30 seconds.
         */
        public long anticheatReconnectWindowMs = 30_000;
        public long anticheatReconnectJitterMs = 250;
        public int anticheatXrayCeiling = 16;
        public int anticheatXrayMinBlocks = 200;
        public double anticheatXrayImprobability = 1e-6;
        public double anticheatXrayTurnRatio = 0.5;
        public Map<String, Double> anticheatXrayRates = new HashMap<>();
        /**
         * The only collection without an initializer, so it stays null unless the file sets it.
         */
        public List<String> clientModAllowed;

        public boolean accessSyncWhitelist = false;
        public boolean accessSyncOps = false;
        public String accessSyncGroup = "default";
        public int accessSyncIntervalSeconds = 30;

        public boolean arcadiaBridgeEnabled = true;
        public boolean arcadiaBridgeSanctions = true;

        public boolean autoBroadcastEnabled = false;
        public List<String> autoBroadcastMessages = new ArrayList<>();
        public int autoBroadcastIntervalMinutes = 10;

        public boolean autoProfilerEnabled = false;
        public int autoProfilerIntervalMinutes = 60;
        public int autoProfilerMinPlayers = 1;
        public int autoProfilerSeconds = 30;
        public int autoProfilerSampleEvery = 1;
        public double autoProfilerAlertMspt = 40.0;
    }

    /** The settings, loaded from disk on first use (defaults when the file is absent). */
    public static synchronized Data get() {
        // Only the first call touches the disk; later calls return the cached object even if the
        // file changes afterwards.
        if (data == null) {
            // Defaults go in first so that a read failure still leaves a usable object.
            data = new Data();
            Path file = file();
            if (Files.exists(file)) {
                try {
                    Data read = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), Data.class);
                    // Gson returns null for an empty file, and in that case the defaults stay.
                    if (read != null) data = read;
                } catch (IOException | JsonParseException e) {
                    // The unreadable file is left as it is on disk; this branch does not save.
                    LOGGER.error("[AdminPanel] Could not read {}, using defaults", file, e);
                }
            } else {
                // Writes the defaults so a first run produces a full file. The nested get() finds
                // data already set and does not come back here.
                save();
            }
        }
        return data;
    }

    /** Writes the current settings to disk. */
    public static synchronized void save() {
        Path file = file();
        // Writing to a sibling first means a failed write leaves the old config.json unchanged;
        // the swap only happens after writeString returns.
        Path tmp = file.resolveSibling("config.json.tmp");
        try {
            // Creates the nested config folders on first run and does nothing when they already
            // exist.
            Files.createDirectories(file.getParent());
            // Going through get() loads the file first if nothing has been read yet, so a save
            // before any get() does not overwrite it with bare defaults.
            Files.writeString(tmp, GSON.toJson(get()), StandardCharsets.UTF_8);
            SafeFiles.replace(tmp, file);
        } catch (IOException e) {
            // The failure is logged rather than thrown, and the in-memory values stay as they were
            // set.
            LOGGER.error("[AdminPanel] Could not write {}", file, e);
        }
    }

    private static Path file() {
        // Resolved again on every call from the loader's config folder.
        return Platform.configDir().resolve("arcadia/arcadiaadminpanel/config.json");
    }
}
