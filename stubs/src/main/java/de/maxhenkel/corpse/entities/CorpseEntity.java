// Stand-in for the Corpse mod's CorpseEntity: the body a player leaves where they died, with their name and id.
package de.maxhenkel.corpse.entities;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A corpse. */
public class CorpseEntity extends Entity {
    private String name = "";
    @Nullable
    private UUID owner;

    public CorpseEntity(Level level) {
        super(level);
    }

    /** The corpse of {@code player} at their position (not yet added to the level), as the mod makes on death. */
    public static CorpseEntity createFromPlayer(Player player) {
        CorpseEntity corpse = new CorpseEntity(player.level());
        corpse.name = player.getName().getString();
        corpse.owner = player.getUUID();
        corpse.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), 0F);
        return corpse;
    }

    public String getCorpseName() {
        return name;
    }

    public Optional<UUID> getCorpseUUID() {
        return Optional.ofNullable(owner);
    }
}
