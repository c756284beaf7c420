// Stand-in for The One Probe's TextStyleClass.
package mcjty.theoneprobe.api;

/** Style classes of probe text. */
public enum TextStyleClass {
    NAME, MODNAME, LABEL, INFO
}
