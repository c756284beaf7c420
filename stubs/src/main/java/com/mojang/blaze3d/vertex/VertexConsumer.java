// Stand-in for blaze3d's VertexConsumer: takes the vertices of what is drawn.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** A vertex sink. */
public interface VertexConsumer {
    /** A vertex at (x, y, z) under {@code pose}, with an ARGB colour. */
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z, int argb);
}
