// Stand-in for Minecraft's MenuType: the kind of screen a menu opens on the client.
package net.minecraft.world.inventory;

/** A menu kind, named by its id. */
public final class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>("minecraft:generic_9x6");

    private final String id;

    private MenuType(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
