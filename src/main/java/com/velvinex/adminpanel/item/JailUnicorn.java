package com.velvinex.adminpanel.item;

import com.velvinex.adminpanel.mixin.DisplayInvoker;
import com.velvinex.adminpanel.mixin.ItemDisplayInvoker;
import com.velvinex.adminpanel.util.AdminConfig;
import com.velvinex.adminpanel.util.JailManager;
import com.velvinex.adminpanel.util.LanguageHelper;
import com.velvinex.lib.text.MessageHelper;
import com.mojang.logging.LogUtils;
import com.mojang.math.Transformation;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Brightness;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.PositionMoveRotation;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * The jail show: a unicorn made of two {@link Display.ItemDisplay} entities (head and jaw) rises out of
 * the ground under the victim, chomps them, runs the jail, burps and sinks back down. The poses are
 * driven through display transformations with interpolation; sounds and particles are played per tick.
 */
public final class JailUnicorn {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Tagged on the display entities so strays can be told apart from running shows. */
    public static final String TAG = "arcadia_jail_unicorn";

    // -- pivots of the unicorn model, given in model pixels ----------------------------------------------
    private static final Vector3f HINGE = model(7f, 17.9839f, 2.0185f);
    private static final Vector3f MOUTH = model(7f, 17.3779f, -0.7152f);
    private static final Vector3f HORN = model(7f, 26.1290f, -1.5118f);
    private static final Vector3f NOSE = model(7f, 18.4960f, -3.6019f);
    // where the victim is held inside the mouth, in blocks relative to the mouth
    private static final Vector3f SEAT = new Vector3f(0f, -0.25f, 0.35f);
    // display scale and forward tilt of the model
    private static final float SCALE = 5.5f;
    private static final float PITCH = (float) Math.toRadians(75.0);
    // how far the jaw opens
    private static final float OPEN = (float) Math.toRadians(50.0);
    // height of the mouth above the victim's feet when risen, and when buried
    private static final float PEAK = 3.4f;
    private static final float LOW = -6.5f;
    private static final float HIDDEN = 0.001f;
    private static final Quaternionf FLIP = new Quaternionf().rotationY((float) Math.PI);
    private static final Set<Relative> KEEP_LOOK = EnumSet.of(Relative.X_ROT, Relative.Y_ROT);

    // -- timeline (ticks from start) --------------------------------------------------------------------
    private static final int RISE_START = 20; // starts rising out of the ground
    private static final int RISE_END = 32;   // fully risen
    private static final int CHOMP_START = 40; // jaw starts closing
    private static final int CHOMP_END = 43;  // jaw shut, victim jailed
    private static final int SINK_START = 60; // starts sinking back down
    private static final int SINK_END = 84;
    private static final int END = 86;        // show over
    private static final int[] RAINBOW = {0xFF5A5A, 0xFFA94D, 0xFFE066, 0x69DB7C, 0x4DABF7, 0xB197FC, 0xF783AC};
    /** Victim → running show. */
    private static final Map<UUID, Show> SHOWS = new ConcurrentHashMap<>();
    /** UUIDs of the display entities of running shows. */
    private static final Set<UUID> LIVE_DISPLAYS = ConcurrentHashMap.newKeySet();
    private JailUnicorn() {}

    /** Whether the show should be played, per the {@code jailUnicorn} config: {@code off} never,
     * {@code all} always, anything else (or no value) only when {@code fromHammer} is set. */
    public static boolean wanted(boolean fromHammer) {
        String mode = AdminConfig.get().jailUnicorn;
        if (mode == null) {
            return fromHammer;
        }
        return switch (mode.trim().toLowerCase(Locale.ROOT)) {
            case "off" -> false;
            case "all" -> true;
            default -> fromHammer;
        };
    }

    /** True while a show is running for the player and has not jailed them yet. */
    public static boolean isSwallowing(UUID player) {
        Show show = SHOWS.get(player);
        return show != null && !show.jailed;
    }

