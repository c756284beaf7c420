// Stand-in for the maker's library (com.velvinex.lib.data): the shared MariaDB/MySQL connection and table setup.
package com.velvinex.lib.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

/**
 * Connects to the database named in {@code config/arcadia/database.json} when a server starts
 * (written with {@code enabled: false} on first use), runs every registered
 * {@link TableDefinition}, and hands out JDBC connections while active. Inactive when the file
 * says disabled or the server cannot be reached.
 */
public final class DatabaseManager {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The settings file's fields. */
    static final class Settings {
        boolean enabled = false;
        String host = "127.0.0.1";
        int port = 3306;
        String database = "arcadia";
        String user = "root";
        String password = "";
    }

    private static final List<TableDefinition> TABLES = new ArrayList<>();
    private static volatile Settings settings;
    private static volatile boolean active;

    static {
        ServerLifecycleEvents.SERVER_STARTING.register(server -> start());
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> stop());
    }

    private DatabaseManager() {
    }

    /** Adds a module's tables; they are created at the next start, or now when already active. */
    public static synchronized void register(TableDefinition table) {
        TABLES.add(table);
        if (active) createTables(List.of(table));
    }

    public static boolean isDatabaseActive() {
        return active;
    }

    public static Connection getConnection() throws SQLException {
        Settings s = settings;
        if (!active || s == null) throw new SQLException("Database not active");
        return DriverManager.getConnection(url(s), s.user, s.password);
    }

    /** Reads the settings and connects; run at server start. */
    public static synchronized void start() {
        active = false;
        Settings s = readSettings();
        settings = s;
        if (!s.enabled) return;
        try (Connection c = DriverManager.getConnection(url(s), s.user, s.password)) {
            active = c.isValid(5);
        } catch (SQLException e) {
            LOGGER.warn("[ArcadiaLib] Database {} not reachable: {}", url(s), e.toString());
            return;
        }
        createTables(TABLES);
        LOGGER.info("[ArcadiaLib] Database {} active", url(s));
    }

    public static synchronized void stop() {
        active = false;
    }

    private static void createTables(List<TableDefinition> tables) {
        for (TableDefinition table : tables) {
            try (Connection c = getConnection(); Statement st = c.createStatement()) {
                for (String sql : table.createTableStatements()) st.execute(sql);
            } catch (SQLException e) {
                LOGGER.warn("[ArcadiaLib] Tables of {} not created: {}", table.moduleId(), e.toString());
            }
        }
    }

    private static String url(Settings s) {
        return "jdbc:mariadb://" + s.host + ":" + s.port + "/" + s.database;
    }

    private static Settings readSettings() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Path file = FabricLoader.getInstance().getConfigDir().resolve("arcadia/database.json");
        try {
            if (Files.exists(file)) {
                Settings s = gson.fromJson(Files.readString(file, StandardCharsets.UTF_8), Settings.class);
                if (s != null) return s;
            } else {
                Files.createDirectories(file.getParent());
                Files.writeString(file, gson.toJson(new Settings()), StandardCharsets.UTF_8);
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("[ArcadiaLib] Database settings {} unreadable: {}", file, e.toString());
        }
        return new Settings();
    }
}
