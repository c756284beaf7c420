// Stand-in for Brigadier's CommandContextBuilder: the context being filled while a line is parsed.
package com.mojang.brigadier.context;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/** Collects the source, the matched nodes, the arguments and the command while parsing. */
public class CommandContextBuilder<S> {
    private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
    private final CommandNode<S> rootNode;
    private final List<ParsedCommandNode<S>> nodes = new ArrayList<>();
    private final S source;
    @Nullable
    private Command<S> command;
    @Nullable
    private CommandContextBuilder<S> child;
    private StringRange range;

    public CommandContextBuilder(S source, CommandNode<S> rootNode, int start) {
        this.rootNode = rootNode;
        this.source = source;
        this.range = StringRange.at(start);
    }

    public S getSource() {
        return source;
    }

    public CommandNode<S> getRootNode() {
        return rootNode;
    }

    public CommandContextBuilder<S> withArgument(String name, ParsedArgument<S, ?> argument) {
        arguments.put(name, argument);
        return this;
    }

    public CommandContextBuilder<S> withCommand(@Nullable Command<S> command) {
        this.command = command;
        return this;
    }

    public CommandContextBuilder<S> withNode(CommandNode<S> node, StringRange range) {
        nodes.add(new ParsedCommandNode<>(node, range));
        // Unlike Brigadier, this does not copy the node's redirect modifier or fork flag into the
        // builder; only the node list and the range change.
        this.range = StringRange.between(Math.min(this.range.start(), range.start()), Math.max(this.range.end(), range.end()));
        return this;
    }

    public CommandContextBuilder<S> withChild(CommandContextBuilder<S> child) {
        this.child = child;
        return this;
    }

    @Nullable
    public CommandContextBuilder<S> getChild() {
        return child;
    }

    public List<ParsedCommandNode<S>> getNodes() {
        return nodes;
    }

    public StringRange getRange() {
        return range;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, rootNode, range.start());
        copy.command = command;
        copy.arguments.putAll(arguments);
        copy.nodes.addAll(nodes);
        copy.child = child;
        copy.range = range;
        return copy;
    }

    /**
     * Brigadier hands the builder's own arguments map and node list to the context. This stub
     * copies them, and the node list it passes cannot be changed, so later withArgument or
     * withNode calls on the builder do not show in a context already built.
     */
    public CommandContext<S> build(String input) {
        return new CommandContext<>(source, input, new LinkedHashMap<>(arguments), command, rootNode,
                List.copyOf(nodes), range, child == null ? null : child.build(input));
    }

    /** Where completion of the text before {@code cursor} starts, and the node whose children complete it. */
    public SuggestionContext<S> findSuggestionContext(int cursor) {
        if (range.start() > cursor) throw new IllegalStateException("Can't find node before cursor");
        if (range.end() < cursor) {
            if (child != null) return child.findSuggestionContext(cursor);
            if (!nodes.isEmpty()) {
                ParsedCommandNode<S> last = nodes.get(nodes.size() - 1);
                return new SuggestionContext<>(last.node(), last.range().end() + 1);
            }
            return new SuggestionContext<>(rootNode, range.start());
        }
        CommandNode<S> prev = rootNode;
        for (ParsedCommandNode<S> node : nodes) {
            if (node.range().start() <= cursor && cursor <= node.range().end()) {
                return new SuggestionContext<>(prev, node.range().start());
            }
            prev = node.node();
        }
        return new SuggestionContext<>(prev, range.start());
    }
}