    /**
     * Starts the show, which jails the victim through {@code jail} once the jaw shuts. Returns false
     * when the show could not start (a show on the victim has not jailed them yet, or setting it up
     * failed); then the caller has to jail the victim itself. A previous show that already jailed the
     * victim is ended first.
     */
    public static boolean start(ServerPlayer staff, ServerPlayer victim, Runnable jail) {
        // A show still running after it jailed the victim (burp or sinking) is cut short for the
        // new one.
        Show running = SHOWS.get(victim.getUUID());
        if (running != null) {
            if (!running.jailed) {
                return false;
            }
            running.finish();
            // Removal by value, so only this show's entry is removed.
            SHOWS.remove(victim.getUUID(), running);
        }
        Show show = null;
        try {
            show = new Show(staff, victim, jail);
            // Registered before begin() so isSwallowing is true from the first frame. On failure
            // the entry is removed again below.
            SHOWS.put(victim.getUUID(), show);
            show.begin();
            return true;
        } catch (RuntimeException | LinkageError e) {
            // the show is optional: on any failure the caller jails without it
            LOGGER.warn("Jail unicorn unavailable, jailing without it: {}", e.toString());
            // show is null when the constructor failed; its displays were never added to the
            // level.
            SHOWS.remove(victim.getUUID());
            if (show != null) {
                show.abandon();
            }
            return false;
        }
    }

    /** Advances every show by one server tick. */
    public static void tick(MinecraftServer server) {
        if (SHOWS.isEmpty()) {
            return;
        }
        // A snapshot, since finished shows are removed from SHOWS during the loop.
        for (Show show : new ArrayList<>(SHOWS.values())) {
            boolean alive;
            try {
                alive = show.step(server);
            } catch (RuntimeException e) {
                // a failing show is ended (and the victim jailed) instead of being left running
                LOGGER.error("Jail unicorn stopped early", e);
                alive = false;
            }
            if (!alive) {
                show.finish();
                // Removal by value keeps a newer show started for the same victim.
                SHOWS.remove(show.victimId, show);
            }
        }
    }

    /** Ends the show of a player who logged out, jailing them if that has not happened yet. */
    public static void onLogout(ServerPlayer player) {
        Show show = SHOWS.remove(player.getUUID());
        if (show != null) {
            show.finish();
        }
    }

    /** Ends every running show, jailing victims not yet jailed. */
    public static void finishAll() {
        for (Show show : new ArrayList<>(SHOWS.values())) {
            show.finish();
        }
        SHOWS.clear();
    }

    /** A tagged item display that belongs to no running show. */
    public static boolean isStray(Entity entity) {
        return entity instanceof Display.ItemDisplay
                && entity.entityTags().contains(TAG)
                && !LIVE_DISPLAYS.contains(entity.getUUID());
    }

    /** One running show: the head and jaw displays plus the per-tick logic. */
    private static final class Show {
        final UUID victimId;
        final ServerPlayer victim;
        final ServerPlayer staff;
        final ServerLevel level;
        final Vec3 feet;
        /** Heading of the model, derived from the direction to the staffer if in the same level, else the victim's look. */
        final float yaw;
        final Runnable jail;
        final Display.ItemDisplay head;
        final Display.ItemDisplay jaw;
        /** The block under the victim's feet, or null for air; used for debris and sounds. */
        final BlockState ground;
        final BlockPos groundPos;

        int tick;
        boolean jailed;
        boolean finished;
        // the current pose, re-derived every frame from the tick by pose()
        float height;
        float scale;
        float pitch;
        float jawAngle;
        float spin;
        final Quaternionf facing = new Quaternionf();

