// Stand-in for the maker's library (com.velvinex.lib): interface sounds to one player, printed by the host.
package com.velvinex.lib.util;

import host.Out;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;

/** Plays a sound to one player. */
public final class SoundHelper {

    public static final SoundEvent CLICK = vanilla("ui.button.click");
    public static final SoundEvent SUCCESS = vanilla("entity.player.levelup");
    public static final SoundEvent TELEPORT = vanilla("entity.enderman.teleport");
    private static final SoundEvent ERROR = vanilla("block.note_block.bass");

    private SoundHelper() {
    }

    public static void success(ServerPlayer player) {
        playAt(player, SUCCESS);
    }

    public static void error(ServerPlayer player) {
        playAt(player, ERROR);
    }

    public static void playAt(ServerPlayer player, SoundEvent sound) {
        playAt(player, sound, 1f, 1f);
    }

    public static void playAt(ServerPlayer player, SoundEvent sound, float volume, float pitch) {
        Out.line("[sound " + player.getGameProfile().name() + "] " + sound.location());
    }

    private static SoundEvent vanilla(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }
}
