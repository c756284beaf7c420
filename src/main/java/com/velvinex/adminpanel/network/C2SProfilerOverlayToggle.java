/*
 * Carries no data. On receipt the server toggles the sender's profiler overlay, provided the
 * PERFORMANCE permission check passes, and tells them the resulting state.
 */
package com.velvinex.adminpanel.network;

import com.velvinex.adminpanel.util.AdminPermissions;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.adminpanel.util.ProfilerOverlay;
import com.velvinex.lib.ArcadiaMessages;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Staff setting: turn the profiler overlay on or off. */
public record C2SProfilerOverlayToggle() implements CustomPacketPayload {
    public static final Type<C2SProfilerOverlayToggle> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "profiler_overlay_toggle"));
    public static final StreamCodec<FriendlyByteBuf, C2SProfilerOverlayToggle> STREAM_CODEC =
            StreamCodec.unit(new C2SProfilerOverlayToggle());

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public void handle(ServerPlayer sp) {
        // Without the permission the request is dropped silently, with no message sent back.
        if (!AdminPermissions.PERFORMANCE.check(sp)) return;
        boolean on = ProfilerOverlay.toggle(sp);
        sp.sendSystemMessage(ArcadiaMessages.info(
                LanguageHelper.getText(on ? "profiler.overlay.key_on" : "profiler.overlay.now_off", sp)));
    }
}
