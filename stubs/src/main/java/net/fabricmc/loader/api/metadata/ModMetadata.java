// Stand-in for Fabric Loader's ModMetadata.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/** A mod's id, name and version. */
public interface ModMetadata {
    String getId();

    String getName();

    Version getVersion();
}
