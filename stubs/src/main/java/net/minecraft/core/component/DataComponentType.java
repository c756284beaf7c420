// Stand-in for Minecraft's DataComponentType: the key of one kind of item-stack component.
package net.minecraft.core.component;

/** A component kind, named by its id. */
public final class DataComponentType<T> {
    private final String id;
    @org.jetbrains.annotations.Nullable
    private final com.mojang.serialization.Codec<T> codec;

    DataComponentType(String id) {
        this(id, null);
    }

    private DataComponentType(String id, @org.jetbrains.annotations.Nullable com.mojang.serialization.Codec<T> codec) {
        this.id = id;
        this.codec = codec;
    }

    /** How a persistent kind is saved with its stack; null when it is not saved. */
    @org.jetbrains.annotations.Nullable
    public com.mojang.serialization.Codec<T> codec() {
        return codec;
    }

    /** How other mods make their own component kinds. */
    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** Builds a component kind, saved with its stack when persistent. */
    public static final class Builder<T> {
        private com.mojang.serialization.Codec<T> codec;

        public Builder<T> persistent(com.mojang.serialization.Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>("custom", codec);
        }
    }

    @Override
    public String toString() {
        return id;
    }
}
