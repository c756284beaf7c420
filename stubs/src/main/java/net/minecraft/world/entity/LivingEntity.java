// Stand-in for Minecraft's LivingEntity: an entity with health.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;

/** An entity that lives and dies. */
public class LivingEntity extends Entity {
    private float health = 20f;

    public LivingEntity(Level level) {
        super(level);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0f;
    }

    public boolean isAlive() {
        return !isRemoved() && health > 0;
    }

    /** Ticks left of the red hurt flash; set when the entity takes damage. */
    public int hurtTime;
    private boolean fallFlying;
    private final java.util.Set<Holder<MobEffect>> effects = new java.util.HashSet<>();
    private final java.util.Map<Holder<Attribute>, Double> baseValues = new java.util.HashMap<>();

    public boolean isFallFlying() {
        return fallFlying;
    }

    /** A riptide spin; the host has no trident, so only a stand-in flag. */
    public boolean isAutoSpinAttack() {
        return false;
    }

    /** On a ladder when the block at the feet is one. */
    public boolean onClimbable() {
        return level().getBlockState(blockPosition()).is(net.minecraft.world.level.block.Blocks.LADDER);
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return effects.contains(effect);
    }

    /** Host side: gives the effect (no duration is kept). */
    public void addEffect(Holder<MobEffect> effect) {
        effects.add(effect);
    }

    /** Gives a timed effect; it wears off after its duration in ticks. */
    public boolean addEffect(net.minecraft.world.effect.MobEffectInstance instance) {
        effects.add(instance.effect());
        effectTicks.put(instance.effect(), instance.duration());
        return true;
    }

    private final java.util.Map<Holder<MobEffect>, Integer> effectTicks = new java.util.HashMap<>();

    /** The attribute's value: its set base, else the attribute's default. */
    public double getAttributeValue(Holder<Attribute> attribute) {
        return baseValues.getOrDefault(attribute, attribute.value().getDefaultValue());
    }

    /** Damage: Fabric's ALLOW_DAMAGE may refuse it; else health drops and the hurt flash starts; a death ends in AFTER_DEATH. */
    public boolean hurtServer(net.minecraft.server.level.ServerLevel level,
            net.minecraft.world.damagesource.DamageSource source, float amount) {
        // The dead take no more damage, so they die once.
        if (isDeadOrDying()) return false;
        if (!net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.ALLOW_DAMAGE.invoker()
                .allowDamage(this, source, amount)) {
            return false;
        }
        setHealth(Math.max(0F, getHealth() - amount));
        hurtTime = 10;
        // A fatal blow asks Fabric's ALLOW_DEATH; a veto leaves the entity at half a heart.
        if (getHealth() <= 0F && !net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.ALLOW_DEATH.invoker()
                .allowDeath(this, source, amount)) {
            setHealth(1F);
        } else if (getHealth() <= 0F) {
            net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        // Timed effects count down and wear off.
        effectTicks.replaceAll((effect, left) -> left - 1);
        effectTicks.entrySet().removeIf(e -> {
            if (e.getValue() > 0) return false;
            effects.remove(e.getKey());
            return true;
        });
    }
}
