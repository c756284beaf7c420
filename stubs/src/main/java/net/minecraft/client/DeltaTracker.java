// Stand-in for Minecraft's DeltaTracker: how far the frame sits between two game ticks.
package net.minecraft.client;

/** Frame timing; the host draws each frame exactly on a tick. */
public interface DeltaTracker {
    DeltaTracker ONE = ignoreFreeze -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean ignoreFreeze);
}
