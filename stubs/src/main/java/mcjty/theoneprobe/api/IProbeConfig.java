// Stand-in for The One Probe's IProbeConfig: when each part of the probe shows.
package mcjty.theoneprobe.api;

/** Probe options. */
public interface IProbeConfig {
    ConfigMode getShowModName();

    ConfigMode getShowMobHealth();

    /** Never, in normal mode and up, or only in extended mode. */
    enum ConfigMode {
        NOT, NORMAL, EXTENDED
    }
}