        Show(ServerPlayer staff, ServerPlayer victim, Runnable jail) {
            victimId = victim.getUUID();
            this.victim = victim;
            this.staff = staff;
            level = victim.level();
            feet = victim.position();
            this.jail = jail;
            double toX;
            double toZ;
            if (staff != null && staff.level() == victim.level()) {
                toX = staff.getX() - feet.x;
                toZ = staff.getZ() - feet.z;
            } else {
                Vec3 look = victim.getLookAngle();
                toX = look.x;
                toZ = look.z;
            }
            // atan2(x, z) gives the angle of the direction measured from +Z toward +X, and a
            // quarter turn is added. For example, a staffer due +X gives atan2(1, 0) = PI/2, so
            // yaw = PI; a staffer due +Z gives yaw = PI/2.
            yaw = (float) (Math.atan2(toX, toZ) + Math.PI / 2.0);
            // Samples 0.2 below the feet, so a player standing exactly on a block top (feet y =
            // 64.0, sampled at 63.8) gets block 63 rather than the air block they stand in.
            groundPos = BlockPos.containing(feet.x, feet.y - 0.2, feet.z);
            BlockState below = level.getBlockState(groundPos);
            ground = below.isAir() ? null : below;
            head = part(1);
            jaw = part(2);
        }

        /** Creates one part of the unicorn (1 = head, 2 = jaw): a ban hammer item display using the
         * {@code unicorn_head} or {@code unicorn_jaw} model, placed at the victim's feet but not yet added
         * to the level. */
        private Display.ItemDisplay part(int modelData) {
            // create may return null; that failure drops the show and the caller jails directly.
            Display.ItemDisplay d = EntityTypes.ITEM_DISPLAY.create(level, EntitySpawnReason.TRIGGERED);
            if (d == null) {
                throw new IllegalStateException("no item display");
            }
            ItemStack stack = new ItemStack(AdminPanelItems.BAN_HAMMER.get());
            String model = modelData == 1 ? "unicorn_head" : "unicorn_jaw";
            stack.set(DataComponents.CUSTOM_MODEL_DATA,
                    new CustomModelData(List.of(), List.of(), List.of(model), List.of()));
            ((ItemDisplayInvoker) d).arcadia$setItemStack(stack);
            ((ItemDisplayInvoker) d).arcadia$setItemTransform(ItemDisplayContext.NONE);
            DisplayInvoker invoker = (DisplayInvoker) d;
            invoker.arcadia$setBrightnessOverride(Brightness.FULL_BRIGHT);
            invoker.arcadia$setViewRange(2.0f);
            if (modelData == 1) {
                // only the head casts a shadow
                invoker.arcadia$setShadowStrength(1.0f);
            }
            // The transformations in place() are relative to this point, so all offsets use the
            // feet as origin.
            d.snapTo(feet.x, feet.y, feet.z, 0, 0);
            d.addTag(TAG);
            return d;
        }

        void begin() {
            // The pose and transformation are set before the displays join the level, so they
            // appear hidden at tick 0. They are listed in LIVE_DISPLAYS first so isStray never
            // matches them.
            pose(0);
            place(0);
            LIVE_DISPLAYS.add(head.getUUID());
            LIVE_DISPLAYS.add(jaw.getUUID());
            level.addFreshEntity(head);
            level.addFreshEntity(jaw);
            victim.stopRiding();
            // Resistance V for the length of the show
            victim.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 63, 4, false, false));
            MessageHelper.sendActionBar(victim, Component.literal(LanguageHelper.getText("baton.rumble", victim))
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
            effects(0);
        }

        /** @return whether the show should continue. */
        boolean step(MinecraftServer server) {
            tick++;
            // After this, the liveness check and hold() are skipped, and swallow() won't run
            // again.
            if (!jailed && JailManager.getInstance().isJailed(victimId)) {
                // jailed by other means meanwhile: don't jail again
                jailed = true;
            }
            // A different player instance (a relog), a death or a level change ends the show.
            // finish() then jails the victim, so leaving doesn't dodge the jail.
            if (!jailed && (server.getPlayerList().getPlayer(victimId) != victim
                    || !victim.isAlive() || victim.level() != level)) {
                return false;
            }
            if (head.isRemoved() || jaw.isRemoved()) {
                // a display was removed from outside: end the show
                return false;
            }
            pose(tick);
            // Interpolating over one tick smooths the motion between the per-tick poses. Only the
            // first place() snaps with 0.
            place(1);
            if (!jailed) {
                hold();
            }
            effects(tick);
            if (tick == CHOMP_END && !jailed) {
                swallow();
            }
            return tick < END;
        }

