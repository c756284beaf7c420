package com.velvinex.adminpanel.util;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

/**
 * SNBT text (as other mods save their data) read into a compound, through the
 * game's own parser so quoting and number suffixes follow the game's rules.
 */
public final class SnbtCompat {

    private SnbtCompat() {
    }

    /** The text as one compound; malformed text throws. */
    public static CompoundTag parse(String snbt) throws CommandSyntaxException {
        return TagParser.parseCompoundFully(snbt);
    }
}
