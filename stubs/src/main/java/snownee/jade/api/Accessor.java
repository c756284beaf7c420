// Stand-in for Jade's Accessor: what the tooltip is about (level, viewer, hit, server data).
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/** One tooltip target. */
public interface Accessor<T extends HitResult> {
    Level getLevel();

    Player getPlayer();

    CompoundTag getServerData();

    T getHitResult();

    boolean isServerConnected();

    boolean showDetails();
}
