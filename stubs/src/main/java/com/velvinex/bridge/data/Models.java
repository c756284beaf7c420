// Stand-in for ArcadiaBridge 1.0+ (com.velvinex.bridge.data.Models): the records its sanctions are kept in.
package com.velvinex.bridge.data;

import java.util.UUID;

/** Data types of the bridge. */
public final class Models {

    private Models() {
    }

    public enum SanctionType { BAN, MUTE, WARN }

    public record PlayerRef(UUID uuid, String name) {
    }

    /** One sanction row; {@code expiresAt} 0 = permanent. */
    public record Sanction(SanctionType type, UUID uuid, String name, String reason, String actor,
                           Long createdAt, Long expiresAt, boolean active) {

        /** Active and not lapsed at {@code now}. */
        public boolean inForce(long now) {
            return active && (expiresAt == null || expiresAt <= 0 || expiresAt > now);
        }
    }
}
