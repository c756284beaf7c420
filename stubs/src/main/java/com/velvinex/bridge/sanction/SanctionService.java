// Stand-in for ArcadiaBridge 1.0+ (com.velvinex.bridge.sanction.SanctionService): applies and lifts network sanctions.
package com.velvinex.bridge.sanction;

import com.velvinex.bridge.data.Models;
import com.velvinex.bridge.data.Repository;

import java.util.concurrent.CompletableFuture;

/** Writes sanctions to the repository. */
public final class SanctionService {

    /** A sanction to apply; {@code durationMs} null = permanent. */
    public record Request(Models.SanctionType type, Models.PlayerRef target, Long durationMs, String reason,
                          String actor, String source, boolean broadcast) {
    }

    private final Repository repository;

    public SanctionService(Repository repository) {
        this.repository = repository;
    }

    public CompletableFuture<Void> apply(Request request) {
        long now = System.currentTimeMillis();
        repository.add(new Models.Sanction(request.type(), request.target().uuid(),
                request.target().name(), request.reason(), request.actor(), now,
                request.durationMs() == null ? 0L : now + request.durationMs(), request.type() != Models.SanctionType.WARN));
        return CompletableFuture.completedFuture(null);
    }

    /** Lifts the player's active sanctions of that type; fails when there was none. */
    public CompletableFuture<Void> revoke(Models.SanctionType type, Models.PlayerRef target, String actor, boolean broadcast) {
        return repository.lift(type, target.uuid()) > 0
                ? CompletableFuture.completedFuture(null)
                : CompletableFuture.failedFuture(new IllegalStateException("no active " + type + " for " + target.name()));
    }
}
