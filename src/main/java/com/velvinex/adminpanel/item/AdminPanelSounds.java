/*
 * Registers three sound events under the "arcadiaadminpanel" namespace while the class
 * initialises, and exposes each as a Supplier that returns the same registered instance.
 */
package com.velvinex.adminpanel.item;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class AdminPanelSounds {

    public static final Supplier<SoundEvent> UNICORN_NEIGH = register("unicorn.neigh");
    public static final Supplier<SoundEvent> UNICORN_CHOMP = register("unicorn.chomp");
    public static final Supplier<SoundEvent> UNICORN_BURP = register("unicorn.burp");

    private static Supplier<SoundEvent> register(String name) {
        Identifier id = Identifier.fromNamespaceAndPath("arcadiaadminpanel", name);
        SoundEvent event = Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
        return () -> event;
    }

    /**
     * Empty on purpose: calling it makes Java initialise the class, which runs the static register
     * calls above.
     */
    public static void init() {}

    private AdminPanelSounds() {}
}
