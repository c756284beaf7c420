// Stand-in for Minecraft's Display: entities that only show something (an item, a block, text), posed by a transformation.
package net.minecraft.world.entity;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** A display entity; its setters are private, as in the game (the mod reaches them through invokers). */
public abstract class Display extends Entity {
    /**
     * Plain fields here; Minecraft keeps these values in synced entity data that clients receive.
     */
    @Nullable
    private Transformation transformation;
    private int interpolationDuration;
    private int interpolationDelay;
    @Nullable
    private Brightness brightnessOverride;
    private float viewRange = 1.0f;
    private float shadowRadius;
    private float shadowStrength = 1.0f;

    protected Display(Level level) {
        super(level);
    }

    private void setTransformation(Transformation transformation) {
        this.transformation = transformation;
    }

    private void setTransformationInterpolationDuration(int duration) {
        this.interpolationDuration = duration;
    }

    private void setTransformationInterpolationDelay(int delay) {
        this.interpolationDelay = delay;
    }

    private void setBrightnessOverride(@Nullable Brightness brightness) {
        this.brightnessOverride = brightness;
    }

    private void setViewRange(float viewRange) {
        this.viewRange = viewRange;
    }

    private void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    private void setShadowStrength(float shadowStrength) {
        this.shadowStrength = shadowStrength;
    }

    /** A display showing an item stack. */
    public static class ItemDisplay extends Display {
        private ItemStack itemStack = ItemStack.EMPTY;
        private ItemDisplayContext itemTransform = ItemDisplayContext.NONE;

        public ItemDisplay(Level level) {
            super(level);
        }

        private void setItemStack(ItemStack itemStack) {
            this.itemStack = itemStack;
        }

        private void setItemTransform(ItemDisplayContext itemTransform) {
            this.itemTransform = itemTransform;
        }
    }
}
