// Stand-in for Brigadier's ParsedCommandNode: a node matched by the parse and the text it took.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** A node of the command tree with the range of input it consumed. */
public record ParsedCommandNode<S>(CommandNode<S> node, StringRange range) {

    public StringRange getRange() {
        return range;
    }
}
