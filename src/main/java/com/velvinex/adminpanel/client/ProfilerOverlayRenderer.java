package com.velvinex.adminpanel.client;

import com.velvinex.adminpanel.network.S2CProfilerOverlay;
import com.velvinex.adminpanel.util.ProfilerSeverity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Renders the live tick-cost overlay: a world-position label ("132 µs/t") above every tracked
 * object, coloured by its {@link ProfilerSeverity} level, with a thin bounding-box outline for blocks
 * and for entities that are present on the client. Entity labels and outlines follow the entity's
 * interpolated position each frame. A small HUD badge shows the overlay title and the number of
 * labels in range.
 *
 * <p>The overlay state is cleared when the server turns it off and on logout.
 */
public final class ProfilerOverlayRenderer {
    /**
     * Draw cap per frame. Over the cap only the worst (and nearest) labels draw.
     */
    private static final int MAX_DRAWN = 400;
    /** Screen-size compensation ramps in beyond this distance. */
    private static final double SCALE_FROM = 12.0;

    /**
     * One overlay entry as received; for entities the id is used to follow the live entity, the
     * baked position is the fallback.
     */
    private record Label(boolean entity, int entityId, double x, double y, double z,
                         float micros, String type, int level) {}

    private record Placed(Label label, double x, double y, double z, @Nullable AABB box, double distSq) {}

    private static volatile List<Label> labels = List.of();
    private static volatile float tickMicros;
    private static volatile boolean on;
    private static volatile String title = "";
    /** Render-thread only: labels in range last frame (HUD badge). */
    private static int drawnLastFrame;

    private ProfilerOverlayRenderer() {}

    /** Packet-handler entry point. */
    public static void set(S2CProfilerOverlay packet) {
        on = packet.on();
        if (!packet.on()) {
            labels = List.of();
            title = "";
            return;
        }
        // Severity is computed once per label here, not every frame, from the raw per-object cost.
        List<Label> out = new ArrayList<>(packet.entries().size());
        for (S2CProfilerOverlay.Entry e : packet.entries()) {
            out.add(new Label(e.entity(), e.entityId(), e.x(), e.y(), e.z(), e.micros(),
                    shortType(e.type()), ProfilerSeverity.ofObject(e.micros())));
        }
        tickMicros = packet.tickMicros();
        title = packet.title();
        labels = List.copyOf(out);
    }

    private static String shortType(String type) {
        // Strips the 10-character "minecraft:" prefix; other namespaces keep their full id.
        return type.startsWith("minecraft:") ? type.substring(10) : type;
    }

    /** Whether the overlay is currently on. */
    public static boolean isActive() {
        return on;
    }

