// Stand-in for PlayerSync's JdbcConfig: its SYNC_INVENTORY switch (whether player inventories are synced).
package vip.fubuki.playersync.config;

/** PlayerSync's settings that the mod reads. */
public final class JdbcConfig {
    /** Whether inventories are saved and restored; on, as PlayerSync ships. */
    public static final BooleanValue SYNC_INVENTORY = new BooleanValue(true);

    private JdbcConfig() {
    }

    /** A boolean setting read through {@code get()}. */
    public static final class BooleanValue {
        private volatile boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public Boolean get() {
            return value;
        }

        public void set(boolean value) {
            this.value = value;
        }
    }
}
