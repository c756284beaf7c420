// Stand-in for Arcadia Pets' PetManager: each player's active pet, and the /arcadia_pets history command.
package com.velvinex.pets.server;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/** Active pets by owner; despawned pets are kept in the owner's history. */
public final class PetManager implements ModInitializer {
    /** A pet. */
    public record PetData(String customName, String mobType, String rarity, int bond) {
    }

    private static final Map<UUID, PetData> ACTIVE = new HashMap<>();
    private static final Map<String, Integer> DESPAWNS = new HashMap<>();

    @Nullable
    public static synchronized PetData getActivePetData(UUID owner) {
        return ACTIVE.get(owner);
    }

    /** Host side: the owner summons a pet. */
    public static synchronized void summon(UUID owner, PetData pet) {
        ACTIVE.put(owner, pet);
    }

    public static synchronized void despawn(ServerPlayer owner) {
        if (ACTIVE.remove(owner.getUUID()) != null) DESPAWNS.merge(owner.getName().getString(), 1, Integer::sum);
    }

    private static synchronized int despawns(String name) {
        return DESPAWNS.getOrDefault(name, 0);
    }

    @Override
    public void onInitialize() {
        CommandRegistrationCallback.EVENT.register((d, c, s) -> d.register(Commands.literal("arcadia_pets")
                .requires(src -> Commands.LEVEL_GAMEMASTERS.check(src.permissions()))
                .then(Commands.literal("history").then(Commands.argument("name", StringArgumentType.word()).executes(ctx -> {
                    String name = StringArgumentType.getString(ctx, "name");
                    ctx.getSource().sendSuccess(() -> Component.literal(name + ": " + despawns(name) + " pets put away"), false);
                    return 1;
                })))));
    }
}
