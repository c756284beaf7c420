// Stand-in for Fabric API's HudElementRegistry: the ordered HUD layers the game draws each frame.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

/** HUD layers, drawn in the order added. */
public final class HudElementRegistry {
    private static final Map<Identifier, HudElement> ELEMENTS = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    public static void addLast(Identifier id, HudElement element) {
        if (ELEMENTS.putIfAbsent(id, element) != null) {
            throw new IllegalArgumentException("HUD element already registered: " + id);
        }
    }

    /** Host side: draws every layer (the game's HUD pass). */
    public static void extractAll(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        for (HudElement e : ELEMENTS.values()) e.extractRenderState(graphics, delta);
    }
}
