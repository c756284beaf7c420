// Stand-in for Minecraft's ServerPlayer: a connected player; what it is sent is printed by the host.
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import host.Out;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.jetbrains.annotations.Nullable;

/** A player on the server. */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private ClientInformation clientInformation = new ClientInformation("en_us");

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    private int containerCounter;

    /** Opens the provider's menu (closing any other first); the host prints it. Empty when none was made. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        host.Menus.opened(this, menu, provider.getDisplayName());
        host.LocalClient.menuOpened(this, menu, provider.getDisplayName());
        return OptionalInt.of(containerCounter);
    }

    /** Closes the open menu and returns to the inventory menu. */
    public void closeContainer() {
        containerMenu.removed(this);
        host.Menus.closed(containerMenu);
        host.LocalClient.menuClosed(this, containerMenu.containerId);
        containerMenu = inventoryMenu;
    }

    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    @Nullable
    private net.minecraft.world.entity.Entity camera;

    /** Changes the game mode; false when it already was that mode. */
    public boolean setGameMode(net.minecraft.world.level.GameType type) {
        if (!gameMode.changeGameModeForPlayer(type)) return false;
        if (type != net.minecraft.world.level.GameType.SPECTATOR) camera = this;
        return true;
    }

    public void setCamera(@Nullable net.minecraft.world.entity.Entity entity) {
        this.camera = entity == null ? this : entity;
    }

    /** Moves the player to {@code level} at x/y/z with that rotation; true when it moved. */
    public boolean teleportTo(ServerLevel level, double x, double y, double z,
                              java.util.Set<net.minecraft.world.entity.Relative> relatives,
                              float yRot, float xRot, boolean resetCamera) {
        if (level() != level) {
            ServerLevel from = level();
            if (from != null) from.removeEntity(this);
            level.addFreshEntity(this);
        }
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        if (resetCamera) setCamera(this);
        return true;
    }

    /** Host side: takes over what the server saved of this player when they last left. */
    public void loadSavedData(ServerPlayer previous) {
        entityTags().addAll(previous.entityTags());
        for (int i = 0; i < getInventory().getContainerSize(); i++) {
            getInventory().setItem(i, previous.getInventory().getItem(i));
        }
        for (int i = 0; i < getEnderChestInventory().getContainerSize(); i++) {
            getEnderChestInventory().setItem(i, previous.getEnderChestInventory().getItem(i));
        }
        gameMode.changeGameModeForPlayer(previous.gameMode.getGameModeForPlayer());
        ServerLevel where = previous.level();
        if (where != null && where != level()) {
            level().removeEntity(this);
            where.addFreshEntity(this);
        }
        setPos(previous.getX(), previous.getY(), previous.getZ());
        setYRot(previous.getYRot());
        setXRot(previous.getXRot());
    }

    /** Moves the player within its level. */
    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    /**
     * The client's part of a tick: a velocity the server pushed (hurtMarked) is applied by the
     * client, which moves the player by it, as the game's client does on a motion packet.
     */
    @Override
    public void tick() {
        super.tick();
        if (!hurtMarked) return;
        hurtMarked = false;
        net.minecraft.world.phys.Vec3 motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
    }

    /** True once the player's connection is gone (kicked or left). */
    public boolean hasDisconnected() {
        return connection == null || connection.isClosed() || !server.getPlayerList().getPlayers().contains(this);
    }

    public void sendSystemMessage(Component message) {
        Out.line("[to " + getGameProfile().name() + "] " + message.getString());
    }

    public PermissionSet permissions() {
        return LevelBasedPermissionSet.forLevel(PermissionLevel.byId(server.getPlayerList().opLevel(getGameProfile())));
    }

    /** This player as a command source, with the player's operator level. */
    public net.minecraft.commands.CommandSourceStack createCommandSourceStack() {
        return new net.minecraft.commands.CommandSourceStack(server, this, getGameProfile().name(), permissions(),
                net.minecraft.commands.CommandResultCallback.EMPTY);
    }

    public ClientInformation clientInformation() {
        return clientInformation;
    }

    public void updateOptions(ClientInformation information) {
        clientInformation = information;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == net.minecraft.world.level.GameType.CREATIVE;
    }

    /** Throws {@code stack} on the ground at the player; the dropped item entity. */
    @Nullable
    public net.minecraft.world.entity.item.ItemEntity drop(net.minecraft.world.item.ItemStack stack, boolean throwRandomly) {
        if (stack.isEmpty()) return null;
        net.minecraft.world.entity.item.ItemEntity item =
                new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY() + 1.3, getZ(), stack);
        level().addFreshEntity(item);
        return item;
    }

    /** Throws one item of the selected stack (all of it with {@code fullStack}) in front of the player. */
    public void drop(boolean fullStack) {
        net.minecraft.world.entity.player.Inventory inv = getInventory();
        net.minecraft.world.item.ItemStack held = inv.getSelectedItem();
        if (held.isEmpty()) return;
        int n = fullStack ? held.getCount() : 1;
        net.minecraft.world.item.ItemStack thrown = new net.minecraft.world.item.ItemStack(held.getItem(), n);
        held.setCount(held.getCount() - n);
        if (held.isEmpty()) inv.setItem(inv.getSelectedSlot(), net.minecraft.world.item.ItemStack.EMPTY);
        level().addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(level(), getX(), getY() + 1.3, getZ(), thrown));
    }

    /** The name shown for this player in the tab list; null = the profile name. */
    @Nullable
    private Component tabListDisplayName;

    @Nullable
    public Component getTabListDisplayName() {
        return tabListDisplayName;
    }

    private long lastActionTime = System.currentTimeMillis();

    /** Notes player activity (idle kick and AFK read it). */
    public void resetLastActionTime() {
        lastActionTime = System.currentTimeMillis();
    }

    public long getLastActionTime() {
        return lastActionTime;
    }

    /** The address the client connects from (the host's clients come over loopback unless told otherwise). */
    private String ipAddress = "127.0.0.1";

    public String getIpAddress() {
        return ipAddress;
    }

    /** Host only: the address a client joins from ({@code join NAME [op] [ADDRESS]}). */
    public void setIpAddress(String address) {
        ipAddress = address;
    }
}
