// Stand-in for Minecraft's PermissionCheck: a test on a PermissionSet.
package net.minecraft.server.permissions;

/** Whether a permission set passes. */
public interface PermissionCheck {

    boolean check(PermissionSet permissions);

    /** Passes for a level-based set at or above {@code level}. */
    static PermissionCheck atLeast(PermissionLevel level) {
        return p -> p instanceof LevelBasedPermissionSet l && l.level().id() >= level.id();
    }
}
