// Stand-in for the maker library's PanelService: shows a panel spec as a six-row chest menu.
package com.velvinex.lib.ui;

import com.velvinex.lib.item.ItemBuilder;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Rows fill slots 0..44, buttons the bottom row from slot 45; a click goes to the provider, nothing moves. */
public final class PanelService {
    private static final int BUTTONS_AT = 45;

    private PanelService() {
    }

    public static void open(ServerPlayer viewer, PanelProvider provider) {
        PanelSpec spec = provider.build(viewer);
        Component title = spec.subtitle() == null ? spec.title()
                : Component.literal(spec.title().getString() + " · " + spec.subtitle().getString());
        viewer.openMenu(new SimpleMenuProvider((id, inv, p) -> new Menu(id, inv, (ServerPlayer) p, provider, spec), title));
    }

    public static void close(ServerPlayer viewer) {
        viewer.closeContainer();
    }

    /** The chest menu showing one provider. */
    private static final class Menu extends ChestMenu {
        private final ServerPlayer viewer;
        private final PanelProvider provider;
        private PanelSpec spec;

        Menu(int id, Inventory inv, ServerPlayer viewer, PanelProvider provider, PanelSpec spec) {
            super(net.minecraft.world.inventory.MenuType.GENERIC_9x6, id, inv, 6);
            this.viewer = viewer;
            this.provider = provider;
            show(spec);
        }

        private void show(PanelSpec spec) {
            this.spec = spec;
            getContainer().clearContent();
            for (int i = 0; i < Math.min(spec.entries().size(), BUTTONS_AT); i++) {
                PanelEntry e = spec.entries().get(i);
                ItemBuilder b = ItemBuilder.of(e.icon().isEmpty() ? new ItemStack(Items.PAPER) : e.icon().copy()).name(e.name());
                e.lore().forEach(b::addLore);
                getContainer().setItem(i, b.build());
            }
            for (int j = 0; j < Math.min(spec.buttons().size(), 9); j++) {
                getContainer().setItem(BUTTONS_AT + j, ItemBuilder.of(Items.OAK_DOOR).name(spec.buttons().get(j).label()).build());
            }
        }

        private void refresh() {
            if (viewer.containerMenu == this) show(provider.build(viewer));
        }

        @Override
        public void clicked(int slotId, int button, ContainerInput input, Player player) {
            if (slotId >= 0 && slotId < BUTTONS_AT && slotId < spec.entries().size() && spec.entries().get(slotId).enabled()) {
                provider.onEntry(viewer, spec.entries().get(slotId).ref(), button, this::refresh);
            } else if (slotId >= BUTTONS_AT && slotId - BUTTONS_AT < spec.buttons().size() && slotId < 54) {
                provider.onButton(viewer, spec.buttons().get(slotId - BUTTONS_AT).ref(), button, this::refresh);
            }
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }
    }
}
