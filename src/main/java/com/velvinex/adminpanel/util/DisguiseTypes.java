package com.velvinex.adminpanel.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * The living entity types a player can be disguised as, used to validate disguise arguments and to
 * power their tab completion.
 *
 * <p>The set is found by constructing one probe entity per registered type in the overworld, keeping
 * the ids whose probe is a {@link LivingEntity}, and discarding every probe again. Types that throw
 * while being constructed are left out.
 */
public final class DisguiseTypes {

    private static volatile List<Identifier> sorted;
    private static volatile Set<Identifier> lookup;

    private DisguiseTypes() {}

    /** All living types, sorted; built lazily on first use and returned as-is thereafter. */
    public static List<Identifier> living(@Nullable MinecraftServer server) {
        // The volatile is read once, so the fast path takes no lock once the set is built.
        List<Identifier> s = sorted;
        // With no server and no cached set nothing can be probed, so callers get an empty list and
        // can ask again later.
        if (s == null && server != null) {
            synchronized (DisguiseTypes.class) {
                // This is re-checked under the lock so that concurrent first calls build the set
                // only once.
                if (sorted == null) build(server.overworld());
                return sorted;
            }
        }
        return s == null ? List.of() : s;
    }

    /** True only for ids in the living set. */
    public static boolean isLiving(@Nullable MinecraftServer server, Identifier id) {
        // This is called only to build the set if needed; lookup is read afterwards.
        living(server);
        Set<Identifier> s = lookup;
        return s != null && s.contains(id);
    }

    /** A uniformly random living type, or null before the set can be built. */
    public static @Nullable Identifier random(@Nullable MinecraftServer server, RandomSource random) {
        List<Identifier> s = living(server);
        // nextInt needs a positive bound, which is why the empty check comes first.
        return s.isEmpty() ? null : s.get(random.nextInt(s.size()));
    }

    /** Drop the cache so the next lookup rebuilds it. */
    public static void invalidate() {
        synchronized (DisguiseTypes.class) {
            sorted = null;
            lookup = null;
        }
    }

    private static void build(ServerLevel level) {
        List<Identifier> out = new ArrayList<>();
        for (Identifier id : BuiltInRegistries.ENTITY_TYPE.keySet()) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
            if (type == null) continue;
            try {
                Entity probe = type.create(level, EntitySpawnReason.MOB_SUMMONED);
                boolean living = probe instanceof LivingEntity;
                // Each probe is discarded at once so none stays in the level. A null from create
                // counts as not living.
                if (probe != null) probe.discard();
                if (living) out.add(id);
            } catch (Exception ignored) {
                // a type that cannot be constructed is left out
            }
        }
        // Sorting on the full "namespace:path" string gives tab completion a stable order.
        out.sort(Comparator.comparing(Identifier::toString));
        // lookup is written before sorted, so a reader that sees sorted as non-null also sees
        // lookup.
        lookup = Set.copyOf(out);
        sorted = List.copyOf(out);
    }
}
