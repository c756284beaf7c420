// Stand-in for The One Probe's plugin entrypoint interface (the `theoneprobe` entrypoint on Fabric).
package mcjty.theoneprobe.api;

/** A TOP plugin. */
public interface TheOneProbePlugin {
    void register(ITheOneProbe probe);
}
