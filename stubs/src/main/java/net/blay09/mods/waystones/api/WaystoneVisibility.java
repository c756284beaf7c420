// Stand-in for Waystones' WaystoneVisibility: who may use a stone.
package net.blay09.mods.waystones.api;

/** Activation-only stones, or global stones every player knows. */
public enum WaystoneVisibility {
    ACTIVATION, GLOBAL
}
