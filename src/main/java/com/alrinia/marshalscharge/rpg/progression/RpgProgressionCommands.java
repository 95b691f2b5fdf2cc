/*
 * Registers operator commands that inspect and adjust player RPG progression and mob encounter
 * state, and prints the results as chat text. Each command registration event registers one
 * "progression"/"mob" tree under every root name from RpgCommandRoots, plus a separate "marshal"
 * root with "complete" and "playtest". Each executor reads the player's PLAYER_RPG_DATA capability
 * and hands the work to a service: experience award, sync mutation, diagnostics, quest completion
 * or mob scaling. It returns 1 on success and 0 when the data is absent or the request is refused,
 * so the return value is the command's result.
 */
package com.alrinia.marshalscharge.rpg.progression;

import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.PlayerRpgDataLimits;
import com.alrinia.marshalscharge.rpg.PlayerRpgField;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.command.RpgCommandRoots;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.mob.MobEncounterState;
import com.alrinia.marshalscharge.rpg.mob.RpgMobScalingService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveNames;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatService;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribed on the Forge event bus so that the static register method receives each
 * RegisterCommandsEvent; the private constructor means no instance is created.
 */
@Mod.EventBusSubscriber(modid = "marshals_charge", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RpgProgressionCommands {
    private RpgProgressionCommands() {
    }

    /**
     * Registers the identical subtree once per root name, so every alias exposes the same
     * progression and mob commands, while the marshal root is registered exactly once regardless
     * of how many aliases exist.
     */
    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        for (String rootName : RpgCommandRoots.all()) {
            event.getDispatcher().register(commandTree(rootName));
        }
        // The requires check sits on the marshal root itself, so both of its subcommands share it.
        // Both execute against the command's own source rather than a target argument, which is
        // why their executors need a player to be running them.
        event.getDispatcher().register(
                Commands.m_82127_("marshal")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("complete")
                                .executes(context -> completeActiveCommission(context.getSource())))
                        .then(Commands.m_82127_("playtest")
                                .executes(context -> showPlaytestCheckpoint(context.getSource()))));
    }

    /**
     * The root literal carries no requires check; instead the "progression" and "mob" branches
     * each carry their own. Any future branch added here needs its own check.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> commandTree(String rootName) {
        return Commands.m_82127_(rootName)
                .then(Commands.m_82127_("progression")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("inspect")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> inspect(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("grant_xp")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .then(Commands.m_82129_("amount", LongArgumentType.longArg(1L, PlayerRpgDataLimits.MAX_STORED_EXPERIENCE))
                                                .executes(context -> grantExperience(
                                                        context.getSource(),
                                                        EntityArgument.m_91474_(context, "player"),
                                                        LongArgumentType.getLong(context, "amount"))))))
                        .then(Commands.m_82127_("reset_leveling")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> resetLeveling(context.getSource(), EntityArgument.m_91474_(context, "player")))))
                        .then(Commands.m_82127_("validate")
                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                        .executes(context -> validate(context.getSource(), EntityArgument.m_91474_(context, "player"))))))
                .then(Commands.m_82127_("mob")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("inspect")
                                .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                                        .executes(context -> inspectMob(context.getSource(), EntityArgument.m_91452_(context, "entity")))))
                        .then(Commands.m_82127_("reset")
                                .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                                        .executes(context -> resetMob(context.getSource(), EntityArgument.m_91452_(context, "entity"))))));
    }

    /**
     * Builds an RpgPlaytestSnapshot from the player's data, the registered quest definitions and a
     * value read from the player's server. It prints a header line, then one line per quest, each
     * followed by its objective lines.
     */
    private static int showPlaytestCheckpoint(CommandSourceStack source) {
        ServerPlayer player;
        // Looking up the player throws CommandSyntaxException when the source is not a player;
        // catching it turns that case into a message and a 0 result instead of a thrown command
        // error.
        try {
            player = source.m_81375_();
        } catch (CommandSyntaxException exception) {
            source.m_81352_(Component.m_237113_("This command must be run by a player"));
            return 0;
        }

        // If the capability is absent, map is skipped and orElseGet reports the error and returns
        // 0.
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().map(data -> {
            RpgPlaytestSnapshot snapshot = RpgPlaytestSnapshot.from(
                    data, RpgDefinitionRegistry.instance().quests(), player.f_8924_.m_129783_().m_46468_());

            source.m_288197_(() -> Component.m_237113_("Marshal playtest checkpoint — Day ")
                    .m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_(Long.toString(snapshot.currentDay())))
                    .m_7220_(Component.m_237113_(" | Level " + snapshot.level()
                            + " | Class XP " + snapshot.experience())
                            .m_130940_(ChatFormatting.WHITE)), false);

            // Having no quests is still a successful run, so it returns 1 after the gray notice.
            if (snapshot.quests().isEmpty()) {
                source.m_288197_(() -> Component.m_237113_("No accepted Marshal commissions yet")
                        .m_130940_(ChatFormatting.GRAY), false);
                return 1;
            }

            for (RpgPlaytestSnapshot.QuestCheckpoint quest : snapshot.quests()) {
                MutableComponent line;
                if (quest.status() == QuestProgress.Status.COMPLETED) {
                    line = Component.m_237113_("✓ ").m_130940_(ChatFormatting.GREEN)
                            .m_7220_(Component.m_237115_(quest.titleKey()).m_130940_(ChatFormatting.WHITE));
                    // A completion day below 1 is treated as unknown. For example, 0 prints
                    // "completion day unavailable", while 4 prints "completed Day 4".
                    if (quest.completionDay() >= 1) {
                        line.m_7220_(Component.m_237113_(" — completed Day " + quest.completionDay())
                                .m_130940_(ChatFormatting.GREEN));
                    } else {
                        line.m_7220_(Component.m_237113_(" — completion day unavailable")
                                .m_130940_(ChatFormatting.DARK_GRAY));
                    }
                    // A negative gap means there is no previous quest to measure from, so nothing
                    // is appended; a gap of 3 prints " (+3 days)".
                    if (quest.daysSincePrevious() >= 0) {
                        line.m_7220_(Component.m_237113_(" (+" + quest.daysSincePrevious() + " days)")
                                .m_130940_(ChatFormatting.DARK_GRAY));
                    }
                    // This switch expression lists every completion source with no default, so
                    // adding a new source constant will not compile until a case is added here.
                    line.m_7220_(switch (quest.completionSource()) {
                        case NATURAL -> Component.m_237113_(" [natural]").m_130940_(ChatFormatting.GREEN);
                        case DEVELOPMENT_COMMAND -> Component.m_237113_(" [development skip]").m_130940_(ChatFormatting.YELLOW);
                        case UNKNOWN -> Component.m_237113_(" [method unknown]").m_130940_(ChatFormatting.DARK_GRAY);
                    });
                } else if (quest.status() == QuestProgress.Status.ACTIVE) {
                    line = Component.m_237113_("▶ ").m_130940_(ChatFormatting.GOLD)
                            .m_7220_(Component.m_237115_(quest.titleKey()).m_130940_(ChatFormatting.WHITE))
                            .m_7220_(Component.m_237113_(" — active").m_130940_(ChatFormatting.GOLD));
                    if (quest.daysSincePrevious() >= 0) {
                        line.m_7220_(Component.m_237113_(" (" + quest.daysSincePrevious()
                                + " days since the last commission)").m_130940_(ChatFormatting.DARK_GRAY));
                    }
                } else {
                    line = Component.m_237113_("× ").m_130940_(ChatFormatting.RED)
                            .m_7220_(Component.m_237115_(quest.titleKey()).m_130940_(ChatFormatting.WHITE))
                            .m_7220_(Component.m_237113_(" — failed").m_130940_(ChatFormatting.RED));
                }
                // Copied into a separately declared local so the supplier lambda captures a fixed
                // reference to the finished line.
                Component finishedLine = line;
                source.m_288197_(() -> finishedLine, false);

                for (RpgPlaytestSnapshot.ObjectiveCheckpoint objective : quest.objectives()) {
                    // The count turns green once current reaches required. For example, 5/5 and
                    // 6/5 are green, but 4/5 is gray.
                    MutableComponent objectiveLine = Component.m_237113_("   - "
                            + objective.current() + "/" + objective.required() + " ")
                            .m_130940_(objective.current() >= objective.required()
                                    ? ChatFormatting.GREEN : ChatFormatting.GRAY)
                            .m_7220_(playtestObjectiveName(objective));
                    source.m_288197_(() -> objectiveLine, false);
                }
            }
            return 1;
        }).orElseGet(() -> {
            source.m_81352_(Component.m_237113_("Waybound player data is unavailable"));
            return 0;
        });
    }

    /**
     * Resolves a display name for an objective target. The two registry-backed cases fall back to
     * the raw target id text when the id is not in the registry. The single-variant case is
     * delegated entirely to RpgQuestObjectiveNames. The switch has no default, so a new objective
     * type must be added here.
     */
    private static Component playtestObjectiveName(RpgPlaytestSnapshot.ObjectiveCheckpoint objective) {
        return switch (objective.type()) {
            case KILL_ENTITY -> BuiltInRegistries.f_256780_.m_6612_(objective.targetId())
                    .map(type -> type.m_20676_().m_6881_())
                    .orElseGet(() -> Component.m_237113_(objective.targetId().toString()));
            case COLLECT_ITEM -> BuiltInRegistries.f_257033_.m_6612_(objective.targetId())
                    .map(item -> item.m_41466_().m_6881_())
                    .orElseGet(() -> Component.m_237113_(objective.targetId().toString()));
            case COLLECT_ITEM_SINGLE_VARIANT -> RpgQuestObjectiveNames.name(
                    objective.type(), objective.targetId());
        };
    }

    /**
     * Completes the caller's single active commission through the development completion path. It
     * refuses, without changing anything, when there is no active quest or more than one.
     */
    private static int completeActiveCommission(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (CommandSyntaxException exception) {
            source.m_81352_(Component.m_237113_("This command must be run by a player"));
            return 0;
        }

        Optional<PlayerRpgData> capability = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve();
        if (capability.isEmpty()) {
            source.m_81352_(Component.m_237113_("Waybound player data is unavailable"));
            return 0;
        }

        // Active quests whose definition is no longer registered are skipped. With one defined and
        // one undefined active quest, the defined one is still completed instead of the command
        // being refused.
        List<ResourceLocation> activeQuests = capability.orElseThrow().quests().entrySet().stream()
                .filter(entry -> entry.getValue().status() == QuestProgress.Status.ACTIVE)
                .filter(entry -> RpgDefinitionRegistry.instance().findQuest(entry.getKey()).isPresent())
                .map(Map.Entry::getKey)
                .toList();
        if (activeQuests.isEmpty()) {
            source.m_81352_(Component.m_237113_("There is no active Marshal commission to complete"));
            return 0;
        }
        if (activeQuests.size() > 1) {
            source.m_81352_(Component.m_237113_(
                    "More than one quest is active; refusing to guess which commission to complete"));
            return 0;
        }

        // Completion can still be rejected by the service; its status is then echoed in the error
        // so the reason is visible.
        RpgQuestCompletionService.CompletionOutcome outcome =
                RpgQuestCompletionService.completeForDevelopment(player, activeQuests.get(0));
        if (!outcome.completed()) {
            source.m_81352_(Component.m_237113_("Could not complete the active commission: " + outcome.status()));
            return 0;
        }

        source.m_288197_(() -> Component.m_237113_("Completed active Marshal commission: ")
                .m_7220_(Component.m_237115_(outcome.definition().display().titleKey())), true);
        return 1;
    }

    /**
     * Dumps the target's stored progression fields on one line. An absent capability returns 0
     * without any message, unlike the playtest command.
     */
    private static int inspect(CommandSourceStack source, ServerPlayer target) {
        return target.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().map(data -> {
            source.m_288197_(() -> Component.m_237113_(target.m_6302_()
                    + ": class=" + data.classId()
                    + ", starterKitClaimed=" + data.startingKitClaimed()
                    + ", level=" + data.level()
                    + ", xp=" + data.experience()
                    + ", unspent=" + data.unspentStatPoints()
                    + ", levelPointsAwarded=" + data.levelStatPointsAwarded()
                    + ", allocated=" + data.allocatedStats()
                    + ", resources=" + data.resourceAmounts()
                    + ", abilities=" + data.unlockedAbilities()
                    + ", loadout=" + data.abilityLoadout()
                    + ", cooldowns=" + data.cooldowns()
                    + ", discoveries=" + data.collectionDiscoveries().size()
                    + ", gathering=" + data.gatheringCounts()
                    + ", legacyGatheringMilestones=" + data.gatheringMilestones()
                    + ", gatheringXpPaid=" + data.gatheringExperiencePaid()), false);
            return 1;
        }).orElse(0);
    }

    /**
     * Awards experience through the normal experience service, tagged as a development-command
     * source. The message reports the applied amount and the level change from the result, not the
     * requested amount. An empty result returns 0 with no message.
     */
    private static int grantExperience(CommandSourceStack source, ServerPlayer target, long amount) {
        return RpgExperienceService.award(target, amount, RpgExperienceSources.DEVELOPMENT_COMMAND)
                .map(result -> {
                    source.m_288197_(() -> Component.m_237113_("Applied " + result.appliedExperience()
                            + " RPG XP to " + target.m_6302_()
                            + " (level " + result.previousLevel() + " -> " + result.newLevel()
                            + ", stat points +" + result.statPointsGranted() + ")"), true);
                    return 1;
                })
                .orElse(0);
    }

    /**
     * Zeroes experience, level and point counters and rebuilds stat allocations from the class's
     * starting stats; the class and other data are left alone. When the class definition is
     * missing, startingStats is empty and every allocation ends at 0.
     */
    private static int resetLeveling(CommandSourceStack source, ServerPlayer target) {
        boolean reset = target.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().map(data -> {
            Map<ResourceLocation, Integer> startingStats = RpgDefinitionRegistry.instance()
                    .findClass(data.classId())
                    .map(definition -> definition.startingStats())
                    .orElseGet(Map::of);
            // The allocated keys are captured from data before the mutation runs, so every stat
            // allocated at that moment gets zeroed.
            ArrayList<ResourceLocation> allocatedIds = new ArrayList<>(data.allocatedStats().keySet());
            PlayerRpgSyncService.mutateAndSync(target, current -> {
                current.setExperience(0L);
                current.setLevel(1);
                current.setUnspentStatPoints(0);
                current.setLevelStatPointsAwarded(0);
                // Zeroing must come before applying starting stats, or the starting values would
                // be wiped. For example, allocated {a:5, b:2} with starting {a:3} ends as a=3 and
                // b=0.
                allocatedIds.forEach(id -> current.setAllocatedStat(id, 0));
                startingStats.forEach(current::setAllocatedStat);
            }, EnumSet.of(
                    PlayerRpgField.EXPERIENCE,
                    PlayerRpgField.LEVEL,
                    PlayerRpgField.UNSPENT_STAT_POINTS,
                    PlayerRpgField.LEVEL_STAT_POINTS_AWARDED,
                    PlayerRpgField.ALLOCATED_STATS));
            // Runs after the mutation so the target's attribute modifiers reflect the reset
            // allocations.
            PlayerRpgStatService.applyAttributeModifiers(target);
            return true;
        }).orElse(false);
        if (reset) {
            source.m_288197_(() -> Component.m_237113_("Reset leveling for " + target.m_6302_()
                    + " while preserving class, quests, and class starting stats"), true);
            return 1;
        }
        return 0;
    }

    /**
     * Prints a success line when the diagnostics report no issues. Otherwise it sends each issue
     * as a separate error line and returns 0.
     */
    private static int validate(CommandSourceStack source, ServerPlayer target) {
        return target.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().map(data -> {
            RpgProgressionDiagnostics.ValidationReport report = RpgProgressionDiagnostics.validate(data);
            if (report.valid()) {
                source.m_288197_(() -> Component.m_237113_(target.m_6302_()
                        + " progression is internally consistent"), false);
                return 1;
            }
            report.issues().forEach(issue -> source.m_81352_(Component.m_237113_(issue)));
            return 0;
        }).orElse(0);
    }

    /**
     * Reads the encounter state stored on a living entity and prints it. The profile shows "none"
     * when no profile id is present.
     */
    private static int inspectMob(CommandSourceStack source, Entity target) {
        if (target instanceof LivingEntity living) {
            MobEncounterState state = MobEncounterState.load(living);
            source.m_288197_(() -> Component.m_237113_(living.m_5446_().getString()
                    + ": assigned=" + state.assigned()
                    + ", level=" + state.level()
                    + ", profile=" + state.profileId().map(Object::toString).orElse("none")
                    + ", participants=" + state.participantCount()
                    + ", lastAction=" + state.lastActionTick()), false);
            return 1;
        }
        source.m_81352_(Component.m_237113_("Target is not a living entity"));
        return 0;
    }

    /**
     * Hands the reset to RpgMobScalingService. Non-living targets are rejected with an error and a
     * 0 result.
     */
    private static int resetMob(CommandSourceStack source, Entity target) {
        if (target instanceof LivingEntity living) {
            RpgMobScalingService.resetEncounter(living);
            source.m_288197_(() -> Component.m_237113_("Reset Waybound encounter state for "
                    + living.m_5446_().getString()), true);
            return 1;
        }
        source.m_81352_(Component.m_237113_("Target is not a living entity"));
        return 0;
    }
}
