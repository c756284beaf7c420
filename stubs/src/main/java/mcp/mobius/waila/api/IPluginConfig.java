// Stand-in for WTHIT's IPluginConfig: the plugins' options (none are read here).
package mcp.mobius.waila.api;

/** Plugin options. */
public interface IPluginConfig {
}
