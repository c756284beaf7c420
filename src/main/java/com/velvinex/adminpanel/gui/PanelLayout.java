/*
 * Describes how a server-side menu should be drawn: navigation button slots, header and section
 * markers, per-slot state colours, slot hints, help and search texts. Layouts are put together
 * with the nested Builder, or taken from pagedDefault, and a menu hands one out through Provider.
 * write and read encode and decode the same fields in the same order, so any change to one must be
 * mirrored in the other.
 */
package com.velvinex.adminpanel.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Per-menu (server-side) layout and marking contract.
 *
 * <p>A simple menu only implements {@link Provider} (optionally with {@link #pagedDefault()}).
 */
public record PanelLayout(int flags, int backSlot, int prevSlot, int nextSlot,
        int summarySlot, long headerMask, String toolbarLabel, List<Section> sections,
        String help, byte[] kinds, Map<Integer, SlotHint> hints, String searchHint) {

    /** Set ⇒ server-side search. */
    public static final int FLAG_SERVER_SEARCH = 1;

    /**
     * Clip limits for the strings and the section list in write, matched by the limits read passes
     * to readUtf; SLOTS is the fixed length of the state array on the wire.
     */
    public static final int MAX_SECTIONS = 16;
    public static final int MAX_LABEL = 64;
    public static final int MAX_HELP = 512;
    public static final int SLOTS = 54;

    /** Slot states (the state's colour). */
    public enum Kind {
        /**
         * Ordinals travel as bytes, so reordering or inserting constants changes what existing
         * encoded layouts mean.
         */
        NORMAL, LINK, TOGGLE_ON, TOGGLE_OFF, DANGER, INFO;
        public static Kind of(byte b) {
            // Any byte outside the ordinal range, including negative ones, falls back to NORMAL
            // rather than throwing.
            return b >= 0 && b < values().length ? values()[b] : NORMAL;
        }
    }

    /** Navigation entry: id, label, icon item id, category label. */
    public record NavEntry(String id, String label, String icon, String category) {}

    /** Slot hint: icon, corner id, label. */
    public record SlotHint(String icon, String corner, String label) {}

    /** Section divider: slot + label. */
    public record Section(int slot, String label) {}

    /** Marker of a container that supplies a layout. */
    public interface Provider {
        /**
         * PanelLayoutSync.send skips sending when this returns null.
         */
        PanelLayout panelLayout();
    }

    /** Server-side search support. */
    public interface Searchable {
        /** Applies the search. */
        void applySearch(ServerPlayer player, String query);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * True if any bit of flag is set in flags.
     */
    public boolean has(int flag) {
        return (flags & flag) != 0;
    }

    /** Whether the slot is marked as a header. */
    public boolean isHeader(int slot) {
        // Bit n of headerMask marks slot n; for example, slot 5 tests bit 32.
        return slot >= 0 && slot < 64 && (headerMask & (1L << slot)) != 0;
    }

    @Nullable
    public SlotHint hint(int slot) {
        // Returns null when the slot has no hint.
        return hints.get(slot);
    }

    public Kind kind(int slot) {
        // Slots outside the kinds array read as NORMAL.
        return slot >= 0 && slot < kinds.length ? Kind.of(kinds[slot]) : Kind.NORMAL;
    }

    /** The default for paged menus: the bottom bar's buttons. */
    public static PanelLayout pagedDefault() {
        // With 54 slots in rows of nine, the bottom row is 45 to 53, so back sits at its centre
        // and prev and next at its ends.
        return builder().back(49).prev(45).next(53).build();
    }

    // ---- wire format (-1 = none) ----

    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(flags);
        // Slots are shifted by one so that "none" (-1) goes out as varint 0; for example, back 49
        // is sent as 50, and read subtracts the one again.
        buf.writeVarInt(backSlot + 1);
        buf.writeVarInt(prevSlot + 1);
        buf.writeVarInt(nextSlot + 1);
        buf.writeVarInt(summarySlot + 1);
        buf.writeLong(headerMask);
        buf.writeUtf(clip(toolbarLabel, MAX_LABEL), MAX_LABEL);
        // Sections past the sixteenth are dropped; read applies the same cap.
        int count = Math.min(sections.size(), MAX_SECTIONS);
        buf.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            buf.writeVarInt(sections.get(i).slot());
            buf.writeUtf(clip(sections.get(i).label(), MAX_LABEL), MAX_LABEL);
        }
        buf.writeUtf(clip(help, MAX_HELP), MAX_HELP);

        // slot states: 54 fixed bytes
        buf.writeBytes(Arrays.copyOf(kinds, SLOTS));
        // slot hints
        buf.writeVarInt(Math.min(hints.size(), SLOTS));
        // Caps the entries at the count written just above, so the reader's loop consumes exactly
        // what was sent.
        int written = 0;
        for (var e : hints.entrySet()) {
            if (written++ >= SLOTS) {
                break;
            }
            // A slot index fits in one byte because Builder.hint accepts only 0 to 53.
            buf.writeByte(e.getKey());
            buf.writeUtf(clip(e.getValue().icon(), 16), 16);
            buf.writeUtf(clip(e.getValue().corner(), 8), 8);
            buf.writeUtf(clip(e.getValue().label(), 64), 64);
        }
        buf.writeUtf(clip(searchHint, 64), 64);
    }

    public static PanelLayout read(FriendlyByteBuf buf) {
        int flags = buf.readVarInt();
        int back = buf.readVarInt() - 1;
        int prev = buf.readVarInt() - 1;
        int next = buf.readVarInt() - 1;
        int summary = buf.readVarInt() - 1;
        long headers = buf.readLong();
        String toolbar = buf.readUtf(MAX_LABEL);
        // The count is capped again so a large value cannot make this loop read past sixteen
        // sections.
        int count = Math.min(buf.readVarInt(), MAX_SECTIONS);
        List<Section> sections = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            sections.add(new Section(buf.readVarInt(), buf.readUtf(MAX_LABEL)));
        }
        String help = buf.readUtf(MAX_HELP);
        byte[] kinds = new byte[SLOTS];
        // Exactly 54 bytes, matching the padded or truncated copy in write.
        buf.readBytes(kinds);
        int hintCount = Math.min(buf.readVarInt(), SLOTS);
        Map<Integer, SlotHint> hints = new HashMap<>();
        for (int i = 0; i < hintCount; i++) {
            // readByte is signed, which is harmless for the 0 to 53 range that write produces.
            int slot = buf.readByte();
            hints.put(slot, new SlotHint(buf.readUtf(16), buf.readUtf(8), buf.readUtf(64)));
        }
        // Arguments are evaluated left to right, so the trailing readUtf(64) consumes the search
        // hint, the last field written.
        return new PanelLayout(flags, back, prev, next, summary, headers, toolbar,
                List.copyOf(sections), help, kinds, Map.copyOf(hints), buf.readUtf(64));
    }

    /**
     * Null becomes an empty string and longer text is cut by character count, so writeUtf's length
     * limit is not exceeded; a 70-character label with max 64 keeps its first 64 characters.
     */
    private static String clip(String s, int max) {
        if (s == null) {
            return "";
        }
        return s.length() > max ? s.substring(0, max) : s;
    }

    /**
     * The default record equality would compare the kinds array by reference; Arrays.equals
     * compares its contents instead.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PanelLayout p
                && flags == p.flags && backSlot == p.backSlot && prevSlot == p.prevSlot
                && nextSlot == p.nextSlot && summarySlot == p.summarySlot
                && headerMask == p.headerMask && toolbarLabel.equals(p.toolbarLabel)
                && sections.equals(p.sections) && help.equals(p.help)
                && Arrays.equals(kinds, p.kinds) && hints.equals(p.hints)
                && searchHint.equals(p.searchHint);
    }

    @Override
    public int hashCode() {
        // Hashes kinds by content, consistent with equals.
        return Objects.hash(flags, backSlot, prevSlot, nextSlot, summarySlot, headerMask,
                toolbarLabel, sections, help, Arrays.hashCode(kinds), hints, searchHint);
    }

    /** Layout builder. */
    public static final class Builder {
        private int flags;
        /**
         * -1 means the button is absent.
         */
        private int back = -1;
        private int prev = -1;
        private int next = -1;
        private int summary = -1;
        private long headers;
        private String toolbar = "";
        private String help = "";
        /**
         * Starts all zero, which is NORMAL for every slot; build hands out a clone.
         */
        private final byte[] kinds = new byte[SLOTS];
        private final List<Section> sections = new ArrayList<>();
        private final Map<Integer, SlotHint> hints = new HashMap<>();
        private String searchHint = "";

        public Builder searchHint(String text) {
            this.searchHint = text == null ? "" : text;
            return this;
        }

        /**
         * Out-of-range slots are ignored, a repeated slot replaces the earlier hint, and nulls
         * become empty strings.
         */
        public Builder hint(int slot, String icon, String corner, String label) {
            if (slot >= 0 && slot < SLOTS) {
                hints.put(slot, new SlotHint(icon == null ? "" : icon,
                        corner == null ? "" : corner, label == null ? "" : label));
            }
            return this;
        }

        /**
         * No range check is applied here; any int is stored as given.
         */
        public Builder back(int slot) {
            back = slot;
            return this;
        }

        public Builder prev(int slot) {
            prev = slot;
            return this;
        }

        public Builder next(int slot) {
            next = slot;
            return this;
        }

        public Builder summary(int slot) {
            summary = slot;
            return this;
        }

        public Builder toolbar(String label) {
            toolbar = label == null ? "" : label;
            return this;
        }

        public Builder serverSearch() {
            flags |= FLAG_SERVER_SEARCH;
            return this;
        }

        public Builder help(String text) {
            help = text == null ? "" : text;
            return this;
        }

        /**
         * Slots outside 0 to 53 are ignored.
         */
        public Builder header(int slot) {
            if (slot >= 0 && slot < SLOTS) {
                headers |= 1L << slot;
            }
            return this;
        }

        /**
         * There is no cap or range check here; write sends at most sixteen sections.
         */
        public Builder section(int slot, String label) {
            sections.add(new Section(slot, label == null ? "" : label));
            return this;
        }

        public Builder kind(int slot, Kind kind) {
            if (slot >= 0 && slot < SLOTS) {
                // The ordinal is stored as a byte, the form Kind.of decodes.
                kinds[slot] = (byte) kind.ordinal();
            }
            return this;
        }

        public Builder link(int... slots) {
            for (int s : slots) {
                kind(s, Kind.LINK);
            }
            return this;
        }

        public Builder danger(int... slots) {
            for (int s : slots) {
                kind(s, Kind.DANGER);
            }
            return this;
        }

        public Builder info(int... slots) {
            for (int s : slots) {
                kind(s, Kind.INFO);
            }
            return this;
        }

        /**
         * true selects TOGGLE_ON, false selects TOGGLE_OFF.
         */
        public Builder toggle(int slot, boolean on) {
            return kind(slot, on ? Kind.TOGGLE_ON : Kind.TOGGLE_OFF);
        }

        /**
         * Both ends are inclusive; kindRange(45, 53, INFO) marks nine slots, and out-of-range
         * slots are skipped by kind.
         */
        public Builder kindRange(int from, int to, Kind kind) {
            for (int s = from; s <= to; s++) {
                kind(s, kind);
            }
            return this;
        }

        public PanelLayout build() {
            // Copies the sections, hints and states, so later builder calls do not alter a layout
            // already built.
            return new PanelLayout(flags, back, prev, next, summary, headers, toolbar,
                    List.copyOf(sections), help, kinds.clone(), Map.copyOf(hints), searchHint);
        }
    }
}
