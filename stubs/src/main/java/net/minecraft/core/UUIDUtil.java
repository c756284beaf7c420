// Stand-in for Minecraft's UUIDUtil: the UUID codec.
package net.minecraft.core;

import com.mojang.serialization.Codec;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.StringTag;

/** UUID helpers. */
public final class UUIDUtil {
    /** A UUID as its string form. */
    public static final Codec<UUID> CODEC = Codec.of(id -> StringTag.valueOf(id.toString()),
            tag -> tag instanceof StringTag s ? Optional.of(UUID.fromString(s.value())) : Optional.empty());

    private UUIDUtil() {
    }
}
