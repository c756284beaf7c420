// Stand-in for Minecraft's DataComponentType: the key of one kind of item-stack component.
package net.minecraft.core.component;

/** A component kind, named by its id. */
public final class DataComponentType<T> {
    private final String id;

    DataComponentType(String id) {
        this.id = id;
    }

    /** How other mods make their own component kinds. */
    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** Builds a component kind; the stand-in keeps no codec. */
    public static final class Builder<T> {
        public Builder<T> persistent(com.mojang.serialization.Codec<T> codec) {
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>("custom");
        }
    }

    @Override
    public String toString() {
        return id;
    }
}
