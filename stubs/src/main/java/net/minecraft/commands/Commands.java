// Stand-in for Minecraft's Commands: the permission checks of the operator levels.
package net.minecraft.commands;

import net.minecraft.server.permissions.PermissionCheck;
import net.minecraft.server.permissions.PermissionLevel;

/** Command registration and permission levels. */
public class Commands {
    public static final PermissionCheck LEVEL_GAMEMASTERS = PermissionCheck.atLeast(PermissionLevel.GAMEMASTERS);
}
