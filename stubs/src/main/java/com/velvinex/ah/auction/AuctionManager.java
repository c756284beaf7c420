// Stand-in for Arcadia Auction House's AuctionManager: the listings on sale, and the /ah and /arcadia_ah commands.
package com.velvinex.ah.auction;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Listings; {@code /ah} tells what is on sale, {@code /arcadia_ah enable|disable} opens or closes the market. */
public final class AuctionManager implements ModInitializer {
    /** One item on sale. */
    public record Listing(UUID listingId, UUID seller, String itemDisplayName, long price, long expiresAt) {
    }

    private static final List<Listing> LISTINGS = new ArrayList<>();
    private static boolean enabled = true;

    public static synchronized List<Listing> getByPlayer(UUID player) {
        return LISTINGS.stream().filter(l -> l.seller().equals(player)).toList();
    }

    /** Host side: the player puts an item on sale for a day; returns the listing. */
    public static synchronized Listing list(UUID seller, String item, long price) {
        Listing l = new Listing(UUID.randomUUID(), seller, item, price, System.currentTimeMillis() + 86_400_000L);
        LISTINGS.add(l);
        return l;
    }

    public static synchronized void adminRemoveListing(ServerPlayer staff, UUID listingId, String reason) {
        LISTINGS.removeIf(l -> l.listingId().equals(listingId));
    }

    /** Host side: whether the market is open. */
    public static synchronized boolean isEnabled() {
        return enabled;
    }

    private static synchronized void setEnabled(boolean on) {
        enabled = on;
    }

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((d, c, s) -> {
            d.register(Commands.literal("ah").executes(ctx -> {
                ctx.getSource().sendSuccess(() -> Component.literal(isEnabled() ? "Auction house: " + LISTINGS.size() + " listings"
                        : "The auction house is closed"), false);
                return 1;
            }));
            d.register(Commands.literal("arcadia_ah").requires(src -> Commands.LEVEL_GAMEMASTERS.check(src.permissions()))
                    .then(Commands.literal("enable").executes(ctx -> { setEnabled(true); return 1; }))
                    .then(Commands.literal("disable").executes(ctx -> { setEnabled(false); return 1; })));
        });
    }
}
