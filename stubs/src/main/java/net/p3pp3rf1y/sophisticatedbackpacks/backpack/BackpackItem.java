// Stand-in for Sophisticated Backpacks' BackpackItem: opening a backpack binds it to stored contents and logs the access.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.p3pp3rf1y.sophisticatedbackpacks.SophisticatedBackpacks;

/** A backpack. */
public class BackpackItem extends Item {
    public BackpackItem(Properties properties) {
        super(properties);
    }

    /** Opening: a new backpack gets a contents id and empty contents; the access is logged under the player's name. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        UUID id = stack.get(SophisticatedBackpacks.STORAGE_UUID);
        if (id == null) {
            id = UUID.randomUUID();
            stack.set(SophisticatedBackpacks.STORAGE_UUID, id);
        }
        BackpackStorage storage = BackpackStorage.get();
        if (storage.getBackpackContents(id).isEmpty()) storage.setBackpackContents(id, new CompoundTag());
        storage.logAccess(id, player.getName().getString(), stack.getHoverName().getString());
        return InteractionResult.SUCCESS;
    }
}
