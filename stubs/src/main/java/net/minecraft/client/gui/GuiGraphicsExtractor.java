// Stand-in for Minecraft's GuiGraphicsExtractor: records the text, items and boxes a screen draws (nothing is rasterised).
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * One frame's drawing, kept as a list of {@link Drawn} entries in GUI pixels (the pose applied).
 * Text and items outside the current scissor rectangle are clipped away, as on screen.
 */
public class GuiGraphicsExtractor {
    /** One drawn element: kind {@code text}, {@code item} or {@code box}; x2/y2 only for boxes. */
    public record Drawn(String kind, int x, int y, int x2, int y2, String text, int color) {
    }

    private final int width;
    private final int height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();
    private List<String> tooltip = List.of();
    private int tooltipX;
    private int tooltipY;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        drawn.add(new Drawn("box", Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), "", color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text == null || text.isEmpty()) return;
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        int px = Math.round(p.x);
        int py = Math.round(p.y);
        if (!visible(px, py)) return;
        drawn.add(new Drawn("text", px, py, 0, 0, text, color));
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int centerX, int y, int color) {
        text(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void item(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        int px = Math.round(p.x);
        int py = Math.round(p.y);
        if (!visible(px, py)) return;
        drawn.add(new Drawn("item", px, py, 0, 0,
                String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())), 0));
    }

    /** The stack count in the slot's corner, when more than one. */
    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.isEmpty() || stack.getCount() == 1) return;
        String count = String.valueOf(stack.getCount());
        text(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        scissors.push(new int[]{Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y)});
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void setTooltipForNextFrame(Component text, int x, int y) {
        setTooltip(List.of(text.getString()), x, y);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        List<String> out = new ArrayList<>();
        for (FormattedCharSequence l : lines) out.add(l.text());
        setTooltip(out, x, y);
    }

    private void setTooltip(List<String> lines, int x, int y) {
        tooltip = List.copyOf(lines);
        tooltipX = x;
        tooltipY = y;
    }

    private boolean visible(int x, int y) {
        int[] s = scissors.peek();
        return s == null || (x >= s[0] && x < s[2] && y >= s[1] && y < s[3]);
    }

    /** Host side: what this frame drew, in drawing order. */
    public List<Drawn> drawn() {
        return List.copyOf(drawn);
    }

    /** Host side: the tooltip lines set for the frame (empty when none). */
    public List<String> tooltip() {
        return tooltip;
    }

    public int tooltipX() {
        return tooltipX;
    }

    public int tooltipY() {
        return tooltipY;
    }
}
