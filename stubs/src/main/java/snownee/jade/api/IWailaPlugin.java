// Stand-in for Jade's IWailaPlugin: a plugin Jade finds through the `jade` entrypoint.
package snownee.jade.api;

/** A Jade plugin; the client part registers client hooks. */
public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {
    }
}
