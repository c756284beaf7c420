package com.velvinex.adminpanel.platform.event;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Events group. */
public final class BlockEvent {

    /**
     * Only a namespace for nested event types; never instantiated.
     */
    private BlockEvent() {
    }

    /** Cancellable block-place; args: level, position, placer (may be null). */
    public static final class EntityPlaceEvent extends CancellableEvent {
        /**
         * All fields are final and set once, so a listener can read the placement or cancel it but
         * not change it.
         */
        private final Level level;
        private final BlockPos pos;
        @Nullable
        private final Entity entity;

        /** @param entity may be null */
        public EntityPlaceEvent(Level level, BlockPos pos, @Nullable Entity entity) {
            this.level = level;
            this.pos = pos;
            this.entity = entity;
        }

        /** The level. */
        public Level getLevel() {
            return level;
        }

        /** The position. */
        public BlockPos getPos() {
            return pos;
        }

        /** The placer, or null. */
        @Nullable
        public Entity getEntity() {
            return entity;
        }
    }
}
