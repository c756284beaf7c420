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

    /** The shadow radius for one entity: the kind's default. */
    protected float getShadowRadius(T entity) {
        return shadowRadius;
    }
}
