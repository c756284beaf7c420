/*
 * Turns Fabric's server-side callbacks into events on the shared PanelEventBus.BUS.
 * Notification-only hooks call post and ignore the result. Gate-style hooks call allowed and map
 * its answer onto the callback's own return type: a boolean for chat, block breaking, damage and
 * death, or an InteractionResult via result for the use and attack callbacks. Each call to
 * register adds another full set of callbacks, so calling it twice would post every event twice.
 */
package com.velvinex.adminpanel.platform;

import com.velvinex.adminpanel.mixin.ServerLoginPacketListenerAccessor;
import com.velvinex.adminpanel.platform.event.AttackEntityEvent;
import com.velvinex.adminpanel.platform.event.BreakBlockEvent;
import com.velvinex.adminpanel.platform.event.LevelTickEvent;
import com.velvinex.adminpanel.platform.event.LivingDeathEvent;
import com.velvinex.adminpanel.platform.event.LivingIncomingDamageEvent;
import com.velvinex.adminpanel.platform.event.PlayerEvent;
import com.velvinex.adminpanel.platform.event.PlayerInteractEvent;
import com.velvinex.adminpanel.platform.event.PlayerNegotiationEvent;
import com.velvinex.adminpanel.platform.event.PlayerTickEvent;
import com.velvinex.adminpanel.platform.event.ServerChatEvent;
import com.velvinex.adminpanel.platform.event.ServerStoppingEvent;
import com.velvinex.adminpanel.platform.event.ServerTickEvent;
import com.mojang.authlib.GameProfile;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityLevelChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerLoginConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;

/**
 * Registers Fabric's server-side callbacks and events and feeds each one into
 * {@link PanelEventBus}, using the bus's own event types. Cancellable
 * callbacks ask {@link PanelEventBus#allowed} and turn a cancel into a
 * refusal; client-side calls are passed through untouched.
 */
@SuppressWarnings("UnstableApiUsage")
public final class FabricEventBridge {

    /** {@link ServerLivingEntityEvents#ALLOW_DEATH} is cancellable; we only ever post it, never cancel it, so run last. */
    private static final Identifier LATE = Identifier.fromNamespaceAndPath("arcadiaadminpanel", "late");

    private FabricEventBridge() {
    }

