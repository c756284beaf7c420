// Stand-in for AzLink's CommandSender: a player as AzLink reports it to the website.
package com.azuriom.azlink.common.command;

import java.util.UUID;

/** A named player with a UUID. */
public interface CommandSender {
    String getName();

    UUID getUuid();
}
