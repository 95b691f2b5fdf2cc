// Stand-in for Brigadier's CommandSyntaxException: a command line that cannot be parsed or run, with the message and where in the input it went wrong.
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.Message;

public class CommandSyntaxException extends Exception {
    public static final int CONTEXT_AMOUNT = 10;
    public static final BuiltInExceptions BUILT_IN_EXCEPTIONS = new BuiltInExceptions();

    private final Message message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(CommandExceptionType type, Message message) {
        this(type, message, null, -1);
    }

    public CommandSyntaxException(CommandExceptionType type, Message message, String input, int cursor) {
        // Stack traces are never recorded here, unlike Brigadier, which records them unless its
        // static ENABLE_COMMAND_STACK_TRACES switch is turned off.
        super(message.getString(), null, false, false);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message followed by " at position N: …context<--[HERE]" when the input is known. */
    @Override
    public String getMessage() {
        String text = message.getString();
        String context = getContext();
        if (context != null) text += " at position " + cursor + ": " + context;
        return text;
    }

    public Message getRawMessage() {
        return message;
    }

    /** Up to ten characters of input before the error, then "<--[HERE]"; null without input. */
    public String getContext() {
        if (input == null || cursor < 0) return null;
        StringBuilder builder = new StringBuilder();
        int position = Math.min(input.length(), cursor);
        if (position > CONTEXT_AMOUNT) builder.append("...");
        builder.append(input, Math.max(0, position - CONTEXT_AMOUNT), position);
        builder.append("<--[HERE]");
        return builder.toString();
    }

    public String getInput() {
        return input;
    }

    public int getCursor() {
        return cursor;
    }
}
