package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.AdminPanelMod;
import com.velvinex.adminpanel.platform.CurrentServer;
import com.velvinex.lib.ArcadiaMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The online staff who receive alerts: every player who can open the panel.
 * Report alerts ({@code report.*} keys) go only to staff holding REPORTS.
 */
public final class StaffFeed {

    private StaffFeed() {
    }

    /** Online staff, in join order. */
    public static List<ServerPlayer> alertRecipients() {
        List<ServerPlayer> out = new ArrayList<>();
        MinecraftServer server = CurrentServer.get();
        if (server == null) return out;
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            if (AdminPanelMod.canOpenAdminPanel(p)) out.add(p);
        }
        return out;
    }

    /** Sends each recipient the alert {@code text} builds in their language. */
    public static void alertStaffKey(String key, Function<ServerPlayer, String> text) {
        for (ServerPlayer staff : alertRecipients()) {
            if (key.startsWith("report.") && !AdminPermissions.REPORTS.check(staff)) continue;
            staff.sendSystemMessage(ArcadiaMessages.warning(text.apply(staff)));
        }
    }
}
