package com.velvinex.adminpanel.client;

/** Whether this client's staff-chat mode is on, as last told by the server. */
public final class ClientStaffChatState {
    private static volatile boolean enabled;

    private ClientStaffChatState() {}

    public static void set(boolean on) {
        enabled = on;
    }

    public static boolean enabled() {
        return enabled;
    }
}
