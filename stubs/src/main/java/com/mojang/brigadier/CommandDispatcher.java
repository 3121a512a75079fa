// Stand-in for Mojang Brigadier's CommandDispatcher: holds the registered command trees and runs an input
// line through them word by word (words separated by single spaces).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final char SEPARATOR = ' ';

    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    /**
     * Returns the builder itself, where Brigadier returns the built node.
     */
    public LiteralArgumentBuilder<S> register(LiteralArgumentBuilder<S> command) {
        // A repeated literal becomes a second root and the first with a passing requirement is
        // matched; Brigadier merges both into one node.
        roots.add(command);
        return command;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        List<ArgumentBuilder<S, ?>> children = roots;
        ArgumentBuilder<S, ?> node = null;
        while (true) {
            int start = reader.getCursor();
            ArgumentBuilder<S, ?> next = matchChild(children, reader, source, arguments);
            if (next == null) {
                String message = node == null
                    ? "Unknown or incomplete command, see below for error"
                    : "Incorrect argument for command";
                throw new CommandSyntaxException(message, input, start);
            }
            node = next;
            if (!reader.canRead()) {
                break;
            }
            reader.skip(); // the single separator; matchChild made sure it is one
            children = node.getChildren();
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command, see below for error");
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * Finds the child the input at the cursor belongs to and moves the cursor past its word: a literal
     * with that name first, else the first argument whose type parses it. Children whose requirement
     * fails for the source are skipped. Returns null (cursor unchanged) when none fits; throws the first
     * argument's parse error when arguments were tried and all failed.
     */
    private ArgumentBuilder<S, ?> matchChild(List<ArgumentBuilder<S, ?>> children, StringReader reader,
            S source, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        String remaining = reader.getRemaining();
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof LiteralArgumentBuilder<?> literal && child.getRequirement().test(source)) {
                String name = literal.getLiteral();
                if (remaining.startsWith(name)
                        && (remaining.length() == name.length() || remaining.charAt(name.length()) == SEPARATOR)) {
                    reader.setCursor(start + name.length());
                    return child;
                }
            }
        }
        CommandSyntaxException firstError = null;
        for (ArgumentBuilder<S, ?> child : children) {
            if (child instanceof RequiredArgumentBuilder<?, ?> argument && child.getRequirement().test(source)) {
                reader.setCursor(start);
                try {
                    Object value = argument.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != SEPARATOR) {
                        throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                    }
                    arguments.put(argument.getName(), value);
                    return child;
                } catch (CommandSyntaxException e) {
                    if (firstError == null) {
                        firstError = e;
                    }
                }
            }
        }
        reader.setCursor(start);
        if (firstError != null) {
            throw firstError;
        }
        return null;
    }
}
