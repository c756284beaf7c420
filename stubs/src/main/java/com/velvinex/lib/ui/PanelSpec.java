// Stand-in for the maker library's PanelSpec: what a panel shows (title, subtitle, rows, buttons).
package com.velvinex.lib.ui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** A built panel. */
public record PanelSpec(Component title, @Nullable Component subtitle, List<PanelEntry> entries, List<PanelButton> buttons) {
    public static Builder builder(Component title) {
        return new Builder(title);
    }

    /** Collects the parts in order. */
    public static final class Builder {
        private final Component title;
        @Nullable
        private Component subtitle;
        private final List<PanelEntry> entries = new ArrayList<>();
        private final List<PanelButton> buttons = new ArrayList<>();

        private Builder(Component title) {
            this.title = title;
        }

        public Builder subtitle(Component subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder entry(PanelEntry entry) {
            entries.add(entry);
            return this;
        }

        public Builder button(PanelButton button) {
            buttons.add(button);
            return this;
        }

        public PanelSpec build() {
            return new PanelSpec(title, subtitle, List.copyOf(entries), List.copyOf(buttons));
        }
    }
}
