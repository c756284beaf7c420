// Stand-in for ArcadiaBridge 1.0+ (com.velvinex.bridge.data.Repository): the network's sanction table, in memory.
package com.velvinex.bridge.data;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/** Every sanction the bridge has recorded. */
public final class Repository {
    private final List<Models.Sanction> sanctions = new ArrayList<>();

    /** The sanctions in force at {@code now}, read asynchronously as the real database read is. */
    public CompletableFuture<List<Models.Sanction>> loadActive(long now) {
        return CompletableFuture.supplyAsync(() -> active(now));
    }

    /** The sanctions in force at {@code now}. */
    public synchronized List<Models.Sanction> active(long now) {
        return sanctions.stream().filter(s -> s.inForce(now)).toList();
    }

    /**
     * Publishes a chat line to the other servers on {@code channel}. None runs here, so the line is
     * printed as {@code [bridge CHANNEL] SENDER@SERVER: text}.
     */
    public CompletableFuture<Void> publishChat(String serverId, String sender, String senderUuid, String plain,
                                               String json, String channel) {
        host.Out.line("[bridge " + channel + "] " + sender + "@" + serverId + ": " + plain);
        return CompletableFuture.completedFuture(null);
    }

    public synchronized void add(Models.Sanction sanction) {
        sanctions.add(sanction);
    }

    /** Marks the player's active sanctions of that type lifted; returns how many. */
    public synchronized int lift(Models.SanctionType type, UUID uuid) {
        int n = 0;
        for (int i = 0; i < sanctions.size(); i++) {
            Models.Sanction s = sanctions.get(i);
            if (s.active() && s.type() == type && s.uuid().equals(uuid)) {
                sanctions.set(i, new Models.Sanction(s.type(), s.uuid(), s.name(), s.reason(), s.actor(),
                        s.createdAt(), s.expiresAt(), false));
                n++;
            }
        }
        return n;
    }
}
