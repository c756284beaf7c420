// Stand-in for Minecraft's Abilities: what a player may do (fly, build instantly…).
package net.minecraft.world.entity.player;

/** A player's abilities. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
}
