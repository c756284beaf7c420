package com.velvinex.adminpanel.platform.event;

import com.mojang.brigadier.ParseResults;

import net.minecraft.commands.CommandSourceStack;

/** A parsed command is about to run. Cancellable: a veto cancels the command. */
public final class CommandEvent extends CancellableEvent {
    private final ParseResults<CommandSourceStack> parseResults;

    public CommandEvent(ParseResults<CommandSourceStack> parseResults) {
        this.parseResults = parseResults;
    }

    public ParseResults<CommandSourceStack> getParseResults() {
        return parseResults;
    }
}