        /** Jails the victim if not done yet and removes the displays. Runs only once. */
        void finish() {
            if (finished) {
                return;
            }
            if (!jailed) {
                swallow();
            }
            abandon();
        }

        void abandon() {
            // Marks the show finished without jailing. start() relies on this on failure, since
            // the caller jails instead.
            finished = true;
            head.discard();
            jaw.discard();
            LIVE_DISPLAYS.remove(head.getUUID());
            LIVE_DISPLAYS.remove(jaw.getUUID());
        }

        private void swallow() {
            // Set before the jail runs, so an exception from jail.run() (caught in tick, then
            // finish()) cannot jail a second time.
            jailed = true;
            jail.run();
            // The victim may already be gone when finish() runs from onLogout or a failed tick.
            if (victim.connection != null && !victim.hasDisconnected()) {
                MessageHelper.sendActionBar(victim, Component.literal(LanguageHelper.getText("baton.swallowed", victim))
                        .withStyle(ChatFormatting.LIGHT_PURPLE));
            }
        }

        // -- poses --------------------------------------------------------------------------------------

        /** Sets the pose for the given tick. */
        private void pose(int t) {
            height = LOW;
            scale = SCALE;
            pitch = PITCH;
            jawAngle = 0f;
            spin = 0f;
            // Full size only from tick 19, one tick before the rise. The growth then happens while
            // still buried at LOW.
            if (t < RISE_START - 1) {
                scale = HIDDEN;
            } else if (t < RISE_START) {
                jawAngle = OPEN; // full size, still buried, mouth open
            } else if (t <= RISE_END) {
                // rise out of the ground while tilting up
                float k = (t - RISE_START) / (float) (RISE_END - RISE_START);
                height = LOW + (PEAK - LOW) * easeOut(k);
                pitch = PITCH - (float) Math.toRadians(20.0) * (1f - k);
                jawAngle = OPEN;
            } else if (t < CHOMP_START) {
                // hover over the victim, jaw moving
                int u = t - RISE_END;
                height = PEAK + 0.12f * (float) Math.sin(u * 0.8);
                pitch = PITCH + (float) Math.toRadians(3.0) * (float) Math.sin(u * 0.7);
                jawAngle = OPEN + (float) Math.toRadians(5.0) * (float) Math.sin(u * 0.9);
            } else if (t <= CHOMP_END) {
                // jaw snaps shut
                float k = (t - CHOMP_START) / (float) (CHOMP_END - CHOMP_START);
                height = PEAK;
                jawAngle = OPEN * (1f - easeIn(k));
            } else if (t < SINK_START) {
                // chewing, then the jaw opens for the burp and closes again; the head pulses
                int u = t - CHOMP_END;
                height = PEAK;
                if (u < 8) {
                    // |sin(PI·u/4)| peaks every 4 ticks, so two chews in u 0..7, matching the eat
                    // sounds at CHOMP_END + 3 and + 7.
                    float k = (float) Math.sin(Math.PI * u / 4.0);
                    jawAngle = (float) Math.toRadians(10.0) * Math.abs(k);
                } else if (u < 14) {
                    jawAngle = (float) Math.toRadians(20.0);
                } else {
                    jawAngle = Math.max(0f, (float) Math.toRadians(20.0) * (1f - (u - 14) / 3f));
                }
                // The scale pulses ±5% with the same 8-tick period as the chewing.
                scale = SCALE * (1f + 0.05f * (float) Math.sin(Math.PI * u / 4.0));
            } else if (t <= SINK_END) {
                // sink back into the ground while turning
                float k = (t - SINK_START) / (float) (SINK_END - SINK_START);
                // Sinking takes 24 ticks, with 120° of spin added to yaw by the end.
                height = PEAK + (LOW - PEAK) * easeIn(k);
                spin = (float) Math.toRadians(120.0) * easeIn(k);
            } else {
                scale = HIDDEN;
            }
            facing.rotationY(yaw + spin).rotateX(pitch);
        }

