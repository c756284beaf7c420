// Stand-in for The One Probe's ILayoutStyle.
package mcjty.theoneprobe.api;

/** Style of a horizontal or vertical layout. */
public interface ILayoutStyle {
    ILayoutStyle alignment(ElementAlignment alignment);
}
