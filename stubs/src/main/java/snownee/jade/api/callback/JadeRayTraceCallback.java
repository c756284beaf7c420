// Stand-in for Jade's JadeRayTraceCallback: a hook on the accessor built from the crosshair ray trace.
package snownee.jade.api.callback;

import net.minecraft.world.phys.HitResult;

import org.jetbrains.annotations.Nullable;

import snownee.jade.api.Accessor;

/** Returns the accessor to show: the incoming one, another one, or null for none. */
@FunctionalInterface
public interface JadeRayTraceCallback {
    @Nullable
    Accessor<?> onRayTrace(HitResult hitResult, @Nullable Accessor<?> accessor, @Nullable Accessor<?> originalAccessor);
}