        /** Applies the current pose to both displays so the mouth sits {@code height} above the feet and
         * the jaw turns about its hinge; the change is interpolated over {@code interpolateTicks}. */
        private void place(int interpolateTicks) {
            Vector3f center = new Vector3f(0f, height, 0f);
            // head: the mouth point lands on the center
            Vector3f headOffset = new Vector3f(center).sub(facing.transform(new Vector3f(MOUTH)).mul(scale));
            Quaternionf headRot = new Quaternionf(facing).mul(FLIP);
            move(head, headOffset, headRot, interpolateTicks);
            // jaw: its hinge stays on the head's hinge while rotated open about it
            Quaternionf rot = new Quaternionf(facing).rotateX(-jawAngle);
            Vector3f hingePoint = new Vector3f(HINGE).sub(MOUTH);
            // With this offset, rot·HINGE·scale + offset = center + facing·(HINGE − MOUTH)·scale,
            // which is exactly where the head puts its hinge. The two parts therefore stay joined
            // at any jaw angle or scale.
            Vector3f jawOffset = new Vector3f(center)
                    .add(facing.transform(hingePoint).mul(scale))
                    .sub(rot.transform(new Vector3f(HINGE)).mul(scale));
            move(jaw, jawOffset, new Quaternionf(rot).mul(FLIP), interpolateTicks);
            // the shadow grows while buried, stays until the sink ends, then goes
            float shadow;
            // Uses the field tick, which is 0 during begin(). The radius grows 0 → 2.4 over the
            // first 20 ticks (1.2 at tick 10).
            if (tick < RISE_START) {
                shadow = 2.4f * tick / RISE_START;
            } else if (tick < SINK_END) {
                shadow = 2.4f;
            } else {
                shadow = 0f;
            }
            ((DisplayInvoker) head).arcadia$setShadowRadius(shadow);
        }

        private void move(Display.ItemDisplay display, Vector3f offset, Quaternionf rot, int interpolateTicks) {
            DisplayInvoker inv = (DisplayInvoker) display;
            inv.arcadia$setTransformation(new Transformation(offset, rot, new Vector3f(scale), new Quaternionf()));
            inv.arcadia$setInterpolationDuration(interpolateTicks);
            inv.arcadia$setInterpolationDelay(0);
        }

        /** World position of a model point in the current pose. */
        private Vec3 at(Vector3f modelPoint) {
            // Same mapping as the head's transformation without FLIP: MOUTH maps to feet + height.
            Vector3f offset = facing.transform(new Vector3f(modelPoint).sub(MOUTH)).mul(scale);
            return new Vec3(feet.x + offset.x, feet.y + height + offset.y, feet.z + offset.z);
        }

        /** Keeps the victim in place: at their feet, or in the mouth once it is high enough. */
        private void hold() {
            double x = feet.x;
            double y = feet.y;
            double z = feet.z;
            if (tick >= RISE_START) {
                // SEAT is divided by scale because at() multiplies by scale, so the seat stays
                // SEAT blocks from the mouth even while the head pulses.
                Vec3 seat = at(new Vector3f(MOUTH).add(new Vector3f(SEAT).div(scale)));
                // The victim is lifted only once the seat minus 0.9 is above the feet. Until then
                // they stay on the ground, so the rising head never pulls them down.
                if (seat.y - 0.9 > feet.y) {
                    x = seat.x;
                    y = seat.y - 0.9;
                    z = seat.z;
                }
            }
            // Zero velocity and reset fall distance, so being held high doesn't build up fall
            // damage.
            victim.setDeltaMovement(Vec3.ZERO);
            victim.resetFallDistance();
            // A teleport is sent only for moves over 0.01 block (1.0E-4 squared), not every tick.
            // KEEP_LOOK with zero rotation leaves the victim's view as it is.
            if (victim.position().distanceToSqr(x, y, z) > 1.0E-4) {
                victim.connection.teleport(new PositionMoveRotation(new Vec3(x, y, z), Vec3.ZERO, 0f, 0f), KEEP_LOOK);
            }
        }

