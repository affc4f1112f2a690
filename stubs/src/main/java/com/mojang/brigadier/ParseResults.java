// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Map;

/**
 * The outcome of {@link CommandDispatcher#parse}. In this stand-in {@link #getExceptions()} is empty
 * exactly when the whole input was read and ends on a node that has a command, so it can be run.
 */
public class ParseResults<S> {
    private final CommandContext<S> context;
    private final CommandNode<S> node;
    private final Map<CommandNode<S>, CommandSyntaxException> exceptions;

    public ParseResults(CommandContext<S> context, CommandNode<S> node,
                        Map<CommandNode<S>, CommandSyntaxException> exceptions) {
        this.context = context;
        this.node = node;
        this.exceptions = exceptions;
    }

    /** Source, input and the arguments read so far. */
    public CommandContext<S> getContext() {
        return context;
    }

    /** The last node reached (the root when the first word already failed). */
    public CommandNode<S> getNode() {
        return node;
    }

    public Map<CommandNode<S>, CommandSyntaxException> getExceptions() {
        return exceptions;
    }
}
