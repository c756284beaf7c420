// Stand-in for ServerCore's DynamicSetting: the limits its dynamic scaling moves, each within its bounds.
package me.wesley1808.servercore.common.dynamic;

/** A scaled setting; view and simulation distance apply to the server's player list. */
public enum DynamicSetting {
    CHUNK_TICK_DISTANCE(2, 10, 10),
    VIEW_DISTANCE(2, 32, 10),
    SIMULATION_DISTANCE(2, 32, 10),
    MOBCAP_PERCENTAGE(30, 100, 100);

    private final int lower;
    private final int upper;
    private final int defaultValue;
    private int value;

    DynamicSetting(int lower, int upper, int defaultValue) {
        this.lower = lower;
        this.upper = upper;
        this.defaultValue = defaultValue;
        this.value = defaultValue;
    }

    public int get() {
        return value;
    }

    public int getLowerBound() {
        return lower;
    }

    public int getUpperBound() {
        return upper;
    }

    public int getDefaultValue() {
        return defaultValue;
    }

    public void set(int value, DynamicManager manager) {
        this.value = value;
        if (this == VIEW_DISTANCE) manager.server.getPlayerList().setViewDistance(value);
        if (this == SIMULATION_DISTANCE) manager.server.getPlayerList().setSimulationDistance(value);
    }
}
