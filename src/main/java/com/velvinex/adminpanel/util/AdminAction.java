package com.velvinex.adminpanel.util;

import java.util.Locale;

import org.jetbrains.annotations.Nullable;

/**
 * Kinds of audited staff actions. The stored id is the lowercase constant
 * name ({@link #id()}), which the undo code compares against.
 */
public enum AdminAction {
    ANNOUNCE, ARCADIA, BAN, CHAIN, CLEAN_GROUND, CLIENT_MODS, DISGUISE, FIND_ITEM, GIVE_ITEM, HOLOGRAM,
    INV_EDIT, JAIL, JAIL_EXTEND, KICK, MAINTENANCE, MUTE, PROFILE, REPORT_RESOLVE, SERVER_TUNE, SPECTATE,
    SUMMON, TELEPORT, TEMPBAN, UNCHAIN, UNDO, UNJAIL, UNMUTE, WARN, WARN_DELETE, WARP, WAYSTONE, WHITELIST;

    /** The id written into audit rows. */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The action with this id, or null. */
    @Nullable
    public static AdminAction byId(String id) {
        for (AdminAction a : values()) {
            if (a.id().equals(id)) return a;
        }
        return null;
    }
}
