// Stand-in for Jade's IWailaClientRegistration: what a plugin may register on the client, and the accessor builders.
package snownee.jade.api;

import snownee.jade.api.callback.JadeRayTraceCallback;

/** Client registrar handed to {@link IWailaPlugin#registerClient}. */
public interface IWailaClientRegistration {
    /** A hook that may replace the accessor Jade built from the crosshair; lower priorities run first. */
    void addRayTraceCallback(int priority, JadeRayTraceCallback callback);

    BlockAccessor.Builder blockAccessor();

    EntityAccessor.Builder entityAccessor();
}
