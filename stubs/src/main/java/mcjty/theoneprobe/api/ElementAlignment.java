// Stand-in for The One Probe's ElementAlignment.
package mcjty.theoneprobe.api;

/** Alignment of a layout's children. */
public enum ElementAlignment {
    ALIGN_TOPLEFT, ALIGN_CENTER, ALIGN_BOTTOMRIGHT
}
