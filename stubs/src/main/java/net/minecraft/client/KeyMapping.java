// Stand-in for Minecraft's KeyMapping: a named, rebindable key that queues its presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.input.KeyEvent;
import net.minecraft.resources.Identifier;

/** A key binding; presses queue up until {@link #consumeClick()} takes them. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Key key;
    private final Category category;
    private int clickCount;

    public KeyMapping(String name, int keyCode, Category category) {
        this.name = name;
        this.key = InputConstants.getKey(keyCode);
        this.category = category;
        ALL.add(this);
    }

    public String getName() {
        return name;
    }

    public Category getCategory() {
        return category;
    }

    /** Takes one queued press; false when none is left. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean matches(KeyEvent event) {
        return key != InputConstants.UNKNOWN && event.key() == key.getValue();
    }

    /** Queues a press of this mapping (the controls path a bound key takes). */
    public void click() {
        clickCount++;
    }

    /** A press of a keyboard key: every mapping bound to it queues a click. */
    public static void click(InputConstants.Key pressed) {
        if (pressed == InputConstants.UNKNOWN) return;
        for (KeyMapping m : ALL) {
            if (m.key == pressed) m.clickCount++;
        }
    }

    /** Host side: the mappings created so far, for the console's {@code key NAME}. */
    public static List<KeyMapping> all() {
        return List.copyOf(ALL);
    }

    /** A group of mappings in the controls screen. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
