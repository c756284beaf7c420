/*
 * Relays a detection alert to staff chat on other servers through BridgeCompat and to Discord,
 * each behind its own config switch. send builds a localized headline and action text once, and
 * each channel then formats them. The bridge gets a styled chat line plus an identical plain-text
 * version. Discord gets a field-based log post through BridgeCompat, falling back to a plain
 * webhook message when that post cannot be made. Relay language is limited to English or French. A
 * RuntimeException from either channel is logged and swallowed so the caller keeps running.
 */
package com.velvinex.adminpanel.anticheat;

import com.velvinex.adminpanel.util.AdminConfig;
import com.velvinex.adminpanel.util.BridgeCompat;
import com.velvinex.adminpanel.util.DiscordWebhook;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

final class AntiCheatRelay {
    /**
     * Embed colours, picked in toDiscord from the confidence and whether a response fired.
     */
    private static final int YELLOW = 0xF1C40F;
    private static final int ORANGE = 0xE67E22;
    private static final int RED = 0xE74C3C;

    private AntiCheatRelay() {
    }

    static void send(MinecraftServer server, ServerPlayer player, Detection detection,
                     int confidence, String evidence, String actionDone) {
        AdminConfig.Data config = AdminConfig.get();
        // With both outputs off, nothing is looked up or formatted.
        if (!config.anticheatBridgeStaffChat && !config.anticheatDiscordAlerts) {
            return;
        }

        String lang = language(config.anticheatRelayLanguage);
        String playerName = player.getName().getString();
        String label = LanguageHelper.getText(detection.labelKey(), lang);
        // fired means the configured response for this detection is KICK or any kind declared
        // after it, so this relies on the order of the Kind constants.
        boolean fired = CheatResponse.forDetection(detection).kind().ordinal()
                >= CheatResponse.Kind.KICK.ordinal();

        String headline = LanguageHelper.getText("anticheat.alert", lang)
                .replace("%player%", playerName)
                .replace("%detection%", label)
                .replace("%confidence%", Integer.toString(confidence));
        // When nothing fired, action is the empty string, which both outputs treat as "no action
        // line".
        String action = fired ? LanguageHelper.getText("anticheat.alert.action", lang)
                .replace("%action%", actionDone) : "";
        String serverId = BridgeCompat.serverId();

        // Both outputs share one try, so a bridge failure also skips the Discord alert.
        try {
            if (config.anticheatBridgeStaffChat) {
                toOtherServers(server, config, lang, serverId, headline, evidence, action);
            }

            if (config.anticheatDiscordAlerts) {
                toDiscord(player, detection, confidence, evidence, actionDone, fired, lang,
                        serverId, playerName, label, headline, action);
            }
        } catch (RuntimeException e) {
            LogUtils.getLogger().warn("[AntiCheat] Could not relay an alert: {}", e.toString());
        }
    }

    private static void toOtherServers(MinecraftServer server, AdminConfig.Data config, String lang,
                                       String serverId, String headline, String evidence, String action) {
        String channel = channel(config.anticheatBridgeChannel);
        String prefix = LanguageHelper.getText("anticheat.relay.prefix", lang);

        // The styled component and the plain string below are built from the same pieces in the
        // same order, and BridgeCompat gets both.
        MutableComponent line = Component.literal("[" + prefix + "] ")
                .withStyle(ChatFormatting.RED, ChatFormatting.BOLD);
        if (!serverId.isEmpty()) {
            line.append(Component.literal("[" + serverId + "] ").withStyle(ChatFormatting.DARK_GRAY));
        }

        line.append(Component.literal(headline).withStyle(ChatFormatting.YELLOW));
        if (!evidence.isEmpty()) {
            line.append(Component.literal(" - " + evidence).withStyle(ChatFormatting.GRAY));
        }

        if (!action.isEmpty()) {
            line.append(Component.literal(" - " + action).withStyle(ChatFormatting.DARK_GRAY));
        }

        StringBuilder plain = new StringBuilder("[").append(prefix).append("] ");
        if (!serverId.isEmpty()) {
            plain.append('[').append(serverId).append("] ");
        }

        plain.append(headline);
        if (!evidence.isEmpty()) {
            plain.append(" - ").append(evidence);
        }

        if (!action.isEmpty()) {
            plain.append(" - ").append(action);
        }

        BridgeCompat.relayToOtherServers(server, channel, plain.toString(), line);
    }

