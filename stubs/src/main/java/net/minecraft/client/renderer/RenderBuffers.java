// Stand-in for Minecraft's RenderBuffers: the frame's buffer source.
package net.minecraft.client.renderer;

/** Buffers of the current frame. */
public class RenderBuffers {
    private MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /** Host side: a new frame starts with empty buffers. */
    public void startFrame() {
        bufferSource = new MultiBufferSource.BufferSource();
    }
}
