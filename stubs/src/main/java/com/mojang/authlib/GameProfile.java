// Stand-in for authlib's GameProfile: a player's id and name.
package com.mojang.authlib;

import java.util.UUID;

/** A player's identity. */
public record GameProfile(UUID id, String name) {
}