    /** Hooks the world pass, the HUD and the disconnect reset. */
    public static void register() {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> onLoggingOut());
        WorldRenderEvents.AFTER_TRANSLUCENT.register(ProfilerOverlayRenderer::onRenderLevel);
        HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "profiler_overlay"),
                ProfilerOverlayRenderer::onRenderGui);
    }

    private static void onLoggingOut() {
        labels = List.of();
        on = false;
        title = "";
    }

    private static void onRenderLevel(WorldRenderContext event) {
        // Draws once per frame, after translucent blocks, so outlines and text land over water and
        // glass.
        // One read of the volatile list, so a packet arriving mid-frame can't mix two lists.
        List<Label> all = labels;
        // Resets the badge count so the HUD doesn't keep showing the last non-empty frame.
        if (all.isEmpty()) { drawnLastFrame = 0; return; }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;
        Camera camera = event.camera();
        Vec3 cam = camera.getPosition();
        float partial = event.tickCounter().getGameTimeDeltaPartialTick(false);

        // Per frame (one lookup per remembered id): carrier gone → fall back to the baked fields,
        // from there it's just the distance gate.
        List<Placed> near = new ArrayList<>();
        for (Label l : all) {
            double x = l.x();
            double y = l.y();
            double z = l.z();
            AABB box = null;
            if (l.entity()) {
                net.minecraft.world.entity.Entity live = l.entityId() >= 0
                        ? mc.level.getEntity(l.entityId()) : null;
                if (live != null && !live.isRemoved()) {
                    Vec3 pos = live.getPosition(partial);
                    // Moves the bounding box from the tick position to the interpolated one so the
                    // outline doesn't lag the entity between ticks.
                    box = live.getBoundingBox().move(pos.subtract(live.position()));
                    x = pos.x;
                    // Label sits 0.35 blocks above the top of the live box, clear of the outline.
                    y = box.maxY + 0.35;
                    z = pos.z;
                } else {
                    y += 1.8; // no live entity: at least stop burying the label in the feet
                }
            } else {
                // Blocks get a unit cube at the block corner; the label is then centred over it.
                box = new AABB(x, y, z, x + 1, y + 1, z + 1);
                x += 0.5;
                y += 1.25; // blocks: label floats above, clear of the outline
                z += 0.5;
            }
            double dx = x - cam.x;
            double dy = y - cam.y;
            double dz = z - cam.z;
            double d = dx * dx + dy * dy + dz * dz;
            // The range depends on severity level, so costlier objects stay visible from farther
            // away. Squared distances avoid a sqrt per label.
            double range = ProfilerSeverity.overlayRange(l.level());
            if (d <= range * range) near.add(new Placed(l, x, y, z, box, d));
        }
        // Counts labels in range before the cap, so the badge can exceed MAX_DRAWN.
        drawnLastFrame = near.size();
        if (near.isEmpty()) return;
        // Past the cap the highest-level, then nearest, labels stay.
        if (near.size() > MAX_DRAWN) {
            // Sorted by level descending, then distance ascending; the sort only runs when over
            // the cap.
            near.sort((a, b) -> a.label().level() != b.label().level()
                    ? Integer.compare(b.label().level(), a.label().level())
                    : Double.compare(a.distSq(), b.distSq()));
            near = new ArrayList<>(near.subList(0, MAX_DRAWN));
        }
        // Far→near so nearer labels draw over farther ones (the text is see-through anyway).
        near.sort((a, b) -> Double.compare(b.distSq(), a.distSq()));

        PoseStack pose = event.matrixStack();
        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();

        // Outlines first, in world space, flushed as one batch.
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());
        for (Placed p : near) {
            if (p.box() == null) continue;
            int c = ProfilerSeverity.argb(p.label().level());
            ShapeRenderer.renderLineBox(pose, lines,
                    p.box().move(-cam.x, -cam.y, -cam.z).inflate(0.002),
                    ((c >> 16) & 0xFF) / 255f, ((c >> 8) & 0xFF) / 255f, (c & 0xFF) / 255f, 0.9f);
        }
        // Lines are flushed before text, so outlines sit under the labels.
        buffers.endBatch(RenderType.lines());

        Font font = mc.font;
        for (Placed p : near) {
            Label l = p.label();
            pose.pushPose();
            pose.translate(p.x() - cam.x, p.y() - cam.y, p.z() - cam.z);
            pose.mulPose(camera.rotation()); // billboard, faces the player
            // Grow mildly with distance so labels keep screen-size.
            float scale = 0.025f * (float) Math.max(1.0, Math.sqrt(p.distSq()) / SCALE_FROM);
            // Y is negated because font glyphs are laid out with Y pointing down.
            pose.scale(scale, -scale, scale);
            Matrix4f matrix = pose.last().pose();
            String cost = format(l.micros());
            // SEE_THROUGH: always readable, no occlusion; soft dark backdrop.
            font.drawInBatch(cost, -font.width(cost) / 2f, 0, ProfilerSeverity.argb(l.level()),
                    false, matrix, buffers, Font.DisplayMode.SEE_THROUGH, 0x90000000, LightTexture.FULL_BRIGHT);
            pose.popPose();
        }
        buffers.endBatch();
    }

    private static void onRenderGui(GuiGraphicsExtractor g, DeltaTracker delta) {
        if (!on) return;
        Minecraft mc = Minecraft.getInstance();
        // Hidden when the GUI is hidden, behind any open screen and under the debug screen.
        if (mc.options.hideGui || mc.gui.screen() != null || mc.getDebugOverlay().showDebugScreen()) return;
        if (mc.player == null) return;
        String text = Component.translatable("arcadiaadminpanel.overlay.hud",
                title.isEmpty() ? Component.translatable("arcadiaadminpanel.overlay.none").getString() : title,
                drawnLastFrame).getString();
        int w = mc.font.width(text);
        g.fill(4, 4, 12 + w, 18, 0x90000000);
        g.text(mc.font, text, 8, 7, 0xFFE8B04A, false);
    }

    /** Formats a per-tick cost as ms/t from 1000 µs upward, otherwise as µs/t. */
    private static String format(float micros) {
        // Example: 1500 µs gives "1.50 ms/t", 132 gives "132 µs/t", 4.2 gives "4.2 µs/t".
        // Locale.ROOT keeps '.' as the decimal separator.
        if (micros >= 1000) return String.format(Locale.ROOT, "%.2f ms/t", micros / 1000f);
        if (micros >= 10) return String.format(Locale.ROOT, "%.0f µs/t", micros);
        return String.format(Locale.ROOT, "%.1f µs/t", micros);
    }
}
