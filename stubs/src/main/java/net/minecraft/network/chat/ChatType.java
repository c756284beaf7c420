// Stand-in for Minecraft's ChatType: how a chat line is decorated.
package net.minecraft.network.chat;

/** Chat decoration kinds. */
public final class ChatType {

    private ChatType() {
    }

    /** A chat type bound to its sender's name. */
    public record Bound(Component name) {
        /** The line as the game shows it: {@code <name> text}. */
        public Component decorate(Component content) {
            return Component.literal("<" + name.getString() + "> ").append(content);
        }
    }
}
