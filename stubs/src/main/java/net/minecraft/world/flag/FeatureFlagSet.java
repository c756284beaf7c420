// Stand-in for Minecraft's FeatureFlagSet: the experimental features a world has switched on.
package net.minecraft.world.flag;

import java.util.Set;

/** A set of feature flag names. */
public final class FeatureFlagSet {
    private final Set<String> flags;

    private FeatureFlagSet(Set<String> flags) {
        this.flags = Set.copyOf(flags);
    }

    public static FeatureFlagSet of(String... flags) {
        return new FeatureFlagSet(Set.of(flags));
    }

    /** Whether every flag of {@code required} is in this set. */
    public boolean isSubsetOf(FeatureFlagSet other) {
        return other.flags.containsAll(flags);
    }
}
