// Part of the host stand-in (Minecraft's integrated client): the local client of the first player to join, and its console verbs.
package host;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The integrated server's own client: the first player to join plays on it. It shares the server's menu
 * objects (no slot packets); its clicks and closes go to the server player's menu as the packets would.
 */
public final class LocalClient {
    @Nullable
    private static ServerPlayer twin;
    /** Set while the client's own close reaches the server, so no close comes back to it. */
    private static boolean closingFromClient;

    private LocalClient() {
    }

    /** The server player the local client plays as, or null when no client is in a world. */
    @Nullable
    public static ServerPlayer player() {
        return twin;
    }

    public static boolean isLocal(ServerPlayer player) {
        return player != null && player == twin;
    }

    /** Whether the server sent {@code entity} to the local client: its own player, else one in its level that the entity lets it see. */
    public static boolean tracks(net.minecraft.world.entity.Entity entity) {
        return entity == twin || twin != null && entity.level() == twin.level() && entity.broadcastToPlayer(twin);
    }

    /** A player joined: the first one while no client is in a world becomes the local client's player. */
    public static void joined(ServerPlayer player) {
        if (twin != null) return;
        twin = player;
        Minecraft mc = Minecraft.getInstance();
        mc.setConnection(new ClientPacketListener(mc));
        mc.level = new ClientLevel(() -> (ServerLevel) player.level());
        mc.player = new LocalPlayer(mc, mc.level, player);
        mc.gameMode = new MultiPlayerGameMode();
    }

