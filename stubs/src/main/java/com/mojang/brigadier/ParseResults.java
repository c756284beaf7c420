// Stand-in for Brigadier's ParseResults: a command line parsed against the dispatcher.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

/** The outcome of parsing one command line. */
public class ParseResults<S> {
    private final CommandContext<S> context;

    public ParseResults(CommandContext<S> context) {
        this.context = context;
    }

    public CommandContext<S> getContext() {
        return context;
    }
}
