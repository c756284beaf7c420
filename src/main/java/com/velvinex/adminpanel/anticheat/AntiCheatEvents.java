/*
 * Routes platform events into the anti-cheat engine, and nothing reaches it until register runs
 * once with the bus. Each server tick drives the engine's per-player loop, and login and logout
 * create and drop profiles. Breaks, places, attacks and player-caused damage reach the watchers
 * only while the master switch is on. Teleports, dimension changes, respawns and hits from another
 * player give the player's profile grace, so the next movement check does not judge the sudden
 * jump.
 */
package com.velvinex.adminpanel.anticheat;

import com.velvinex.adminpanel.platform.PanelEventBus;
import com.velvinex.adminpanel.platform.event.AttackEntityEvent;
import com.velvinex.adminpanel.platform.event.BlockEvent;
import com.velvinex.adminpanel.platform.event.BreakBlockEvent;
import com.velvinex.adminpanel.platform.event.EntityTeleportEvent;
import com.velvinex.adminpanel.platform.event.EventPriority;
import com.velvinex.adminpanel.platform.event.LivingIncomingDamageEvent;
import com.velvinex.adminpanel.platform.event.PlayerEvent;
import com.velvinex.adminpanel.platform.event.ServerTickEvent;
import com.velvinex.adminpanel.util.AdminConfig;

import net.minecraft.server.level.ServerPlayer;

public final class AntiCheatEvents {

    private AntiCheatEvents() {}

    /**
     * Tick, login and logout are registered without a switch test here because AntiCheat tests
     * anticheatEnabled itself, and onLogout finds no profile after the engine is switched off.
     */
    public static void register(PanelEventBus bus) {
        bus.addListener(ServerTickEvent.Post.class, AntiCheatEvents::onServerTick);
        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, AntiCheatEvents::onLogin);
        bus.addListener(PlayerEvent.PlayerLoggedOutEvent.class, AntiCheatEvents::onLogout);
        // Last in line: a veto stops delivery, so only breaks and places that happen are judged.
        bus.addListener(EventPriority.LOWEST, BreakBlockEvent.class, AntiCheatEvents::onBreak);
        bus.addListener(EventPriority.LOWEST, BlockEvent.EntityPlaceEvent.class, AntiCheatEvents::onPlace);
        bus.addListener(AttackEntityEvent.class, AntiCheatEvents::onAttack);
        bus.addListener(LivingIncomingDamageEvent.class, AntiCheatEvents::onDamaged);
        bus.addListener(EntityTeleportEvent.class, AntiCheatEvents::onTeleport);
        bus.addListener(PlayerEvent.PlayerChangedDimensionEvent.class, AntiCheatEvents::onDimension);
        bus.addListener(PlayerEvent.PlayerRespawnEvent.class, AntiCheatEvents::onRespawn);
    }

    /**
     * Runs once per server tick, after the tick's own work. Each call walks every online player
     * and adds its measured cost to the engine's budget.
     */
    private static void onServerTick(ServerTickEvent.Post event) {
        AntiCheat.tick();
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players get a profile, and other entities are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            AntiCheat.onLogin(player);
        }
    }

    private static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            AntiCheat.onLogout(player);
        }
    }

    private static void onBreak(BreakBlockEvent event) {
        // Cancelled events and a switched-off engine return before BreakWatch is touched, so its
        // tracking only sees blocks that really went.
        if (event.isCanceled() || !AdminConfig.get().anticheatEnabled) {
            return;
        }
        if (event.getPlayer() instanceof ServerPlayer player) {
            BreakWatch.onBreak(player, event.getPos(), event.getState());
        }
    }

    private static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled() || !AdminConfig.get().anticheatEnabled) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            BreakWatch.onPlace(player, event.getPos());
        }
    }

    /**
     * Attacks are forwarded without checking for a cancel, so CombatWatch sees every swing at an
     * entity.
     */
    private static void onAttack(AttackEntityEvent event) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            CombatWatch.onAttack(player, event.getTarget());
        }
    }

    private static void onDamaged(LivingIncomingDamageEvent event) {
        if (!AdminConfig.get().anticheatEnabled) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer victim) {
            // Only damage from another player counts here, so mobs, falls and the environment
            // grant no grace and are not recorded by SessionWatch.
            if (!(event.getSource().getEntity() instanceof ServerPlayer)) {
                return;
            }
            SessionWatch.onPlayerDamaged(victim);
            CheatProfile profile = AntiCheat.profile(victim);
            if (profile != null) {
                // Knockback is real: let the player settle before distance is judged again.
                profile.grace(20);
            }
        }
    }

    private static void onTeleport(EntityTeleportEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CheatProfile profile = AntiCheat.profile(player);
            // No enabled test is needed: profiles are cleared when the engine is switched off and
            // are not built on login while it is off, so the lookup returns null.
            if (profile != null) {
                profile.grace(40);
            }
        }
    }

    private static void onDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CheatProfile profile = AntiCheat.profile(player);
            if (profile != null) {
                // A dimension change is a teleport in all but name, so the next movement check
                // must not judge the distance between the two places.
                profile.grace(100);
            }
        }
    }

    private static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CheatProfile profile = AntiCheat.profile(player);
            if (profile != null) {
                // A respawn moves the player to the spawn point, so the distance from the death
                // spot must not be judged as movement.
                profile.grace(60);
            }
        }
    }
}
