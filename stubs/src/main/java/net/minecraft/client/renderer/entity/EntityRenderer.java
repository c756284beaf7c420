// Stand-in for Minecraft's EntityRenderer: draws one kind of entity, with its shadow size.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

/** The renderer of an entity kind. */
public abstract class EntityRenderer<T extends Entity> {
    /** Default shadow radius of this kind, in blocks. */
    protected float shadowRadius;

    protected EntityRenderer(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    /**
     * Whether the entity's name tag is drawn at this squared distance from the camera: players and
     * custom-named entities within 64 blocks, as vanilla's living renderer decides without teams.
     */
    protected boolean shouldShowName(T entity, double distanceToCameraSq) {
        return distanceToCameraSq < 4096.0
                && (entity instanceof net.minecraft.world.entity.player.Player || entity.hasCustomName());
    }

    /** The text of the entity's name tag. */
    protected net.minecraft.network.chat.Component getNameTag(T entity) {
        return entity.getName();
    }

    /** Host side: the name tag the frame draws for the entity (null for none), as vanilla's render-state extraction sets it. */
    @org.jetbrains.annotations.Nullable
    public net.minecraft.network.chat.Component nameTag(T entity, double distanceToCameraSq) {
        return shouldShowName(entity, distanceToCameraSq) ? getNameTag(entity) : null;
    }

    /** The shadow radius for one entity: the kind's default. */
    protected float getShadowRadius(T entity) {
        return shadowRadius;
    }
}
