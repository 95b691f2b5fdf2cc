// Stand-in for Brigadier's CommandDispatcher: holds the command tree, walks a typed line through it word by word (skipping nodes the source may not use) and runs the command the walk ends on.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private static final BuiltInExceptions ERRORS = CommandSyntaxException.BUILT_IN_EXCEPTIONS;

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    /** Adds a top-level command; one whose name is already taken is merged into the existing node, which is returned. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the node left in the tree, which is the older one after a merge; real Brigadier
        // returns the newly built node even when it was merged away.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    /**
     * Runs the command the walk ended on. Left-over input is reported with its position: the one
     * node error if there was exactly one, else "unknown command" when nothing matched at all and
     * "incorrect argument" when something did. A walk that ends on a node without a command is
     * "unknown command" at the end of the line.
     */
    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        ImmutableStringReader line = parse.getReader();
        CommandContextBuilder<S> context = parse.getContext();
        if (line.canRead()) {
            Map<CommandNode<S>, CommandSyntaxException> failures = parse.getExceptions();
            if (failures.size() == 1) throw failures.values().iterator().next();
            boolean nothingMatched = context.getRange().isEmpty();
            throw (nothingMatched ? ERRORS.dispatcherUnknownCommand() : ERRORS.dispatcherUnknownArgument()).createWithContext(line);
        }
        Command<S> command = context.getCommand();
        if (command == null) throw ERRORS.dispatcherUnknownCommand().createWithContext(line);
        return command.run(context.build());
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        return walk(root, command, new CommandContextBuilder<>(source, command.getCursor()));
    }

    /**
     * Tries every child of {@code parent} the source may use at the line's position, each on its own
     * copy of the line and context, and returns the best outcome (see {@link #rank}); the first one
     * wins a tie. If no child matches, the outcome stays at {@code parent} and carries each child's error.
     */
    private ParseResults<S> walk(CommandNode<S> parent, StringReader line, CommandContextBuilder<S> matched) {
        Map<CommandNode<S>, CommandSyntaxException> failures = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : parent.getRelevantNodes(line)) {
            if (!child.canUse(matched.getSource())) continue;
            StringReader branchLine = new StringReader(line);
            CommandContextBuilder<S> branch = matched.copy();
            try {
                // A RuntimeException thrown by a node's parse escapes the walk here, where real
                // Brigadier records it as that child's parse error and goes on.
                readWord(child, branchLine, branch);
            } catch (CommandSyntaxException failure) {
                failures.put(child, failure);
                continue;
            }
            branch.withCommand(child.getCommand());
            ParseResults<S> outcome = descend(child, branchLine, branch);
            if (best == null || rank(outcome) < rank(best)) best = outcome;
        }
        return best != null ? best : new ParseResults<>(matched, line, failures);
    }

    /** The node reads its text, which must end the line or be followed by a separator. */
    private void readWord(CommandNode<S> node, StringReader line, CommandContextBuilder<S> context) throws CommandSyntaxException {
        node.parse(line, context);
        if (line.canRead() && line.peek() != ARGUMENT_SEPARATOR_CHAR) {
            throw ERRORS.dispatcherExpectedArgumentSeparator().createWithContext(line);
        }
    }

    /** After a matched node: a separator with more text behind it leads on into the node's children; otherwise the walk stops here. */
    private ParseResults<S> descend(CommandNode<S> node, StringReader line, CommandContextBuilder<S> context) {
        // Redirects are not followed here; real Brigadier needs only one more character after a
        // redirecting node and continues at its target.
        if (!line.canRead(2)) return new ParseResults<>(context, line, Map.of());
        line.skip();
        return walk(node, line, context);
    }

    /** Lower is better: using up the whole line matters most, then ending without node errors. */
    private static int rank(ParseResults<?> outcome) {
        int score = outcome.getReader().canRead() ? 2 : 0;
        return outcome.getExceptions().isEmpty() ? score : score + 1;
    }
}
