// Stand-in for Minecraft's Holder: a reference to a registered value (effects, attributes, sounds…).
package net.minecraft.core;

/** A handle on a value. */
public interface Holder<T> {

    T value();

    /** A holder of a value that is not looked up through a registry. */
    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    /** Whether the value carries {@code tag}; only registered values are tagged. */
    boolean is(net.minecraft.tags.TagKey<T> tag);

    /** The plain holder. */
    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean is(net.minecraft.tags.TagKey<T> tag) {
            return false;
        }
    }

    /** A registered value's holder with the tags the value carries. */
    final class Reference<T> implements Holder<T> {
        private final T value;
        private final java.util.Set<net.minecraft.tags.TagKey<T>> tags;

        public Reference(T value, java.util.Set<net.minecraft.tags.TagKey<T>> tags) {
            this.value = value;
            this.tags = tags;
        }

        @Override
        public T value() {
            return value;
        }

        @Override
        public boolean is(net.minecraft.tags.TagKey<T> tag) {
            return tags.contains(tag);
        }
    }
}
