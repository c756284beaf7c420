// Stand-in for WTHIT's IEntityComponentProvider: the entity hooks a plugin implements.
package mcp.mobius.waila.api;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

/** Entity tooltip hooks; the defaults change nothing. */
public interface IEntityComponentProvider {
    @Nullable
    default Entity getOverride(IEntityAccessor accessor, IPluginConfig config) {
        return null;
    }

    @Nullable
    default ITargetRedirector.Result redirect(ITargetRedirector redirect, IEntityAccessor accessor, IPluginConfig config) {
        return null;
    }
}
