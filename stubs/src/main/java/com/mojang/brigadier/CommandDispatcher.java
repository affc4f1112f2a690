// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * A small command tree. Input words are separated by single spaces (no leading slash). A literal
 * child matching a word wins over argument children; a node whose requirement refuses the source
 * is treated as absent.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, source -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (!parse.getExceptions().isEmpty()) {
            throw parse.getExceptions().values().iterator().next();
        }
        return parse.getNode().getCommand().run(parse.getContext());
    }

    public ParseResults<S> parse(String input, S source) {
        Map<String, Object> args = new LinkedHashMap<>();
        CommandNode<S> node = root;
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        for (String word : input.split(" ", -1)) {
            CommandNode<S> next = step(node, word, source, args, errors);
            if (next == null) {
                break;
            }
            node = next;
        }
        // Unlike Brigadier, input stopping on a node without a command is recorded as a parse
        // exception here; the real parser leaves the map empty and execute throws instead.
        if (errors.isEmpty() && node.getCommand() == null) {
            errors.put(node, new CommandSyntaxException("Unknown or incomplete command: " + input));
        }
        return new ParseResults<>(new CommandContext<>(source, input, args), node, errors);
    }

    /** Suggestions for the last (partial) word of the parsed input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        CommandContext<S> parsed = parse.getContext();
        String input = parsed.getInput();
        S source = parsed.getSource();
        int start = input.lastIndexOf(' ') + 1;
        String partial = input.substring(start).toLowerCase();
        Map<String, Object> args = new LinkedHashMap<>();
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        CommandNode<S> node = root;
        if (start > 0) {
            for (String word : input.substring(0, start - 1).split(" ", -1)) {
                node = step(node, word, source, args, errors);
                if (node == null) {
                    return CompletableFuture.completedFuture(new Suggestions(List.of()));
                }
            }
        }
        List<Suggestion> result = new ArrayList<>();
        CommandContext<S> context = new CommandContext<>(source, input, args);
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            SuggestionProvider<S> provider = child.getCustomSuggestions();
            if (child.isLiteral() && child.getName().toLowerCase().startsWith(partial)) {
                result.add(new Suggestion(child.getName()));
            } else if (provider != null) {
                try {
                    result.addAll(provider.getSuggestions(context, new SuggestionsBuilder(input, start)).join().getList());
                } catch (CommandSyntaxException e) {
                    // no suggestions from this argument
                }
            }
        }
        List<Suggestion> unique = new ArrayList<>();
        result.stream().sorted(Comparator.comparing(s -> s.getText().toLowerCase()))
                .filter(s -> unique.stream().noneMatch(u -> u.getText().equals(s.getText())))
                .forEach(unique::add);
        return CompletableFuture.completedFuture(new Suggestions(unique));
    }

    /** Finds the child of {@code node} that reads {@code word}; null (and an error noted) if none does. */
    private CommandNode<S> step(CommandNode<S> node, String word, S source, Map<String, Object> args,
                                Map<CommandNode<S>, CommandSyntaxException> errors) {
        for (CommandNode<S> child : node.getChildren()) {
            if (child.isLiteral() && child.getName().equals(word) && child.canUse(source)) {
                return child;
            }
        }
        CommandSyntaxException failure = null;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.isLiteral() && child.canUse(source)) {
                try {
                    args.put(child.getName(), child.getType().parse(word));
                    // The first argument child that reads the word wins, with no backtracking;
                    // Brigadier parses every matching branch onward and keeps the best result.
                    return child;
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
        }
        errors.put(node, failure != null ? failure
                : new CommandSyntaxException("Unknown command at '" + word + "'"));
        return null;
    }
}
