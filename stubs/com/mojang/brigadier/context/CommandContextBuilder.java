// Stand-in for Brigadier's CommandContextBuilder: the context being assembled while a line is parsed.
package com.mojang.brigadier.context;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.Command;

public class CommandContextBuilder<S> {
    private final Map<String, ParsedArgument<S, ?>> arguments = new LinkedHashMap<>();
    private S source;
    private Command<S> command;
    private StringRange range;

    public CommandContextBuilder(S source, int start) {
        this.source = source;
        this.range = StringRange.at(start);
    }

    public S getSource() {
        return source;
    }

    public CommandContextBuilder<S> withArgument(String name, ParsedArgument<S, ?> argument) {
        arguments.put(name, argument);
        return this;
    }

    public CommandContextBuilder<S> withCommand(Command<S> newCommand) {
        this.command = newCommand;
        return this;
    }

    /** A node matched the span nodeRange: the parsed range grows to cover it. */
    public CommandContextBuilder<S> withNode(StringRange nodeRange) {
        this.range = StringRange.encompassing(range, nodeRange);
        return this;
    }

    public CommandContextBuilder<S> copy() {
        CommandContextBuilder<S> copy = new CommandContextBuilder<>(source, range.getStart());
        copy.command = command;
        copy.arguments.putAll(arguments);
        copy.range = range;
        return copy;
    }

    public Command<S> getCommand() {
        return command;
    }

    public StringRange getRange() {
        return range;
    }

    public CommandContext<S> build() {
        // Only the source and arguments reach the context, unlike Brigadier, whose build(input)
        // also passes on the input, command, nodes and range.
        return new CommandContext<>(source, new LinkedHashMap<>(arguments));
    }
}
