// Stand-in for Mojang's DataFixerUpper DynamicOps: the serialised form a codec reads and writes (here NBT only).
package com.mojang.serialization;

/** A serialisation format. */
public interface DynamicOps<T> {
}
