// Part of the host stand-in (Minecraft's integrated client): the HUD corner where tooltip mods (Jade, WTHIT, The One Probe) draw what the crosshair points at.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.HitResult;

/**
 * Tooltip overlays by mod: each stand-in tooltip mod registers, at client start, what its overlay
 * shows for a crosshair target. Drawing prints one {@code [tooltip] MOD: text} line an overlay.
 */
public final class Tooltips {
    private record Overlay(String mod, Function<HitResult, String> text) {}

    private static final List<Overlay> OVERLAYS = new ArrayList<>();

    private Tooltips() {
    }

    /** A tooltip mod's overlay: the text for a target, or null when it shows nothing. */
    public static void register(String mod, Function<HitResult, String> text) {
        OVERLAYS.add(new Overlay(mod, text));
    }

    /** Draws every overlay for what the local client's crosshair points at. */
    static void draw() {
        HitResult hit = Minecraft.getInstance().hitResult;
        if (hit == null) return;
        List<String> lines = new ArrayList<>();
        for (Overlay o : OVERLAYS) {
            String text = o.text().apply(hit);
            if (text != null) lines.add("[tooltip] " + o.mod() + ": " + text);
        }
        lines.forEach(Out::line);
    }
}
