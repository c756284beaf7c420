// Stand-in for Minecraft's ShapeRenderer: draws the twelve edges of a box as lines.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/** Line shapes. */
public final class ShapeRenderer {
    private ShapeRenderer() {
    }

    public static void renderLineBox(PoseStack pose, VertexConsumer lines, AABB box, float r, float g, float b, float a) {
        // Vertices carry only position and colour, unlike the game's line box, whose vertices also
        // carry a normal.
        Matrix4f m = pose.last().pose();
        int argb = ((int) (a * 255) << 24) | ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
        float[] xs = {(float) box.minX, (float) box.maxX};
        float[] ys = {(float) box.minY, (float) box.maxY};
        float[] zs = {(float) box.minZ, (float) box.maxZ};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                // Edges along x, y and z through each corner pair.
                lines.addVertex(m, xs[0], ys[i], zs[j], argb);
                lines.addVertex(m, xs[1], ys[i], zs[j], argb);
                lines.addVertex(m, xs[i], ys[0], zs[j], argb);
                lines.addVertex(m, xs[i], ys[1], zs[j], argb);
                lines.addVertex(m, xs[i], ys[j], zs[0], argb);
                lines.addVertex(m, xs[i], ys[j], zs[1], argb);
            }
        }
    }
}
