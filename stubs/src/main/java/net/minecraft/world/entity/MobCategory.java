// Stand-in for Minecraft's MobCategory: the spawn group of an entity kind.
package net.minecraft.world.entity;

/** Spawn groups. */
public enum MobCategory {
    MONSTER,
    CREATURE,
    MISC
}
