// Stand-in for Elite Holograms' Hologram API: a named floating text of one or more lines at a place.
package com.strictgaming.elite.holograms.api.hologram;

import java.util.List;

/** A hologram. */
public interface Hologram {
    String getId();

    /** The dimension id, e.g. {@code minecraft:overworld}. */
    String getWorld();

    double getX();

    double getY();

    double getZ();

    List<String> getLines();

    void setPosition(String world, double x, double y, double z);
}
