package com.velvinex.adminpanel.util;

import com.mojang.brigadier.Command;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.commands.CommandResultCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * The name of who caused the currently running code: the executing player, an explicitly set actor, or "CONSOLE" for non-player sources.
 */
public final class Actor {
    private Actor() {
    }

    /** The fallback name for every non-player source. */
    public static final String CONSOLE = "CONSOLE";

    /** The actor set for the code running on this thread, if any. */
    private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();

    /**
     * Command sources tagged with an explicit actor name by {@link #named}. Weak on the source side, so command source objects are never retained.
     */
    private static final Map<CommandSourceStack, String> NAMED = Collections.synchronizedMap(new WeakHashMap<>());

    /** Name of the player, else the current actor, else CONSOLE. */
    public static String name(@Nullable ServerPlayer player) {
        // A player always wins over any actor set on the thread.
        if (player != null) return player.getName().getString();
        String current = CURRENT.get();
        return current != null ? current : CONSOLE;
    }

    /** Set {@code name} as the actor until the returned scope is closed. */
    public static Scope system(String name) {
        String previous = CURRENT.get();
        CURRENT.set(name);
        return () -> {
            // Restores the outer actor so scopes nest. remove() rather than set(null) leaves no
            // entry on the thread.
            if (previous == null) CURRENT.remove();
            else CURRENT.set(previous);
        };
    }

    /** A command body that runs under the actor established by enter(source). */
    public static Command<CommandSourceStack> scoped(Command<CommandSourceStack> command) {
        return ctx -> {
            // The scope closes even when the command throws.
            try (var ignored = enter(ctx.getSource())) {
                return command.run(ctx);
            }
        };
    }

    /**
     * Wrap a deferred {@code task} so it runs under the actor in force when it was wrapped. Without a current actor the task is returned unchanged.
     */
    public static Runnable bind(Runnable task) {
        // Captured when wrapped, not when run, so work deferred to another thread reports the
        // original actor.
        String captured = CURRENT.get();
        if (captured == null) return task;
        return () -> {
            String previous = CURRENT.get();
            CURRENT.set(captured);
            try {
                task.run();
            } finally {
                if (previous == null) CURRENT.remove();
                else CURRENT.set(previous);
            }
        };
    }

    /**
     * A copy of {@code source} carrying an explicit actor name. The original callback is kept so results are still reported to it.
     */
    public static CommandSourceStack named(CommandSourceStack source, String name) {
        CommandResultCallback original = source.callback();
        // withCallback yields a separate source. Only this copy is tagged, and results still reach
        // the original callback.
        CommandSourceStack tagged = source.withCallback(original::onResult);
        NAMED.put(tagged, name);
        return tagged;
    }

    /**
     * Establish the actor for {@code source}. Players need no scope; other sources use their tagged name, their text name, or CONSOLE.
     */
    public static Scope enter(CommandSourceStack source) {
        // Players get a no-op scope because name(player) already uses the player's own name.
        if (source.getEntity() instanceof ServerPlayer) return () -> {
        };
        String name = NAMED.get(source);
        if (name == null) {
            // "Server" is not a useful actor name and maps to CONSOLE.
            String text = source.getTextName();
            name = text == null || text.isBlank() || text.equals("Server") ? CONSOLE : text;
        }
        // Saved so close() restores it, which lets enter calls nest.
        String previous = CURRENT.get();
        CURRENT.set(name);
        return () -> {
            if (previous == null) CURRENT.remove();
            else CURRENT.set(previous);
        };
    }

    /** An entered actor; closed via {@link AutoCloseable} so the previous actor is restored. */
    public interface Scope extends AutoCloseable {
        /**
         * Narrowed to throw nothing, so try-with-resources needs no catch.
         */
        @Override
        void close();
    }
}
