/*
 * Registers a "class" branch and a "renwald release" branch under every root name from
 * RpgCommandRoots.all(). Running "class" alone opens the selection screen. "class select <id>"
 * parses a short or namespaced ID, passes it to RpgClassSelectionService and turns the result into
 * chat feedback. "renwald release" asks RenwaldCompanionService to end the companion lease. Each
 * handler returns 1 on success and 0 otherwise, and that becomes the command result.
 */
package com.alrinia.marshalscharge.rpg.classselection;

import com.alrinia.marshalscharge.rpg.command.RpgCommandRoots;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.rogue.RenwaldCompanionService;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the Forge bus, so register runs each time the server builds its command
 * dispatcher.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RpgClassCommands {
    private RpgClassCommands() {
    }

    @SubscribeEvent
    public static void register(final RegisterCommandsEvent event) {
        // Each root name gets its own identical copy of the tree, so every alias offers the same
        // subcommands.
        for (String rootName : RpgCommandRoots.all()) {
            event.getDispatcher().register(commandTree(rootName));
        }
    }

    private static LiteralArgumentBuilder<CommandSourceStack> commandTree(String rootName) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_(rootName);

        // Brigadier checks a parent's requirement before its children, so "select" needs a
        // ServerPlayer source and also a source that passes the level-2 check.
        root.then(Commands.m_82127_("class")
                .requires(source -> source.m_81373_() instanceof ServerPlayer)
                .executes(context -> open(context.getSource().m_81375_()))
                .then(Commands.m_82127_("select")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82129_("class", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(
                                        RpgDefinitionRegistry.instance().classes().keySet().stream()
                                                .map(RpgClassCommands::commandName),
                                        builder))
                                .executes(context -> select(
                                        context.getSource().m_81375_(),
                                        StringArgumentType.getString(context, "class"))))));

        // This branch has no player requirement, so a non-player source such as the console can
        // run it if it passes the level-2 check.
        root.then(Commands.m_82127_("renwald")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("release")
                        .executes(context -> releaseRenwald(context.getSource()))));
        return root;
    }

    private static int releaseRenwald(CommandSourceStack source) {
        boolean released = RenwaldCompanionService.release(source.m_81377_());
        source.m_288197_(() -> Component.m_237113_(released
                ? "Renwald's Rogue lease was released and he was returned to the Lodge."
                : "Renwald has no active Rogue lease."), true);
        // A missing lease counts as failure (0), even though a message is still broadcast.
        return released ? 1 : 0;
    }

    /**
     * Any status other than OPENED is reported through a translation key built from the
     * lower-cased enum name, so each OpenStatus constant needs a matching language entry.
     */
    private static int open(ServerPlayer player) {
        RpgClassSelectionUiService.OpenStatus status = RpgClassSelectionUiService.openIfEligible(player);
        if (status == RpgClassSelectionUiService.OpenStatus.OPENED) {
            return 1;
        }
        player.m_213846_(Component.m_237115_(
                "message.marshals_charge.class_selection.open."
                        + status.name().toLowerCase(Locale.ROOT)));
        return 0;
    }

    private static int select(ServerPlayer player, String rawClassId) {
        ResourceLocation classId = parseClassId(rawClassId);
        if (classId == null) {
            player.m_213846_(Component.m_237113_("Unknown class ID: " + rawClassId));
            return 0;
        }

        RpgClassSelectionService.SelectionResult result = RpgClassSelectionService.select(player, classId);
        if (result.selected()) {
            // The display name comes from the definition's translation key. The raw ID string is
            // used if the class cannot be found again at this point.
            Component className = RpgDefinitionRegistry.instance().findClass(classId)
                    .<Component>map(definition -> Component.m_237115_(definition.display().nameKey()))
                    .orElseGet(() -> Component.m_237113_(classId.toString()));
            player.m_213846_(Component.m_237113_("Class selected: ")
                    .m_7220_(className)
                    .m_130946_(". Your starting equipment has been issued."));
            return 1;
        }

        player.m_213846_(Component.m_237113_(failureMessage(result)));
        return 0;
    }

    // IDs without a namespace are taken to belong to this mod.
    static ResourceLocation parseClassId(String rawClassId) {
        // For example, "rogue" becomes marshals_charge:rogue, while "other:rogue" is parsed as
        // written. A null input throws instead of returning null.
        Objects.requireNonNull(rawClassId, "rawClassId");
        return rawClassId.indexOf(':') >= 0
                ? ResourceLocation.m_135820_(rawClassId)
                : ResourceLocation.m_214293_("marshals_charge", rawClassId);
    }

    /**
     * This reverses parseClassId for suggestions: marshals_charge:rogue is offered as "rogue", and
     * IDs from other namespaces keep their full form.
     */
    private static String commandName(ResourceLocation classId) {
        return "marshals_charge".equals(classId.m_135827_()) ? classId.m_135815_() : classId.toString();
    }

    private static String failureMessage(RpgClassSelectionService.SelectionResult result) {
        // The switch has no default, so adding a SelectionStatus constant requires a new case
        // here. READY and SELECTED appear only to keep the switch complete, because select reports
        // SELECTED as success and never returns READY.
        return switch (result.status()) {
            case ALREADY_SELECTED -> "You already selected " + result.selectedClassId()
                    + "; starter equipment cannot be claimed twice.";
            case STARTING_KIT_ALREADY_CLAIMED -> "This character has already claimed a starting kit; class selection was refused.";
            case UNKNOWN_CLASS -> "Unknown class: " + result.requestedClassId();
            case LEGACY_CLASS_CONFLICT -> "Class selection was refused because this character already has "
                    + "Dungeons and Combat / DAC Extras class stats. Use a fresh character until migration is available.";
            case UNKNOWN_CLASS_RESOURCE -> "Class selection is unavailable: missing resource " + result.problemId();
            case UNKNOWN_STARTING_STAT -> "Class selection is unavailable: missing stat " + result.problemId();
            case UNKNOWN_CLASS_ABILITY -> "Class selection is unavailable: missing ability " + result.problemId();
            case MISSING_STARTING_ITEM -> "Class selection is unavailable: missing item " + result.problemId();
            case CAPABILITY_UNAVAILABLE -> "Your RPG data is unavailable; reconnect and try again.";
            case READY, SELECTED -> "Class selection did not complete.";
        };
    }
}
