// Stand-in for The One Probe's IProgressStyle.
package mcjty.theoneprobe.api;

/** Style of a progress bar. */
public interface IProgressStyle {
    IProgressStyle lifeBar(boolean lifeBar);

    IProgressStyle armorBar(boolean armorBar);

    IProgressStyle showText(boolean showText);

    IProgressStyle width(int width);

    IProgressStyle height(int height);
}
