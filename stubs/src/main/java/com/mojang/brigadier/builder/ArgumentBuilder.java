// Stand-in for Brigadier's ArgumentBuilder: the fluent form that builds a command node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.Collection;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/** Children, command, requirement and redirect of the node to build. */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final RootCommandNode<S> arguments = new RootCommandNode<>();
    @Nullable
    private Command<S> command;
    private Predicate<S> requirement = s -> true;
    @Nullable
    private CommandNode<S> target;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        return then(argument.build());
    }

    public T then(CommandNode<S> argument) {
        if (target != null) throw new IllegalStateException("Cannot add children to a redirected node");
        arguments.addChild(argument);
        return getThis();
    }

    public Collection<CommandNode<S>> getArguments() {
        return arguments.getChildren();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    @Nullable
    public Command<S> getCommand() {
        return command;
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    /** After this node, parsing goes on with {@code target}'s children. */
    public T redirect(CommandNode<S> target) {
        if (!arguments.getChildren().isEmpty()) throw new IllegalStateException("Cannot forward a node with children");
        // Unlike Brigadier, where redirect goes through forward and also sets a redirect modifier
        // and a fork flag, this stub keeps only the target.
        this.target = target;
        return getThis();
    }

    @Nullable
    public CommandNode<S> getRedirect() {
        return target;
    }

    public abstract CommandNode<S> build();
}
