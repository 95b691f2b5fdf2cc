// Stand-in for Brigadier's Command: what a command node runs; returns the command's result.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

@FunctionalInterface
public interface Command<S> {
    /**
     * The real interface also defines SINGLE_SUCCESS as 1.
     */
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
