// Stand-in for Fabric API's WorldRenderContext: what a world render callback draws with.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.MultiBufferSource;

/** The frame being drawn. */
public record WorldRenderContext(Camera camera, PoseStack matrixStack, DeltaTracker tickCounter, MultiBufferSource consumers) {
}
