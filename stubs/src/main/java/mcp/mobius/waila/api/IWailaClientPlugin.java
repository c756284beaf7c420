// Stand-in for WTHIT's IWailaClientPlugin: a client plugin WTHIT finds in a mod's waila_plugins.json.
package mcp.mobius.waila.api;

/** A WTHIT client plugin. */
public interface IWailaClientPlugin {
    void register(IClientRegistrar registrar);
}
