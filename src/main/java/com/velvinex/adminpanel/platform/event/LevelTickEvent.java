package com.velvinex.adminpanel.platform.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/** Events group: start and end of each level's tick. */
public abstract class LevelTickEvent {
    private final ServerLevel level;

    protected LevelTickEvent(ServerLevel level) {
        this.level = level;
    }

    /** The ticking level. */
    public Level getLevel() {
        return level;
    }

    /** Before the level ticks. */
    public static final class Pre extends LevelTickEvent {
        public Pre(ServerLevel level) {
            super(level);
        }
    }

    /** After the level ticked. */
    public static final class Post extends LevelTickEvent {
        public Post(ServerLevel level) {
            super(level);
        }
    }
}
