// Stand-in for Brigadier: only the members this project calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses and runs a command in one pass, as a simplified Brigadier dispatcher with no redirects,
 * forks or suggestions.
 */
public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = parseNodes(root, reader, source, arguments);
        if (node.getCommand() == null) throw reader.error("Unknown or incomplete command");
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    private CommandNode<S> parseNodes(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        if (!reader.canRead()) return node;
        if (node != root) {
            if (reader.peek() != ' ') throw reader.error("Expected whitespace to end one argument, but found trailing data");
            reader.skip();
        }
        int start = reader.getCursor();
        CommandSyntaxException error = null;
        // Commits to the first child whose parse and subtree succeed, unlike Brigadier, which
        // parses every candidate and keeps the best result.
        for (CommandNode<S> child : relevantNodes(node, reader)) {
            if (!child.canUse(source)) continue;
            try {
                Object value = child.parse(reader);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                if (child instanceof ArgumentCommandNode) arguments.put(child.getName(), value);
                return parseNodes(child, reader, source, arguments);
            } catch (CommandSyntaxException e) {
                arguments.remove(child.getName());
                reader.setCursor(start);
                if (error == null) error = e;
            }
        }
        throw error != null ? error : reader.error(node == root ? "Unknown command" : "Incorrect argument for command");
    }

    private static <S> Collection<CommandNode<S>> relevantNodes(CommandNode<S> node, StringReader reader) {
        String rest = reader.getRemaining();
        int end = rest.indexOf(' ');
        CommandNode<S> literal = node.getChild(end < 0 ? rest : rest.substring(0, end));
        if (literal instanceof LiteralCommandNode) return List.of(literal);
        return node.getChildren().stream().filter(c -> c instanceof ArgumentCommandNode).toList();
    }
}
