// Stand-in for Brigadier's CommandDispatcher: registers command trees, parses, runs and completes lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.SuggestionContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * The command tree. Parsing tries every usable child (the literal that matches the next word, else
 * the arguments), keeps the parse that reads the whole line with the fewest errors, and follows
 * redirects; a node whose requirement refuses the source does not exist for it.
 */
public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> build = command.build();
        root.addChild(build);
        return build;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    /** Runs a parsed line: the command of the last context (after any redirect). */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getReader().canRead()) {
            if (parse.getExceptions().size() == 1) throw parse.getExceptions().values().iterator().next();
            if (parse.getContext().getRange().isEmpty()) {
                throw new CommandSyntaxException("Unknown or incomplete command, see below for error", parse.getReader());
            }
            throw new CommandSyntaxException("Incorrect argument for command", parse.getReader());
        }
        // Only the command of the last context in the redirect chain runs. Brigadier also handles
        // forks, redirect modifiers and a result consumer, which this stub leaves out.
        CommandContext<S> context = parse.getContext().build(parse.getReader().getString());
        while (context.getChild() != null) context = context.getChild();
        if (context.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error", parse.getReader());
        }
        return context.getCommand().run(context);
    }

    public ParseResults<S> parse(String command, S source) {
        StringReader reader = new StringReader(command);
        return parseNodes(root, reader, new CommandContextBuilder<>(source, root, reader.getCursor()));
    }

    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader originalReader, CommandContextBuilder<S> contextSoFar) {
        S source = contextSoFar.getSource();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        List<ParseResults<S>> potentials = new ArrayList<>();
        int cursor = originalReader.getCursor();
        for (CommandNode<S> child : node.getRelevantNodes(originalReader)) {
            if (!child.canUse(source)) continue;
            CommandContextBuilder<S> context = contextSoFar.copy();
            StringReader reader = new StringReader(originalReader);
            try {
                try {
                    child.parse(reader, context);
                } catch (RuntimeException e) {
                    // Brigadier reports such a failure as a parse error that carries the
                    // exception's message; here it becomes the generic incorrect-argument error.
                    throw new CommandSyntaxException("Incorrect argument for command", reader);
                }
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data", reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                reader.setCursor(cursor);
                continue;
            }
            context.withCommand(child.getCommand());
            if (reader.canRead(child.getRedirect() == null ? 2 : 1)) {
                reader.skip();
                if (child.getRedirect() != null) {
                    CommandContextBuilder<S> childContext = new CommandContextBuilder<>(source, child.getRedirect(), reader.getCursor());
                    ParseResults<S> parse = parseNodes(child.getRedirect(), reader, childContext);
                    context.withChild(parse.getContext());
                    return new ParseResults<>(context, parse.getReader(), parse.getExceptions());
                }
                potentials.add(parseNodes(child, reader, context));
            } else {
                potentials.add(new ParseResults<>(context, reader, Map.of()));
            }
        }
        if (!potentials.isEmpty()) {
            // A parse that read the whole line wins, then one without errors.
            potentials.sort((a, b) -> {
                if (!a.getReader().canRead() && b.getReader().canRead()) return -1;
                if (a.getReader().canRead() && !b.getReader().canRead()) return 1;
                if (a.getExceptions().isEmpty() && !b.getExceptions().isEmpty()) return -1;
                if (!a.getExceptions().isEmpty() && b.getExceptions().isEmpty()) return 1;
                return 0;
            });
            return potentials.get(0);
        }
        return new ParseResults<>(contextSoFar, originalReader, errors);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getTotalLength());
    }

    /** Completions at {@code cursor}: the usable children of the node before it, as a client is sent only those. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContextBuilder<S> context = parse.getContext();
        SuggestionContext<S> nodeBeforeCursor = context.findSuggestionContext(cursor);
        int start = Math.min(nodeBeforeCursor.startPos(), cursor);
        String fullInput = parse.getReader().getString();
        String truncatedInput = fullInput.substring(0, cursor);
        String truncatedInputLowerCase = truncatedInput.toLowerCase(Locale.ROOT);
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> node : nodeBeforeCursor.parent().getChildren()) {
            // Brigadier offers every child here, whatever its requirement; this stub skips the
            // children the source cannot use.
            if (!node.canUse(context.getSource())) continue;
            try {
                // Each provider's future is awaited in turn with join, whereas Brigadier gathers
                // all the futures and merges them once every one completes.
                all.add(node.listSuggestions(context.build(truncatedInput),
                        new SuggestionsBuilder(truncatedInput, truncatedInputLowerCase, start)).join());
            } catch (CommandSyntaxException ignored) {
                // A provider that cannot suggest here adds nothing.
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(fullInput, all));
    }
}
