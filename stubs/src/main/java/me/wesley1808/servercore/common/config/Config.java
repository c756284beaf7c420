// Stand-in for ServerCore's Config: its settings, here its defaults (dynamic scaling on, 35 ms target).
package me.wesley1808.servercore.common.config;

/** ServerCore's configuration. */
public record Config(DynamicConfig dynamic) {
    private static final Config INSTANCE = new Config(new DynamicConfig(true, 35));

    public static Config get() {
        return INSTANCE;
    }

    /** The dynamic-scaling section. */
    public record DynamicConfig(boolean enabled, int targetMspt) {
    }
}
