/*
 * Posts text to a configured Discord webhook without blocking the caller: send checks isEnabled,
 * wraps the text in a JSON content field and sends it through one shared HTTP client
 * asynchronously. The URL is read from the config on every call, so a changed URL applies to the
 * next send.
 */
package com.velvinex.adminpanel.util;

import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.slf4j.Logger;

/**
 * Posts messages to the Discord webhook set in {@code discordWebhookUrl};
 * does nothing while that is blank. Posts run off the server thread.
 */
public final class DiscordWebhook {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    private DiscordWebhook() {
    }

    public static boolean isEnabled() {
        String url = AdminConfig.get().discordWebhookUrl;
        return url != null && !url.isBlank();
    }

    /** Posts {@code markdown} as the message content. */
    public static void send(String markdown) {
        if (!isEnabled()) return;
        JsonObject body = new JsonObject();
        // Text is cut to its first 2000 chars, so a 2500-char message sends only chars 0 to 1999.
        body.addProperty("content", markdown.length() > 2000 ? markdown.substring(0, 2000) : markdown);
        HttpRequest request = HttpRequest.newBuilder(URI.create(AdminConfig.get().discordWebhookUrl))
                .timeout(Duration.ofSeconds(10))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding()).whenComplete((r, e) -> {
            // e is checked first because the response is null when sending failed; any status of
            // 300 or more also counts as a failure, and failures are only logged.
            if (e != null || r.statusCode() >= 300) {
                LOGGER.warn("[AdminPanel] Discord webhook failed: {}", e != null ? e.toString() : r.statusCode());
            }
        });
    }
}
