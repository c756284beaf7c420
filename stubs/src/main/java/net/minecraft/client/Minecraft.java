// Stand-in for Minecraft's client (Minecraft.getInstance()): GUI, font, options, player, level and connection of the local client.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.sounds.SoundManager;

import org.jetbrains.annotations.Nullable;

/** The one client of this JVM. Player, level and connection exist while it is in a world. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public MultiPlayerGameMode gameMode;
    /** What the crosshair points at (the host's {@code lookat} verb sets it). */
    @Nullable
    public net.minecraft.world.phys.HitResult hitResult;
    @Nullable
    private ClientPacketListener connection;
    private final SoundManager soundManager = new SoundManager();
    private final DebugScreenOverlay debugOverlay = new DebugScreenOverlay();
    private final SkinManager skinManager = new SkinManager();
    private final net.minecraft.client.renderer.RenderBuffers renderBuffers = new net.minecraft.client.renderer.RenderBuffers();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public net.minecraft.client.renderer.RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public DebugScreenOverlay getDebugOverlay() {
        return debugOverlay;
    }

    /** One client tick. */
    public void tick() {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** Host side: the client joined a world. */
    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }
}
