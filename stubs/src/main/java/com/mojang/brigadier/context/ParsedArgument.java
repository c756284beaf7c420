// Stand-in for Brigadier's ParsedArgument: one argument's value and where it was read.
package com.mojang.brigadier.context;

/** A parsed argument value. */
public record ParsedArgument<S, T>(StringRange range, T result) {
}
