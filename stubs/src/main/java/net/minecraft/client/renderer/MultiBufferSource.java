// Stand-in for Minecraft's MultiBufferSource: vertex buffers by draw kind; the host's records what the world pass draws.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Buffers by render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** The frame's buffers: outlines (from 24 line vertices) and text labels are kept, camera-relative. */
    class BufferSource implements MultiBufferSource {
        /** A drawn outline box or label; positions relative to the camera. */
        public record Drawn(String kind, Vector3f min, Vector3f max, String text, int color) {
        }

        private final List<Drawn> drawn = new ArrayList<>();
        private final List<Vector3f> pending = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return (pose, x, y, z, argb) -> {
                pending.add(pose.transformPosition(x, y, z, new Vector3f()));
                // A line box is twelve edges of two vertices each.
                if (pending.size() == 24) {
                    Vector3f min = new Vector3f(Float.MAX_VALUE);
                    Vector3f max = new Vector3f(-Float.MAX_VALUE);
                    for (Vector3f v : pending) {
                        min.min(v);
                        max.max(v);
                    }
                    drawn.add(new Drawn("box", min, max, "", argb));
                    pending.clear();
                }
                return null;
            };
        }

        /** Host side: a label placed at (x, y) of the matrix's plane. */
        public void label(Matrix4f matrix, float x, float y, String text, int color) {
            Vector3f at = matrix.transformPosition(x, y, 0, new Vector3f());
            drawn.add(new Drawn("label", at, at, text, color));
        }

        public void endBatch(RenderType type) {
        }

        public void endBatch() {
        }

        /** Host side: what this frame drew. */
        public List<Drawn> drawn() {
            return List.copyOf(drawn);
        }
    }
}
