// Stand-in for authlib's Property: one signed profile property such as the skin textures.
package com.mojang.authlib.properties;

import org.jetbrains.annotations.Nullable;

/** A named profile value with its optional signature. */
public record Property(String name, String value, @Nullable String signature) {
}
