// Stand-in for Minecraft's EditBox: a one-line text field with a cursor at the end, a length cap and a hint.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** A text field; typing appends, Backspace deletes the last character, the responder hears every change. */
public class EditBox implements GuiEventListener, Renderable {
    private final Font font;
    private int x;
    private int y;
    private int width;
    private final int height;
    private final Component message;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean focused;
    private int textColor = 0xFFE0E0E0;
    @Nullable
    private Component hint;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        String capped = text.length() > maxLength ? text.substring(0, maxLength) : text;
        // An unchanged value returns without calling the responder here; vanilla's setValue calls
        // it on every accepted set.
        if (capped.equals(value)) return;
        value = capped;
        if (responder != null) responder.accept(value);
    }

    public String getValue() {
        return value;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only a hit test; vanilla also moves the cursor to the clicked spot.
        return event.x() >= x && event.x() < x + width && event.y() >= y && event.y() < y + height;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!focused) return false;
        // Only Backspace at the end is handled; vanilla also handles cursor keys, Delete and
        // clipboard shortcuts.
        if (event.key() == InputConstants.KEY_BACKSPACE) {
            if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!focused) return false;
        // Control characters and the section sign are not typed into a field, as in vanilla.
        int cp = event.codepoint();
        if (cp < 32 || cp == 127 || cp == '\u00A7') return false;
        if (value.length() < maxLength) setValue(value + event.codepointAsString());
        return true;
    }

    /** The value (with a cursor while focused), or the hint while empty and unfocused. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int tx = bordered ? x + 4 : x;
        int ty = bordered ? y + (height - 8) / 2 : y;
        if (bordered) graphics.fill(x, y, x + width, y + height, 0xFF000000);
        if (value.isEmpty() && !focused && hint != null) {
            graphics.text(font, font.plainSubstrByWidth(hint.getString(), width), tx, ty, 0xFF707070, false);
            return;
        }
        String shown = font.plainSubstrByWidth(value, width);
        // The cursor here is a steady underscore at the end, unlike vanilla's blinking one.
        graphics.text(font, focused ? shown + "_" : shown, tx, ty, textColor, true);
    }

    /** The field's accessible name. */
    public Component getMessage() {
        return message;
    }
}
