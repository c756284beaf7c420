// Stand-in for Minecraft's EntityType: the kinds of entity, registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A kind of entity; {@link #create} makes a fresh one (null for kinds made only by the game, such as players). */
public class EntityType<T extends Entity> {
    public static final EntityType<ServerPlayer> PLAYER = register("player", ServerPlayer.class, null);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity.class, null);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb.class, ExperienceOrb::new);
    public static final EntityType<LivingEntity> ARMOR_STAND = register("armor_stand", null, LivingEntity::new);
    public static final EntityType<LivingEntity> CHICKEN = register("chicken", null, LivingEntity::new);
    public static final EntityType<LivingEntity> COW = register("cow", null, LivingEntity::new);
    public static final EntityType<LivingEntity> CREEPER = register("creeper", null, LivingEntity::new);
    public static final EntityType<LivingEntity> PIG = register("pig", null, LivingEntity::new);
    public static final EntityType<LivingEntity> SHEEP = register("sheep", null, LivingEntity::new);
    public static final EntityType<LivingEntity> SKELETON = register("skeleton", null, LivingEntity::new);
    public static final EntityType<LivingEntity> VILLAGER = register("villager", null, LivingEntity::new);
    public static final EntityType<LivingEntity> ZOMBIE = register("zombie", null, LivingEntity::new);

    @Nullable
    private final Class<? extends Entity> entityClass;
    @Nullable
    private final Function<Level, T> factory;

    public EntityType(@Nullable Class<? extends Entity> entityClass, @Nullable Function<Level, T> factory) {
        this.entityClass = entityClass;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String id, @Nullable Class<T> cls, @Nullable Function<Level, T> factory) {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(id), new EntityType<>(cls, factory));
    }

    /** A new entity of this kind in {@code level} (not yet added to it), or null when this kind cannot be made so. */
    @Nullable
    public T create(Level level) {
        if (factory == null) return null;
        T entity = factory.apply(level);
        entity.type = this;
        return entity;
    }

    /** A new entity of this kind made for {@code reason}; null when this kind cannot be made so. */
    @Nullable
    public T create(Level level, EntitySpawnReason reason) {
        return create(level);
    }

    /** Mob categories of the vanilla kinds listed here; every other kind is MISC. */
    private static final java.util.Map<String, MobCategory> CATEGORIES = java.util.Map.of(
            "chicken", MobCategory.CREATURE, "cow", MobCategory.CREATURE, "pig", MobCategory.CREATURE,
            "sheep", MobCategory.CREATURE, "villager", MobCategory.CREATURE, "creeper", MobCategory.MONSTER,
            "skeleton", MobCategory.MONSTER, "zombie", MobCategory.MONSTER);

    public MobCategory getCategory() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? MobCategory.MISC : CATEGORIES.getOrDefault(id.getPath(), MobCategory.MISC);
    }

    /** Whether /summon may make this kind: only kinds the stand-in can create. */
    public boolean canSummon() {
        return factory != null;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath();
    }

    public net.minecraft.network.chat.Component getDescription() {
        return net.minecraft.network.chat.Component.translatable(getDescriptionId());
    }

    /** Holder of this registered kind; kinds carry no tags in the stand-in. */
    public net.minecraft.core.Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return new net.minecraft.core.Holder.Reference<>(this, java.util.Set.of());
    }

    /** Vanilla kinds need no experimental feature. */
    public boolean isEnabled(net.minecraft.world.flag.FeatureFlagSet enabled) {
        return net.minecraft.world.flag.FeatureFlagSet.of().isSubsetOf(enabled);
    }

    /** Makes one at the middle of {@code pos}'s block and adds it to {@code level}; null when none could be made. */
    @Nullable
    public T spawn(net.minecraft.server.level.ServerLevel level, net.minecraft.core.BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity == null) return null;
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0f, 0f);
        return level.addFreshEntity(entity) ? entity : null;
    }

    /** Host side: the kind registered for an entity class (walking up its superclasses), or null. */
    @Nullable
    static EntityType<?> byClass(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            for (EntityType<?> type : BuiltInRegistries.ENTITY_TYPE) {
                if (type.entityClass == c) return type;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "EntityType[" + BuiltInRegistries.ENTITY_TYPE.getKey(this) + "]";
    }
}
