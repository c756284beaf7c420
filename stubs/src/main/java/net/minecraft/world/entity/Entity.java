// Stand-in for Minecraft's Entity: identity, level and position; ticks and removal.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Anything placed in a level. */
public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    public double xo;
    public double yo;
    public double zo;
    private Vec3 deltaMovement = Vec3.ZERO;
    /** Set when the velocity changed on the server and must be pushed to the client. */
    public boolean hurtMarked;
    private Entity vehicle;
    /** The kind; null until a type made it or the class is looked up (see {@link #getType}). */
    EntityType<?> type;
    @org.jetbrains.annotations.Nullable
    private Component customName;

    public Entity(Level level) {
        this.level = level;
    }

    /** The kind: the one that made this entity, else the one registered for its class (null for none). */
    public EntityType<?> getType() {
        if (type == null) type = EntityType.byClass(getClass());
        return type;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    @org.jetbrains.annotations.Nullable
    public Component getCustomName() {
        return customName;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    /** The custom name, else the kind's name (the class name for a kind-less entity). */
    public Component getName() {
        if (customName != null) return customName;
        EntityType<?> kind = getType();
        return kind != null ? kind.getDescription() : Component.literal(getClass().getSimpleName());
    }

    public Level level() {
        return level;
    }

    /** Host side: moves the entity into another level (the level's list is kept by the caller). */
    public void setLevel(Level level) {
        this.level = level;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    private boolean shiftKeyDown;

    /** Whether the entity is sneaking. */
    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    /** The position between the last tick and this one; the host draws frames on the tick, so it is the current one. */
    public Vec3 getPosition(float partialTick) {
        return position();
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    /** Host side: the level's tick remembers where the entity stood before it moves. */
    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
    }

    private final java.util.Set<String> tags = new java.util.HashSet<>();
    /** Fall distance built up since the entity last stood on something. */
    public double fallDistance;

    /** The entity's scoreboard tags. */
    public java.util.Set<String> entityTags() {
        return tags;
    }

    /** Adds a tag; false when it was there already. */
    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    /** Removes a tag; false when it was not there. */
    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    /** Places the entity at x/y/z with that rotation, with no motion since the last tick. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setOldPosAndRot();
        setYRot(yRot);
        setXRot(xRot);
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    /** Gets off the vehicle, if riding. */
    public void stopRiding() {
        vehicle = null;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public double distanceToSqr(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public void tick() {
    }

    public void discard() {
        removed = true;
        if (level instanceof ServerLevel sl) sl.removeEntity(this);
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Whether the server sends this entity to {@code player}'s client: the tracker asks it before pairing them. */
    public boolean broadcastToPlayer(ServerPlayer player) {
        return true;
    }

    // ---- movement state read by the anticheat (set by the play connection's movement handler) ----

    /** Ticks this entity has lived; the level's tick counts them. */
    public int tickCount;
    /** True for entities that move through blocks. */
    public boolean noPhysics;
    private boolean onGround;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    /** In water when the block at the feet is water. */
    public boolean isInWater() {
        return level.getBlockState(blockPosition()).is(net.minecraft.world.level.block.Blocks.WATER);
    }

    public boolean isInLava() {
        return level.getBlockState(blockPosition()).is(net.minecraft.world.level.block.Blocks.LAVA);
    }

    public AABB getBoundingBox() {
        double half = bbWidth / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half);
    }

    public float getBbWidth() {
        return bbWidth;
    }

    public float getBbHeight() {
        return bbHeight;
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public float getEyeHeight() {
        return bbHeight * 0.85F;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + getEyeHeight(), z);
    }

    /** The unit vector the entity looks along, from its yaw and pitch as vanilla computes it. */
    public Vec3 getLookAngle() {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        double cosYaw = Math.cos(yaw);
        double sinYaw = Math.sin(yaw);
        double cosPitch = Math.cos(pitch);
        double sinPitch = Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }
}
