// Stand-in for Brigadier's CommandSyntaxException: a command that could not be parsed or run.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

import org.jetbrains.annotations.Nullable;

/** A command failure with its message and, when parsing failed, the input and the cursor where it failed. */
public class CommandSyntaxException extends Exception {
    private static final int CONTEXT_AMOUNT = 10;

    private final String message;
    @Nullable
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        super(message, null, false, false);
        this.message = message;
        this.input = null;
        this.cursor = -1;
    }

    /** A parse failure at the reader's cursor. */
    public CommandSyntaxException(String message, StringReader reader) {
        super(message, null, false, false);
        this.message = message;
        this.input = reader.getString();
        this.cursor = reader.getCursor();
    }

    /** The message without the position, as the game shows it. */
    public String getRawMessage() {
        return message;
    }

    @Nullable
    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }

    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message;
        int at = Math.min(input.length(), cursor);
        String context = (at > CONTEXT_AMOUNT ? "..." : "") + input.substring(Math.max(0, at - CONTEXT_AMOUNT), at) + "<--[HERE]";
        return message + " at position " + cursor + ": " + context;
    }
}
