// Stand-in for Minecraft's InteractionResult: the outcome of a use or attack.
package net.minecraft.world;

/** Outcome of an interaction. */
public interface InteractionResult {
    InteractionResult PASS = new Simple("PASS");
    InteractionResult FAIL = new Simple("FAIL");
    InteractionResult SUCCESS = new Simple("SUCCESS");
    InteractionResult CONSUME = new Simple("CONSUME");

    /** A named outcome. */
    record Simple(String name) implements InteractionResult {
    }
}