    /** The local player left: the client disconnects and forgets the world. */
    public static void left(ServerPlayer player) {
        if (!isLocal(player)) return;
        Minecraft mc = Minecraft.getInstance();
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.getConnection(), mc);
        mc.gui.setScreen(null);
        mc.player = null;
        mc.level = null;
        mc.gameMode = null;
        mc.setConnection(null);
        twin = null;
    }

    /** The server opened a menu for {@code player}. */
    public static void menuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title) {
        if (isLocal(player)) Minecraft.getInstance().getConnection().handleOpenScreen(menu, title);
    }

    /** The server closed {@code player}'s menu (not at the client's request). */
    public static void menuClosed(ServerPlayer player, int containerId) {
        if (isLocal(player) && !closingFromClient) {
            Minecraft.getInstance().getConnection().handleContainerClose(new ClientboundContainerClosePacket(containerId));
        }
    }

    /** The client closed its screen: the server closes the menu. */
    public static void closeFromClient(ServerPlayer player) {
        if (player.containerMenu == player.inventoryMenu) return;
        closingFromClient = true;
        try {
            player.closeContainer();
        } finally {
            closingFromClient = false;
        }
    }

    /** A click sent by the client: applied to the server player's menu when it is still the one open. */
    public static void clickFromClient(int containerId, int slotId, int button, ContainerInput input) {
        if (twin == null || twin.containerMenu.containerId != containerId) return;
        twin.containerMenu.clicked(slotId, button, input, twin);
        twin.containerMenu.broadcastChanges();
    }

    /** A chat line typed on the local client: false when a client listener kept it from being sent. */
    public static boolean sendChat(ServerPlayer sender, String text) {
        return !isLocal(sender) || ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(text);
    }

    /** One client tick. */
    public static void tick() {
        Minecraft.getInstance().tick();
    }

    /** Draws one frame: the HUD while in a world, then the open screen. */
    public static GuiGraphicsExtractor frame() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(Gui.GUI_WIDTH, Gui.GUI_HEIGHT);
        int mx = (int) mc.mouseHandler.xpos();
        int my = (int) mc.mouseHandler.ypos();
        if (mc.player != null) {
            // The client's player stands where its server twin is (position and turn are synced each frame).
            mc.player.setPos(twin.getX(), twin.getY(), twin.getZ());
            mc.player.setYRot(twin.getYRot());
            mc.player.setXRot(twin.getXRot());
            // The world pass first (from the player's eyes), then the HUD over it.
            mc.renderBuffers().startFrame();
            Camera camera = camera(mc);
            WorldRenderEvents.AFTER_TRANSLUCENT.invoker().afterTranslucent(new WorldRenderContext(camera,
                    new PoseStack(), DeltaTracker.ONE, mc.renderBuffers().bufferSource()));
            drawNameTags(mc, camera.getPosition());
            HudElementRegistry.extractAll(g, DeltaTracker.ONE);
        }
        Screen screen = mc.gui.screen();
        if (screen != null) screen.extractRenderState(g, mx, my, 1.0F);
        return g;
    }

    /** Renders every entity kind's name tag here (the stand-in has one renderer for all kinds). */
    private static final net.minecraft.client.renderer.entity.EntityRenderer<net.minecraft.world.entity.Entity> NAME_TAGS =
            new net.minecraft.client.renderer.entity.EntityRenderer<>(0.5F) {
            };

    /** The other players' name tags, as labels half a block above their heads. */
    private static void drawNameTags(Minecraft mc, Vec3 cam) {
        for (ServerPlayer p : twin.level().getServer().getPlayerList().getPlayers()) {
            if (p == twin || !tracks(p)) continue;
            Component tag = NAME_TAGS.nameTag(p, cam.distanceToSqr(p.getX(), p.getY(), p.getZ()));
            if (tag == null) continue;
            mc.renderBuffers().bufferSource().label(new org.joml.Matrix4f().translation((float) (p.getX() - cam.x),
                    (float) (p.getY() + p.getBbHeight() + 0.5 - cam.y), (float) (p.getZ() - cam.z)), 0, 0, tag.getString(), 0xFFFFFF);
        }
    }

    private static Camera camera(Minecraft mc) {
        return new Camera(new Vec3(mc.player.getX(), mc.player.getY() + mc.player.getEyeHeight(), mc.player.getZ()),
                mc.player.getYRot(), mc.player.getXRot());
    }

    /** The client console verbs; false when the line is not one of them. */
    static boolean run(String[] w) {
        Minecraft mc = Minecraft.getInstance();
        switch (w[0]) {
            case "screen" -> printScreen();
            case "lookat" -> {
                // The crosshair rests on the player NAME; the tooltip mods draw what they show.
                ServerPlayer target = twin == null ? null : twin.level().getServer().getPlayerList().getPlayerByName(w[1]);
                if (target == null || !tracks(target)) {
                    Out.line("[host] no player " + w[1] + " in sight");
                    return true;
                }
                mc.hitResult = new net.minecraft.world.phys.EntityHitResult(target);
                Tooltips.draw();
            }
            case "mouse" -> {
                double x = Double.parseDouble(w[1]);
                double y = Double.parseDouble(w[2]);
                int button = has(w, "right") ? 1 : 0;
                int mods = has(w, "shift") ? 1 : 0;
                mc.mouseHandler.setPosition(x, y);
                Screen screen = mc.gui.screen();
                if (screen == null) {
                    Out.line("[host] no screen open");
                    return true;
                }
                frame();
                MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(button, mods));
                screen.mouseClicked(event, false);
                screen.mouseReleased(event);
            }
            case "press" -> {
                String[] parts = w[1].split("\\+");
                int mods = 0;
                for (int i = 0; i < parts.length - 1; i++) {
                    mods |= switch (parts[i].toLowerCase(Locale.ROOT)) {
                        case "shift" -> 1;
                        case "ctrl" -> 2;
                        case "alt" -> 4;
                        default -> 0;
                    };
                }
                int key = keyCode(parts[parts.length - 1]);
                if (key < 0) {
                    Out.line("[host] unknown key " + w[1]);
                    return true;
                }
                Screen screen = mc.gui.screen();
                if (screen != null) {
                    frame();
                    screen.keyPressed(new KeyEvent(key, 0, mods));
                    // A printable key without ctrl or alt also types its character, as the game's window does.
                    if ((mods & 6) == 0 && (key == InputConstants.KEY_SLASH || key < 128 && Character.isLetterOrDigit(key))
                            && mc.gui.screen() != null) {
                        mc.gui.screen().charTyped(new CharacterEvent((mods & 1) != 0 ? key : Character.toLowerCase(key), mods));
                    }
                } else {
                    KeyMapping.click(InputConstants.getKey(key));
                }
            }
            case "type" -> {
                Screen screen = mc.gui.screen();
                if (screen == null) {
                    Out.line("[host] no screen open");
                    return true;
                }
                String text = String.join(" ", java.util.Arrays.copyOfRange(w, 1, w.length));
                text.codePoints().forEach(cp -> screen.charTyped(new CharacterEvent(cp, 0)));
            }
            case "scroll" -> {
                // "scroll AMOUNT shift": the sneak key is held during the turn (the client's input
                // reaches its server twin, as the player-input packet does), then let go.
                boolean shift = twin != null && w.length > 2 && w[2].equalsIgnoreCase("shift");
                if (shift) twin.setShiftKeyDown(true);
                frame();
                mc.mouseHandler.onScroll(0L, 0.0, Double.parseDouble(w[1]));
                if (shift) twin.setShiftKeyDown(false);
            }
            case "key" -> {
                for (KeyMapping m : KeyMapping.all()) {
                    if (m.getName().equals(w[1]) || m.getName().endsWith("." + w[1])) {
                        m.click();
                        return true;
                    }
                }
                Out.line("[host] no key mapping " + w[1]);
            }
            default -> {
                return false;
            }
        }
        return true;
    }

    private static boolean has(String[] w, String word) {
        for (int i = 3; i < w.length; i++) {
            if (w[i].equalsIgnoreCase(word)) return true;
        }
        return false;
    }

    /** GLFW code of a key name: a letter or digit, F1-F25, or a named key. */
    private static int keyCode(String name) {
        String n = name.toUpperCase(Locale.ROOT);
        if (n.length() == 1 && Character.isLetterOrDigit(n.charAt(0))) return n.charAt(0);
        if (n.matches("F([1-9]|1[0-9]|2[0-5])")) return InputConstants.KEY_F1 + Integer.parseInt(n.substring(1)) - 1;
        return switch (n) {
            case "ESC", "ESCAPE" -> InputConstants.KEY_ESCAPE;
            case "ENTER", "RETURN" -> InputConstants.KEY_RETURN;
            case "TAB" -> InputConstants.KEY_TAB;
            case "BACKSPACE" -> InputConstants.KEY_BACKSPACE;
            case "LEFT" -> InputConstants.KEY_LEFT;
            case "RIGHT" -> InputConstants.KEY_RIGHT;
            case "UP" -> InputConstants.KEY_UP;
            case "DOWN" -> InputConstants.KEY_DOWN;
            case "PAGEUP" -> InputConstants.KEY_PAGEUP;
            case "PAGEDOWN" -> InputConstants.KEY_PAGEDOWN;
            case "HOME" -> InputConstants.KEY_HOME;
            case "END" -> InputConstants.KEY_END;
            case "SLASH", "/" -> InputConstants.KEY_SLASH;
            case "NUMPADENTER" -> InputConstants.KEY_NUMPADENTER;
            default -> -1;
        };
    }

    private static void printScreen() {
        Minecraft mc = Minecraft.getInstance();
        GuiGraphicsExtractor g = frame();
        Screen screen = mc.gui.screen();
        Out.line("[screen] " + (screen == null ? "(no screen)"
                : screen.getClass().getSimpleName() + " " + plain(screen.getTitle().getString())));
        if (mc.player != null) {
            // World labels and outlines, in world coordinates.
            Vec3 cam = camera(mc).getPosition();
            for (MultiBufferSource.BufferSource.Drawn d : mc.renderBuffers().bufferSource().drawn()) {
                String at = String.format(Locale.ROOT, "%.1f,%.1f,%.1f", d.min().x + cam.x, d.min().y + cam.y, d.min().z + cam.z);
                if (d.kind().equals("label")) Out.line("[screen] world " + at + " " + d.text());
                else Out.line("[screen] world box " + at + " to " + String.format(Locale.ROOT, "%.1f,%.1f,%.1f",
                        d.max().x + cam.x, d.max().y + cam.y, d.max().z + cam.z));
            }
        }
        for (GuiGraphicsExtractor.Drawn d : g.drawn()) {
            if (d.kind().equals("text")) Out.line("[screen] " + d.x() + "," + d.y() + " " + plain(d.text()));
            else if (d.kind().equals("item")) Out.line("[screen] " + d.x() + "," + d.y() + " [item " + d.text() + "]");
        }
        if (!g.tooltip().isEmpty()) {
            Out.line("[screen] tooltip " + g.tooltipX() + "," + g.tooltipY() + ": " + plain(String.join(" / ", g.tooltip())));
        }
    }

    private static String plain(String s) {
        return s.replaceAll("\u00A7.", "").strip();
    }
}
