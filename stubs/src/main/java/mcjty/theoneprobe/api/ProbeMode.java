// Stand-in for The One Probe's ProbeMode.
package mcjty.theoneprobe.api;

/** How much the probe shows (EXTENDED while sneaking). */
public enum ProbeMode {
    NORMAL, EXTENDED, DEBUG
}
