// Stand-in for the maker's library ArcadiaTheme: the panel chrome drawing helpers.
package com.velvinex.lib.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Colour helpers and framed panel drawing shared by the Arcadia screens. */
public final class ArcadiaTheme {
    /** Panel body colours: opaque and translucent. */
    private static final int SOLID_FILL = 0xFF15110E;
    private static final int GLASS_FILL = 0xC0100C0A;

    private ArcadiaTheme() {
    }

    /** A one-pixel outline inside the rectangle. */
    public static void drawBorder(GuiGraphicsExtractor g, int x, int y, int w, int h, int argb) {
        g.fill(x, y, x + w, y + 1, argb);
        g.fill(x, y + h - 1, x + w, y + h, argb);
        g.fill(x, y + 1, x + 1, y + h - 1, argb);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    /** The colour with its alpha replaced (0..255). */
    public static int withAlpha(int argb, int alpha) {
        return (argb & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }

    /** Each colour channel lowered by {@code amount}, floored at 0; alpha kept. */
    public static int darken(int argb, int amount) {
        int r = Math.max(0, ((argb >> 16) & 0xFF) - amount);
        int gr = Math.max(0, ((argb >> 8) & 0xFF) - amount);
        int b = Math.max(0, (argb & 0xFF) - amount);
        return (argb & 0xFF000000) | (r << 16) | (gr << 8) | b;
    }

    /** A panel: solid = opaque body with a thin accent border; otherwise a translucent body in a double frame. */
    public static void drawPanel(GuiGraphicsExtractor g, int x, int y, int w, int h, boolean solid, int accentArgb) {
        g.fill(x, y, x + w, y + h, solid ? SOLID_FILL : GLASS_FILL);
        drawBorder(g, x, y, w, h, accentArgb);
        if (!solid) {
            drawBorder(g, x + 1, y + 1, w - 2, h - 2, withAlpha(accentArgb, 0x40));
        }
    }
}
