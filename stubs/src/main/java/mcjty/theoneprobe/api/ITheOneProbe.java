// Stand-in for The One Probe's ITheOneProbe: the registrar a plugin gets.
package mcjty.theoneprobe.api;

/** TOP's API. */
public interface ITheOneProbe {
    /** An override may replace the standard info (icon, name, health) of an entity. */
    void registerEntityDisplayOverride(IEntityDisplayOverride override);
}