    public static void register() {
        ServerTickEvents.START_SERVER_TICK.register((server) ->
                PanelEventBus.BUS.post(new ServerTickEvent.Pre(server)));
        ServerTickEvents.END_SERVER_TICK.register((server) -> {
            // has looks up the exact class key, so when no PlayerTickEvent.Post listener exists
            // the per-player loop and its event objects are skipped entirely on every tick.
            if (PanelEventBus.BUS.has(PlayerTickEvent.Post.class)) {
                for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                    PanelEventBus.BUS.post(new PlayerTickEvent.Post(player));
                }
            }
            // Posted after the per-player loop, so listeners of the server's end-of-tick event see
            // every player tick of the same tick already delivered.
            PanelEventBus.BUS.post(new ServerTickEvent.Post(server));
        });
        ServerTickEvents.START_LEVEL_TICK.register((level) ->
                PanelEventBus.BUS.post(new LevelTickEvent.Pre(level)));
        ServerTickEvents.END_LEVEL_TICK.register((level) ->
                PanelEventBus.BUS.post(new LevelTickEvent.Post(level)));
        ServerLifecycleEvents.SERVER_STOPPING.register((server) ->
                PanelEventBus.BUS.post(new ServerStoppingEvent(server)));

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                PanelEventBus.BUS.post(new PlayerEvent.PlayerLoggedInEvent(handler.player)));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                PanelEventBus.BUS.post(new PlayerEvent.PlayerLoggedOutEvent(handler.player)));
        // The respawn hands over a new player object, so the event carries newPlayer rather than
        // the one that died.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) ->
                PanelEventBus.BUS.post(new PlayerEvent.PlayerRespawnEvent(newPlayer)));
        ServerEntityLevelChangeEvents.AFTER_PLAYER_CHANGE_LEVEL.register((player, from, to) ->
                PanelEventBus.BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player)));

        // Fabric passes the tracked entity first and the watching player second; StartTracking
        // takes them the other way round, with the observer first.
        EntityTrackingEvents.START_TRACKING.register((target, observer) ->
                PanelEventBus.BUS.post(new PlayerEvent.StartTracking(observer, target)));

        ServerLoginConnectionEvents.QUERY_START.register((handler, server, sender, synchronizer) -> {
            // Only logins that already have an authenticated profile are reported.
            GameProfile profile =
                    ((ServerLoginPacketListenerAccessor) handler).arcadia$authenticatedProfile();
            if (profile != null) {
                // The synchronizer is passed along so bus listeners can use it to hold the login
                // until their own work completes.
                PanelEventBus.BUS.post(new PlayerNegotiationEvent(handler, profile, synchronizer));
            }
        });

        // Returning false here stops the chat message from being broadcast, so a listener that
        // cancels the ServerChatEvent suppresses it.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) ->
                PanelEventBus.BUS.allowed(new ServerChatEvent(sender, message.signedContent(), message.decoratedContent())));

        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) -> {
            // These callbacks can also run on the logical client; returning true or PASS there
            // leaves client behaviour untouched and keeps bus listeners server-only.
            if (level.isClientSide()) {
                return true;
            }
            // true lets the break go ahead; a cancelled BreakBlockEvent makes this false and the
            // block stays.
            return PanelEventBus.BUS.allowed(new BreakBlockEvent(level, player, pos, state));
        });

        AttackEntityCallback.EVENT.register((player, level, hand, target, hit) -> {
            if (level.isClientSide()) {
                return InteractionResult.PASS;
            }
            return result(PanelEventBus.BUS.allowed(new AttackEntityEvent(player, target)));
        });
        UseItemCallback.EVENT.register((player, level, hand) -> {
            if (level.isClientSide()) {
                return InteractionResult.PASS;
            }
            return result(PanelEventBus.BUS.allowed(new PlayerInteractEvent.RightClickItem(player, level, hand)));
        });
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            if (level.isClientSide()) {
                return InteractionResult.PASS;
            }
            return result(PanelEventBus.BUS.allowed(new PlayerInteractEvent.RightClickBlock(player, level, hand, hit.getBlockPos())));
        });
        AttackBlockCallback.EVENT.register((player, level, hand, pos, direction) -> {
            if (level.isClientSide()) {
                return InteractionResult.PASS;
            }
            return result(PanelEventBus.BUS.allowed(new PlayerInteractEvent.LeftClickBlock(player, level, hand, pos)));
        });
        UseEntityCallback.EVENT.register((player, level, hand, target, hit) -> {
            if (level.isClientSide()) {
                return InteractionResult.PASS;
            }
            return result(PanelEventBus.BUS.allowed(new PlayerInteractEvent.EntityInteract(player, level, hand, target)));
        });

        // As with chat, a cancel turns into false, and Fabric then drops the incoming damage.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
                PanelEventBus.BUS.allowed(new LivingIncomingDamageEvent(entity, source, amount)));
        // The phase ordering places the LATE phase after the default phase, so this death listener
        // runs after every listener registered without a phase.
        ServerLivingEntityEvents.ALLOW_DEATH.addPhaseOrdering(Event.DEFAULT_PHASE, LATE);
        ServerLivingEntityEvents.ALLOW_DEATH.register(LATE, (entity, source, amount) -> {
            // Fabric stops at the first ALLOW_DEATH listener that returns false, so a death vetoed
            // earlier never reaches the bus as a LivingDeathEvent.
            PanelEventBus.BUS.post(new LivingDeathEvent(entity, source));
            // Always true, so this listener itself never prevents a death.
            return true;
        });
    }

    /**
     * PASS lets the remaining callbacks and the normal handling continue; FAIL stops the action.
     * For example, a listener that cancels RightClickBlock makes allowed return false, which gives
     * FAIL, and the block use does not happen.
     */
    private static InteractionResult result(boolean allowed) {
        return allowed ? InteractionResult.PASS : InteractionResult.FAIL;
    }
}
