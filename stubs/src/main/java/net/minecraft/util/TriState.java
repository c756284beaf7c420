// Stand-in for Minecraft's TriState: true, false or no opinion.
package net.minecraft.util;

/** A three-valued answer. */
public enum TriState {
    TRUE, FALSE, DEFAULT
}
