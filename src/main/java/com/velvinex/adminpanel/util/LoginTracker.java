package com.velvinex.adminpanel.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.Nullable;

/** When each player last logged in (since the server started). */
public final class LoginTracker {

    private static final LoginTracker INSTANCE = new LoginTracker();

    /** One player's last login. */
    public record LoginRecord(long lastLoginMs) {}

    private final Map<UUID, LoginRecord> logins = new ConcurrentHashMap<>();

    private LoginTracker() {
    }

    public static LoginTracker getInstance() {
        return INSTANCE;
    }

    @Nullable
    public LoginRecord get(UUID player) {
        return logins.get(player);
    }

    /** Records a login now. */
    public void onLogin(UUID player) {
        logins.put(player, new LoginRecord(System.currentTimeMillis()));
    }
}
