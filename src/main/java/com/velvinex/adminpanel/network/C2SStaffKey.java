/*
 * Turns a short action name from a client key press into one staff toggle or menu opening on the
 * server. The sender must pass canOpenAdminPanel before the action is even looked at, then the
 * chosen case checks its own permission and returns silently if that fails.
 */
package com.velvinex.adminpanel.network;

import com.velvinex.adminpanel.AdminPanelMod;
import com.velvinex.adminpanel.gui.AdminPanelMenu;
import com.velvinex.adminpanel.gui.StaffToolsMenu;
import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.SilentMode;
import com.velvinex.adminpanel.util.StaffSpectator;
import com.velvinex.adminpanel.util.VanishManager;
import com.velvinex.lib.ArcadiaMessages;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * A staff key action (vanish / spectator / silent / panel / tools). Unknown actions are
 * ignored; the sender must be able to open the admin panel, and each action checks its
 * own permission node.
 */
public record C2SStaffKey(String action) implements CustomPacketPayload {
    /**
     * Sixteen characters covers every action name handled below; the longest, spectator, has nine.
     */
    private static final int MAX_ACTION = 16;

    public static final Type<C2SStaffKey> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "staff_key"));
    public static final StreamCodec<FriendlyByteBuf, C2SStaffKey> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> buf.writeUtf(pkt.action.length() > MAX_ACTION ? pkt.action.substring(0, MAX_ACTION) : pkt.action, MAX_ACTION),
                    buf -> new C2SStaffKey(buf.readUtf(MAX_ACTION))
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(ServerPlayer sp) {
        if (!AdminPanelMod.canOpenAdminPanel(sp)) return; // dropped staff: a stray key press can't work
        switch (action) {
            // Vanish passes the sender as both arguments of VanishManager.toggle.
            case "vanish" -> { if (!AdminPermissions.VANISH.check(sp)) return; VanishManager.toggle(sp, sp); }
            case "spectator" -> { if (!AdminPermissions.SPECTATOR_MODE.check(sp)) return; StaffSpectator.toggle(sp); }
            case "silent" -> {
                if (!AdminPermissions.SILENT.check(sp)) return;
                // toggle returns the new state, which picks the on or off message.
                boolean now = SilentMode.toggle(sp.getUUID());
                sp.sendSystemMessage(ArcadiaMessages.info(LanguageHelper.getText(now ? "silent.on" : "silent.off", sp)));
            }
            // Both tools and panel are gated by the same OPEN permission.
            case "tools" -> { if (!AdminPermissions.OPEN.check(sp)) return; StaffToolsMenu.open(sp); }
            case "panel" -> { if (!AdminPermissions.OPEN.check(sp)) return; AdminPanelMenu.open(sp); }
            default -> {}
        }
    }
}
