// Part of the host stand-in (Minecraft's client screen): prints a player's open menu when it opens or changes.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

/**
 * Open menus by player. A menu is printed as {@code [menu NAME] title} followed by one line a filled
 * slot of the menu's own container ({@code N: item | name | lore}, formatting codes removed), when it
 * opens and whenever its contents differ from what was last printed.
 */
public final class Menus {

    private record Open(ServerPlayer player, String title, String[] last) {}

    private static final Map<AbstractContainerMenu, Open> OPEN = new WeakHashMap<>();

    private Menus() {
    }

    public static synchronized void opened(ServerPlayer player, AbstractContainerMenu menu, Component title) {
        Open open = new Open(player, plain(title.getString()), new String[1]);
        OPEN.put(menu, open);
        print(menu, open);
    }

    public static synchronized void closed(AbstractContainerMenu menu) {
        OPEN.remove(menu);
    }

    /** Prints the menu again if its contents changed since it was last printed. */
    public static synchronized void changed(AbstractContainerMenu menu) {
        Open open = OPEN.get(menu);
        if (open != null && !render(menu).equals(open.last()[0])) print(menu, open);
    }

    /** Prints the menu again whatever it holds. */
    public static synchronized void resend(AbstractContainerMenu menu) {
        Open open = OPEN.get(menu);
        if (open != null) print(menu, open);
    }

    /** Prints every open menu whose contents changed; the host calls it after each console line. */
    public static synchronized void flush() {
        for (AbstractContainerMenu menu : new ArrayList<>(OPEN.keySet())) changed(menu);
    }

    private static void print(AbstractContainerMenu menu, Open open) {
        String body = render(menu);
        open.last()[0] = body;
        Out.line("[menu " + open.player().getGameProfile().name() + "] " + open.title());
        for (String line : body.split("\n")) {
            if (!line.isEmpty()) Out.line(line);
        }
    }

    private static String render(AbstractContainerMenu menu) {
        StringBuilder out = new StringBuilder();
        for (Slot slot : menu.slots) {
            // The player's own inventory rows are not part of the menu's contents.
            if (slot.container instanceof Inventory || !slot.hasItem()) continue;
            out.append(describe(slot.index, slot.getItem())).append('\n');
        }
        return out.toString();
    }

    private static String describe(int index, ItemStack stack) {
        String item = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()
                + (stack.getCount() > 1 ? " x" + stack.getCount() : "");
        StringBuilder line = new StringBuilder().append(index).append(": ").append(item)
                .append(" | ").append(plain(stack.getHoverName().getString()));
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null && !lore.lines().isEmpty()) {
            List<String> lines = new ArrayList<>();
            for (Component c : lore.lines()) lines.add(plain(c.getString()));
            line.append(" | ").append(String.join(" / ", lines));
        }
        return line.toString();
    }

    /** Text without § formatting codes. */
    private static String plain(String s) {
        return s.replaceAll("\u00A7.", "").strip();
    }
}