        // -- effects ------------------------------------------------------------------------------------

        private void effects(int t) {
            double cx = feet.x;
            double cy = feet.y;
            double cz = feet.z;
            if (t < RISE_START) {
                // before the rise: a widening rainbow ring on the ground, enchant particles and debris
                double phase = t * 0.35;
                for (int i = 0; i < 14; i++) {
                    double a = phase + i * Math.PI * 2.0 / 14.0;
                    // The ring radius widens from 0.6 at tick 0 to about 1.93 at tick 19. Its 14
                    // points run through the 7 colours twice.
                    double r = 0.6 + 1.4 * t / (double) RISE_START;
                    dust(RAINBOW[i % RAINBOW.length], cx + Math.cos(a) * r, cy + 0.1,
                            cz + Math.sin(a) * r, 1, 0.0, 1.4f);
                }
                particles(ParticleTypes.ENCHANT, cx, cy + 0.3, cz, 8, 1.2, 0.2, 1.2, 0.6);
                // At ticks 2, 6, …, 18; the hit-sound pitch rises from 0.66 to 1.14.
                if (t % 4 == 2) {
                    debris(cx, cy, cz, 10, 1.0);
                    if (ground != null) {
                        sound(ground.getSoundType().getHitSound(), 1.2f, 0.6f + t * 0.03f);
                    }
                }
            }
            switch (t) {
                case 0 -> {
                    sound(SoundEvents.RESPAWN_ANCHOR_CHARGE, 1.0f, 0.6f);
                    sound(SoundEvents.EVOKER_PREPARE_SUMMON, 1.0f, 1.3f);
                    sound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1.2f, 0.8f);
                }
                case 12 -> sound(SoundEvents.BEACON_ACTIVATE, 1.2f, 1.6f);
                case RISE_START -> {
                    sound(AdminPanelSounds.UNICORN_NEIGH.get(), 2.0f, 1.0f);
                    sound(SoundEvents.FIREWORK_ROCKET_LARGE_BLAST, 1.2f, 1.3f);
                    if (ground != null) {
                        sound(ground.getSoundType().getBreakSound(), 1.6f, 0.6f);
                    }
                    debris(cx, cy, cz, 70, 1.4);
                    particles(ParticleTypes.FIREWORK, cx, cy + 0.5, cz, 40, 1.0, 0.6, 1.0, 0.25);
                    particles(ParticleTypes.END_ROD, cx, cy + 0.5, cz, 20, 0.8, 0.4, 0.8, 0.15);
                }
                case 27 -> sound(SoundEvents.FIREWORK_ROCKET_TWINKLE, 1.2f, 1.2f);
                case 34 -> sound(SoundEvents.HORSE_AMBIENT, 1.6f, 0.7f);
                case CHOMP_START -> sound(SoundEvents.EVOKER_FANGS_ATTACK, 1.5f, 0.8f);
                case CHOMP_END -> {
                    sound(AdminPanelSounds.UNICORN_CHOMP.get(), 2.0f, 1.0f);
                    sound(SoundEvents.PLAYER_ATTACK_STRONG, 0.8f, 0.7f);
                    Vec3 teeth = at(MOUTH);
                    rainbow(teeth, 40, 0.8);
                    particles(ParticleTypes.CRIT, teeth.x, teeth.y, teeth.z, 24, 0.6, 0.6, 0.6, 0.4);
                }
                case CHOMP_END + 3, CHOMP_END + 7 -> sound(SoundEvents.GENERIC_EAT, 1.5f, 0.75f);
                case CHOMP_END + 9 -> {
                    sound(AdminPanelSounds.UNICORN_BURP.get(), 2.0f, 1.0f);
                    Vec3 nose = at(NOSE);
                    particles(ParticleTypes.CLOUD, nose.x, nose.y + 0.3, nose.z, 12, 0.3, 0.3, 0.3, 0.06);
                    particles(ParticleTypes.HEART, nose.x, nose.y + 0.6, nose.z, 3, 0.4, 0.3, 0.4, 0.0);
                    rainbow(nose, 30, 0.5);
                }
                case SINK_START -> {
                    sound(SoundEvents.HORSE_BREATHE, 1.6f, 0.6f);
                    if (ground != null) {
                        sound(ground.getSoundType().getBreakSound(), 1.4f, 0.7f);
                    }
                }
                case SINK_END -> {
                    sound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.5f, 1.2f);
                    sound(SoundEvents.PLAYER_LEVELUP, 0.6f, 1.8f);
                    particles(ParticleTypes.FIREWORK, cx, cy + 0.3, cz, 24, 0.8, 0.2, 0.8, 0.12);
                    rainbow(new Vec3(cx, cy + 0.2, cz), 30, 1.2);
                }
                default -> {
                }
            }
            // rainbow sparkles at the horn tip while the unicorn is up
            if (t >= RISE_START && t < SINK_START && t % 2 == 0) {
                Vec3 tip = at(HORN);
                particles(ParticleTypes.END_ROD, tip.x, tip.y, tip.z, 2, 0.08, 0.08, 0.08, 0.02);
                // The colour advances every two ticks and cycles through RAINBOW.
                dust(RAINBOW[(t / 2) % RAINBOW.length], tip.x, tip.y, tip.z, 3, 0.25, 1.2f);
            }
            // debris while sinking
            if (t > SINK_START && t < SINK_END && t % 3 == 0) {
                debris(cx, cy, cz, 12, 1.2);
                particles(ParticleTypes.END_ROD, cx, cy + 0.5, cz, 3, 1.0, 0.5, 1.0, 0.04);
            }
        }

        // -- helpers ------------------------------------------------------------------------------------

        private void sound(SoundEvent sound, float volume, float pitch) {
            // With a null player the sound goes to everyone in range.
            level.playSound(null, feet.x, feet.y + 1.0, feet.z, sound, SoundSource.PLAYERS, volume, pitch);
        }

        private void sound(Holder<SoundEvent> sound, float volume, float pitch) {
            sound(sound.value(), volume, pitch);
        }

        private void particles(ParticleOptions what, double x, double y, double z, int count,
                               double dx, double dy, double dz, double speed) {
            level.sendParticles(what, x, y, z, count, dx, dy, dz, speed);
        }

        private void dust(int rgb, double x, double y, double z, int count, double spread, float size) {
            particles(new DustParticleOptions(rgb, size), x, y, z, count, spread, spread, spread, 0);
        }

        private void rainbow(Vec3 at, int count, double spread) {
            for (int i = 0; i < RAINBOW.length; i++) {
                // count is split over the 7 colours with at least 1 each. For example, 40 gives 5
                // each, 35 in all.
                dust(RAINBOW[i], at.x, at.y, at.z, Math.max(1, count / RAINBOW.length), spread, 1.6f);
            }
        }

        /** Block-crack particles of the ground block; nothing over air. */
        private void debris(double x, double y, double z, int count, double spread) {
            if (ground == null) {
                return;
            }
            particles(new BlockParticleOption(ParticleTypes.BLOCK, ground), x, y + 0.1, z,
                    count, spread, 0.2, spread, 0.15);
        }
    }

    /** Converts a point in model pixels (16 to the block) to block units centered on the model. */
    private static Vector3f model(float x, float y, float z) {
        // For example, x = 7 px becomes 7/16 − 0.5 = −0.0625 blocks.
        return new Vector3f(x / 16f - 0.5f, y / 16f - 0.5f, z / 16f - 0.5f);
    }

    private static float easeOut(float t) {
        // Cubic ease-out: fast start, gentle finish; 0.5 gives 0.875.
        return 1f - (1f - t) * (1f - t) * (1f - t);
    }

    private static float easeIn(float t) {
        // Cubic ease-in: slow start, fast finish; 0.5 gives 0.125.
        return t * t * t;
    }
}
