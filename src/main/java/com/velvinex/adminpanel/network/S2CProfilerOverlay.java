/*
 * Sends profiler overlay data from server to client: an on flag, a tick cost in microseconds, a
 * title, and up to MAX_ENTRIES markers, each with an entity flag, an entity id, a position, a cost
 * and a type name. To keep the packet small, the encoder gathers the distinct type names into a
 * table, writes it once, then writes each entry with an index into it. The decoder reads the table
 * back and maps each index to its name. Both halves walk the fields in the same order.
 */
package com.velvinex.adminpanel.network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client: profiler overlay markers with the tick cost and a title, or an "off" signal. */
public record S2CProfilerOverlay(boolean on, float tickMicros, String title,
                                 List<Entry> entries) implements CustomPacketPayload {

    /**
     * Limits the entries written and read; the decoder also uses it to cap the size of the type
     * table.
     */
    public static final int MAX_ENTRIES = 4000;
    private static final int MAX_TYPE = 128;
    private static final int MAX_TITLE = 160;

    public static final Type<S2CProfilerOverlay> TYPE =
            new Type<>(Identifier.fromNamespaceAndPath("arcadiaadminpanel", "profiler_overlay"));

    public static final StreamCodec<FriendlyByteBuf, S2CProfilerOverlay> STREAM_CODEC =
            StreamCodec.of(
                    (buf, pkt) -> {
                        buf.writeBoolean(pkt.on);
                        buf.writeFloat(pkt.tickMicros);
                        buf.writeUtf(clip(pkt.title, MAX_TITLE), MAX_TITLE);
                        int count = Math.min(pkt.entries.size(), MAX_ENTRIES);
                        // Type names are sent once in a table and referenced by index per entry
                        Map<String, Integer> table = new HashMap<>();
                        List<String> types = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            // computeIfAbsent numbers names in first-seen order: types A, B, A
                            // give table {A=0, B=1} and types [A, B]. Keys are clipped, so two
                            // names that match after clipping share one slot.
                            table.computeIfAbsent(clip(pkt.entries.get(i).type(), MAX_TYPE), k -> {
                                types.add(k);
                                return types.size() - 1;
                            });
                        }
                        buf.writeVarInt(types.size());
                        for (String t : types) buf.writeUtf(t, MAX_TYPE);
                        buf.writeVarInt(count);
                        for (int i = 0; i < count; i++) {
                            Entry e = pkt.entries.get(i);
                            buf.writeBoolean(e.entity());
                            // Shifted by one so an id of -1 goes out as 0 rather than as a
                            // five-byte negative VarInt; the decoder subtracts one.
                            buf.writeVarInt(e.entityId() + 1);
                            buf.writeFloat(e.x());
                            buf.writeFloat(e.y());
                            buf.writeFloat(e.z());
                            buf.writeFloat(e.micros());
                            // Clipping the same way as the table build makes this key one the
                            // table already holds.
                            buf.writeVarInt(table.get(clip(e.type(), MAX_TYPE)));
                        }
                    },
                    buf -> {
                        boolean on = buf.readBoolean();
                        float tick = buf.readFloat();
                        String title = buf.readUtf(MAX_TITLE);
                        // The encoder never writes more distinct types than entries, so
                        // MAX_ENTRIES also bounds the type count.
                        int typeCount = Math.min(buf.readVarInt(), MAX_ENTRIES);
                        String[] types = new String[typeCount];
                        for (int i = 0; i < typeCount; i++) types[i] = buf.readUtf(MAX_TYPE);
                        int count = Math.min(buf.readVarInt(), MAX_ENTRIES);
                        List<Entry> entries = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            boolean entity = buf.readBoolean();
                            int id = buf.readVarInt() - 1;
                            float x = buf.readFloat();
                            float y = buf.readFloat();
                            float z = buf.readFloat();
                            float micros = buf.readFloat();
                            int t = buf.readVarInt();
                            entries.add(new Entry(entity, id, x, y, z, micros,
                                    t >= 0 && t < typeCount ? types[t] : "?"));
                        }
                        return new S2CProfilerOverlay(on, tick, title, List.copyOf(entries));
                    }
            );

    private static String clip(String s, int max) {
        return s.length() > max ? s.substring(0, max) : s;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * One marker: whether it is an entity, its entity id, its position as floats, its cost in
     * microseconds and its type name.
     */
    public record Entry(boolean entity, int entityId, float x, float y, float z, float micros, String type) {}
}
