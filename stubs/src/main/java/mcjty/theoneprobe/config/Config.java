// Stand-in for The One Probe's Config: the probe options in force (TOP's defaults).
package mcjty.theoneprobe.config;

import mcjty.theoneprobe.api.IProbeConfig;

/** TOP's configuration. */
public final class Config {
    private static final IProbeConfig REAL = new IProbeConfig() {
        @Override
        public ConfigMode getShowModName() {
            return ConfigMode.NORMAL;
        }

        @Override
        public ConfigMode getShowMobHealth() {
            return ConfigMode.NORMAL;
        }
    };

    private Config() {
    }

    public static IProbeConfig getRealConfig() {
        return REAL;
    }
}
