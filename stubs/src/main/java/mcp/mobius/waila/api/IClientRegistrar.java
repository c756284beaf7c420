// Stand-in for WTHIT's IClientRegistrar: where a client plugin registers its overrides and redirects.
package mcp.mobius.waila.api;

/** Client registrar; for each kind the providers run by priority, lowest first. */
public interface IClientRegistrar {
    /** The provider may replace the entity an instance of {@code clazz} is shown as. */
    <T> void override(IEntityComponentProvider provider, Class<T> clazz, int priority);

    /** The provider may send the query about an instance of {@code clazz} to another target. */
    <T> void redirect(IEntityComponentProvider provider, Class<T> clazz, int priority);

    /** The provider may replace the block state a block of {@code clazz} is shown as. */
    <T> void override(IBlockComponentProvider provider, Class<T> clazz, int priority);
}
