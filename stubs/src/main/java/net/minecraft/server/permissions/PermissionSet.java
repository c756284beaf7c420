// Stand-in for Minecraft's PermissionSet: what a command source may do.
package net.minecraft.server.permissions;

/** A set of granted permissions. */
public interface PermissionSet {
}
