// Stand-in for Minecraft's /kill command: kills the given entities (the running entity when none is given).
package net.minecraft.server.commands;

import java.util.Collection;
import java.util.List;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class KillCommand {
    private KillCommand() {
    }

    /** /kill [TARGETS], for operators (permission level 2) as in the game. */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("kill")
                .requires(source -> source.m_6761_(2))
                .executes(context -> kill(context.getSource(), List.of(context.getSource().getEntityOrException())))
                .then(Commands.m_82129_("targets", EntityArgument.entities())
                        .executes(context -> kill(context.getSource(), EntityArgument.getEntities(context, "targets")))));
    }

    private static int kill(CommandSourceStack source, Collection<? extends Entity> targets) {
        targets.forEach(Entity::kill);
        // Feedback is literal English text here; the game sends translatable commands.kill.success
        // messages.
        source.m_288197_(() -> Component.m_237113_(targets.size() == 1
                ? "Killed " + targets.iterator().next().m_5446_().getString()
                : "Killed " + targets.size() + " entities"), true);
        return targets.size();
    }
}