    private static void toDiscord(ServerPlayer player, Detection detection, int confidence, String evidence,
                                  String actionDone, boolean fired, String lang, String serverId,
                                  String playerName, String label, String headline, String action) {
        // RED whenever a response fired or confidence is at least 85; otherwise ORANGE for 70 to
        // 84 and YELLOW below 70. For example, 72 without a response gives ORANGE, and 72 with a
        // kick gives RED.
        int color = !fired && confidence < 85
                ? (confidence >= 70 ? ORANGE : YELLOW)
                : RED;
        String serverValue = serverId.isEmpty() ? "-" : serverId;

        if (BridgeCompat.canPostDiscordLog()) {
            // Each entry is name, value and an optional "inline" marker; the evidence entry is the
            // only one without it. The capacity of six matches the most entries added.
            List<String[]> fields = new ArrayList<>(6);
            fields.add(new String[]{field("detection", lang), escape(label), "inline"});
            fields.add(new String[]{field("confidence", lang), confidence + "%", "inline"});
            fields.add(new String[]{field("server", lang), escape(serverValue), "inline"});
            if (!evidence.isEmpty()) {
                fields.add(new String[]{field("evidence", lang), escape(evidence)});
            }

            fields.add(new String[]{field("action", lang), escape(fired ? actionDone : "-"), "inline"});
            // The report count is added only while the player still has a profile.
            CheatProfile profile = AntiCheat.profile(player);
            if (profile != null) {
                fields.add(new String[]{field("reports", lang), Integer.toString(profile.reportCount(detection)), "inline"});
            }

            String title = LanguageHelper.getText("anticheat.relay.title", lang)
                    .replace("%player%", playerName);
            // Returns only when the post succeeds; a failed post falls through to the webhook, as
            // does a missing log channel.
            if (BridgeCompat.postDiscordLog(escape(title), null, fields, color, player.getUUID().toString())) {
                return;
            }
        }

        if (!DiscordWebhook.isEnabled()) {
            return;
        }

        // The fallback uses Markdown: a bold prefix, then evidence and action each on its own
        // quoted line.
        StringBuilder text = new StringBuilder("**[")
                .append(LanguageHelper.getText("anticheat.relay.prefix", lang))
                .append("]** ");
        if (!serverId.isEmpty()) {
            text.append('[').append(escape(serverId)).append("] ");
        }

        text.append(escape(headline));
        if (!evidence.isEmpty()) {
            text.append("\n> ").append(escape(evidence));
        }

        if (!action.isEmpty()) {
            text.append("\n> ").append(escape(action));
        }

        DiscordWebhook.send(text.toString());
    }

    private static String field(String key, String lang) {
        return LanguageHelper.getText("anticheat.relay.field." + key, lang);
    }

    /**
     * Puts a backslash before each Markdown-significant character, so "x_ray*" becomes "x\_ray\*";
     * null becomes the empty string.
     */
    private static String escape(String text) {
        if (text == null) {
            return "";
        }

        StringBuilder out = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '_' || c == '*' || c == '~' || c == '`' || c == '|' || c == '>' || c == '\\') {
                out.append('\\');
            }

            out.append(c);
        }

        return out.toString();
    }

    /**
     * After trimming and lower-casing, any value starting with "fr", such as " FR-ca", selects
     * French; everything else, the empty string included, gives English.
     */
    private static String language(String configured) {
        if (configured == null) {
            return "en";
        }

        return configured.trim().toLowerCase(Locale.ROOT).startsWith("fr") ? "fr" : "en";
    }

    /**
     * Only "alert", trimmed and in any case, selects the alert channel; any other value falls back
     * to staff.
     */
    private static String channel(String configured) {
        if (configured == null) {
            return "staff";
        }

        String value = configured.trim().toLowerCase(Locale.ROOT);
        return value.equals("alert") ? "alert" : "staff";
    }
}
