package com.velvinex.adminpanel.util;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/** Startup hook for the mod's permission nodes. */
public final class PermissionNodes {

    private static final Logger LOGGER = LogUtils.getLogger();

    private PermissionNodes() {}

    /**
     * Fabric has no "register a permission node" step; nodes only exist as strings a
     * permission provider checks. This only logs how many nodes are in use.
     */
    public static void register() {
        // Only logs at debug level; nothing is declared or changed, so permission checks behave
        // the same without this call.
        LOGGER.debug(
                "[AdminPanel] {} permission nodes in use; Fabric has no declaration step for them",
                AdminPermissions.values().length);
    }
}
