package com.velvinex.adminpanel.client;

/** Whether the server has frozen this client's player, as last told by the server. */
public final class ClientFreezeState {
    private static volatile boolean frozen;

    private ClientFreezeState() {}

    public static void set(boolean on) {
        frozen = on;
    }

    public static boolean frozen() {
        return frozen;
    }
}
