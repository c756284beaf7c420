/*
 * Receives events from the network and game handlers and sends each one to the matching watcher:
 * MovementWatch, CombatWatch, BreakWatch or ClientWatch. Every event hook first reads the global
 * anticheat switch from AdminConfig on each call, so turning it off takes effect at once. Most
 * hooks also look up the player's CheatProfile and stop when there is none. Brand, resource-pack
 * and channel reports are moved onto the server thread before ClientWatch sees them. Dig, attack
 * and mod-list hooks run on whatever thread calls them. Lookup and default-list methods are not
 * gated by the switch.
 */
package com.velvinex.adminpanel.anticheat;

import com.velvinex.adminpanel.util.AdminConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class AntiCheatHooks {
    private AntiCheatHooks() {
    }

    /**
     * receivedAt is the packet's arrival time, passed unchanged so MovementWatch can time packets
     * rather than ticks.
     */
    public static void onMovementPacket(ServerPlayer player, long receivedAt) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }

        CheatProfile profile = AntiCheat.profile(player);
        if (profile == null) {
            return;
        }

        MovementWatch.onMovementPacket(player, profile, receivedAt);
    }

    public static void onMovementApplied(ServerPlayer player) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }

        CheatProfile profile = AntiCheat.profile(player);
        if (profile != null) {
            // Counts the movements actually applied in the current tick. This hook is the only
            // place that increments it.
            profile.movesThisTick++;
        }
    }

    /**
     * The start flag and timestamp go straight to CombatWatch.onDig, which uses them for its own
     * timing of dig actions against clicks.
     */
    public static void onDigAction(ServerPlayer player, boolean start, long at) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }

        CheatProfile profile = AntiCheat.profile(player);
        if (profile != null) {
            CombatWatch.onDig(profile, start, at);
        }
    }

    /**
     * digging is a volatile field, so a value written here is visible to a thread that reads the
     * profile later.
     */
    public static void onDigState(ServerPlayer player, boolean digging) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }

        CheatProfile profile = AntiCheat.profile(player);
        if (profile != null) {
            profile.digging = digging;
        }
    }

    /**
     * No profile lookup here: BreakWatch.onDigPacket does its own lookup and exemption check, and
     * records the position that BreakWatch.onBreak later requires.
     */
    public static void onDigPacket(ServerPlayer player, BlockPos pos) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }

        BreakWatch.onDigPacket(player, pos);
    }

    /**
     * The id is resolved only in the player's current level; an id that resolves to nothing is
     * dropped without any check.
     */
    public static void onAttackPacket(ServerPlayer player, int entityId) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }

        Entity target = player.level().getEntityOrPart(entityId);
        if (target != null) {
            CombatWatch.onAttackPacket(player, target);
        }
    }

    public static void onUse(ServerPlayer player, long at) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }

        CheatProfile profile = AntiCheat.profile(player);
        if (profile != null) {
            CombatWatch.onUse(profile, at);
        }
    }

    /**
     * This is the only hook here that itself skips exempt players before delegating.
     */
    public static void onSwing(ServerPlayer player, long at) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }

        CheatProfile profile = AntiCheat.profile(player);
        if (profile == null || AntiCheat.exempt(player)) {
            return;
        }

        CombatWatch.onSwing(player, profile, at);
    }

    public static void onBrand(ServerPlayer player, String brand) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }
        // The brand may arrive off the server thread, so ClientWatch is only reached through
        // onServerThread.
        onServerThread(player, () -> ClientWatch.onBrand(player, brand));
    }

    public static void onPackStatus(ServerPlayer player, String result) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }
        onServerThread(player, () -> ClientWatch.onPackStatus(player, result));
    }

    public static void onChannels(ServerPlayer player, List<String> added) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }

        onServerThread(player, () -> ClientWatch.onChannels(player, added));
    }

    /**
     * True only when a server is known and the caller is not on its thread; a level with no server
     * gives false.
     */
    public static boolean offThread(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        return server != null && !server.isSameThread();
    }

    /**
     * Runs a packet handler body on the server thread, or runs it where it is if it already is there.
     */
    private static void onServerThread(ServerPlayer player, Runnable task) {
        // With no server the task runs inline on the calling thread; with one, execute queues it,
        // so it runs after this method returns.
        MinecraftServer server = player.level().getServer();
        if (server != null && !server.isSameThread()) {
            server.execute(task);
            return;
        }

        task.run();
    }

    public static void onClientMods(ServerPlayer player, List<String> mods) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }

        // Unlike brand and channel reports, the mod list is handed over on the calling thread.
        ClientWatch.onModList(player, mods);
    }

    /**
     * This lookup and the ones below work even when the anticheat is switched off.
     */
    public static String brandOf(ServerPlayer player) {
        return ClientWatch.brandOf(player);
    }

    public static List<String> reportedModsOf(ServerPlayer player) {
        return ClientWatch.reportedModsOf(player);
    }

    public static List<String> defaultAllowedMods() {
        // List.of returns an immutable list, so callers must copy it before adding or removing
        // ids.
        return List.of(
                "sodium", "iris", "oculus", "embeddium", "rubidium", "immediatelyfast",
                "entityculling", "ferritecore", "modernfix", "memoryleakfix", "alltheleaks",
                "betterfpsdist", "smoothchunk", "bobby", "dynamicfps", "moreculling", "fastload",
                "gpumemleakfix", "soundculling", "ixeris", "sodiumextras", "reeses_sodium_options",
                "nvidium", "xaerominimap", "xaeroworldmap", "journeymap", "ftbchunks",
                "jade", "jadeaddons", "betterf3", "appleskin", "jei", "jeed",
                "enchdesc", "legendarytooltips", "itemborders", "durabilitytooltip",
                "highlighter", "simplytooltips", "better_advanced_tooltips", "spark",
                "controlling", "mousetweaks", "invtweaks", "trashslot", "searchables",
                "justzoom", "chat_heads", "emojiful", "notenoughanimations", "defaultoptions",
                "screenshot_to_clipboard", "extremesoundmuffler", "ambientsounds", "soundphysics",
                "sound_physics_remastered", "fancymenu", "drippyloadingscreen", "craftpresence",
                "nochatreports", "longerchathistory", "betterthirdperson", "advancementplaques",
                "pickupnotifier", "colorfulhearts", "modelfix", "cleanswing", "particular",
                "visuality", "resourcepackoverrides"
        );
    }

    public static List<String> defaultCheatBrands() {
        return ClientWatch.defaultCheatBrands();
    }

    public static List<String> defaultCheatMods() {
        return ClientWatch.defaultCheatMods();
    }

    public static List<String> defaultSuspectWords() {
        return ClientWatch.defaultSuspectWords();
    }

    /**
     * Decides whether this module is the one alerting about cheat clients and mods.
     */
    public static boolean ownsModAlerts() {
        // Both the global switch and the CHEAT_MOD detection must be on; either one off hands mod
        // alerts elsewhere.
        return AdminConfig.get().anticheatEnabled && AntiCheat.enabled(Detection.CHEAT_MOD);
    }
}
