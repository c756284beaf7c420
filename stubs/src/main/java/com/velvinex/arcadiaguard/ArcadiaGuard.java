// Stand-in for ArcadiaGuard's mod class: its zone manager, guard service and /arcadiaguard commands.
package com.velvinex.arcadiaguard;

import com.velvinex.arcadiaguard.guard.GuardService;
import com.velvinex.arcadiaguard.zone.ZoneManager;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** {@code /arcadiaguard gui} lists the zones; {@code reload} counts them again. */
public final class ArcadiaGuard implements ModInitializer {
    private static final ZoneManager ZONES = new ZoneManager();
    private static final GuardService GUARD = new GuardService();

    public static ZoneManager zoneManager() {
        return ZONES;
    }

    public static GuardService guardService() {
        return GUARD;
    }

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((d, c, s) -> d.register(Commands.literal("arcadiaguard")
                .requires(src -> Commands.LEVEL_GAMEMASTERS.check(src.permissions()))
                .then(Commands.literal("gui").executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal("Zones: " + ZONES.count()), false);
                    return 1;
                }))
                .then(Commands.literal("reload").executes(ctx -> {
                    ctx.getSource().sendSuccess(() -> Component.literal("Reloaded " + ZONES.count() + " zones"), false);
                    return 1;
                }))));
    }
}
