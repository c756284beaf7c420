package com.velvinex.adminpanel.util;

import com.velvinex.adminpanel.platform.Platform;
import com.mojang.logging.LogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Saves finished {@link TickProfiler} results to disk as one gzip-compressed file
 * each, so older runs can be listed and reopened after a server restart.
 *
 * <p><b>One file per profile, not one big archive.</b> A damaged file loses exactly
 * that run and nothing else, and the {@link #KEEP} rule is just "delete the oldest
 * whole file".</p>
 */
public final class ProfilerHistory {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** How many sampling runs are kept on disk. */
    public static final int KEEP = 50;

    /**
     * First int of every file; readHeader and readBody both reject a file that does not start with
     * it.
     */
    private static final int MAGIC = 0x41505246; // "APRF"

    /** Format version of the saved files. */
    private static final int VERSION = 1;

    /**
     * Only names with this prefix and SUFFIX are indexed, so other files in the directory are
     * ignored.
     */
    private static final String PREFIX = "profile-";
    private static final String SUFFIX = ".dat";

    /**
     * Upper bounds on counts read from a file; a larger count fails the read with an IOException
     * instead of sizing an allocation from it.
     */
    private static final int MAX_LINES = 200_000;
    private static final int MAX_STRINGS = 200_000;

    /**
     * A run's header as stored at the front of its file, plus the file name it was read from;
     * objects is the number of points.
     */
    public record Entry(long finishedAt, String startedBy, int seconds, int sampleEvery,
                        int measuredTicks, double meanTickMs, double measuredMicros,
                        int objects, String file) {
    }

    /**
     * The saved runs, newest first. Always replaced by a new immutable list, so a
     * reader on another thread sees a consistent snapshot.
     */
    private static volatile List<Entry> index = List.of();

    /** Whether the directory has been scanned this session. */
    private static volatile boolean scanned;

    private ProfilerHistory() {
    }

    public static Path dir() {
        return Platform.configDir().resolve("arcadia/arcadiaadminpanel/profiler");
    }

    /** The saved runs, newest first — a snapshot, safe to hold on another thread. */
    public static List<Entry> entries() {
        return index;
    }

    /**
     * Loads the index on the background thread and, when nothing has been measured
     * since boot, offers the newest saved run to the {@link TickProfiler}.
     */
    public static void init() {
        TickProfiler.background(ProfilerHistory::scan);
    }

    private static void scan() {
        List<Entry> found = new ArrayList<>();
        Path d = dir();
        if (Files.isDirectory(d)) {
            try (Stream<Path> files = Files.list(d)) {
                // Stream only offers iterator(), so this cast lets the for-each loop run inside
                // try-with-resources, which closes the directory handle.
                for (Path f : (Iterable<Path>) files::iterator) {
                    String name = f.getFileName().toString();
                    // A leftover "profile-N.dat.tmp" from an interrupted save ends in ".tmp", not
                    // SUFFIX, so it is never indexed.
                    if (!name.startsWith(PREFIX) || !name.endsWith(SUFFIX)) continue;
                    Entry e = readHeader(f);
                    if (e != null) found.add(e);
                }
            } catch (IOException e) {
                LOGGER.warn("[AdminPanel] Could not list saved tick profiles", e);
            }
        }
        // Newest first; prune relies on this order to keep the first KEEP entries and delete the
        // rest.
        found.sort(Comparator.comparingLong(Entry::finishedAt).reversed());
        // May delete files on disk when more than KEEP runs are found.
        index = prune(found);
        scanned = true;
        // After a restart the newest saved run becomes the current result, unless
        // a run has already been measured on this boot.
        if (!index.isEmpty() && TickProfiler.lastResult() == null) {
            // index.get(0) is the newest run after the sort above.
            try (InputStream in = Files.newInputStream(d.resolve(index.get(0).file()))) {
                TickProfiler.adoptIfNone(read(in));
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("[AdminPanel] Could not reload the last tick profile", e);
            }
        }
    }

    /**
     * Writes one finished run to its own file and trims the oldest runs over
     * {@link #KEEP}. The body is written to a temp file and swapped into place
     * with {@link SafeFiles#replace}.
     */
    static void save(TickProfiler.Result r) {
        // Without a first scan the index would hold only this session's runs, and prune would
        // neither count nor delete the older files.
        if (!scanned) scan();
        Path d = dir();
        // The file name comes only from finishedAt, so two runs with the same finishedAt share one
        // file.
        String name = PREFIX + r.finishedAt() + SUFFIX;
        Path file = d.resolve(name);
        Path tmp = d.resolve(name + ".tmp");
        try {
            Files.createDirectories(d);
            try (OutputStream out = Files.newOutputStream(tmp)) {
                write(r, out);
            }
            // The final file name appears only once the body is completely written; a failed write
            // leaves the temp file, which is removed below.
            SafeFiles.replace(tmp, file);
        } catch (IOException e) {
            LOGGER.warn("[AdminPanel] Could not save the tick profile to {}", file, e);
            try {
                Files.deleteIfExists(tmp);
            } catch (IOException ignored) {
            }
            return;
        }
        // The new run goes first, keeping the list newest-first for prune.
        List<Entry> next = new ArrayList<>(index.size() + 1);
        next.add(headerOf(r, name));
        for (Entry e : index) {
            // Same finishedAt means the same file — re-saving one replaces it
            // rather than leaving the old entry to count twice.
            if (e.finishedAt() != r.finishedAt()) next.add(e);
        }
        index = prune(next);
    }

    /**
     * Deletes the files of runs beyond {@link #KEEP} and returns the kept entries.
     */
    private static List<Entry> prune(List<Entry> newestFirst) {
        // List.copyOf gives the immutable snapshot that entries() hands to other threads.
        if (newestFirst.size() <= KEEP) return List.copyOf(newestFirst);
        for (Entry old : newestFirst.subList(KEEP, newestFirst.size())) {
            try {
                Files.deleteIfExists(dir().resolve(old.file()));
            } catch (IOException e) {
                LOGGER.warn("[AdminPanel] Could not delete old tick profile {}", old.file(), e);
            }
        }
        return List.copyOf(newestFirst.subList(0, KEEP));
    }

    /**
     * The saved run's header for the given {@code finishedAt}, found in the index
     * without reading the file; null when there is none.
     */
    @Nullable
    public static Entry find(long finishedAt) {
        for (Entry e : index) {
            if (e.finishedAt() == finishedAt) return e;
        }
        return null;
    }

    /**
     * Reads one saved run on the background thread (see {@link TickProfiler#background})
     * and hands it to {@code then} on the server thread — null when the run is unknown
     * or could not be read.
     */
    public static void load(MinecraftServer server, long finishedAt,
                            Consumer<TickProfiler.Result> then) {
        TickProfiler.background(() -> {
            TickProfiler.Result result = null;
            Entry e = find(finishedAt);
            if (e != null) {
                try (InputStream in = Files.newInputStream(dir().resolve(e.file()))) {
                    result = read(in);
                } catch (IOException | RuntimeException ex) {
                    LOGGER.warn("[AdminPanel] Could not read the tick profile {}", e.file(), ex);
                }
            }
            TickProfiler.Result loaded = result;
            // Prepare the team data off the server thread before handing the run over.
            TeamLoads.warm(loaded);
            // then always runs on the server thread, with null on any failure.
            server.execute(() -> then.accept(loaded));
        });
    }

    private static Entry headerOf(TickProfiler.Result r, String file) {
        // objects is taken from the points list, matching what write stores in the header.
        return new Entry(r.finishedAt(), r.startedBy(), r.seconds(), r.sampleEvery(), r.measuredTicks(),
                r.meanTickMs(), r.measuredMicros(), r.points().size(), file);
    }

    /**
     * Only the fixed-size header, so listing the directory stays cheap.
     */
    @Nullable
    private static Entry readHeader(Path f) {
        try (InputStream raw = Files.newInputStream(f); DataInputStream in = open(raw)) {
            // Same order as the header fields in write; any change there must be mirrored here and
            // in readBody.
            if (in.readInt() != MAGIC || in.readInt() != VERSION) return null;
            return new Entry(in.readLong(), in.readUTF(), in.readInt(), in.readInt(),
                    in.readInt(), in.readDouble(), in.readDouble(), in.readInt(),
                    f.getFileName().toString());
        } catch (IOException | RuntimeException e) {
            // A truncated file is one lost run, not an error worth a stack trace.
            LOGGER.warn("[AdminPanel] Skipping unreadable tick profile {}", f.getFileName());
            return null;
        }
    }

    private static DataInputStream open(InputStream raw) throws IOException {
        // Gzip data is inflated and buffered in 64 KiB blocks so the many small DataInputStream
        // reads do not each hit the stream.
        return new DataInputStream(new BufferedInputStream(new GZIPInputStream(raw, 65536), 65536));
    }

    /**
     * Writes a run: the header, the five line lists, then the points, whose type and
     * dimension names are stored once in a string table and referenced by index.
     */
    public static void write(TickProfiler.Result r, OutputStream raw) throws IOException {
        // Layers match open in reverse, so what write produces is exactly what read can parse.
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(raw, 65536), 65536));
        out.writeInt(MAGIC);
        out.writeInt(VERSION);
        out.writeLong(r.finishedAt());
        // Strings pass through clip so writeUTF never throws on an over-long value.
        out.writeUTF(clip(r.startedBy()));
        out.writeInt(r.seconds());
        out.writeInt(r.sampleEvery());
        out.writeInt(r.measuredTicks());
        out.writeDouble(r.meanTickMs());
        out.writeDouble(r.measuredMicros());
        out.writeInt(r.points().size());
        writeLines(out, r.mods());
        writeLines(out, r.types());
        writeLines(out, r.instances());
        writeLines(out, r.chunks());
        writeLines(out, r.dimensions());
        // Type and dimension names share one table; a string used as both gets a single index.
        Map<String, Integer> table = new HashMap<>();
        List<String> strings = new ArrayList<>();
        for (TickProfiler.Point p : r.points()) {
            // Index = position in strings, assigned in first-seen order, so the table is written
            // in that same order below.
            table.computeIfAbsent(p.type(), k -> {
                strings.add(k);
                return strings.size() - 1;
            });
            table.computeIfAbsent(p.dimension(), k -> {
                strings.add(k);
                return strings.size() - 1;
            });
        }
        out.writeInt(strings.size());
        for (String s : strings) out.writeUTF(clip(s));
        out.writeInt(r.points().size());
        for (TickProfiler.Point p : r.points()) {
            // Flags byte: bit 1 = entity, bit 2 = a UUID follows. Example: an entity with a UUID
            // writes 3.
            out.writeByte((p.entity() ? 1 : 0) | (p.uuid() != null ? 2 : 0));
            out.writeInt(table.get(p.type()));
            out.writeInt(table.get(p.dimension()));
            out.writeFloat(p.x());
            out.writeFloat(p.y());
            out.writeFloat(p.z());
            out.writeFloat(p.micros());
            if (p.uuid() != null) {
                out.writeLong(p.uuid().getMostSignificantBits());
                out.writeLong(p.uuid().getLeastSignificantBits());
            }
        }
        // GZIPOutputStream only writes its trailer on finish — without this the file
        // decompresses as truncated.
        out.close();
    }

    /**
     * Reads a run back out. Every count read from the file is capped, so a corrupt
     * count is one failed read, not an out-of-memory.
     */
    public static TickProfiler.Result read(InputStream raw) throws IOException {
        try (DataInputStream in = open(raw)) {
            return readBody(in);
        }
    }

    private static TickProfiler.Result readBody(DataInputStream in) throws IOException {
        // A failure here is an IOException, which readHeader, scan and load all catch.
        if (in.readInt() != MAGIC) throw new IOException("not a tick profile");
        int version = in.readInt();
        if (version != VERSION) throw new IOException("unknown tick profile version " + version);
        long finishedAt = in.readLong();
        String startedBy = in.readUTF();
        int seconds = in.readInt();
        int sampleEvery = in.readInt();
        int measuredTicks = in.readInt();
        double meanTickMs = in.readDouble();
        double measuredMicros = in.readDouble();
        in.readInt(); // object count again — taken from the points themselves below
        List<TickProfiler.Line> mods = readLines(in);
        List<TickProfiler.Line> types = readLines(in);
        List<TickProfiler.Line> instances = readLines(in);
        List<TickProfiler.Line> chunks = readLines(in);
        List<TickProfiler.Line> dimensions = readLines(in);
        // Bounded before allocating the array, so a corrupt count cannot size it.
        int stringCount = bounded(in.readInt(), MAX_STRINGS);
        String[] strings = new String[stringCount];
        for (int i = 0; i < stringCount; i++) strings[i] = in.readUTF();
        // Files with more than 80 000 points fail the read here.
        int pointCount = bounded(in.readInt(), 80_000);
        List<TickProfiler.Point> points = new ArrayList<>(pointCount);
        for (int i = 0; i < pointCount; i++) {
            // The value is 0..3 as written, so sign extension of readByte does not affect the bit
            // tests.
            int flags = in.readByte();
            String type = strings[in.readInt()];
            String dim = strings[in.readInt()];
            float x = in.readFloat();
            float y = in.readFloat();
            float z = in.readFloat();
            float micros = in.readFloat();
            // The UUID's two longs are present only when bit 2 is set, matching write.
            UUID uuid = (flags & 2) != 0 ? new UUID(in.readLong(), in.readLong()) : null;
            points.add(new TickProfiler.Point((flags & 1) != 0, type, dim, x, y, z, micros, uuid));
        }
        return new TickProfiler.Result(finishedAt, startedBy, seconds, sampleEvery,
                measuredTicks, meanTickMs, measuredMicros, mods, types, instances, chunks, dimensions,
                List.copyOf(points));
    }

    /**
     * One list of result lines: id, label, detail, cost, count, optional dimension
     * and position.
     */
    private static void writeLines(DataOutputStream out, List<TickProfiler.Line> lines) throws IOException {
        out.writeInt(lines.size());
        for (TickProfiler.Line l : lines) {
            out.writeUTF(clip(l.id()));
            out.writeUTF(clip(l.label()));
            out.writeUTF(clip(l.detail()));
            out.writeDouble(l.micros());
            out.writeInt(l.count());
            // The flag tells readLines whether a dimension string follows; the coordinates are
            // always written.
            out.writeBoolean(l.dimension() != null);
            if (l.dimension() != null) out.writeUTF(clip(l.dimension()));
            out.writeDouble(l.x());
            out.writeDouble(l.y());
            out.writeDouble(l.z());
        }
    }

    private static List<TickProfiler.Line> readLines(DataInputStream in) throws IOException {
        // Bounded before the ArrayList is sized, as in readBody.
        int count = bounded(in.readInt(), MAX_LINES);
        List<TickProfiler.Line> lines = new ArrayList<>(count);
        for (int i = 0; i < count; i++) lines.add(new TickProfiler.Line(
                in.readUTF(), in.readUTF(), in.readUTF(), in.readDouble(), in.readInt(),
                in.readBoolean() ? in.readUTF() : null, in.readDouble(), in.readDouble(), in.readDouble()));
        return List.copyOf(lines);
    }

    private static int bounded(int n, int max) throws IOException {
        // Negative counts are rejected too; they would otherwise throw from ArrayList or array
        // creation.
        if (n < 0 || n > max) throw new IOException("corrupt tick profile (count " + n + ")");
        return n;
    }

    /** Caps a string at 1024 characters so it always fits {@code writeUTF}. */
    private static String clip(String s) {
        // At most 3 bytes per char in modified UTF-8: 1024 × 3 = 3072 bytes, well under writeUTF's
        // 65535-byte limit.
        return s.length() > 1024 ? s.substring(0, 1024) : s;
    }
}
