// Stand-in for Elite Holograms' (Fabric 1.21 build) hologram: its id, place and lines.
package com.strictgaming.elite.holograms.fabric21.hologram;

import com.strictgaming.elite.holograms.api.hologram.Hologram;

import java.util.ArrayList;
import java.util.List;

/** One hologram; its lines may be added, replaced and removed. */
public final class FabricHologram implements Hologram {
    private final String id;
    private final List<String> lines = new ArrayList<>();
    private String world;
    private double x;
    private double y;
    private double z;

    public FabricHologram(String id, String world, double x, double y, double z, String firstLine) {
        this.id = id;
        setPosition(world, x, y, z);
        lines.add(firstLine);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getWorld() {
        return world;
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public synchronized List<String> getLines() {
        return List.copyOf(lines);
    }

    @Override
    public synchronized void setPosition(String world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public synchronized void addLine(String text) {
        lines.add(text);
    }

    /** Replaces line {@code index} (0-based); false when there is no such line. */
    public synchronized boolean setLine(int index, String text) {
        if (index < 0 || index >= lines.size()) return false;
        lines.set(index, text);
        return true;
    }

    /** Removes line {@code index} (0-based); a hologram keeps at least one line. */
    public synchronized boolean removeLine(int index) {
        if (index < 0 || index >= lines.size() || lines.size() == 1) return false;
        lines.remove(index);
        return true;
    }
}
