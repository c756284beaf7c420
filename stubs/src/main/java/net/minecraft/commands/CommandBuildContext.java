// Stand-in for Minecraft's CommandBuildContext: the registries commands are built against (none are read here).
package net.minecraft.commands;

/** Registry access handed to command registration. */
public interface CommandBuildContext {
}
