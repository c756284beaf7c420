// Stand-in for blaze3d's PoseStack: a stack of 3D transforms (JOML matrices).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** Nested model transforms. */
public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.push(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        stack.push(new Pose(new Matrix4f(stack.peek().pose())));
    }

    public void popPose() {
        stack.pop();
    }

    public void translate(double x, double y, double z) {
        stack.peek().pose().translate((float) x, (float) y, (float) z);
    }

    /**
     * Scaling and rotation here change only the position matrix; the game's Pose also keeps a
     * normal matrix, which both of these update.
     */
    public void scale(float x, float y, float z) {
        stack.peek().pose().scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        stack.peek().pose().rotate(rotation);
    }

    public Pose last() {
        return stack.peek();
    }

    /** One level of the stack. */
    public record Pose(Matrix4f pose) {
    }
}
