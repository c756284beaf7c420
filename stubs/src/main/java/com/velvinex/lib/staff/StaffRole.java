// Stand-in for the maker's library (com.velvinex.lib): the network's staff role ladder.
package com.velvinex.lib.staff;

/** Staff roles, lowest first. */
public enum StaffRole {
    NONE(0), HELPER(1), MODERATOR(2), ADMIN(3);

    private final int level;

    StaffRole(int level) {
        this.level = level;
    }

    public int getLevel() {
        return level;
    }

    public boolean isStaff() {
        return this != NONE;
    }
}
