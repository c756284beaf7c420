// Stand-in for Minecraft's Services: the outside services the server talks to (the profile lookup and the name cache).
package net.minecraft.server;

import net.minecraft.server.players.ProfileResolver;
import net.minecraft.server.players.UserNameToIdResolver;

/** The server's services. */
public record Services(ProfileResolver profileResolver, UserNameToIdResolver nameToIdCache) {
}
