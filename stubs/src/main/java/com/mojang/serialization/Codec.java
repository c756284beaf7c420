// Stand-in for Mojang's DataFixerUpper Codec: reads a value from and writes it to NBT.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;

import net.minecraft.nbt.Tag;

/** A two-way conversion between a value and its NBT form. */
public interface Codec<A> {

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    /** Stand-in side: a codec from an encoder and a decoder that answers empty on bad input. */
    static <A> Codec<A> of(Function<A, Tag> encode, Function<Tag, Optional<A>> decode) {
        return new Codec<>() {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                try {
                    Optional<A> value = input instanceof Tag tag ? decode.apply(tag) : Optional.empty();
                    return value.map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Cannot read " + input));
                } catch (RuntimeException e) {
                    return DataResult.error(e::toString);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return DataResult.success((T) encode.apply(value));
            }
        };
    }
}
