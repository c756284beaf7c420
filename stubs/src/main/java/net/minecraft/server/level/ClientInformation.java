// Stand-in for Minecraft's ClientInformation: the options a client reports, its language among them.
package net.minecraft.server.level;

/** What the client told the server about itself. */
public record ClientInformation(String language) {
}
