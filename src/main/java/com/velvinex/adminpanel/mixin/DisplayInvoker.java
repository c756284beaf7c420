/*
 * Exposes non-public Display setters as interface methods, so code elsewhere can cast a Display
 * entity to this interface and set its transformation, interpolation timing, brightness override,
 * view range and shadow directly.
 */
package com.velvinex.adminpanel.mixin;

import com.mojang.math.Transformation;

import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

// Invokers for the non-public setters of Display.
@Mixin(Display.class)
public interface DisplayInvoker {

    @Invoker("setTransformation")
    void arcadia$setTransformation(Transformation transformation);

    @Invoker("setTransformationInterpolationDuration")
    void arcadia$setInterpolationDuration(int duration);

    @Invoker("setTransformationInterpolationDelay")
    void arcadia$setInterpolationDelay(int delay);

    /**
     * The parameter is annotated nullable, so callers may pass null through to the vanilla setter.
     */
    @Invoker("setBrightnessOverride")
    void arcadia$setBrightnessOverride(@Nullable Brightness brightness);

    @Invoker("setViewRange")
    void arcadia$setViewRange(float viewRange);

    @Invoker("setShadowRadius")
    void arcadia$setShadowRadius(float shadowRadius);

    @Invoker("setShadowStrength")
    void arcadia$setShadowStrength(float shadowStrength);
}
