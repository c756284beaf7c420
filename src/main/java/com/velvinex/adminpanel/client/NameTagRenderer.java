package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.util.NameTagEffect;
import com.velvinex.adminpanel.util.NameTagOcclusion;
import com.velvinex.adminpanel.util.NameTagStyle;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Decides how a player's name tag is drawn on this client from the server's name-tag settings
 * ({@link ClientNameTagState}): whether it is hidden, and the styled text it shows.
 */
public final class NameTagRenderer {

    private NameTagRenderer() {}

    /**
     * Forced hiding wins, then exemption; otherwise every tag hides when all are hidden, and with
     * hiding on a tag hides past the distance or when walls cover the whole body.
     */
    public static boolean isHidden(Player target) {
        UUID id = target.getUUID();
        if (ClientNameTagState.isForceHidden(id)) return true;
        if (ClientNameTagState.isExempt(id)) return false;
        if (ClientNameTagState.hideAll()) return true;
        if (!ClientNameTagState.hideEnabled()) return false;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return false;
        Vec3 camera = mc.player.getEyePosition();
        double max = ClientNameTagState.maxHideDistance();
        // A distance of zero or less means no distance limit.
        if (max > 0 && camera.distanceTo(target.getEyePosition()) > max) return true;
        // Solid see-through blocks count as walls only when the server says so.
        return NameTagOcclusion.isHidden(mc.level, camera, target, ClientNameTagState.occludeTransparent());
    }

    /** The styled tag of a player with a style, or null to keep the plain one. */
    @Nullable
    public static Component styledTag(Player target) {
        NameTagStyle style = ClientNameTagState.styleOf(target.getUUID());
        if (style == null || style.isNoOp()) return null;
        // The animation runs on the target's own tick count, as vanilla animates entities.
        return NameTagEffect.render(target.getName().getString(), style, target.tickCount, 0f);
    }
}
