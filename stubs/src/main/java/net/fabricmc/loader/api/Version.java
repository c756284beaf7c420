// Stand-in for Fabric Loader's Version.
package net.fabricmc.loader.api;

/** A mod version. */
public interface Version {
    String getFriendlyString();
}
