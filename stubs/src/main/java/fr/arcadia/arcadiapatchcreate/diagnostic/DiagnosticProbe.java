// Stand-in for Arcadia Patch Create's DiagnosticProbe: whether a diagnostic run is on, switched by /arcadiapatchcreate panel.
package fr.arcadia.arcadiapatchcreate.diagnostic;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/** The diagnostic switch; the panel command turns it on or off. */
public final class DiagnosticProbe implements ModInitializer {
    private static boolean active;

    public static synchronized boolean isActive() {
        return active;
    }

    private static synchronized boolean toggle() {
        active = !active;
        return active;
    }

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((d, c, s) -> d.register(Commands.literal("arcadiapatchcreate")
                .requires(src -> Commands.LEVEL_GAMEMASTERS.check(src.permissions()))
                .then(Commands.literal("panel").executes(ctx -> {
                    boolean on = toggle();
                    ctx.getSource().sendSuccess(() -> Component.literal("Diagnostic " + (on ? "on" : "off")), false);
                    return 1;
                }))));
    }
}
