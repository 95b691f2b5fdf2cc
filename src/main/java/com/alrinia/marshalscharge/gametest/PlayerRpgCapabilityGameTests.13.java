package com.alrinia.marshalscharge.gametest;

import com.google.common.collect.Multimap;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.content.item.RecruitArmorItem;
import com.alrinia.marshalscharge.network.packet.ServerboundConfirmClassSelection;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.ClassSelectionSessionService;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionUiService;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgLevelCurveDefinition;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestDelayedActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestRecipeRewards;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.RecipeBook;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;

@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    /**
     * requireNonNull turns a null id into an immediate failure when the class loads rather than a
     * null id inside a test.
     */
    private static final ResourceLocation MARSHAL_ID = Objects.requireNonNull(
            ResourceLocation.m_214293_(
                    "marshals_charge",
                    "marshal"
            )
    );

    @GameTest(m_177042_ = 100, m_177046_ = "empty")
    public static void regalArmorFinaleReachesLevelFortyAndRepairsFourRecipes(
            GameTestHelper helper
    ) {
        ResourceLocation netheriteLongsword =
                id("marshal/netherite_longsword");
        ResourceLocation regalArmor =
                id("marshal/regal_armor");
        List<ResourceLocation> regalRecipeIds = List.of(
                id("regal_marshal_helmet_smithing"),
                id("regal_marshal_chestplate_smithing"),
                id("regal_marshal_leggings_smithing"),
                id("regal_marshal_boots_smithing")
        );
        // Each test uses its own fixed profile, so tests sharing a level get separate fake players
        // and separate capability data.
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(
                        UUID.fromString("da6ab89d-94c0-46ed-b4f7-88ae7d864a43"),
                        "RegalMarshal"
                )
        );
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError(
                        "Persistent RPG capability was not attached"
                ));

        // Arrange a Marshal save ahead of the Regal Armor finale.
        data.setClassId(MARSHAL_ID);
        data.setExperience(91_250L);
        data.setLevel(36);
        // The factory hands back the same cached fake player for the same profile and level, so
        // quest state from an earlier run is removed before arranging.
        data.removeQuest(netheriteLongsword);
        data.removeQuest(regalArmor);
        // Clearing the inventory makes the material counts below exact, with no stacks left over
        // from a previous run.
        player.m_150109_().m_6211_();
        List<Recipe<?>> regalRecipes = new ArrayList<>();
        RecipeManager recipeManager = helper.m_177100_().m_7465_();
        for (ResourceLocation recipeId : regalRecipeIds) {
            // A missing recipe fails here with its id instead of surfacing later as a wrong grant
            // count.
            regalRecipes.add(recipeManager.m_44043_(recipeId)
                    .orElseThrow(() -> new AssertionError(
                            "Regal smithing recipe is not loaded: "
                                    + recipeId
                    )));
        }
        // The four Regal recipes are taken away first so completion has to grant all four, which
        // the recipesGranted check below counts.
        player.m_7279_(regalRecipes);
        Recipe<?> prerequisiteRecipe = recipeManager.m_44043_(
                id("marshal_netherite_longsword_smithing")
        ).orElseThrow(() -> new AssertionError(
                "Netherite Longsword smithing recipe is not loaded"
        ));
        // Together with the reward receipt below, this makes the arranged save look like one that
        // already finished Netherite Longsword.
        player.m_7281_(List.of(prerequisiteRecipe));

        // The overworld clock is set directly to test the two-day gate.
        ServerLevel overworld =
                helper.m_177100_().m_7654_().m_129783_();
        // The completion stamp is clamped to zero or above so the later clock offsets are never
        // taken from a negative base.
        long completedAt = Math.max(0L, overworld.m_46468_());
        QuestProgress prerequisite = data.getOrCreateQuest(netheriteLongsword)
                .orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        prerequisite.setCompletionDayTime(completedAt);
        // Records the prerequisite's item reward as already handed out, as a finished save would
        // hold it.
        prerequisite.markItemRewardDelivered(
                id("marshal_netherite_longsword")
        );

        // Two Minecraft days are 48,000 ticks, so 47,999 ticks after completion is one tick short
        // of the gate and must not start the quest.
        overworld.m_8615_(completedAt + 47_999L);
        RpgQuestDelayedActivationService.RefreshResult early =
                RpgQuestDelayedActivationService.refresh(player);
        // Both the refresh result and the stored quest map are checked, so an early refresh may
        // neither report a start nor quietly create a Regal Armor entry.
        helper.m_246336_(
                !early.started(regalArmor) && data.quest(regalArmor).isEmpty(),
                "Regal Armor arrived before two full Minecraft days"
        );

        // Exactly 48,000 ticks after completion is the first tick at which the quest is due, so
        // the gate is inclusive at the boundary.
        overworld.m_8615_(completedAt + 48_000L);
        RpgQuestDelayedActivationService.RefreshResult due =
                RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(
                due.started(regalArmor),
                "Regal Armor did not arrive at the two-day boundary"
        );

        // Each material starts one short of its threshold.
        player.m_150109_().m_36054_(
                new ItemStack(Items.f_42792_, 3)
        );
        player.m_150109_().m_36054_(
                new ItemStack(Items.f_42692_, 29)
        );
        player.m_150109_().m_36054_(
                new ItemStack(Items.f_42415_, 4)
        );
        RpgQuestCollectionPolicy.RefreshResult incomplete =
                RpgQuestCollectionService.refresh(player);
        helper.m_246336_(
                !incomplete.satisfiedQuests().contains(regalArmor),
                "Regal Armor completed before every exact material threshold"
        );
        // One more of each brings every material to exactly its threshold: 4, 30 and 5.
        player.m_150109_().m_36054_(
                new ItemStack(Items.f_42792_)
        );
        player.m_150109_().m_36054_(
                new ItemStack(Items.f_42692_)
        );
        player.m_150109_().m_36054_(
                new ItemStack(Items.f_42415_)
        );
        RpgQuestCollectionPolicy.RefreshResult ready =
                RpgQuestCollectionService.refresh(player);
        helper.m_246336_(
                ready.satisfiedQuests().contains(regalArmor),
                "Regal Armor did not become ready at four debris, "
                        + "30 quartz, and five diamonds"
        );

        // Captured before completion so the award can be checked as an exact difference of 26,500.
        long experienceBeforeCompletion = data.experience();
        RpgQuestCompletionService.CompletionOutcome completion =
                RpgQuestCompletionService.completeAutomatic(
                        player,
                        regalArmor
                );
        long experienceAfterCompletion = data.experience();
        QuestProgress progress = data.quest(regalArmor)
                .orElseThrow();
        helper.m_246336_(
                completion.completed()
                        && completion.recipesGranted() == 4,
                "Regal Armor did not complete with all four smithing recipes"
        );
        helper.m_246336_(
                experienceAfterCompletion - experienceBeforeCompletion == 26_500L,
                "Regal Armor did not award exactly 26,500 RPG XP"
        );
        // 91,250 arranged XP plus the 26,500 reward gives 117,750, and the level, set to 36 above,
        // must be recomputed from that total to 40.
        helper.m_246336_(
                experienceAfterCompletion == 117_750L
                        && data.level() == 40,
                "The completed campaign did not land at the intended level-40 finale"
        );
        // A single completion must be stored as exactly one completion with COMPLETED status.
        helper.m_246336_(
                progress.completionCount() == 1
                        && progress.status() == QuestProgress.Status.COMPLETED,
                "Regal Armor did not persist exactly one completion receipt"
        );
        // Collection only checks counts; completing the quest must leave the exact threshold
        // amounts of 4, 30 and 5 in the inventory.
        helper.m_246336_(
                player.m_150109_().m_18947_(Items.f_42792_) == 4
                        && player.m_150109_().m_18947_(Items.f_42692_) == 30
                        && player.m_150109_().m_18947_(Items.f_42415_) == 5,
                "Regal Armor consumed its historical non-consuming materials"
        );
        helper.m_246336_(
                regalRecipeIds.stream()
                        .allMatch(player.m_8952_()::m_12711_),
                "Regal Armor did not unlock every smithing recipe"
        );

        // Repeated delivery is rejected by the receipt and cannot duplicate XP.
        RpgQuestCompletionService.CompletionOutcome repeated =
                RpgQuestCompletionService.completeAutomatic(
                        player,
                        regalArmor
                );
        // The completion receipt alone blocks a second award: the status is ALREADY_COMPLETED and
        // the XP total is unchanged from just after the first completion.
        helper.m_246336_(
                repeated.status()
                        == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED
                        && data.experience() == experienceAfterCompletion,
                "A repeated Regal Armor completion duplicated XP or "
                        + "bypassed its receipt"
        );

        // Remove the recipes again; reconciliation must restore them without XP.
        player.m_7279_(regalRecipes);
        // Reconciliation returns how many recipes it restored; with all four taken away it must
        // report 4 and restore them without paying XP again.
        int repaired = RpgQuestRecipeRewards.reconcile(player);
        helper.m_246336_(
                repaired == 4
                        && regalRecipeIds.stream()
                        .allMatch(player.m_8952_()::m_12711_),
                "Regal Armor recipe reconciliation did not restore all four "
                        + "smithing recipes"
        );
        helper.m_246336_(
                data.experience() == experienceAfterCompletion
                        && data.level() == 40,
                "Regal Armor recipe reconciliation duplicated XP "
                        + "or changed the final level"
        );
        // Regal Armor is the last quest in the chain, so a refresh after it must start no
        // definitions.
        helper.m_246336_(
                RpgQuestDelayedActivationService.refresh(player)
                        .startedDefinitions()
                        .isEmpty(),
                "A nonexistent successor started after the Regal Armor finale"
        );
        helper.m_177412_();
    }

    @GameTest(m_177042_ = 100, m_177046_ = "empty")
    public static void standardLevelCurveLoadsOnTheServer(
            GameTestHelper helper
    ) {
        // The curve must come from the bundled definitions loaded on the server; a missing curve
        // fails here.
        RpgLevelCurveDefinition curve = RpgDefinitionRegistry.instance()
                .findLevelCurve(RpgExperienceService.STANDARD_CURVE_ID)
                .orElseThrow(() -> new AssertionError(
                        "Bundled standard level curve was not loaded"
                ));

        // These pinned values catch any change to the cap or the curve: 16,720 XP at level 20 and
        // 224,420 XP at level 50.
        helper.m_246336_(
                curve.maximumLevel() == 50,
                "The gameplay level cap is not 50"
        );
        helper.m_246336_(
                curve.experienceRequiredForLevel(20) == 16_720L,
                "The level-20 progression milestone changed unexpectedly"
        );
        helper.m_246336_(
                curve.experienceRequiredForLevel(50) == 224_420L,
                "The level-50 XP cap changed unexpectedly"
        );
        helper.m_177412_();
    }

    @GameTest(m_177042_ = 100, m_177046_ = "empty")
    public static void classScreenTokenAllowsOneOfferedPermanentSelection(
            GameTestHelper helper
    ) {
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(
                        UUID.fromString("79e739f6-4c92-4da7-9ff7-a40d391897db"),
                        "MarshalScreen"
                )
        );
        // The main hand is filled beforehand so the test can check the kit moves this item into
        // the inventory instead of dropping or overwriting it.
        player.m_8061_(EquipmentSlot.MAINHAND, Items.f_42388_.m_7968_());
        int token = ClassSelectionSessionService.begin(
                player,
                Set.of(MARSHAL_ID)
        );

        // The token was issued only for Marshal, so naming any other class with a valid token must
        // be refused as an unauthorized session.
        RpgClassSelectionUiService.SubmissionStatus forged =
                RpgClassSelectionUiService.confirm(
                        player,
                        new ServerboundConfirmClassSelection(
                                token,
                                id("sorcerer")
                        )
                );
        helper.m_246336_(
                forged
                        == RpgClassSelectionUiService
                        .SubmissionStatus
                        .UNAUTHORIZED_SESSION,
                "A class the server did not offer was accepted"
        );
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.MAINHAND)
                        .m_150930_(Items.f_42388_),
                "A forged class intent mutated equipment"
        );

        // The same token is reused after the forged attempt, so a refused off-offer submission
        // must not use up the token.
        RpgClassSelectionUiService.SubmissionStatus selected =
                RpgClassSelectionUiService.confirm(
                        player,
                        new ServerboundConfirmClassSelection(
                                token,
                                MARSHAL_ID
                        )
                );
        helper.m_246336_(
                selected
                        == RpgClassSelectionUiService
                        .SubmissionStatus.SELECTED,
                "The valid one-use Marshal confirmation was rejected"
        );
        PlayerRpgData data = player.getCapability(
                ModCapabilities.PLAYER_RPG_DATA
        ).resolve().orElseThrow(() -> new AssertionError(
                "Persistent RPG capability was not attached"
        ));
        helper.m_246336_(
                MARSHAL_ID.equals(data.classId())
                        && data.startingKitClaimed(),
                "The confirmed screen choice did not persist the class "
                        + "and kit receipt"
        );
        // After the kit takes the main hand, the displaced item must still be present exactly once
        // in the inventory.
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.MAINHAND)
                        .m_150930_(ModItems.MARSHAL_RECRUIT_HALBERD.get())
                        && player.m_150109_().m_18947_(Items.f_42388_) == 1,
                "The valid screen choice did not issue the kit while "
                        + "preserving displaced gear"
        );

        // After one successful confirmation the token is spent; replaying the identical packet
        // must be refused and must not issue a second kit.
        RpgClassSelectionUiService.SubmissionStatus replay =
                RpgClassSelectionUiService.confirm(
                        player,
                        new ServerboundConfirmClassSelection(
                                token,
                                MARSHAL_ID
                        )
                );
        helper.m_246336_(
                replay
                        == RpgClassSelectionUiService
                        .SubmissionStatus.UNAUTHORIZED_SESSION,
                "A replayed class confirmation token was accepted"
        );
        // Once a class is stored, reopening the screen must report ALREADY_SELECTED instead of
        // offering a new session.
        helper.m_246336_(
                RpgClassSelectionUiService.openIfEligible(player)
                        == RpgClassSelectionUiService
                        .OpenStatus.ALREADY_SELECTED,
                "An already-selected reconnect remained eligible "
                        + "for the class screen"
        );
        // Each kit piece must still be counted exactly once after the replay, so a refused
        // confirmation issued no extra equipment.
        helper.m_246336_(
                player.m_150109_().m_18947_(
                        ModItems.MARSHAL_RECRUIT_HOOD.get()
                ) == 1
                        && player.m_150109_().m_18947_(
                        ModItems.MARSHAL_RECRUIT_CHESTPLATE.get()
                ) == 1
                        && player.m_150109_().m_18947_(
                        ModItems.MARSHAL_RECRUIT_LEGGINGS.get()
                ) == 1
                        && player.m_150109_().m_18947_(
                        ModItems.MARSHAL_RECRUIT_BOOTS.get()
                ) == 1
                        && player.m_150109_().m_18947_(
                        ModItems.MARSHAL_RECRUIT_HALBERD.get()
                ) == 1,
                "A replayed screen confirmation duplicated starter equipment"
        );
        helper.m_177412_();
    }

    @GameTest(m_177042_ = 100, m_177046_ = "empty")
    public static void marshalSelectionEquipsOneStarterKitAndRejectsDuplicates(
            GameTestHelper helper
    ) {
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(
                        UUID.fromString("4642e46b-0dca-449a-bc21-1ddf04af7aa1"),
                        "MarshalSelection"
                )
        );
        // The same displaced-item check as the screen test, here going through the direct
        // selection service.
        player.m_8061_(EquipmentSlot.MAINHAND, Items.f_42388_.m_7968_());

        boolean firstResult = RpgClassSelectionService
                .select(player, MARSHAL_ID)
                .selected();
        PlayerRpgData data = player.getCapability(
                ModCapabilities.PLAYER_RPG_DATA
        ).resolve().orElseThrow(() -> new AssertionError(
                "Persistent RPG capability was not attached"
        ));

        helper.m_246336_(
                firstResult,
                "The Marshal selection service failed"
        );
        helper.m_246336_(
                MARSHAL_ID.equals(data.classId()),
                "Marshal was not stored as the selected class"
        );
        helper.m_246336_(
                data.startingKitClaimed(),
                "The one-time starter-kit marker was not stored"
        );
        // Absent entries read as 0, so these checks fail if selection never wrote the Morale,
        // Defense or ability values.
        helper.m_246336_(
                data.resourceAmounts().getOrDefault(
                        Objects.requireNonNull(ResourceLocation.m_214293_(
                                "marshals_charge",
                                "morale"
                        )),
                        0
                ) == 100,
                "Marshal selection did not initialize Morale to 100"
        );
        helper.m_246336_(
                data.allocatedStats().getOrDefault(
                        Objects.requireNonNull(ResourceLocation.m_214293_(
                                "marshals_charge",
                                "defense"
                        )),
                        0
                ) == 1,
                "Marshal did not receive its starting Defense point"
        );
        helper.m_246336_(
                data.unlockedAbilities().contains(
                        Objects.requireNonNull(ResourceLocation.m_214293_(
                                "marshals_charge",
                                "aura_of_order"
                        ))
                ),
                "Marshal did not unlock Aura of Order at level one"
        );
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.HEAD)
                        .m_150930_(ModItems.MARSHAL_RECRUIT_HOOD.get()),
                "Recruit hood was not equipped"
        );
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.CHEST)
                        .m_150930_(ModItems.MARSHAL_RECRUIT_CHESTPLATE.get()),
                "Recruit chestplate was not equipped"
        );
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.LEGS)
                        .m_150930_(ModItems.MARSHAL_RECRUIT_LEGGINGS.get()),
                "Recruit leggings were not equipped"
        );
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.FEET)
                        .m_150930_(ModItems.MARSHAL_RECRUIT_BOOTS.get()),
                "Recruit boots were not equipped"
        );
        // These strict endsWith checks identify the exact worn texture route.
        helper.m_246336_(
                recruitTexture(player, EquipmentSlot.HEAD)
                        .endsWith("/marshal_recruit_helmet.png")
                        && recruitTexture(
                        player,
                        EquipmentSlot.CHEST
                ).endsWith("/marshal_recruit_chestplate.png")
                        && recruitTexture(
                        player,
                        EquipmentSlot.LEGS
                ).endsWith("/marshal_recruit_leggings.png")
                        && recruitTexture(
                        player,
                        EquipmentSlot.FEET
                ).endsWith("/marshal_recruit_boots.png"),
                "Marshal Recruit pieces did not route to their "
                        + "dedicated worn textures"
        );
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.MAINHAND)
                        .m_150930_(ModItems.MARSHAL_RECRUIT_HALBERD.get()),
                "Marshal Recruit Halberd was not equipped"
        );
        // Durability is pinned at three times that of the vanilla item it is compared against, so
        // the multiplier cannot drift.
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.MAINHAND).m_41776_()
                        == Items.f_42425_.m_41462_() * 3,
                "Marshal Recruit Halberd did not use three-times "
                        + "Stone durability"
        );
        Multimap<Attribute, AttributeModifier> recruitHalberdModifiers =
                ModItems.MARSHAL_RECRUIT_HALBERD.get().m_7167_(
                        EquipmentSlot.MAINHAND
                );
        // All modifiers on the attribute are summed, so any extra modifier added to the halberd
        // would change the total and fail the check.
        double recruitHalberdDamage = recruitHalberdModifiers.get(
                Attributes.f_22281_
        ).stream().mapToDouble(AttributeModifier::m_22218_).sum();
        double recruitHalberdSpeed = recruitHalberdModifiers.get(
                Attributes.f_22283_
        ).stream().mapToDouble(AttributeModifier::m_22218_).sum();
        // The recruit weapon must match the Stone Spear's modifiers.
        helper.m_246336_(
                Math.abs(
                        recruitHalberdDamage
                                - 4.0D
                ) < 0.000001D,
                "Marshal Recruit Halberd did not preserve the Stone Spear's "
                        + "+4 attack damage modifier"
        );
        helper.m_246336_(
                Math.abs(
                        recruitHalberdSpeed
                                - -2.8D
                ) < 0.000001D,
                "Marshal Recruit Halberd did not preserve the Stone Spear's "
                        + "-2.8 attack speed modifier"
        );
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.HEAD).m_41776_()
                        == Items.f_42407_.m_41462_() * 3
                        && player.m_6844_(EquipmentSlot.CHEST).m_41776_()
                        == Items.f_42408_.m_41462_() * 3
                        && player.m_6844_(EquipmentSlot.LEGS).m_41776_()
                        == Items.f_42462_.m_41462_() * 3
                        && player.m_6844_(EquipmentSlot.FEET).m_41776_()
                        == Items.f_42463_.m_41462_() * 3,
                "Marshal Recruit armor did not use three-times "
                        + "Leather durability"
        );
        helper.m_246336_(
                player.m_150109_().m_18947_(Items.f_42388_) == 1,
                "The player's displaced main-hand item was not preserved"
        );

        // A second selection for the same player must be refused even when it names the same
        // class.
        boolean secondResult = RpgClassSelectionService
                .select(player, MARSHAL_ID)
                .selected();
        helper.m_246336_(
                !secondResult,
                "A second class selection was accepted"
        );
        // Exactly one of each kit piece shows that the refused second selection issued nothing.
        helper.m_246336_(
                player.m_150109_().m_18947_(
                        ModItems.MARSHAL_RECRUIT_HOOD.get()
                ) == 1
                        && player.m_150109_().m_18947_(
                        ModItems.MARSHAL_RECRUIT_CHESTPLATE.get()
                ) == 1
                        && player.m_150109_().m_18947_(
                        ModItems.MARSHAL_RECRUIT_LEGGINGS.get()
                ) == 1
                        && player.m_150109_().m_18947_(
                        ModItems.MARSHAL_RECRUIT_BOOTS.get()
                ) == 1
                        && player.m_150109_().m_18947_(
                        ModItems.MARSHAL_RECRUIT_HALBERD.get()
                ) == 1,
                "Repeating class selection duplicated starter equipment"
        );
        helper.m_177412_();
    }

    /**
     * Casts the worn item directly, so it throws if the slot holds anything other than a
     * RecruitArmorItem; call it only after the equip checks pass.
     */
    private static String recruitTexture(
            FakePlayer player,
            EquipmentSlot slot
    ) {
        ItemStack stack = player.m_6844_(slot);
        // A null type asks for the base texture layer rather than an overlay.
        return ((RecruitArmorItem) stack.m_41720_())
                .getArmorTexture(stack, player, slot, null);
    }
}
