package com.velvinex.adminpanel.mixin;

import com.velvinex.adminpanel.util.VanishManager;

import java.lang.reflect.Method;
import java.util.UUID;
import java.util.stream.Stream;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pseudo-mixin onto AzLink's {@code getOnlinePlayers()}: filters out vanished players
 * from the player list AzLink reports. Applies only when AzLink is present.
 */
@Pseudo
@Mixin(
    targets = {
        "com.azuriom.azlink.neoforge.AzLinkNeoForgeMod",
        "com.azuriom.azlink.fabric.AzLinkFabricMod",
    },
    remap = false)
public abstract class AzLinkOnlinePlayersMixin {

    // @Pseudo together with remap = false lets the mixin load against these mod classes by their
    // literal names, without them being on the compile path.
    @Inject(
        method = "getOnlinePlayers",
        at = @At("RETURN"),
        cancellable = true,
        remap = false,
        // Best-effort: skipped if the target method can't be located.
        require = 0)
    private void arcadiaadminpanel$hideVanished(
            CallbackInfoReturnable<Stream<Object>> cir) {
        Stream<Object> players = cir.getReturnValue();
        // When nobody is vanished, the stream is returned as is, which skips the per-player
        // reflection.
        if (players == null || VanishManager.count() == 0) return;
        // The filter is lazy. isVanished runs only as AzLink consumes the returned stream.
        cir.setReturnValue(players.filter(player -> !isVanished(player)));
    }

    /**
     * Reflective vanish check on the opaque AzLink player object via its
     * {@code getUuid()} method.
     */
    private static boolean isVanished(Object player) {
        try {
            // The method is looked up per player, because the player class is only known at
            // runtime.
            Method getUuid = player.getClass().getMethod("getUuid");
            Object uuid = getUuid.invoke(player);
            // A null or non-UUID result counts as not vanished.
            return uuid instanceof UUID id && VanishManager.isVanished(id);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Any reflection failure leaves the player visible in the list.
            return false;
        }
    }
}
