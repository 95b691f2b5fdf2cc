/*
 * Registers an operator-level "lodge" command group under every root name that RpgCommandRoots
 * supplies, with inspect, retry, relink and adopt subcommands. Each handler takes the server from
 * the command source and hands the work to LodgeWorldData or LodgeWorldService. It then reports
 * the outcome as chat feedback. A handler returns 1 when it succeeds and 0 when it fails, so the
 * dispatcher sees the same outcome as the player.
 */
package com.alrinia.marshalscharge.content.structure;

import com.alrinia.marshalscharge.rpg.command.RpgCommandRoots;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribing on the Forge bus makes register a static listener, so the command trees are rebuilt
 * each time a RegisterCommandsEvent fires.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LodgeCommands {
    private LodgeCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // One complete tree is registered per root name, so the same subcommands can be reached
        // under every root.
        for (String rootName : RpgCommandRoots.all()) {
            event.getDispatcher().register(commandTree(rootName));
        }
    }

    /**
     * The requires check sits on the "lodge" literal, so it gates all four subcommands at once.
     * Only adopt takes an argument: a block position named "origin".
     */
    private static LiteralArgumentBuilder<CommandSourceStack> commandTree(String rootName) {
        return Commands.m_82127_(rootName)
                .then(Commands.m_82127_("lodge")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("inspect").executes(context -> inspect(context.getSource())))
                        .then(Commands.m_82127_("retry").executes(context -> retry(context.getSource())))
                        .then(Commands.m_82127_("relink").executes(context -> relink(context.getSource())))
                        .then(Commands.m_82127_("adopt")
                                .then(Commands.m_82129_("origin", BlockPosArgument.m_118239_())
                                        .executes(context -> adopt(
                                                context.getSource(),
                                                BlockPosArgument.m_264582_(context, "origin"))))));
    }

    /**
     * Reads the saved Lodge state and prints it as one line. Each obstruction segment appears only
     * when its position is present. The block name is added in parentheses only when it is not
     * blank, for example "obstruction=1, 2, 3 (minecraft:stone)".
     */
    private static int inspect(CommandSourceStack source) {
        LodgeWorldData data = LodgeWorldData.get(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_(
                "Lodge: placed=" + data.placed()
                        + ", origin=" + data.origin().map(Vec3i::m_123344_).orElse("none")
                        + ", attempts=" + data.placementAttempts()
                        + ", nextRetry=" + data.nextRetryGameTime()
                        + ", layout=" + data.layoutVersion()
                        + ", wingStatus=" + data.wingStatus()
                        + data.wingObstructionPos()
                                .map(position -> ", obstruction=" + position.m_123344_()
                                        + (data.wingObstructionBlock().isBlank()
                                                ? ""
                                                : " (" + data.wingObstructionBlock() + ")"))
                                .orElse("")
                        + ", accessStatus=" + data.accessStatus()
                        + ", accessSteps=" + data.accessSteps()
                        + data.accessObstructionPos()
                                .map(position -> ", accessObstruction=" + position.m_123344_()
                                        + (data.accessObstructionBlock().isBlank()
                                                ? ""
                                                : " (" + data.accessObstructionBlock() + ")"))
                                .orElse("")),
                false);
        // Inspection only reports and changes nothing, so it returns 1 even when nothing has been
        // placed.
        return 1;
    }

    private static int retry(CommandSourceStack source) {
        LodgeWorldService.PlacementAttempt result = LodgeWorldService.attemptPlacement(source.m_81377_(), true);
        if (result.successful()) {
            source.m_288197_(
                    () -> Component.m_237113_("Lodge is ready at " + result.origin().m_123344_()),
                    true);
            return 1;
        }
        // World data is read again after the attempt, so the appended wing and access obstruction
        // positions show the state the attempt left behind. Each one is added as " at x, y, z"
        // only when present.
        source.m_81352_(Component.m_237113_("Lodge placement, wing migration, or front access remains pending: "
                + result.placementStatus()
                + LodgeWorldData.get(source.m_81377_()).wingObstructionPos()
                        .map(position -> " at " + position.m_123344_())
                        .orElse("")
                + LodgeWorldData.get(source.m_81377_()).accessObstructionPos()
                        .map(position -> " at " + position.m_123344_())
                        .orElse("")));
        return 0;
    }

    /**
     * Success is decided by the service's result. The failure text assumes the only cause is a
     * missing saved origin.
     */
    private static int relink(CommandSourceStack source) {
        LodgeWorldService.RelinkResult result = LodgeWorldService.relink(source.m_81377_());
        if (result.successful()) {
            source.m_288197_(
                    () -> Component.m_237113_(
                            "Thargus, Chandra, Dordrict, and Renwald are linked to the Lodge at "
                                    + result.origin().m_123344_()),
                    true);
            return 1;
        }
        source.m_81352_(Component.m_237113_("No saved Lodge origin is available to relink."));
        return 0;
    }

    /**
     * The failure text tells the player that the origin was still saved and that the wing or NPC
     * roles were not completed.
     */
    private static int adopt(CommandSourceStack source, BlockPos origin) {
        LodgeWorldService.RelinkResult result = LodgeWorldService.adopt(source.m_81377_(), origin);
        if (result.successful()) {
            source.m_288197_(
                    () -> Component.m_237113_("Adopted the existing Lodge at " + origin.m_123344_()
                            + " and linked all four NPC roles."),
                    true);
            return 1;
        }
        source.m_81352_(Component.m_237113_(
                "The Lodge origin was saved, but its wing or NPC roles could not be completed."));
        return 0;
    }
}
