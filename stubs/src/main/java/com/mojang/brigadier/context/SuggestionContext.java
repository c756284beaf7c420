// Stand-in for Brigadier's SuggestionContext: the node to complete from and where completion starts.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/** The parent node whose children are suggested, and the start of the text they replace. */
public record SuggestionContext<S>(CommandNode<S> parent, int startPos) {
}
