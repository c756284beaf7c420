// Stand-in for Minecraft's LevelBasedPermissionSet: permissions given by an operator level.
package net.minecraft.server.permissions;

/** The permissions of an operator level. */
public record LevelBasedPermissionSet(PermissionLevel level) implements PermissionSet {
    public static final LevelBasedPermissionSet ALL = new LevelBasedPermissionSet(PermissionLevel.ALL);
    public static final LevelBasedPermissionSet GAMEMASTER = new LevelBasedPermissionSet(PermissionLevel.GAMEMASTERS);
    public static final LevelBasedPermissionSet OWNER = new LevelBasedPermissionSet(PermissionLevel.OWNERS);

    public static LevelBasedPermissionSet forLevel(PermissionLevel level) {
        return new LevelBasedPermissionSet(level);
    }
}
