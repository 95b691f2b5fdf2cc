package com.alrinia.marshalscharge.gametest;
import com.alrinia.marshalscharge.compat.epicfight.EpicFightCombatAdapter;
import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.content.entity.chandra.ChandraEntity;
import com.alrinia.marshalscharge.content.entity.chandra.ChandraStatRespecService;
import com.alrinia.marshalscharge.content.entity.thargus.ThargusInteractionService;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.content.item.RecruitArmorItem;
import com.alrinia.marshalscharge.content.recipe.CountedShapedRecipe;
import com.alrinia.marshalscharge.dialogue.DialogueSessionService;
import com.alrinia.marshalscharge.network.packet.ServerboundConfirmClassSelection;
import com.alrinia.marshalscharge.network.sync.PlayerRpgSyncService;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.ability.BeaconOfLightService;
import com.alrinia.marshalscharge.rpg.ability.ChallengeService;
import com.alrinia.marshalscharge.rpg.ability.DamageResistanceAuraService;
import com.alrinia.marshalscharge.rpg.ability.DesperateFuryService;
import com.alrinia.marshalscharge.rpg.ability.MarshalAuraRangeService;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityBuiltins;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityEvents;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityLoadoutService;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityRuntimeService;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityService;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTargetingService;
import com.alrinia.marshalscharge.rpg.ability.TimedAttributeAuraService;
import com.alrinia.marshalscharge.rpg.ability.TradeDiscountEvents;
import com.alrinia.marshalscharge.rpg.ability.TripStunService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.capability.PlayerRpgEvents;
import com.alrinia.marshalscharge.rpg.classselection.ClassSelectionSessionEvents;
import com.alrinia.marshalscharge.rpg.classselection.ClassSelectionSessionService;
import com.alrinia.marshalscharge.rpg.classselection.MandatoryClassSelectionEvents;
import com.alrinia.marshalscharge.rpg.classselection.MandatoryClassSelectionService;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionUiService;
import com.alrinia.marshalscharge.rpg.definition.ResolvedRpgAbilityMetadata;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgLevelCurveDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.druid.BountifulHarvestService;
import com.alrinia.marshalscharge.rpg.persistence.PlayerRpgDataNbt;
import com.alrinia.marshalscharge.rpg.persistence.PlayerRpgPersistenceGuard;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceService;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceSources;
import com.alrinia.marshalscharge.rpg.quest.QuestTrackerSnapshot;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCollectionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestCompletionService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestDelayedActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestItemRewards;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestKillService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestLifecyclePolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestLifecycleService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestObjectiveIds;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestRecipeRewards;
import com.alrinia.marshalscharge.rpg.resource.RpgResourceEvents;
import com.alrinia.marshalscharge.rpg.resource.RpgResourceService;
import com.alrinia.marshalscharge.rpg.rogue.RogueArmorSetService;
import com.alrinia.marshalscharge.rpg.rogue.RogueBlindService;
import com.alrinia.marshalscharge.rpg.rogue.RogueCombatEvents;
import com.alrinia.marshalscharge.rpg.rogue.RogueStealthEvents;
import com.alrinia.marshalscharge.rpg.rogue.RogueStealthService;
import com.alrinia.marshalscharge.rpg.rogue.RogueVanishService;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatAllocationService;
import com.alrinia.marshalscharge.rpg.stat.PlayerRpgStatService;
import com.google.common.collect.Multimap;
import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.RecipeBook;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.registries.ForgeRegistries;

/** Contract proof for persistent RPG capability lifecycle services. */
@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {

    /*
     * Class id shared by every test's selection step; each test asserts that selection succeeded
     * before touching class state. requireNonNull turns a null id into an immediate failure when
     * the class loads rather than a null id inside a test.
     */
    private static final ResourceLocation MARSHAL_ID =
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal"));

    /** Each Rogue test builds its quest and recipe ids from the same namespace helper. */
    private static final ResourceLocation ROGUE_ID = id("rogue");

    private static final ResourceLocation DRUID_ID = id("druid");

    private static final ResourceLocation RALLY_ID =
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "rally"));

    private static final ResourceLocation POWER_ID =
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "power"));

    private static final ResourceLocation TRIP_ID =
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "trip_maneuver"));

    private static final ResourceLocation MANEUVERS_ID = id("maneuvers");

    private static final ResourceLocation BEACON_ID = id("beacon_of_light");

    private static final ResourceLocation NEGOTIATOR_ID = id("trusted_negotiator");

    private static final ResourceLocation DESPERATE_FURY_ID = id("desperate_fury");

    private static final ResourceLocation CHALLENGE_ID = id("challenge");

    private static final ResourceLocation MORALE_ID = id("morale");

    private static final ResourceLocation RESOLVE_ID = id("resolve");

    private static final ResourceLocation STEALTH_ID = id("stealth");

    private static final ResourceLocation BACKSTAB_ID = id("backstab");

    private static final ResourceLocation VANISH_ID = id("vanish");

    private static final ResourceLocation BLIND_ID = id("blind");

    private static final ResourceLocation TRICKS_ID = id("tricks_of_the_trade");

    private static final ResourceLocation PREMEDITATED_ID = id("premeditated_assault");

    private static final ResourceLocation LOOT_MONGER_ID = id("loot_monger");

    private PlayerRpgCapabilityGameTests() {}

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void unassignedPlayersAreQuarantinedUntilAtomicSelection(GameTestHelper helper) {
        // Each test uses its own profile UUID so the cached fake players and their RPG data never
        // collide between tests.
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("9d25799d-e1ef-488d-8dfd-7243ead2fa53"),
                        "MandatoryClass"));
        // FakePlayerFactory reuses one player per profile, so release first to clear any
        // quarantine left by an earlier run of this test.
        MandatoryClassSelectionService.release(player);
        player.m_150109_().m_6836_(5, new ItemStack(Items.f_42398_, 3));
        player.m_36324_().m_38705_(12);
        player.m_36324_().m_38717_(2.5F);
        player.m_36324_().m_150378_(1.25F);
        player.m_20301_(123);

        // This first tick takes the snapshot. Every value changed below it must be put back by the
        // next tick while the player has no class.
        MandatoryClassSelectionService.tick(player);
        double anchorX = player.m_20185_();
        double anchorY = player.m_20186_();
        double anchorZ = player.m_20189_();
        // Shifting by (+4, +2, -3) and swapping slot 5, hunger, saturation, exhaustion and air
        // gives the second tick something to undo in each field it guards.
        player.m_6034_(anchorX + 4.0D, anchorY + 2.0D, anchorZ - 3.0D);
        player.m_150109_().m_6836_(5, new ItemStack(Items.f_42415_, 7));
        player.m_36324_().m_38705_(1);
        player.m_36324_().m_38717_(0.0F);
        player.m_36324_().m_150378_(9.0F);
        player.m_20301_(2);
        MandatoryClassSelectionService.tick(player);
        // A squared-distance tolerance of 1.0E-6 allows only floating-point noise, not a partial
        // snap-back.
        helper.m_246336_(
                player.m_20182_().m_82531_(anchorX, anchorY, anchorZ) < 1.0E-6D,
                "Mandatory selection did not freeze server position: expected "
                        + anchorX + "," + anchorY + "," + anchorZ
                        + " but found " + player.m_20182_());
        // Slot 5 must hold the original stack of 3, not the stack of 7 placed after the snapshot.
        helper.m_246336_(
                player.m_150109_().m_8020_(5).m_150930_(Items.f_42398_)
                        && player.m_150109_().m_8020_(5).m_41613_() == 3,
                "Mandatory selection did not preserve the pre-selection inventory");
        helper.m_246336_(
                player.m_36324_().m_38702_() == 12
                        && player.m_36324_().m_38722_() == 2.5F
                        && player.m_36324_().m_150380_() == 1.25F
                        && player.m_20146_() == 123,
                "Mandatory selection did not preserve hunger, saturation, exhaustion, and air");

        // The handlers are called directly rather than posted on the event bus, so only their own
        // cancel decision is checked.
        LivingAttackEvent damage = new LivingAttackEvent(player,
                player.m_269291_().m_269264_(), 4.0F);
        MandatoryClassSelectionEvents.onIncomingDamage(damage);
        helper.m_246336_(damage.isCanceled(),
                "An unassigned player was not protected from damage");

        AttackEntityEvent attack = new AttackEntityEvent(player, player);
        MandatoryClassSelectionEvents.onAttack(attack);
        helper.m_246336_(attack.isCanceled(),
                "An unassigned player could attack an entity");

        PlayerInteractEvent.RightClickItem useItem =
                new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND);
        MandatoryClassSelectionEvents.onInteract(useItem);
        helper.m_246336_(useItem.isCanceled(),
                "An unassigned player could use a held item");

        // The block under the player's feet is an existing block that can be given to the break
        // event.
        BlockPos testPos = player.m_20183_().m_7495_();
        BlockEvent.BreakEvent breakBlock =
                new BlockEvent.BreakEvent(
                        helper.m_177100_(), testPos,
                        helper.m_177100_().m_8055_(testPos), player);
        MandatoryClassSelectionEvents.onBreakBlock(breakBlock);
        helper.m_246336_(breakBlock.isCanceled(),
                "An unassigned player could break a block");

        // Selection has to succeed while the player is locked, or a quarantined player could never
        // leave the quarantine.
        RpgClassSelectionService.SelectionResult selection =
                RpgClassSelectionService.select(player, MARSHAL_ID);
        helper.m_246336_(
                selection.selected(),
                "The protected player could not complete class selection");
        helper.m_246336_(
                !MandatoryClassSelectionService.isLocked(player),
                "The quarantine did not release after atomic class selection");
        // Selection must not keep the quarantined values: slot 5 still holds the original stack of
        // 3 after release.
        helper.m_246336_(
                player.m_150109_().m_8020_(5).m_150930_(Items.f_42398_)
                        && player.m_150109_().m_8020_(5).m_41613_() == 3,
                "Atomic selection failed to preserve the protected pre-selection inventory");

        // With a class selected, the tick must leave a new hunger value of 7 alone instead of
        // restoring the snapshot.
        player.m_36324_().m_38705_(7);
        MandatoryClassSelectionService.tick(player);
        helper.m_246336_(
                player.m_36324_().m_38702_() == 7,
                "A selected player was still modified by the quarantine");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void dyingPlayerCapabilityGapDoesNotCreateSelectionQuarantine(
            GameTestHelper helper) {
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("ab0a9616-3468-4c50-a89d-eb305da36bd6"),
                        "DeadClassPoll"));
        MandatoryClassSelectionService.release(player);
        player.m_150109_().m_6836_(5, new ItemStack(Items.f_42398_));
        // Zero health plus invalidated capabilities matches a player whose data is briefly
        // unreachable while dying.
        player.m_21153_(0.0F);
        player.invalidateCaps();

        // With no capability, this tick must not start a quarantine or take a snapshot.
        MandatoryClassSelectionService.tick(player);
        player.m_150109_().m_6836_(5, new ItemStack(Items.f_42415_));

        // If a snapshot had been taken, this would restore the first item over the one placed
        // after the tick.
        MandatoryClassSelectionService.prepareForSelection(player);
        helper.m_246336_(
                player.m_150109_().m_8020_(5).m_150930_(Items.f_42415_),
                "A dying player with invalidated capabilities received a fresh selection quarantine");
        // Capabilities are revived because the factory hands this same player instance to any
        // later caller with this profile.
        player.reviveCaps();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void commissionArmorRegistersWithRecoveredDurabilityAndSlots(
            GameTestHelper helper) {
        // Durability doubles at each tier: 900, 1800, 3600.
        assertArmorSet(helper, List.of(
                ModItems.MARSHAL_STRIDE_HELMET.get(),
                ModItems.MARSHAL_STRIDE_CHESTPLATE.get(),
                ModItems.MARSHAL_STRIDE_LEGGINGS.get(),
                ModItems.MARSHAL_STRIDE_BOOTS.get()), 900, false);
        assertArmorSet(helper, List.of(
                ModItems.MARSHAL_ORDER_HELMET.get(),
                ModItems.MARSHAL_ORDER_CHESTPLATE.get(),
                ModItems.MARSHAL_ORDER_LEGGINGS.get(),
                ModItems.MARSHAL_ORDER_BOOTS.get()), 1800, false);
        assertArmorSet(helper, List.of(
                ModItems.MARSHAL_REGAL_HELMET.get(),
                ModItems.MARSHAL_REGAL_CHESTPLATE.get(),
                ModItems.MARSHAL_REGAL_LEGGINGS.get(),
                ModItems.MARSHAL_REGAL_BOOTS.get()), 3600, true);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "trip_ability_lifecycle", m_177042_ = 100)
    public static void abilityLifecycleUnlocksPaysExecutesAndCoolsDown(GameTestHelper helper) {
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(
                        UUID.fromString("a23cae5f-22dc-4fe0-866b-e60ef9e367fb"),
                        "MarshalAbility"));
        boolean selected = RpgClassSelectionService.select(player, MARSHAL_ID).selected();
        helper.m_246336_(selected, "Marshal selection failed before the ability lifecycle test");
        // 230 XP is enough for level three, which is the level that unlocks Trip and places it in
        // loadout slot 0.
        RpgExperienceService.AwardResult award = RpgExperienceService.award(
                player, 230L, RpgExperienceSources.DEVELOPMENT_COMMAND)
                .orElseThrow(() -> new AssertionError("Level-three XP award failed"));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve().orElseThrow();
        helper.m_246336_(award.newLevel() == 3,
                "The test award did not reach level three");
        helper.m_246336_(data.unlockedAbilities().contains(TRIP_ID),
                "Level three did not unlock Trip Maneuver");
        helper.m_246336_(TRIP_ID.equals(data.abilityLoadout().get(0)),
                "Trip was not auto-equipped in slot one");

        // The player stands 3 blocks toward -Z from the zombie. A yaw of 180 looks away from it
        // and a yaw of 0 looks at it.
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        player.m_7678_(
                (double) origin.m_123341_() + 0.5D,
                (double) origin.m_123342_() + 1.0D,
                (double) origin.m_123343_() - 2.5D,
                180.0F,
                0.0F);
        Zombie zombie = EntityType.f_20501_.m_20615_(helper.m_177100_());
        helper.m_246336_(zombie != null, "Could not create the hostile Trip target");
        zombie.m_7678_(
                (double) origin.m_123341_() + 0.5D,
                (double) origin.m_123342_() + 1.0D,
                (double) origin.m_123343_() + 0.5D,
                0.0F,
                0.0F);
        helper.m_177100_().m_7967_(zombie);
        player.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.MARSHAL_RECRUIT_HALBERD.get()));
        float healthBeforeTrip = zombie.m_21223_();

        player.m_146922_(180.0F);
        // Looking away must fail in targeting, before any Morale is spent, so Morale stays at its
        // full 100.
        RpgAbilityService.ActivationResult lookingAway =
                RpgAbilityService.activateSlot(player, 0);
        helper.m_246336_(
                lookingAway.status() == RpgAbilityService.ActivationStatus.INVALID_TARGET,
                "Looking away from the server target still activated Trip");
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 100,
                "Invalid targeting spent Morale");
        player.m_146922_(0.0F);

        RpgAbilityService.ActivationResult first = RpgAbilityService.activateSlot(player, 0);
        helper.m_246336_(first.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "Trip did not complete the instant activation lifecycle");
        helper.m_246336_(zombie.m_21223_() < healthBeforeTrip,
                "Trip did not perform a real weapon strike");
        helper.m_246336_(TripStunService.isStunned(zombie),
                "Trip did not apply its control state");
        helper.m_246336_(zombie.m_21525_(),
                "Trip did not stop the hostile AI");
        // 100 - 20 = 80.
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 80,
                "Trip did not spend 20 Morale");
        // The cooldown is stored under the shared maneuvers key, not under Trip's own id, so other
        // maneuvers are blocked too.
        helper.m_246336_(data.cooldowns().getOrDefault(MANEUVERS_ID, 0) == 200,
                "Trip did not start its shared maneuver cooldown");

        // Activating by id instead of by slot must hit the same cooldown check.
        RpgAbilityService.ActivationResult repeated = RpgAbilityService.activate(player, TRIP_ID);
        helper.m_246336_(
                repeated.status() == RpgAbilityService.ActivationStatus.ON_COOLDOWN,
                "A repeated activation bypassed the cooldown");
        helper.m_246336_(
                zombie.m_21223_() < healthBeforeTrip,
                "Cooldown rejection corrupted Trip damage state");
        helper.m_246336_(
                data.resourceAmounts().getOrDefault(id("morale"), 0) == 80,
                "Cooldown rejection spent Morale");

        // Ticking exactly the 200 remaining ticks must remove the entry, not leave it at zero.
        RpgAbilityService.tickCooldowns(player, 200);
        helper.m_246336_(!data.cooldowns().containsKey(MANEUVERS_ID),
                "Elapsed cooldown was not removed");

        // This block sits between the player at -2.5 and the zombie at +0.5, two blocks up, so it
        // cuts the line of sight. It is removed again after the check.
        BlockPos obstruction = new BlockPos(
                origin.m_123341_(), origin.m_123342_() + 2, origin.m_123343_() - 1);
        helper.m_177100_().m_46597_(obstruction, Blocks.f_50069_.m_49966_());
        RpgAbilityService.ActivationResult blocked =
                RpgAbilityService.activateSlot(player, 0);
        helper.m_246336_(
                blocked.status() == RpgAbilityService.ActivationStatus.INVALID_TARGET,
                "Trip ignored a solid line-of-sight obstruction");
        helper.m_246336_(
                data.resourceAmounts().getOrDefault(id("morale"), 0) == 80,
                "Blocked targeting spent Morale");
        helper.m_177100_().m_7471_(obstruction, false);

        // The weapon check comes after targeting but before payment, and it reports the reason
        // "requires_trip_weapon".
        player.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.MARSHAL_IRON_LONGSWORD.get()));
        RpgAbilityService.ActivationResult wrongWeapon =
                RpgAbilityService.activateSlot(player, 0);
        helper.m_246336_(
                wrongWeapon.status()
                        == RpgAbilityService.ActivationStatus.BEHAVIOR_REJECTED
                        && "requires_trip_weapon".equals(wrongWeapon.reason()),
                "Trip accepted a longsword instead of a spear, polearm, or halberd");
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 80,
                "Wrong-weapon rejection spent Morale");
        player.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.MARSHAL_RECRUIT_HALBERD.get()));

        // Ten Discipline lowers the cost from 20 to 19 and the cooldown from 200 to 180, so Morale
        // goes 80 - 19 = 61.
        data.setAllocatedStat(id("discipline"), 10);
        RpgAbilityService.ActivationResult disciplined =
                RpgAbilityService.activateSlot(player, 0);
        helper.m_246336_(
                disciplined.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "A disciplined Trip did not activate");
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 61,
                "Ten Discipline did not reduce Trip's Morale cost from 20 to 19");
        helper.m_246336_(data.cooldowns().getOrDefault(MANEUVERS_ID, 0) == 180,
                "Ten Discipline did not reduce Trip's cooldown from 200 to 180 ticks");
        // The 180-tick cooldown is cleared so the next attempt fails on resource, not on cooldown.
        RpgAbilityService.tickCooldowns(player, 180);

        // The required amount stays at 19 because Discipline 10 is still allocated.
        data.setResourceAmount(id("morale"), 0);
        RpgAbilityService.ActivationResult empty = RpgAbilityService.activateSlot(player, 0);
        helper.m_246336_(
                empty.status() == RpgAbilityService.ActivationStatus.INSUFFICIENT_RESOURCE,
                "An activation without Morale was accepted");
        helper.m_246336_(
                empty.requiredAmount() == 19 && empty.availableAmount() == 0,
                "Insufficient-resource details were incorrect");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "wide_empty", m_177042_ = 100)
    public static void tripForwardSweepChoosesNearestHostileAtPolearmReach(
            GameTestHelper helper) {
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(
                        UUID.fromString("9dd3cdcc-c52f-46e3-9ad2-e98382dd47cf"),
                        "MarshalTripSweep"));
        helper.m_246336_(
                RpgClassSelectionService.select(player, MARSHAL_ID).selected(),
                "Marshal selection failed before the Trip sweep test");
        RpgExperienceService.AwardResult award = RpgExperienceService.award(
                player, 230L, RpgExperienceSources.DEVELOPMENT_COMMAND)
                .orElseThrow(() -> new AssertionError("Level-three XP award failed"));
        helper.m_246336_(award.newLevel() == 3,
                "The Trip sweep test did not reach level three");

        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        // The player faces +Z from (7.5, 2.5). The zombie sits straight ahead at 5.5 blocks. The
        // creeper is off the crosshair at (9, 7): offset (1.5, 4.5), about 4.74 blocks away, so it
        // is the nearer target.
        player.m_7678_(
                (double) origin.m_123341_() + 7.5D,
                (double) origin.m_123342_() + 1.0D,
                (double) origin.m_123343_() + 2.5D,
                0.0F,
                0.0F);
        player.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.MARSHAL_RECRUIT_HALBERD.get()));

        Creeper offCrosshairCreeper = EntityType.f_20558_.m_20615_(helper.m_177100_());
        Zombie fartherCrosshairZombie = EntityType.f_20501_.m_20615_(helper.m_177100_());
        helper.m_246336_(offCrosshairCreeper != null && fartherCrosshairZombie != null,
                "Could not create both Trip sweep targets");
        offCrosshairCreeper.m_7678_(
                (double) origin.m_123341_() + 9.0D,
                (double) origin.m_123342_() + 1.0D,
                (double) origin.m_123343_() + 7.0D,
                0.0F,
                0.0F);
        fartherCrosshairZombie.m_7678_(
                (double) origin.m_123341_() + 7.5D,
                (double) origin.m_123342_() + 1.0D,
                (double) origin.m_123343_() + 8.0D,
                0.0F,
                0.0F);
        helper.m_177100_().m_7967_(offCrosshairCreeper);
        helper.m_177100_().m_7967_(fartherCrosshairZombie);
        float creeperHealth = offCrosshairCreeper.m_21223_();
        float zombieHealth = fartherCrosshairZombie.m_21223_();

        // Resolving before activating shows the nearest hostile is chosen by targeting itself, not
        // as a side effect of the strike.
        RpgAbilityDefinition tripDefinition = RpgDefinitionRegistry.instance()
                .findAbility(TRIP_ID).orElseThrow();
        RpgAbilityTargetingService.TargetResult resolvedTarget =
                RpgAbilityTargetingService.resolve(player, tripDefinition);
        helper.m_246336_(resolvedTarget.valid(),
                "Trip's forward sweep did not resolve any target");
        helper.m_246336_(
                resolvedTarget.target().primaryEntity().orElse(null) == offCrosshairCreeper,
                "Trip's forward sweep did not choose the nearest hostile before activation");

        RpgAbilityService.ActivationResult result = RpgAbilityService.activateSlot(player, 0);
        helper.m_246336_(
                result.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "Trip rejected a visible off-crosshair target inside its six-block forward sweep");
        helper.m_246336_(TripStunService.isStunned(offCrosshairCreeper),
                "Trip did not control the nearest hostile in the forward sweep");
        // A health drop shows the weapon strike actually connects at about 4.74 blocks, not only
        // the stun.
        helper.m_246336_(
                offCrosshairCreeper.m_21223_() < creeperHealth,
                "Trip selected and controlled the nearest hostile but its weapon strike did not connect at polearm reach");
        // The zombie's health and stun state must stay unchanged, so only one target is hit.
        helper.m_246336_(
                fartherCrosshairZombie.m_21223_() == zombieHealth,
                "Trip struck more than the nearest hostile");
        helper.m_246336_(!TripStunService.isStunned(fartherCrosshairZombie),
                "Trip controlled more than the nearest hostile");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 260)
    public static void desperateFuryRequiresLowHealthAndSurgesForItsExactWindows(GameTestHelper helper) {
        var marshal = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("5ff3de19-09ce-429a-bdfb-3221bb7853ca"), "MarshalFury"));
        var healthyMarshal = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("cb9f9ca8-449a-40a1-8f8b-b913fd4e7230"), "MarshalFuryGate"));

        helper.m_246336_(RpgClassSelectionService.select(marshal, MARSHAL_ID).selected(),
                "Marshal selection failed before the Desperate Fury test");
        helper.m_246336_(RpgClassSelectionService.select(healthyMarshal, MARSHAL_ID).selected(),
                "Healthy Marshal selection failed before the Desperate Fury test");
        var marshalClass = RpgDefinitionRegistry.instance().findClass(MARSHAL_ID).orElseThrow();
        for (var player : List.of(marshal, healthyMarshal)) {
            var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
            data.setLevel(25);
            // Unlocking at level 25 and auto-equipping has to put Desperate Fury in index 3, the K
            // slot; the activations below address it by that index.
            marshalClass.abilitiesUnlockedAt(25).forEach(data::unlockAbility);
            // Starting from exactly 100 Morale lets the checks read the spend directly: 100 - 50 =
            // 50 after a successful use.
            data.setResourceAmount(MORALE_ID, 100);
            RpgAbilityLoadoutService.autoEquip(data);
            helper.m_246336_(DESPERATE_FURY_ID.equals(data.abilityLoadout().get(3)),
                    "Desperate Fury was not assigned to the K slot");
        }

        // Exactly 30% of max health is the boundary and must be rejected, so the low-health rule
        // is strict: below 30%, not at or below.
        healthyMarshal.m_21153_(healthyMarshal.m_21233_() * 0.30f);
        var rejected = RpgAbilityService.activateSlot(healthyMarshal, 3);
        var healthyData = healthyMarshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        helper.m_246336_(rejected.status() == RpgAbilityService.ActivationStatus.BEHAVIOR_REJECTED
                        && "requires_low_health".equals(rejected.reason()),
                "Desperate Fury activated at exactly 30% health");
        // A behavior rejection must leave Morale at 100 and start no cooldown, so the cost is paid
        // only after the behavior accepts.
        helper.m_246336_(healthyData.resourceAmounts().getOrDefault(MORALE_ID, 0) == 100
                        && !healthyData.cooldowns().containsKey(DESPERATE_FURY_ID),
                "A rejected Desperate Fury spent Morale or started its cooldown");

        // At 25%, below the 30% boundary, the same loadout and Morale must activate.
        marshal.m_21153_(marshal.m_21233_() * 0.25f);
        var activated = RpgAbilityService.activateSlot(marshal, 3);
        var data = marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // The world time is taken right after activation so the aura check uses the same tick the
        // surge started on.
        long now = helper.m_177100_().m_46467_();
        helper.m_246336_(activated.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "Desperate Fury did not activate below 30% health");
        helper.m_246336_(data.resourceAmounts().getOrDefault(MORALE_ID, 0) == 50,
                "Desperate Fury did not spend exactly 50 Morale");
        // 2400 ticks at 20 ticks per second is the two-minute cooldown.
        helper.m_246336_(data.cooldowns().getOrDefault(DESPERATE_FURY_ID, 0) == 2400,
                "Desperate Fury did not begin its 2-minute cooldown");
        helper.m_246336_(DesperateFuryService.auraBoostLevels(marshal, now) == 2,
                "Desperate Fury did not begin its two-level aura surge");

        // A 4-point generic attack on the Marshal itself must be cancelled while the one-second
        // immunity holds.
        var immuneAttack = new LivingAttackEvent(marshal, marshal.m_269291_().m_269264_(), 4.0f);
        RpgAbilityEvents.onLivingAttack(immuneAttack);
        helper.m_246336_(immuneAttack.isCanceled(), "Desperate Fury did not grant its one-second personal immunity");
        // After 20 ticks, one second, an identical attack must go through again.
        helper.m_177306_(20L, () -> {
            var expiredImmunity = new LivingAttackEvent(marshal, marshal.m_269291_().m_269264_(), 4.0f);
            RpgAbilityEvents.onLivingAttack(expiredImmunity);
            helper.m_246336_(!expiredImmunity.isCanceled(), "Desperate Fury immunity lasted longer than one second");
        });
        // After 200 ticks, ten seconds, the surge must be back to 0 boost levels.
        helper.m_177306_(200L, () -> {
            helper.m_246336_(DesperateFuryService.auraBoostLevels(marshal, helper.m_177100_().m_46467_()) == 0,
                    "Desperate Fury's aura surge lasted longer than ten seconds");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "rogue_blind", m_177042_ = 140)
    public static void challengeTauntsHostilesAddsToughnessAndRestoresAggro(GameTestHelper helper) {
        var marshal = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("3697cafb-bf15-4794-838c-42edb3efe5dd"), "MarshalChallenge"));
        var originalTarget = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("5fe86d7d-3808-4e65-bc31-f09a49760e3a"), "ChallengeOriginal"));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        // Every creature is placed relative to the Marshal: the zombie 2 blocks away, the skeleton
        // 6 and the cow 1 must be inside Challenge's reach, and the second zombie 9 blocks away
        // must not.
        marshal.m_6027_(origin.m_123341_() + 0.5, origin.m_123342_() + 1.0, origin.m_123343_() + 0.5);
        originalTarget.m_6027_(origin.m_123341_() + 0.5, origin.m_123342_() + 1.0, origin.m_123343_() + 3.5);

        helper.m_246336_(RpgClassSelectionService.select(marshal, MARSHAL_ID).selected(),
                "Marshal selection failed before the Challenge test");
        // The original target gets a class only through its data, not through selection, so it
        // holds no Challenge loadout of its own.
        originalTarget.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow().setClassId(MARSHAL_ID);
        var data = marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setLevel(22);
        RpgDefinitionRegistry.instance().findClass(MARSHAL_ID).orElseThrow()
                .abilitiesUnlockedAt(22).forEach(data::unlockAbility);
        data.setResourceAmount(MORALE_ID, 100);
        RpgAbilityLoadoutService.autoEquip(data);
        // Challenge must land in index 2, the J slot, at level 22.
        helper.m_246336_(CHALLENGE_ID.equals(data.abilityLoadout().get(2)),
                "Challenge was not assigned to the J slot");

        var nearby = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        nearby.m_21557_(true);
        nearby.m_6027_(origin.m_123341_() + 2.5, origin.m_123342_() + 1.0, origin.m_123343_() + 0.5);
        // Both zombies start aimed at another player, so the test can tell a taunt from an
        // unchanged target and check that the old target comes back.
        nearby.m_6710_(originalTarget);
        var secondNearby = Objects.requireNonNull(EntityType.f_20524_.m_20615_(helper.m_177100_()));
        secondNearby.m_21557_(true);
        secondNearby.m_6027_(origin.m_123341_() + 0.5, origin.m_123342_() + 1.0, origin.m_123343_() + 6.5);
        var outside = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        outside.m_21557_(true);
        outside.m_6027_(origin.m_123341_() + 9.5, origin.m_123342_() + 1.0, origin.m_123343_() + 0.5);
        outside.m_6710_(originalTarget);
        var passive = Objects.requireNonNull(EntityType.f_20557_.m_20615_(helper.m_177100_()));
        passive.m_21557_(true);
        passive.m_6027_(origin.m_123341_() + 1.5, origin.m_123342_() + 1.0, origin.m_123343_() + 0.5);
        helper.m_177100_().m_7967_(nearby);
        helper.m_177100_().m_7967_(secondNearby);
        helper.m_177100_().m_7967_(outside);
        helper.m_177100_().m_7967_(passive);

        // Toughness is read before activation, so the +5 check works whatever the base value is.
        double baseToughness = marshal.m_21133_(Attributes.f_22285_);
        var activated = RpgAbilityService.activateSlot(marshal, 2);
        helper.m_246336_(activated.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "Challenge did not activate from the J slot");
        // 100 - 10 = 90 Morale; 200 ticks is the ten-second cooldown.
        helper.m_246336_(data.resourceAmounts().getOrDefault(MORALE_ID, 0) == 90,
                "Challenge did not spend exactly 10 Morale");
        helper.m_246336_(data.cooldowns().getOrDefault(CHALLENGE_ID, 0) == 200,
                "Challenge did not begin its ten-second cooldown");
        helper.m_246336_(nearby.m_5448_() == marshal && secondNearby.m_5448_() == marshal,
                "Challenge did not taunt every nearby hostile creature");
        // The out-of-range zombie keeps its original target and the passive cow gets none.
        helper.m_246336_(outside.m_5448_() == originalTarget && passive.m_5448_() == null,
                "Challenge affected an out-of-range or passive creature");
        helper.m_246336_(Math.abs(marshal.m_21133_(Attributes.f_22285_) - baseToughness - 5.0) < 0.000001,
                "Challenge did not add exactly five Armor Toughness");

        // At 40 ticks, two seconds, the taunt and the lock to the Marshal must still hold.
        helper.m_177306_(40L, () -> {
            ChallengeService.tickPlayer(marshal);
            helper.m_246336_(nearby.m_5448_() == marshal && ChallengeService.isTauntedBy(nearby, marshal),
                    "Challenge released a hostile creature before four seconds");
        });
        // 81 ticks is one tick past four seconds, so by then the taunt and the Toughness bonus
        // must have ended.
        helper.m_177306_(81L, () -> {
            ChallengeService.tickPlayer(marshal);
            helper.m_246336_(nearby.m_5448_() == originalTarget,
                    "Challenge did not restore the surviving creature's original target");
            // The skeleton had no target before the taunt, so its restored target is null.
            helper.m_246336_(secondNearby.m_5448_() == null,
                    "Challenge did not clear a creature that originally had no target");
            helper.m_246336_(!ChallengeService.hasToughnessBuff(marshal)
                            && Math.abs(marshal.m_21133_(Attributes.f_22285_) - baseToughness) < 0.000001,
                    "Challenge's Toughness bonus lasted longer than four seconds");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void tripControlRestoresAiAndUsesSlowOnlyFallback(GameTestHelper helper) {
        var stunned = EntityType.f_20501_.m_20615_(helper.m_177100_());
        var slowOnly = EntityType.f_20501_.m_20615_(helper.m_177100_());
        var reapplied = EntityType.f_20501_.m_20615_(helper.m_177100_());
        helper.m_246336_(stunned != null && slowOnly != null && reapplied != null,
                "Could not create Trip control targets");
        stunned.m_20219_(helper.m_177449_(BlockPos.f_121853_).m_252807_());
        slowOnly.m_20219_(helper.m_177449_(new BlockPos(2, 0, 0)).m_252807_());
        reapplied.m_20219_(helper.m_177449_(new BlockPos(4, 0, 0)).m_252807_());
        helper.m_177100_().m_7967_(stunned);
        helper.m_177100_().m_7967_(slowOnly);
        helper.m_177100_().m_7967_(reapplied);

        // The first zombie gets both Trip and Blind, so Trip ends while Blind is still in force;
        // the second gets only the slow-only Trip.
        TripStunService.apply(stunned, 5, false);
        RogueBlindService.apply(stunned);
        TripStunService.apply(slowOnly, 5, true);
        // These two entries are a leftover record from an earlier, already ended control: the
        // stored original AI state is false and the Blind end is the current tick.
        reapplied.getPersistentData().m_128379_("marshals_charge:trip_original_no_ai", false);
        reapplied.getPersistentData().m_128356_(
                "marshals_charge:blind_stun_end", helper.m_177100_().m_46467_());
        // The AI state is changed after the stale record is written, so the end check shows
        // whether reapplying Blind keeps the stored original.
        reapplied.m_21557_(true);
        RogueBlindService.apply(reapplied);
        helper.m_246336_(stunned.m_21525_() && TripStunService.isStunned(stunned)
                        && RogueBlindService.isBlinded(stunned),
                "Overlapping Trip and Blind control was not applied");
        helper.m_246336_(!slowOnly.m_21525_() && slowOnly.m_21023_(MobEffects.f_19597_),
                "Slow-only Trip target did not retain AI with a movement penalty");

        // At 6 ticks the 5-tick Trip has run out, but Blind must keep the control active until it
        // ends too.
        helper.m_177306_(6L, () -> {
            helper.m_246336_(!TripStunService.isStunned(stunned),
                    "Expired Trip state was not cleared");
            helper.m_246336_(stunned.m_21525_() && RogueBlindService.isBlinded(stunned),
                    "Trip restored AI while the overlapping Blind was still active");
        });
        // At 81 ticks Blind has also ended; only the last control to end restores the original AI
        // state.
        helper.m_177306_(81L, () -> {
            helper.m_246336_(!stunned.m_21525_(),
                    "The final overlapping control did not restore the target's original AI state");
            helper.m_246336_(!RogueBlindService.isBlinded(stunned),
                    "Expired Blind state was not cleared");
            helper.m_246336_(!reapplied.m_21525_(),
                    "Reapplying an expired control forgot the target's original AI state");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "beacon_runtime", m_177042_ = 100)
    public static void runtimePassivesAndTogglesEnableAndTearDownCleanly(GameTestHelper helper) {
        var player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("9d42a6ad-ec7d-4f75-9b6d-d339ebec11ad"), "MarshalRuntime"));
        helper.m_246336_(RpgClassSelectionService.select(player, MARSHAL_ID).selected(),
                "Marshal selection failed before the runtime test");
        // This much experience must unlock Trip and then Beacon, with Beacon auto-equipped in
        // index 1.
        RpgExperienceService.award(player, 16_720L, RpgExperienceSources.DEVELOPMENT_COMMAND).orElseThrow();
        var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        helper.m_246336_(BEACON_ID.equals(data.abilityLoadout().get(1)),
                "Beacon was not auto-equipped after Trip");

        var enabled = RpgAbilityService.activateSlot(player, 1);
        helper.m_246336_(enabled.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "Beacon toggle did not enable");
        // Enabling costs 5: 100 - 5 = 95.
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 95,
                "Beacon did not pay its five-Morale activation cost");
        BlockPos firstLight = BeaconOfLightService.lightPosition(player.m_20148_())
                .orElseThrow(() -> new AssertionError("Beacon did not claim a world-light position"));
        helper.m_246336_(helper.m_177100_().m_8055_(firstLight).m_60713_(Blocks.f_152480_),
                "Beacon did not place a vanilla light block");
        helper.m_246336_(helper.m_177100_().m_8055_(firstLight).m_61143_(LightBlock.f_153657_) == 15,
                "Beacon did not begin at full brightness");

        var combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElseThrow();
        // This marks the next Beacon interval cost as due at the current tick, so reconcileNow
        // charges it without waiting for the real interval.
        combat.setNextRuntimeCostTick(BEACON_ID, 1, helper.m_177100_().m_46467_());
        RpgAbilityRuntimeService.reconcileNow(player);
        // One interval costs 8: 95 - 8 = 87, and the light level falls from 15 to 14 with Morale.
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 87,
                "Beacon did not pay its eight-Morale interval cost");
        helper.m_246336_(helper.m_177100_().m_8055_(firstLight).m_61143_(LightBlock.f_153657_) == 14,
                "Beacon brightness did not dim with remaining Morale");

        player.m_6034_(player.m_20185_() + 3.0, player.m_20186_(), player.m_20189_());
        RpgAbilityRuntimeService.reconcileNow(player);
        BlockPos movedLight = BeaconOfLightService.lightPosition(player.m_20148_())
                .orElseThrow(() -> new AssertionError("Beacon lost its light after the Marshal moved"));
        helper.m_246336_(!movedLight.equals(firstLight), "Beacon light did not follow the Marshal");
        // Moving the light must put the old cell back to air before it claims the new one.
        helper.m_246336_(helper.m_177100_().m_8055_(firstLight).m_60795_(),
                "Beacon did not restore its old air cell after movement");
        helper.m_246336_(helper.m_177100_().m_8055_(movedLight).m_60713_(Blocks.f_152480_),
                "Beacon did not place light at the Marshal's new position");

        var disabled = RpgAbilityService.activateSlot(player, 1);
        helper.m_246336_(disabled.status() == RpgAbilityService.ActivationStatus.DEACTIVATED,
                "Beacon toggle did not disable");
        // Turning the toggle off must charge nothing, so Morale stays at 87.
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 87,
                "Disabling Beacon charged an extra cost");
        helper.m_246336_(BeaconOfLightService.lightPosition(player.m_20148_()).isEmpty()
                        && helper.m_177100_().m_8055_(movedLight).m_60795_(),
                "Disabling Beacon did not restore and release its world-light cell");

        data.setResourceAmount(id("morale"), 100);
        helper.m_246336_(RpgAbilityService.activateSlot(player, 1).accepted(),
                "Beacon did not enable for its full-duration test");
        // 95 - 11 x 8 = 7, so eleven paid intervals (55 seconds at five seconds each) leave the
        // toggle still active.
        for (int interval = 0; interval < 11; interval++) {
            combat.setNextRuntimeCostTick(BEACON_ID, 1, helper.m_177100_().m_46467_());
            RpgAbilityRuntimeService.reconcileNow(player);
        }
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 7
                        && RpgAbilityRuntimeService.isToggleActive(combat, BEACON_ID),
                "Beacon did not remain active through 55 seconds at its baseline cost");
        // The twelfth payment of 8 is more than the 7 left, so the toggle shuts down, takes
        // nothing and releases the light.
        combat.setNextRuntimeCostTick(BEACON_ID, 1, helper.m_177100_().m_46467_());
        RpgAbilityRuntimeService.reconcileNow(player);
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 7
                        && !RpgAbilityRuntimeService.isToggleActive(combat, BEACON_ID)
                        && BeaconOfLightService.lightPosition(player.m_20148_()).isEmpty(),
                "Beacon did not shut down on its unaffordable one-minute payment");

        // The passive is only picked up by a reconcile, so this pass must add Trusted Negotiator
        // to the runtime state.
        RpgAbilityRuntimeService.reconcileNow(player);
        helper.m_246336_(combat.activePassiveAbilities().contains(NEGOTIATOR_ID),
                "Unlocked Trusted Negotiator passive did not enter the runtime state");
        // Clearing the class must remove the passive on the next reconcile.
        data.setClassId(PlayerRpgData.NO_CLASS_ID);
        RpgAbilityRuntimeService.reconcileNow(player);
        helper.m_246336_(!combat.activePassiveAbilities().contains(NEGOTIATOR_ID),
                "Class invalidation did not tear down Trusted Negotiator");

        data.setClassId(MARSHAL_ID);
        data.setResourceAmount(id("morale"), 10);
        // From 10 Morale a credited hit must give exactly 2, for 12.
        helper.m_246336_(RpgResourceService.onCreditedHostileHit(player),
                "Credited hostile hit did not grant Morale");
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 12,
                "Credited hostile hit did not grant exactly two Morale");
        // A second hit in the same tick falls inside the one-second limit and must be refused.
        helper.m_246336_(!RpgResourceService.onCreditedHostileHit(player),
                "Hostile-hit Morale bypassed its one-second limiter");
        // Respawn sets Morale to 50 outright, not by adding to the 12 already held.
        RpgResourceService.applyRespawnAmount(data);
        helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == 50,
                "Death recovery did not set Morale to 50");
        helper.m_177412_();
    }

    /*
     * Game tests for the player RPG capabilities. Each test uses fake players with their own fixed
     * UUIDs, because FakePlayerFactory returns the cached player for a repeated profile and two
     * "different" players would then share one set of capabilities.
     */

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void capabilitiesSurviveCloneAndResetTransientState(GameTestHelper helper) {
        // Three distinct profiles give three separate capability instances, so every copy below is
        // a real transfer between objects.
        var original = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("7018be73-540d-4876-871b-ddd8f4f68f01"), "MarshalOriginal")
        );
        var replacement = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("e25bcb92-1e0f-4805-96d0-09c35b496a8d"), "MarshalReplacement")
        );
        var endReturnReplacement = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("3c9dd68a-24c6-4326-9c8a-e79547acbc3e"), "MarshalEndReturn")
        );

        var originalData = original.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        // Level and XP are set directly, without an award, so these values need not agree with the
        // level curve. Only equality after copying is checked.
        originalData.setClassId(MARSHAL_ID);
        originalData.setStartingKitClaimed(true);
        originalData.setExperience(500L);
        originalData.setLevel(4);
        originalData.setUnspentStatPoints(3);
        // Awarded points equal unspent points here (3 and 3), so a copy that reset either counter
        // would be caught.
        originalData.setLevelStatPointsAwarded(3);
        // A cast in flight on the original is the transient state that must not follow the player
        // through clones and dimension changes.
        original.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElseThrow()
                .beginCast(RALLY_ID, 10L, 30L);

        // A death clone must carry the persistent data over to the replacement.
        PlayerRpgEvents.copyPlayerData(new PlayerEvent.Clone(replacement, original, true));

        var copiedData = replacement.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Replacement RPG capability was not attached"));
        helper.m_246336_(MARSHAL_ID.equals(copiedData.classId()),
                "Class ID did not survive player cloning");
        helper.m_246336_(copiedData.startingKitClaimed(),
                "Starter-kit claim did not survive player cloning");
        helper.m_246336_(copiedData.experience() == 500L,
                "XP did not survive player cloning");
        helper.m_246336_(copiedData.unspentStatPoints() == 3,
                "Unspent stat points did not survive cloning");
        helper.m_246336_(copiedData.levelStatPointsAwarded() == 3,
                "Duplicate-proof stat point accounting did not survive cloning");

        // A non-death clone models the return from the End; the persistent class/XP must still survive.
        PlayerRpgEvents.copyPlayerData(new PlayerEvent.Clone(endReturnReplacement, replacement, false));
        var endReturnData = endReturnReplacement.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("End-return RPG capability was not attached"));
        helper.m_246336_(MARSHAL_ID.equals(endReturnData.classId()),
                "Class ID did not survive End return");
        helper.m_246336_(endReturnData.experience() == 500L,
                "XP did not survive End return");
        endReturnReplacement.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .ifPresent(combatState -> assertNoCastAfterEndReturn(helper, combatState));

        // The reset is driven through the dimension-change handler directly. The cast state is
        // checked again after it runs.
        PlayerRpgEvents.resetCombatStateAfterDimensionChange(
                new PlayerEvent.PlayerChangedDimensionEvent(endReturnReplacement, Level.f_46428_, Level.f_46429_)
        );
        endReturnReplacement.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .ifPresent(resetState -> assertNoCastAfterDimensionReset(helper, resetState));

        helper.m_177412_();
    }

    /** Checks that the cast begun on the original did not follow the player through the End-return clone. */
    private static void assertNoCastAfterEndReturn(GameTestHelper helper, PlayerCombatState state) {
        helper.m_246336_(state.activeAbilityId().isEmpty(),
                "Active cast survived End return");
    }

    /** Checks that the dimension-change handler left no cast in flight. */
    private static void assertNoCastAfterDimensionReset(GameTestHelper helper, PlayerCombatState state) {
        helper.m_246336_(state.activeAbilityId().isEmpty(),
                "Active cast survived the dimension-change reset");
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void twoPlayersKeepSessionsProgressionAndPersistenceIsolated(GameTestHelper helper) {
        var alpha = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("956b8f24-17d2-4b64-86c0-ded12b4f44cb"), "MarshalAlpha")
        );
        var beta = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("7aa9e914-91e9-4e1d-9d6f-fe7bb5dfd400"), "MarshalBeta")
        );
        var allowedClasses = Set.of(MARSHAL_ID);

        // A class-selection token begun for one player must not be claimable by another player.
        int alphaToken = ClassSelectionSessionService.begin(alpha, allowedClasses);
        int betaToken = ClassSelectionSessionService.begin(beta, allowedClasses);
        // The forged claim runs first, and both real claims are checked after it. This proves a
        // rejected claim does not use up either player's token.
        helper.m_246336_(!ClassSelectionSessionService.claim(beta, alphaToken, MARSHAL_ID),
                "A second player claimed the first player's class-selection authorization");
        helper.m_246336_(ClassSelectionSessionService.claim(alpha, alphaToken, MARSHAL_ID),
                "The first player lost their own class-selection authorization");
        helper.m_246336_(ClassSelectionSessionService.claim(beta, betaToken, MARSHAL_ID),
                "A forged cross-player claim consumed the second player's real authorization");
        helper.m_246336_(RpgClassSelectionService.select(alpha, MARSHAL_ID).selected(),
                "The first multiplayer character could not select Marshal");
        helper.m_246336_(RpgClassSelectionService.select(beta, MARSHAL_ID).selected(),
                "The second multiplayer character could not select Marshal");

        // 230 XP from level 1 must reach level 3 and unlock Trip, as checked below. Changing the
        // level curve or unlock levels breaks this setup.
        RpgExperienceService.award(
                        alpha,
                        230L,
                        RpgExperienceSources.DEVELOPMENT_COMMAND
                )
                .orElseThrow(() -> new AssertionError("The first player's XP award failed"));
        var ironSpear = id("marshal/iron_spear");
        helper.m_246336_(RpgQuestActivationService.startFromNpc(alpha, ironSpear, id("thargus")).started(),
                "The first player's commission did not start");

        var alphaData = alpha.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow();
        var betaData = beta.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow();

        // Distinct values cross the main RPG state surfaces. Any shared mutable default would make
        // one of these checks leak the other player's progress.
        alphaData.setResourceAmount(id("morale"), 61);
        alphaData.setCooldown(MANEUVERS_ID, 137);
        helper.m_246336_(alphaData.level() == 3 && alphaData.unlockedAbilities().contains(TRIP_ID),
                "The first player's progression setup failed");
        helper.m_246336_(betaData.level() == 1 && !betaData.unlockedAbilities().contains(TRIP_ID),
                "The first player's XP or unlocks leaked into the second player");
        // The default passed to getOrDefault is 0, so the expected 100 must come from beta's own
        // data. A missing entry fails instead of passing.
        helper.m_246336_(betaData.resourceAmounts().getOrDefault(id("morale"), 0) == 100,
                "The first player's Morale mutation leaked into the second player");
        helper.m_246336_(!betaData.cooldowns().containsKey(MANEUVERS_ID),
                "The first player's cooldown leaked into the second player");
        helper.m_246336_(betaData.quest(ironSpear).isEmpty(),
                "The first player's active commission leaked into the second player");

        // Serialize only the first player's entity data and round-trip it through player loading.
        // This catches singleton persistence, not just in-memory clone independence.
        var alphaSave = alpha.m_20240_(new CompoundTag());
        var reloadedAlpha = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("8854237e-a2a3-41ce-a88d-3f56d351bbbd"), "MarshalAlphaReloaded")
        );
        reloadedAlpha.m_20258_(alphaSave);
        var reloadedData = reloadedAlpha.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow();
        helper.m_246336_(reloadedData.level() == 3
                        && reloadedData.resourceAmounts().getOrDefault(id("morale"), 0) == 61
                        && reloadedData.cooldowns().getOrDefault(MANEUVERS_ID, 0) == 137
                        && reloadedData.quest(ironSpear).isPresent(),
                "The first player's save/load cycle lost or mixed progression");
        // This is rechecked after the reload, because loading into a shared instance would
        // overwrite beta rather than only alpha.
        helper.m_246336_(betaData.level() == 1 && betaData.quest(ironSpear).isEmpty(),
                "Reloading the first player mutated the second player's state");

        // Respawn copies the reloaded data, then applies the Morale respawn amount separately.
        var respawnedAlpha = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("25e615d9-8983-4d11-b756-b78a9319bbf2"), "MarshalAlphaRespawned")
        );
        // The order matters: copy first, then apply the respawn amount. Applying it before the
        // copy would let the copied 61 overwrite the expected 50.
        PlayerRpgEvents.copyPlayerData(new PlayerEvent.Clone(respawnedAlpha, reloadedAlpha, true));
        RpgResourceService.applyRespawnAmount(respawnedAlpha.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow());
        helper.m_246336_(respawnedAlpha.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                        .resolve()
                        .orElseThrow()
                        .resourceAmounts()
                        .getOrDefault(id("morale"), 0) == 50,
                "The respawning player's Morale did not use the death value");
        helper.m_246336_(betaData.resourceAmounts().getOrDefault(id("morale"), 0) == 100,
                "Another player's respawn changed the living player's Morale");
        // Exactly one halberd is required, so both a duplicated and a removed starter kit fail.
        helper.m_246336_(beta.m_150109_().m_18947_(ModItems.MARSHAL_RECRUIT_HALBERD.get()) == 1,
                "Another player's lifecycle duplicated or removed the second player's starter kit");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void logoutReconnectPreservesProgressionButClearsTransientAuthority(GameTestHelper helper) {
        var player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("34d4921f-75a3-4ea6-a26c-b9fd80c61b3f"), "MarshalLogout")
        );

        // Logout must drop the pending class-selection authorization and the in-flight cast,
        // while the persistent class and cooldowns are kept.
        int selectionToken = ClassSelectionSessionService.begin(player, Set.of(MARSHAL_ID));
        helper.m_246336_(RpgClassSelectionService.select(player, MARSHAL_ID).selected(),
                "Could not select Marshal before the logout lifecycle test");
        // This reference is kept across the logout handlers, so the checks below see the same
        // object that logout acted on.
        var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setCooldown(MANEUVERS_ID, 137);
        player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElseThrow()
                .beginCast(RALLY_ID, 20L, 80L);

        // One event instance is passed to both handlers, in the order the ability state and then
        // the class-selection session are cleared.
        var logout = new PlayerEvent.PlayerLoggedOutEvent(player);
        RpgAbilityEvents.onLogout(logout);
        ClassSelectionSessionEvents.onPlayerLogout(logout);

        helper.m_246336_(MARSHAL_ID.equals(data.classId()) && data.cooldowns().getOrDefault(MANEUVERS_ID, 0) == 137,
                "Logout erased persistent class or cooldown data");
        helper.m_246336_(player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                        .resolve()
                        .orElseThrow()
                        .activeAbilityId()
                        .isEmpty(),
                "Logout retained an in-flight cast");
        helper.m_246336_(!ClassSelectionSessionService.claim(player, selectionToken, MARSHAL_ID),
                "Logout retained a transient class-selection authorization");

        // The save is taken after logout, so the restored tag reflects the post-logout state.
        var playerSave = player.m_20240_(new CompoundTag());
        var reconnected = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("06d5063e-9ef6-42cb-887f-c1d10cd54a0a"), "MarshalReconnect")
        );
        reconnected.m_20258_(playerSave);
        var restored = reconnected.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        helper.m_246336_(MARSHAL_ID.equals(restored.classId())
                        && restored.cooldowns().getOrDefault(MANEUVERS_ID, 0) == 137,
                "Reconnect did not restore persistent class and cooldown data");
        helper.m_246336_(reconnected.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                        .resolve()
                        .orElseThrow()
                        .activeAbilityId()
                        .isEmpty(),
                "Reconnect created or restored transient cast state");

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "missing_definition_failure", m_177042_ = 100)
    public static void missingClassOrAbilityDefinitionsFailWithoutSpendingPlayerState(GameTestHelper helper) {
        var registry = RpgDefinitionRegistry.instance();
        // The registry is a single shared instance. Copies are taken before any mutation so the
        // finally block can restore it for other tests, even when an assertion throws.
        var originalClasses = List.copyOf(registry.classes().values());
        var originalAbilities = List.copyOf(registry.abilities().values());
        var player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("14861f1f-12be-4f2a-aacd-dfec4482e15b"), "MissingDefinition")
        );

        try {
            helper.m_246336_(RpgClassSelectionService.select(player, MARSHAL_ID).selected(),
                    "Could not select Marshal before the missing-definition test");
            RpgExperienceService.award(player, 230L, RpgExperienceSources.DEVELOPMENT_COMMAND)
                    .orElseThrow(() -> new AssertionError("Could not unlock Trip before the missing-definition test"));
            var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
            // Morale is captured after the award, so any later change can only come from the
            // failed activations.
            int moraleBefore = data.resourceAmounts().getOrDefault(id("morale"), 0);

            // A missing definition must not destroy the persistent unlock.
            registry.replaceAbilities(originalAbilities.stream()
                    .filter(definition -> !definition.id().equals(TRIP_ID))
                    .toList());
            var missingAbility = RpgAbilityService.activate(player, TRIP_ID);
            helper.m_246336_(missingAbility.status() == RpgAbilityService.ActivationStatus.UNKNOWN_ABILITY,
                    "A removed ability definition did not fail closed");
            // The cooldown is checked under MANEUVERS_ID, the same key the other tests use, not
            // under TRIP_ID.
            helper.m_246336_(data.resourceAmounts().getOrDefault(id("morale"), 0) == moraleBefore
                            && !data.cooldowns().containsKey(MANEUVERS_ID),
                    "A removed ability definition spent Morale or started a cooldown");
            helper.m_246336_(data.unlockedAbilities().contains(TRIP_ID),
                    "A missing definition destructively erased the recoverable ability ID");

            // Abilities are restored before classes are cleared, so the second failure can only be
            // NO_ACTIVE_CLASS and not UNKNOWN_ABILITY again.
            registry.replaceAbilities(originalAbilities);
            registry.replaceClasses(List.of());
            var missingClass = RpgAbilityService.activate(player, TRIP_ID);
            helper.m_246336_(missingClass.status() == RpgAbilityService.ActivationStatus.NO_ACTIVE_CLASS,
                    "A removed class definition did not fail closed");
            helper.m_246336_(MARSHAL_ID.equals(data.classId())
                            && data.resourceAmounts().getOrDefault(id("morale"), 0) == moraleBefore
                            && !data.cooldowns().containsKey(MANEUVERS_ID),
                    "A removed class definition erased or mutated recoverable player state");
        } finally {
            // This runs whether or not an assertion failed, so later tests see the full class and
            // ability sets.
            registry.replaceAbilities(originalAbilities);
            registry.replaceClasses(originalClasses);
        }

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void deathRespawnRecoversHudAndTrackerStateFromPersistedShadow(GameTestHelper helper) {
        var original = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("36f6a5f5-5e31-48a6-9d15-4d10fb754ec5"), "RespawnOriginal")
        );
        var replacement = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("b9840f06-1694-4123-889d-66b97a5fd78a"), "RespawnReplacement")
        );
        helper.m_246336_(RpgClassSelectionService.select(original, MARSHAL_ID).selected(),
                "Could not select Marshal before the death-respawn regression test");
        var ironSpear = id("marshal/iron_spear");
        helper.m_246336_(RpgQuestActivationService.startFromNpc(original, ironSpear, id("thargus")).started(),
                "Could not start the active commission before the death-respawn regression test");

        var originalData = original.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Original player had no RPG capability"));
        // The snapshot holds Morale 83, but the restored player is expected to hold 50. The
        // respawn amount must override the snapshotted value rather than restore it.
        originalData.setResourceAmount(id("morale"), 83);
        PlayerRpgPersistenceGuard.snapshot(original, originalData);

        // Wipe the in-memory data so that recovery has to come from the persisted snapshot.
        originalData.copyFrom(new PlayerRpgData());
        PlayerRpgEvents.copyPlayerData(new PlayerEvent.Clone(replacement, original, true));
        // This is called after the clone, because the replacement's capability must exist and hold
        // the copied defaults before recovery replaces them.
        PlayerRpgSyncService.resumeAfterRespawn(replacement);

        var restored = replacement.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Replacement player had no RPG capability"));
        helper.m_246336_(MARSHAL_ID.equals(restored.classId()),
                "Death respawn erased the class used by the character HUD");
        helper.m_246336_(restored.startingKitClaimed(),
                "Death respawn erased the duplicate-proof starter receipt");
        helper.m_246336_(restored.resourceAmounts().getOrDefault(id("morale"), 0) == 50,
                "Death respawn did not restore the configured Morale respawn amount");
        helper.m_246336_(restored.quest(ironSpear)
                        .map(progress -> progress.status() == QuestProgress.Status.ACTIVE)
                        .orElse(false),
                "Death respawn erased the active commission");

        // The tracker is rebuilt from the restored data and the live quest definitions. The
        // iron_spear commission is expected to yield 3 objectives.
        var tracker = QuestTrackerSnapshot.from(restored, RpgDefinitionRegistry.instance().quests());
        helper.m_246336_(tracker.active() && tracker.objectives().size() == 3,
                "Death respawn produced an empty synchronized quest tracker");
        // Recovery must also write the backup back onto the replacement under PlayerPersisted, so
        // that a later death can recover again.
        var persisted = replacement.getPersistentData()
                .m_128469_("PlayerPersisted")
                .m_128469_("marshals_charge:rpg_backup");
        helper.m_246336_(MARSHAL_ID.toString().equals(persisted.m_128461_("class_id")),
                "Recovered respawn state was not refreshed in PlayerPersisted");
        helper.m_177412_();
    }

    /*
     * Each test builds its own fake players with a distinct UUID, so no progression carries over
     * between tests through the factory's per-profile players.
     */

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void deathRespawnRebuildsRecoveredPassiveRuntimeBeforeStealthCharge(GameTestHelper helper) {
        FakePlayer original = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("988258aa-8ad6-4daf-a2f5-97703dffda7f"),
                "RogueRespawnOriginal"
        ));
        FakePlayer replacement = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("dfd9dd71-4104-48b3-a707-ff28863017cc"),
                "RogueRespawnReplacement"
        ));
        helper.m_246336_(
                RpgClassSelectionService.select(original, ROGUE_ID).selected(),
                "Could not select Rogue before the passive-respawn regression test"
        );

        PlayerRpgData originalData = original.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Original Rogue had no RPG capability"));
        // The shadow snapshot has to be taken before the wipe below, or it would capture empty
        // data and nothing would be left to restore.
        PlayerRpgPersistenceGuard.snapshot(original, originalData);
        // Emptying the original's live data means the clone can only recover Rogue progression
        // from the shadow snapshot.
        originalData.copyFrom(new PlayerRpgData());
        // The third argument marks this as a death clone, the path a real respawn takes.
        PlayerRpgEvents.copyPlayerData(new PlayerEvent.Clone(replacement, original, true));

        PlayerCombatState replacementCombat = replacement.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElseThrow(() -> new AssertionError("Replacement Rogue had no combat capability"));
        // With no Stealth subscription before reconciliation, the check further down can only pass
        // if reconcileRuntimeAfterRespawn rebuilt the passive itself.
        helper.m_246336_(
                !replacementCombat.activePassiveAbilities().contains(STEALTH_ID),
                "The test replacement unexpectedly inherited a transient Stealth subscription"
        );

        // Restoring data is not enough on its own: the passive runtime is rebuilt here, after the
        // clone, so the combat state reflects the recovered class.
        PlayerRpgEvents.reconcileRuntimeAfterRespawn(replacement);
        PlayerRpgData restored = replacement.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Replacement Rogue lost its RPG capability"));
        helper.m_246336_(
                ROGUE_ID.equals(restored.classId()) && restored.unlockedAbilities().contains(STEALTH_ID),
                "The shadow-backed respawn did not restore Rogue Stealth progression"
        );
        helper.m_246336_(
                replacementCombat.activePassiveAbilities().contains(STEALTH_ID),
                "The post-respawn lifecycle did not rebuild the Stealth passive runtime"
        );

        // Wait until the level clock is far enough along for a full 60-tick charge to have elapsed
        long now = replacement.m_284548_().m_46467_();
        // At least one tick is always waited, so the clock reaches 61 or later. If the clock is at
        // 10, the wait is 51 ticks; at 200 it is 1 tick.
        int delayTicks = (int) Math.max(1L, 61L - now);
        helper.m_177306_(delayTicks, () -> {
            replacement.m_20260_(true);
            // Starting the charge 60 ticks in the past means a single service tick completes it.
            // The delay above keeps that start time at 1 or later.
            replacementCombat.beginStatusCharge(STEALTH_ID, replacement.m_284548_().m_46467_() - 60L);
            RogueStealthService.tick(replacement);
            helper.m_246336_(
                    RogueStealthService.isStealthed(replacement),
                    "Recovered Stealth could not complete its crouch charge after respawn"
            );
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void selectedClassAndActiveCommissionSurviveFullPlayerSaveAndLoad(GameTestHelper helper) {
        FakePlayer original = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("64d1997a-040a-47e0-a60e-771ad1f1b118"),
                "MarshalDiskSave"
        ));
        // Selection must succeed first, because the commission and the saved class_id both depend
        // on a chosen class.
        boolean selection = RpgClassSelectionService.select(original, MARSHAL_ID).selected() == true;
        helper.m_246336_(selection, "Marshal selection failed before the disk persistence test");

        ResourceLocation ironSpear = id("marshal/iron_spear");
        RpgQuestActivationService.ActivationOutcome activation = RpgQuestActivationService.startFromNpc(
                original,
                ironSpear,
                id("thargus")
        );
        helper.m_246336_(activation.started(), "The first commission did not start before saving the player");

        // This goes through the full entity save rather than PlayerRpgDataNbt directly, so the
        // capability's registration under ForgeCaps is exercised too.
        CompoundTag savedPlayer = original.m_20240_(new CompoundTag());
        CompoundTag savedRpg = savedPlayer.m_128469_("ForgeCaps")
                .m_128469_("marshals_charge:player_rpg");
        helper.m_246336_(
                MARSHAL_ID.toString().equals(savedRpg.m_128461_("class_id")),
                "Minecraft's entity save omitted the selected Marshal class"
        );
        // Exactly one quest entry is expected, because only the iron spear commission was started.
        helper.m_246336_(
                savedRpg.m_128437_("quests", 10).size() == 1,
                "Minecraft's entity save omitted the active commission"
        );

        // A fresh player with a different UUID ensures the restored values can only come from the
        // saved tag.
        FakePlayer restored = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("5da87667-8f2e-420f-8361-654ed3ab766b"),
                "MarshalDiskLoad"
        ));
        restored.m_20258_(savedPlayer);

        PlayerRpgData restoredData = restored.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Restored player had no RPG capability"));
        helper.m_246336_(
                MARSHAL_ID.equals(restoredData.classId()),
                "Selected Marshal class did not survive a full player save/load cycle"
        );
        helper.m_246336_(
                restoredData.startingKitClaimed(),
                "Starting-kit receipt did not survive a full player save/load cycle"
        );
        helper.m_246336_(
                restoredData.quest(ironSpear)
                        .map(progress -> progress.status() == QuestProgress.Status.ACTIVE)
                        .orElse(false),
                "Active first commission did not survive a full player save/load cycle"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void persistedShadowRecoversAnErasedPrimaryRpgCapability(GameTestHelper helper) {
        FakePlayer original = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("26e87566-fb6d-4b2d-ad8b-8d247134a012"),
                "MarshalShadowSave"
        ));
        boolean selection = RpgClassSelectionService.select(original, MARSHAL_ID).selected() == true;
        ResourceLocation ironSpear = id("marshal/iron_spear");
        RpgQuestActivationService.ActivationOutcome activation = RpgQuestActivationService.startFromNpc(
                original,
                ironSpear,
                id("thargus")
        );
        helper.m_246336_(
                selection && activation.started(),
                "Could not prepare progression for the shadow recovery test"
        );

        CompoundTag damagedPlayerSave = original.m_20240_(new CompoundTag());
        // The shadow copy lives under ForgeData/PlayerPersisted, apart from the ForgeCaps entry.
        // That separation is what lets it survive when the primary entry is damaged.
        CompoundTag persisted = damagedPlayerSave.m_128469_("ForgeData")
                .m_128469_("PlayerPersisted");
        helper.m_246336_(
                persisted.m_128425_("marshals_charge:rpg_backup", 10),
                "Synchronized mutations did not create the independent RPG shadow copy"
        );
        // Overwrite the primary capability with empty data while leaving the shadow copy intact
        damagedPlayerSave.m_128469_("ForgeCaps").m_128365_(
                "marshals_charge:player_rpg",
                PlayerRpgDataNbt.write(new PlayerRpgData())
        );

        FakePlayer restored = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("422105fa-5368-4d20-bf17-3101490ce59c"),
                "MarshalShadowLoad"
        ));
        restored.m_20258_(damagedPlayerSave);
        PlayerRpgData restoredData = restored.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Damaged player had no RPG capability"));
        // This confirms the load really produced empty data, so the class seen later can only have
        // come from reconcile and not from loading.
        helper.m_246336_(
                !restoredData.hasSelectedClass(),
                "The test did not successfully erase the primary RPG capability"
        );

        // reconcile must report true when it restored from the shadow copy; the assertions after
        // it check that the data was actually replaced.
        helper.m_246336_(
                PlayerRpgPersistenceGuard.reconcile(restored),
                "The persistence guard did not report recovery from the shadow copy"
        );
        helper.m_246336_(
                MARSHAL_ID.equals(restoredData.classId()) && restoredData.startingKitClaimed(),
                "The shadow copy did not restore the Marshal class and starter receipt"
        );
        helper.m_246336_(
                restoredData.quest(ironSpear)
                        .map(progress -> progress.status() == QuestProgress.Status.ACTIVE)
                        .orElse(false),
                "The shadow copy did not restore the active first commission"
        );

        // Saving again checks that the recovery was written into the primary capability, so the
        // next load no longer depends on the shadow.
        CompoundTag repairedSave = restored.m_20240_(new CompoundTag());
        CompoundTag repairedRpg = repairedSave.m_128469_("ForgeCaps")
                .m_128469_("marshals_charge:player_rpg");
        helper.m_246336_(
                MARSHAL_ID.toString().equals(repairedRpg.m_128461_("class_id")),
                "Recovered progression was not written back into the primary player capability"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void bundledMarshalClassLoadsFromServerData(GameTestHelper helper) {
        RpgClassDefinition marshal = RpgDefinitionRegistry.instance().findClass(MARSHAL_ID)
                .orElseThrow(() -> new AssertionError("Bundled Marshal class definition was not loaded"));

        helper.m_246336_(
                marshal.resourceId().equals(ResourceLocation.m_214293_("marshals_charge", "morale")),
                "Marshal did not load its Morale resource"
        );
        helper.m_246336_(
                marshal.abilityIds().size() == 10,
                "Marshal did not load all ten ability IDs"
        );
        // By level 25 every ability milestone has been reached, so all ten abilities appear at
        // that level.
        helper.m_246336_(
                marshal.abilitiesUnlockedAt(25).size() == 10,
                "Marshal did not unlock all ten abilities by level 25"
        );

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void allocatedPowerChangesTheServerPlayerAttribute(GameTestHelper helper) {
        helper.m_246336_(
                RpgDefinitionRegistry.instance().stats().size() == 6,
                "The six bundled RPG stat definitions were not loaded"
        );

        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("cd5e4400-d797-4768-ad3b-a9e122691ddd"),
                "MarshalStats"
        ));
        // The player's own base value is recorded, and the check measures only the increase, so
        // the default attack damage does not matter.
        double baseDamage = player.m_21133_(Attributes.f_22281_);
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setAllocatedStat(POWER_ID, 10);

        PlayerRpgStatService.applyAttributeModifiers(player);

        // Ten Power points giving exactly 1.0 means 0.1 attack damage per point. The 1e-6
        // tolerance absorbs floating-point rounding in attribute sums.
        helper.m_246336_(
                Math.abs(player.m_21133_(Attributes.f_22281_) - baseDamage - 1.0) < 1.0e-6,
                "Ten Power points did not add exactly one attack damage"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void statScreenDraftCommitsAllRowsTogether(GameTestHelper helper) {
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("509c3af0-98da-4e92-8ffb-0cf0b950459f"),
                "StatDraft"
        ));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        ResourceLocation defenseId = id("defense");
        // Five unspent points exactly cover the draft (2 Power + 3 Defense), so a correct commit
        // leaves 0.
        data.setUnspentStatPoints(5);
        double baseDamage = player.m_21133_(Attributes.f_22281_);
        double baseArmor = player.m_21133_(Attributes.f_22284_);

        // Both rows go in one batch call, so they are checked together as one draft rather than as
        // two separate allocations.
        PlayerRpgStatAllocationService.BatchAllocationResult result =
                PlayerRpgStatAllocationService.allocateBatch(player, Map.of(
                        POWER_ID, 2,
                        defenseId, 3
                ));

        helper.m_246336_(result.applied(), "The valid two-row stat draft was rejected");
        helper.m_246336_(
                data.unspentStatPoints() == 0
                        && data.allocatedStats().getOrDefault(POWER_ID, 0) == 2
                        && data.allocatedStats().getOrDefault(defenseId, 0) == 3,
                "The valid stat draft did not commit every row in one mutation"
        );
        // 2 Power points at 0.1 each give 0.2 attack damage.
        helper.m_246336_(
                Math.abs(player.m_21133_(Attributes.f_22281_) - baseDamage - 0.2) < 1.0e-6,
                "The committed Power draft did not reapply attack damage"
        );
        // 3 Defense points giving 1.2 armor means 0.4 armor per point.
        helper.m_246336_(
                Math.abs(player.m_21133_(Attributes.f_22284_) - baseArmor - 1.2) < 1.0e-6,
                "The committed Defense draft did not reapply armor"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void chandraRespecPreservesStarterStatsChargesFiveEmeraldsEveryTime(GameTestHelper helper) {
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("d11444e0-548b-43d5-84dc-c242466427da"),
                "ChandraRespec"
        ));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        ResourceLocation defenseId = id("defense");
        data.setClassId(MARSHAL_ID);
        // The award is 10 but 11 points are allocated (3 + 8). The extra Defense point is
        // Marshal's starter point, and respec must keep it without refunding it.
        data.setLevelStatPointsAwarded(10);
        data.setUnspentStatPoints(0);
        data.setAllocatedStat(defenseId, 3);
        data.setAllocatedStat(POWER_ID, 8);
        // Exactly five of the price item are granted, so a correct charge leaves none behind.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42616_, 5));

        ChandraStatRespecService.RespecResult first = ChandraStatRespecService.respec(player);
        // The refund is 2 Defense + 8 Power = 10; the starter Defense point stays allocated.
        helper.m_246336_(
                first.applied() && first.refundedPoints() == 10,
                "Chandra rejected a valid ten-point respec"
        );
        helper.m_246336_(
                player.m_150109_().m_18947_(Items.f_42616_) == 0,
                "Chandra did not consume exactly five Emeralds"
        );
        helper.m_246336_(
                data.unspentStatPoints() == 10
                        && data.allocatedStats().getOrDefault(defenseId, 0) == 1
                        && !data.allocatedStats().containsKey(POWER_ID),
                "Chandra did not preserve only Marshal's starter Defense point"
        );

        // This spends 2 of the 10 refunded points, leaving 8 unspent and a second respec to test.
        PlayerRpgStatAllocationService.BatchAllocationResult allocation =
                PlayerRpgStatAllocationService.allocateBatch(player, Map.of(POWER_ID, 2));
        helper.m_246336_(allocation.applied(), "Could not prepare a repeat respec allocation");

        // The inventory is empty after the first charge, so this attempt must be refused without
        // touching stats.
        ChandraStatRespecService.RespecResult underfunded = ChandraStatRespecService.respec(player);
        helper.m_246336_(
                underfunded.status() == ChandraStatRespecService.RespecStatus.INSUFFICIENT_EMERALDS,
                "A repeat respec without five Emeralds was accepted"
        );
        // The state from before the refused respec must be intact: 8 unspent and 2 Power.
        helper.m_246336_(
                data.unspentStatPoints() == 8
                        && data.allocatedStats().getOrDefault(POWER_ID, 0) == 2,
                "Rejected repeat respec changed stat state"
        );

        player.m_150109_().m_36054_(new ItemStack(Items.f_42616_, 5));
        // The repeat runs right after funding, with no wait, so any cooldown would make it fail.
        // The price is the same five as the first time.
        ChandraStatRespecService.RespecResult repeated = ChandraStatRespecService.respec(player);
        helper.m_246336_(
                repeated.applied() && repeated.refundedPoints() == 2,
                "The permanent five-Emerald repeat price or no-cooldown rule regressed"
        );
        helper.m_246336_(
                player.m_150109_().m_18947_(Items.f_42616_) == 0
                        && data.unspentStatPoints() == 10
                        && data.allocatedStats().getOrDefault(defenseId, 0) == 1,
                "Repeat respec did not charge and restore the expected state"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void marshalAbilityMetadataResolvesOnTheServer(GameTestHelper helper) {
        RpgDefinitionRegistry registry = RpgDefinitionRegistry.instance();
        RpgClassDefinition marshalDefinition = registry.findClass(MARSHAL_ID).orElseThrow();
        // Marshal and Rogue ability definitions must sit in the registry at the same time, so
        // loading one class's set cannot replace the other's.
        helper.m_246336_(
                registry.abilities().keySet().containsAll(marshalDefinition.abilityIds())
                        && registry.abilities().keySet().containsAll(Set.of(
                        STEALTH_ID,
                        BACKSTAB_ID,
                        VANISH_ID,
                        BLIND_ID,
                        TRICKS_ID,
                        PREMEDITATED_ID,
                        LOOT_MONGER_ID
                )),
                "The bundled Marshal and implemented Rogue abilities were not loaded together"
        );

        // The ability is resolved through the class, so the unlock level comes from Marshal's own
        // milestones.
        ResolvedRpgAbilityMetadata order = registry.resolveAbilityForClass(
                MARSHAL_ID,
                Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "aura_of_order"))
        ).orElseThrow(() -> new AssertionError("Aura of Order did not resolve for Marshal"));
        // Level 1 means Aura of Order is available as soon as Marshal is selected.
        helper.m_246336_(order.unlockLevel() == 1, "Aura of Order did not resolve its level-one milestone");
        helper.m_246336_(
                order.ability().targeting().filter() == RpgAbilityDefinition.TargetFilter.HOSTILE_CREATURES,
                "Aura of Order can target something other than hostile creatures"
        );
        helper.m_177412_();
    }

    /*
     * Aura game tests for the Marshal class. Each test builds its own fake players from fixed,
     * distinct UUIDs and names, and every player stands at an integer-plus-0.5 offset on x, so
     * distances to the Marshal come out as whole blocks.
     */

    @GameTest(m_177046_ = "empty", m_177043_ = "marshal_aura_armor_range", m_177042_ = 100)
    public static void fullMatchingCommissionArmorExtendsEveryMarshalAuraToTwelveBlocks(GameTestHelper helper) {
        FakePlayer marshal = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("30bbb413-b145-493a-b959-a370b449a6a5"), "MarshalAuraArmor"));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        marshal.m_6027_(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_246336_(RpgClassSelectionService.select(marshal, MARSHAL_ID).selected(),
                "Marshal selection failed before the aura armor-range test");
        RpgAbilityDefinition order = RpgDefinitionRegistry.instance().findAbility(
                id("aura_of_order")).orElseThrow();
        // Right after selection the effective range must still be the base 8 blocks. The failure
        // message names the full Recruit set, which is expected not to earn the bonus.
        helper.m_246336_(Math.abs(MarshalAuraRangeService.effectiveRange(marshal, order) - 8.0D) < 1.0e-6D,
                "The full Recruit set incorrectly qualified for the aura-range bonus");
        Zombie bonusBandHostile = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        bonusBandHostile.m_21557_(true);
        // 10.5 minus 0.5 puts this hostile 10 blocks out: past the base 8, inside the bonus 12.
        bonusBandHostile.m_6027_(origin.m_123341_() + 10.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        Zombie beyondBonusHostile = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        beyondBonusHostile.m_21557_(true);
        // 13.5 minus 0.5 puts this hostile 13 blocks out, beyond even the bonus 12, so it must
        // never be affected.
        beyondBonusHostile.m_6027_(origin.m_123341_() + 13.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_177100_().m_7967_(bonusBandHostile);
        helper.m_177100_().m_7967_(beyondBonusHostile);
        double bonusBandBaseDamage = bonusBandHostile.m_21133_(Attributes.f_22281_);
        double beyondBaseDamage = beyondBonusHostile.m_21133_(Attributes.f_22281_);
        // Reconciled once before any armor change, so the 10-block hostile proves the base range
        // stops short of it.
        RpgAbilityRuntimeService.reconcileNow(marshal);
        helper.m_246336_(Math.abs(bonusBandHostile.m_21133_(Attributes.f_22281_) - bonusBandBaseDamage) < 1.0e-6D,
                "The base eight-block aura reached a hostile ten blocks away");
        // Stride helmet, chestplate and leggings with Recruit boots: an incomplete Stride set,
        // which must keep range at 8.
        equipArmorSet(marshal, ModItems.MARSHAL_STRIDE_HELMET.get(), ModItems.MARSHAL_STRIDE_CHESTPLATE.get(),
                ModItems.MARSHAL_STRIDE_LEGGINGS.get(), ModItems.MARSHAL_RECRUIT_BOOTS.get());
        helper.m_246336_(Math.abs(MarshalAuraRangeService.effectiveRange(marshal, order) - 8.0D) < 1.0e-6D,
                "An incomplete Stride set qualified for the aura-range bonus");
        // Swapping only the boots to Order gives a full four pieces from two different sets, which
        // must still not qualify.
        marshal.m_8061_(EquipmentSlot.FEET, new ItemStack(ModItems.MARSHAL_ORDER_BOOTS.get()));
        helper.m_246336_(Math.abs(MarshalAuraRangeService.effectiveRange(marshal, order) - 8.0D) < 1.0e-6D,
                "A mixed commission set qualified for the aura-range bonus");
        equipArmorSet(marshal, ModItems.MARSHAL_STRIDE_HELMET.get(), ModItems.MARSHAL_STRIDE_CHESTPLATE.get(),
                ModItems.MARSHAL_STRIDE_LEGGINGS.get(), ModItems.MARSHAL_STRIDE_BOOTS.get());
        // Only four pieces from a single set give 12. The Order and Regal checks below show every
        // such set qualifies, not just Stride.
        helper.m_246336_(Math.abs(MarshalAuraRangeService.effectiveRange(marshal, order) - 12.0D) < 1.0e-6D,
                "The complete matching Stride set did not grant twelve-block aura range");
        RpgAbilityRuntimeService.reconcileNow(marshal);
        // 0.90 is Aura of Order's 10% attack penalty. It now reaches the 10-block hostile because
        // the range has grown to 12.
        helper.m_246336_(Math.abs(bonusBandHostile.m_21133_(Attributes.f_22281_) - bonusBandBaseDamage * 0.90D)
                        < 1.0e-6D,
                "The complete Stride set did not extend Aura of Order into the ten-block bonus band");
        helper.m_246336_(Math.abs(beyondBonusHostile.m_21133_(Attributes.f_22281_) - beyondBaseDamage) < 1.0e-6D,
                "The armor bonus extended Aura of Order beyond twelve blocks");
        equipArmorSet(marshal, ModItems.MARSHAL_ORDER_HELMET.get(), ModItems.MARSHAL_ORDER_CHESTPLATE.get(),
                ModItems.MARSHAL_ORDER_LEGGINGS.get(), ModItems.MARSHAL_ORDER_BOOTS.get());
        helper.m_246336_(Math.abs(MarshalAuraRangeService.effectiveRange(marshal, order) - 12.0D) < 1.0e-6D,
                "The complete matching Order set did not grant twelve-block aura range");
        equipArmorSet(marshal, ModItems.MARSHAL_REGAL_HELMET.get(), ModItems.MARSHAL_REGAL_CHESTPLATE.get(),
                ModItems.MARSHAL_REGAL_LEGGINGS.get(), ModItems.MARSHAL_REGAL_BOOTS.get());
        helper.m_246336_(Math.abs(MarshalAuraRangeService.effectiveRange(marshal, order) - 12.0D) < 1.0e-6D,
                "The complete matching Regal set did not grant twelve-block aura range");
        // Back to the Recruit set, so range should fall back to 8 and the 10-block hostile drop
        // out.
        equipArmorSet(marshal, ModItems.MARSHAL_RECRUIT_HOOD.get(), ModItems.MARSHAL_RECRUIT_CHESTPLATE.get(),
                ModItems.MARSHAL_RECRUIT_LEGGINGS.get(), ModItems.MARSHAL_RECRUIT_BOOTS.get());
        RpgAbilityRuntimeService.reconcileNow(marshal);
        // The removal check runs in the 16-tick callback after ticking the hostile's timed aura,
        // so removal is expected only then, not straight after reconcile.
        helper.m_177306_(16L, () -> {
            TimedAttributeAuraService.tick(bonusBandHostile);
            helper.m_246336_(Math.abs(bonusBandHostile.m_21133_(Attributes.f_22281_) - bonusBandBaseDamage) < 1.0e-6D,
                    "The twelve-block aura range remained after the full matching set was removed");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void auraOfOrderDemoralizesNearbyHostilesWithoutStacking(GameTestHelper helper) {
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("c0bd262e-e5cc-4ab8-893c-b9e51ea78a64"), "MarshalOrderAura"));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        player.m_6027_(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_246336_(RpgClassSelectionService.select(player, MARSHAL_ID).selected(),
                "Marshal selection failed before the Aura of Order test");
        Zombie zombie = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        zombie.m_21557_(true);
        // Two blocks from the player, well inside the base radius.
        zombie.m_6027_(origin.m_123341_() + 2.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_177100_().m_7967_(zombie);
        double unmodifiedDamage = zombie.m_21133_(Attributes.f_22281_);
        RpgAbilityRuntimeService.reconcileNow(player);
        double demoralizedDamage = zombie.m_21133_(Attributes.f_22281_);
        // Penalty is multiplicative: e.g. base 3.0 becomes 2.7.
        helper.m_246336_(Math.abs(demoralizedDamage - unmodifiedDamage * 0.90D) < 1.0e-6D,
                "Aura of Order did not apply its data-defined 10% attack penalty");
        // A second reconcile must leave the value unchanged; a stacking penalty would give 0.81 of
        // base.
        RpgAbilityRuntimeService.reconcileNow(player);
        helper.m_246336_(Math.abs(zombie.m_21133_(Attributes.f_22281_) - demoralizedDamage) < 1.0e-6D,
                "Repeated Aura of Order refreshes stacked their attack penalty");
        // Twenty blocks is outside both the 8 and 12 ranges.
        zombie.m_6027_(origin.m_123341_() + 20.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        RpgAbilityRuntimeService.reconcileNow(player);
        helper.m_177306_(16L, () -> {
            TimedAttributeAuraService.tick(zombie);
            helper.m_246336_(Math.abs(zombie.m_21133_(Attributes.f_22281_) - unmodifiedDamage) < 1.0e-6D,
                    "Aura of Order remained after the hostile left its radius");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void auraWorldVisualSleepsAfterFiveMinutesAndWakesOnHostileStrike(GameTestHelper helper) {
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("62e07c4f-93c4-4272-a52e-731c563185c2"), "MarshalAuraVisual"));
        helper.m_246336_(RpgClassSelectionService.select(player, MARSHAL_ID).selected(),
                "Marshal selection failed before the aura-visual activity test");
        RpgAbilityRuntimeService.reconcileNow(player);
        PlayerCombatState combat = player.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve().orElseThrow();
        // All visibility checks below use this one captured time, so the deadlines can be compared
        // exactly.
        long now = player.m_284548_().m_46467_();
        helper.m_246336_(combat.isAuraVisualVisible(RpgAbilityBuiltins.AURA_OF_ORDER, now),
                "Aura of Order's world visual did not start visible");

        // Setting the deadline to now must already read as hidden at now, so the deadline itself
        // is exclusive.
        combat.showAuraVisualUntil(RpgAbilityBuiltins.AURA_OF_ORDER, now);
        helper.m_246336_(!combat.isAuraVisualVisible(RpgAbilityBuiltins.AURA_OF_ORDER, now),
                "Aura of Order's world visual did not become inactive at its deadline");

        Zombie zombie = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        // The zombie is the victim and the damage source is built from the player. Per the
        // assertion, this hostile strike must renew the visual window.
        RpgResourceEvents.onLivingDamage(new LivingDamageEvent(zombie,
                player.m_269291_().m_269075_(player), 1.0F));
        helper.m_246336_(combat.isAuraVisualVisible(RpgAbilityBuiltins.AURA_OF_ORDER, now),
                "A server-confirmed hostile strike did not wake the aura world visual");
        // 6 000 ticks at 20 per second is five minutes. Still visible at now + 5 999 and hidden at
        // now + 6 000, so the window is [now, now + 6 000).
        helper.m_246336_(combat.isAuraVisualVisible(RpgAbilityBuiltins.AURA_OF_ORDER, now + 6_000L - 1L),
                "The renewed aura visual window ended before five minutes");
        helper.m_246336_(!combat.isAuraVisualVisible(RpgAbilityBuiltins.AURA_OF_ORDER, now + 6_000L),
                "The renewed aura visual window exceeded five minutes");
        // Visual sleep is presentation only; the ability must remain among the active runtime
        // abilities.
        helper.m_246336_(combat.activeRuntimeAbilities().contains(RpgAbilityBuiltins.AURA_OF_ORDER),
                "Presentation inactivity disabled Aura of Order gameplay");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void auraOfStrengthBuffsTheMarshalAndNearbyAlliesWithoutStacking(GameTestHelper helper) {
        FakePlayer marshal = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("2a5c1e1f-77dc-4990-92ae-902bf5f50228"), "MarshalStrengthAura"));
        FakePlayer ally = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("954f7e87-4751-4279-a9ce-f0890cf9443e"), "MarshalStrengthAlly"));
        FakePlayer outsider = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("587512ba-5dfc-4753-b90d-0b9c59ada6b8"), "MarshalStrengthOutsider"));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        marshal.m_6027_(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        // The ally stands 2 blocks away and the outsider 3. Both are in range, so only team
        // membership separates them.
        ally.m_6027_(origin.m_123341_() + 2.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        outsider.m_6027_(origin.m_123341_() + 3.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_177100_().m_8834_(ally);
        helper.m_177100_().m_8834_(outsider);
        helper.m_246336_(RpgClassSelectionService.select(marshal, MARSHAL_ID).selected(),
                "Marshal selection failed before the Aura of Strength test");
        ResourceLocation strengthId = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge",
                "aura_of_strength"));
        PlayerRpgData data = marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // Level and unlock are set straight on the data, so the test does not depend on
        // progression.
        data.setLevel(5);
        data.unlockAbility(strengthId);
        Scoreboard scoreboard = marshal.m_36329_();
        PlayerTeam team = scoreboard.m_83489_("mc_strength");
        // The lookup may return null. The team is created only when absent, so a rerun on the same
        // scoreboard reuses it.
        if (team == null) {
            team = scoreboard.m_83492_("mc_strength");
        }
        scoreboard.m_6546_(marshal.m_6302_(), team);
        scoreboard.m_6546_(ally.m_6302_(), team);

        double marshalDamage = marshal.m_21133_(Attributes.f_22281_);
        double allyDamage = ally.m_21133_(Attributes.f_22281_);
        double outsiderDamage = outsider.m_21133_(Attributes.f_22281_);
        RpgAbilityRuntimeService.reconcileNow(marshal);
        // Strength is an additive +2 on attack damage, unlike Order's multiplier.
        helper.m_246336_(Math.abs(marshal.m_21133_(Attributes.f_22281_) - marshalDamage - 2.0D) < 1.0e-6D,
                "Aura of Strength did not grant the Marshal its approved +2 attack-damage bonus");
        helper.m_246336_(Math.abs(ally.m_21133_(Attributes.f_22281_) - allyDamage - 2.0D) < 1.0e-6D,
                "Aura of Strength did not grant a nearby scoreboard ally its bonus");
        helper.m_246336_(Math.abs(outsider.m_21133_(Attributes.f_22281_) - outsiderDamage) < 1.0e-6D,
                "Aura of Strength affected a nearby non-allied player");

        // A second reconcile must not add another +2.
        RpgAbilityRuntimeService.reconcileNow(marshal);
        helper.m_246336_(Math.abs(ally.m_21133_(Attributes.f_22281_) - allyDamage - 2.0D) < 1.0e-6D,
                "Repeated Aura of Strength refreshes stacked their attack bonus");
        ally.m_6027_(origin.m_123341_() + 20.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        RpgAbilityRuntimeService.reconcileNow(marshal);
        helper.m_177306_(16L, () -> {
            TimedAttributeAuraService.tick(ally);
            helper.m_246336_(Math.abs(ally.m_21133_(Attributes.f_22281_) - allyDamage) < 1.0e-6D,
                    "Aura of Strength remained after the ally left its radius");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void auraOfResistanceProtectsTheMarshalAndNearbyAllies(GameTestHelper helper) {
        FakePlayer marshal = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("2fce7f94-5cb5-4f8f-bd3e-b6fbabeeb73e"),
                        "MarshalResistanceAura"));
        FakePlayer ally = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("043f5fb8-4575-4aa4-b9d3-d98622b51a22"),
                        "MarshalResistanceAlly"));
        Zombie alliedZombie = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        Zombie outsiderZombie = Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_()));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        marshal.m_6027_(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        ally.m_6027_(origin.m_123341_() + 2.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        alliedZombie.m_21557_(true);
        // The allied zombie stands 3 blocks out and the outsider 4. Both are in range, so the
        // outcome rests only on the team join below.
        alliedZombie.m_6027_(origin.m_123341_() + 3.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        outsiderZombie.m_21557_(true);
        outsiderZombie.m_6027_(origin.m_123341_() + 4.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_177100_().m_8834_(ally);
        helper.m_177100_().m_7967_(alliedZombie);
        helper.m_177100_().m_7967_(outsiderZombie);
        helper.m_246336_(RpgClassSelectionService.select(marshal, MARSHAL_ID).selected(),
                "Marshal selection failed before the Aura of Resistance test");
        ResourceLocation resistanceId = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge",
                "aura_of_resistance"));
        PlayerRpgData data = marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setLevel(10);
        data.unlockAbility(resistanceId);
        Scoreboard scoreboard = marshal.m_36329_();
        PlayerTeam team = scoreboard.m_83489_("mc_resistance");
        if (team == null) {
            team = scoreboard.m_83492_("mc_resistance");
        }
        scoreboard.m_6546_(marshal.m_6302_(), team);
        scoreboard.m_6546_(ally.m_6302_(), team);
        // A non-player on the team also counts as an ally, so team membership, not entity kind,
        // decides protection.
        scoreboard.m_6546_(alliedZombie.m_6302_(), team);
        // Reconciled twice so that a stacking reduction would show up as less than nine damage
        // taken.
        RpgAbilityRuntimeService.reconcileNow(marshal);
        RpgAbilityRuntimeService.reconcileNow(marshal);

        LivingDamageEvent marshalDamage = new LivingDamageEvent(marshal,
                marshal.m_269291_().m_269264_(), 10.0F);
        DamageResistanceAuraService.apply(marshalDamage);
        // Ten damage becomes nine, a 10% reduction. The float tolerance is looser than the double
        // checks elsewhere.
        helper.m_246336_(Math.abs(marshalDamage.getAmount() - 9.0F) < 1.0e-4F,
                "Aura of Resistance did not reduce ten damage to nine for the Marshal");

        // Both zombies get the same preparation before the hits, so the difference in health lost
        // comes from the aura alone.
        alliedZombie.m_21153_(alliedZombie.m_21233_());
        outsiderZombie.m_21153_(outsiderZombie.m_21233_());
        alliedZombie.f_19802_ = 0;
        outsiderZombie.f_19802_ = 0;
        float allyHealth = alliedZombie.m_21223_();
        float outsiderHealth = outsiderZombie.m_21223_();
        // Each hit must be accepted. Otherwise an unchanged health reading would pass as
        // protection.
        helper.m_246336_(alliedZombie.m_6469_(alliedZombie.m_269291_().m_269264_(), 10.0F),
                "The allied test creature unexpectedly rejected generic damage");
        helper.m_246336_(outsiderZombie.m_6469_(outsiderZombie.m_269291_().m_269264_(), 10.0F),
                "The outsider test creature unexpectedly rejected generic damage");
        helper.m_246336_(Math.abs(allyHealth - alliedZombie.m_21223_() - 9.0F) < 1.0e-4F,
                "Aura of Resistance did not reduce ten generic damage to nine");
        helper.m_246336_(Math.abs(outsiderHealth - outsiderZombie.m_21223_() - 10.0F) < 1.0e-4F,
                "The unprotected outsider did not take the full ten generic damage");

        ally.m_6027_(origin.m_123341_() + 20.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        RpgAbilityRuntimeService.reconcileNow(marshal);
        helper.m_177306_(16L, () -> {
            // The ally is now 20 blocks away. After the delay the full 10 must pass through
            // unreduced.
            LivingDamageEvent expiredDamage = new LivingDamageEvent(ally,
                    ally.m_269291_().m_269264_(), 10.0F);
            DamageResistanceAuraService.apply(expiredDamage);
            helper.m_246336_(Math.abs(expiredDamage.getAmount() - 10.0F) < 1.0e-4F,
                    "Aura of Resistance remained after the ally left its radius");
            helper.m_177412_();
        });
    }

    /*
     * Game tests for the Marshal and Rogue passives. Each test fails through the helper's assertions
     * and finishes explicitly once its last check passes.
     */

    /** Checks that Aura of Regeneration heals the Marshal and allies once per interval without stacking. */
    @GameTest(m_177046_ = "empty", m_177042_ = 240)
    public static void auraOfRegenerationHealsTheMarshalAndNearbyAlliesWithoutStacking(GameTestHelper helper) {
        // Every fake player gets its own fixed profile, so these are four separate players, each
        // with its own RPG data and scoreboard name.
        FakePlayer firstMarshal = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("383a2844-a503-44bb-80ec-c64cc72e5269"), "MarshalRegenOne"));
        FakePlayer secondMarshal = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("9cc3c9da-9fbf-4319-b7d0-94ba00e5f0b9"), "MarshalRegenTwo"));
        FakePlayer ally = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("11df4a9a-dcdd-4aaa-85dd-78e919883ed3"), "MarshalRegenAlly"));
        FakePlayer outsider = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("04068bb8-a634-45f0-b153-0a9d552086f2"), "MarshalRegenOutsider"));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        // Players stand one block apart along x. Both Marshals and the ally are within a few
        // blocks of each other, and the outsider is only a block beyond the ally, so only team
        // membership keeps it out of the heal.
        firstMarshal.m_6027_(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        secondMarshal.m_6027_(origin.m_123341_() + 1.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        ally.m_6027_(origin.m_123341_() + 2.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        outsider.m_6027_(origin.m_123341_() + 3.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        helper.m_177100_().m_8834_(ally);
        helper.m_177100_().m_8834_(outsider);

        helper.m_246336_(RpgClassSelectionService.select(firstMarshal, MARSHAL_ID).selected(),
                "First Marshal selection failed before the Aura of Regeneration test");
        helper.m_246336_(RpgClassSelectionService.select(secondMarshal, MARSHAL_ID).selected(),
                "Second Marshal selection failed before the Aura of Regeneration test");
        ResourceLocation regenerationId = java.util.Objects.requireNonNull(
                ResourceLocation.m_214293_("marshals_charge", "aura_of_regeneration"));
        for (FakePlayer marshal : List.of(firstMarshal, secondMarshal)) {
            // Throws and fails the test if the capability is missing. Level and unlock are set
            // directly rather than earned through progression.
            PlayerRpgData data = marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
            data.setLevel(15);
            data.unlockAbility(regenerationId);
        }
        Scoreboard scoreboard = firstMarshal.m_36329_();
        PlayerTeam team = scoreboard.m_83489_("mc_regeneration");
        // Reuses the team if it already exists on this scoreboard, so a repeated run does not try
        // to create it a second time.
        if (team == null) {
            team = scoreboard.m_83492_("mc_regeneration");
        }
        // The outsider is never added to the team; that is the only thing that separates it from
        // the ally.
        scoreboard.m_6546_(firstMarshal.m_6302_(), team);
        scoreboard.m_6546_(secondMarshal.m_6302_(), team);
        scoreboard.m_6546_(ally.m_6302_(), team);
        for (FakePlayer player : List.of(firstMarshal, secondMarshal, ally, outsider)) {
            // Each player starts 4 below maximum health, so a one-point heal is measurable and is
            // not hidden by the maximum-health cap.
            player.m_21153_(player.m_21233_() - 4.0F);
        }
        float initialMarshalHealth = firstMarshal.m_21223_();
        float initialAllyHealth = ally.m_21223_();
        float initialOutsiderHealth = outsider.m_21223_();
        // This first reconcile starts the aura before the 100-tick heal interval begins counting.
        RpgAbilityRuntimeService.reconcileNow(firstMarshal);
        RpgAbilityRuntimeService.reconcileNow(secondMarshal);
        // Reconciles every 10 ticks, from tick 10 to tick 90, during the interval; none of these
        // passes may heal.
        for (int delay = 10; delay <= 90; delay += 10) {
            helper.m_177306_(delay, () -> {
                RpgAbilityRuntimeService.reconcileNow(firstMarshal);
                RpgAbilityRuntimeService.reconcileNow(secondMarshal);
            });
        }
        // At tick 99 the interval has not elapsed, so the ally's health must be unchanged.
        helper.m_177306_(99L, () -> {
            RpgAbilityRuntimeService.reconcileNow(firstMarshal);
            RpgAbilityRuntimeService.reconcileNow(secondMarshal);
            helper.m_246336_(Math.abs(ally.m_21223_() - initialAllyHealth) < 0.0001F,
                    "Aura of Regeneration healed before its 100-tick interval elapsed");
            // One tick later, at tick 100, exactly one pulse is due.
            helper.m_177306_(1L, () -> {
                RpgAbilityRuntimeService.reconcileNow(firstMarshal);
                RpgAbilityRuntimeService.reconcileNow(secondMarshal);
                // The first Marshal also stands inside the second Marshal's aura. A gain of
                // exactly 1, and not 2, shows its own heal and the other aura's heal do not add
                // up.
                helper.m_246336_(Math.abs(firstMarshal.m_21223_() - initialMarshalHealth - 1.0F) < 0.0001F,
                        "Aura of Regeneration did not heal its Marshal by one health point");
                // The ally is covered by both auras but must gain only 1 point.
                helper.m_246336_(Math.abs(ally.m_21223_() - initialAllyHealth - 1.0F) < 0.0001F,
                        "Two overlapping Regeneration auras stacked their healing pulse");
                helper.m_246336_(Math.abs(outsider.m_21223_() - initialOutsiderHealth) < 0.0001F,
                        "Aura of Regeneration healed a nearby non-allied player");
                // Records the health after the pulse, then moves the ally 18 blocks further out,
                // beyond both auras, for the next full interval.
                float healedAllyHealth = ally.m_21223_();
                ally.m_6027_(origin.m_123341_() + 20.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
                for (int delay = 10; delay <= 90; delay += 10) {
                    helper.m_177306_(delay, () -> {
                        RpgAbilityRuntimeService.reconcileNow(firstMarshal);
                        RpgAbilityRuntimeService.reconcileNow(secondMarshal);
                    });
                }
                // A whole interval later, the absent ally must not have been healed.
                helper.m_177306_(100L, () -> {
                    RpgAbilityRuntimeService.reconcileNow(firstMarshal);
                    RpgAbilityRuntimeService.reconcileNow(secondMarshal);
                    helper.m_246336_(Math.abs(ally.m_21223_() - healedAllyHealth) < 0.0001F,
                            "Aura of Regeneration healed an ally after it left every source");
                    // Moving back into range and reconciling at once must not pay out the pulse
                    // missed while outside; the ally has to wait for a new interval.
                    ally.m_6027_(origin.m_123341_() + 2.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
                    RpgAbilityRuntimeService.reconcileNow(firstMarshal);
                    RpgAbilityRuntimeService.reconcileNow(secondMarshal);
                    helper.m_246336_(Math.abs(ally.m_21223_() - healedAllyHealth) < 0.0001F,
                            "Re-entering Aura of Regeneration incorrectly granted an immediate stored pulse");
                    helper.m_177412_();
                });
            });
        });
    }

    /** Checks the Marshal and Rogue trade discount passives and their isolation between players. */
    @GameTest(m_177046_ = "empty", m_177043_ = "trade_discount", m_177042_ = 100)
    public static void tradeDiscountPassivesCoverRogueMarshalAndPlayerIsolation(GameTestHelper helper) {
        FakePlayer marshal = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("80aa80be-2539-4c34-86dc-c42bcb502caa"), "MarshalNegotiator"));
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("b5f977fa-bfd2-47c4-a9bd-64c577309466"), "RogueTrader"));
        FakePlayer outsider = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("5f8777b1-7b12-4f45-ae5a-d3c759e8cf54"), "TradeOutsider"));
        helper.m_246336_(RpgClassSelectionService.select(marshal, MARSHAL_ID).selected(),
                "Marshal selection failed before the Trusted Negotiator test");
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Rogue selection failed before the Tricks of the Trade test");
        helper.m_246336_(RpgClassSelectionService.select(outsider, MARSHAL_ID).selected(),
                "Outsider selection failed before the trade-isolation test");

        ChandraEntity chandra = java.util.Objects.requireNonNull(
                ModEntities.CHANDRA.get().m_20615_(helper.m_177100_()));
        // A base cost of 10 with a -2 adjustment gives the eight-item price that the checks below
        // treat as undiscounted.
        MerchantOffer marshalOffer = new MerchantOffer(
                new ItemStack(Items.f_42616_, 10), new ItemStack(Items.f_42406_, 1), 16, 2, 0.05F);
        marshalOffer.m_45359_(-2);
        MerchantOffers chandraOffers = new MerchantOffers();
        chandraOffers.add(marshalOffer);
        chandra.m_6255_(chandraOffers);
        // Each menu uses its own container id (81, 82, 83), so every open and close event refers
        // to one specific menu.
        MerchantMenu marshalMenu = new MerchantMenu(81, marshal.m_150109_(), chandra);

        // The Marshal has not reached level 18 or unlocked Trusted Negotiator yet, so opening the
        // menu must leave the price at 8.
        TradeDiscountEvents.onContainerOpen(new PlayerContainerEvent.Open(marshal, marshalMenu));
        helper.m_246336_(marshalOffer.m_45358_().m_41613_() == 8,
                "Trusted Negotiator activated before its level-18 unlock");
        PlayerRpgData marshalData =
                marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        marshalData.setLevel(18);
        marshalData.unlockAbility(NEGOTIATOR_ID);
        RpgAbilityRuntimeService.reconcileNow(marshal);
        // Reopen the same menu now that the passive is unlocked.
        TradeDiscountEvents.onContainerOpen(new PlayerContainerEvent.Open(marshal, marshalMenu));
        // Once the passive is unlocked, opening again lowers the price from 8 to 6.
        helper.m_246336_(marshalOffer.m_45358_().m_41613_() == 6,
                "The shared pricing path stopped serving Trusted Negotiator");
        TradeDiscountEvents.onContainerClose(new PlayerContainerEvent.Close(marshal, marshalMenu));
        // Closing must restore both the price and the stored -2 adjustment. A discount left behind
        // in the offer would stick for whoever trades next.
        helper.m_246336_(marshalOffer.m_45358_().m_41613_() == 8 && marshalOffer.m_45377_() == -2,
                "Closing Chandra's modded merchant menu did not restore its original price");

        Villager villager = java.util.Objects.requireNonNull(
                EntityType.f_20492_.m_20615_(helper.m_177100_()));
        MerchantOffer rogueOffer = new MerchantOffer(
                new ItemStack(Items.f_42616_, 10), new ItemStack(Items.f_42406_, 1), 16, 2, 0.05F);
        rogueOffer.m_45359_(-2);
        // A one-item offer with no adjustment checks that the discount stops at one item and never
        // goes lower.
        MerchantOffer minimumOffer = new MerchantOffer(
                new ItemStack(Items.f_42616_, 1), new ItemStack(Items.f_42410_, 1), 16, 2, 0.05F);
        villager.m_6616_().add(rogueOffer);
        villager.m_6616_().add(minimumOffer);
        MerchantMenu rogueMenu = new MerchantMenu(82, rogue.m_150109_(), villager);
        TradeDiscountEvents.onContainerOpen(new PlayerContainerEvent.Open(rogue, rogueMenu));
        helper.m_246336_(rogueOffer.m_45358_().m_41613_() == 8,
                "Tricks of the Trade activated before its level-18 unlock");

        // Set only the experience; reconciling must raise the level and unlock the passive.
        PlayerRpgData rogueData = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // The assertion below expects 12580 experience to reconcile to level 18.
        rogueData.setExperience(12580L);
        // Reconcile must report a change, because the stored level and unlocks no longer match the
        // experience.
        helper.m_246336_(RpgExperienceService.reconcile(rogue), "An existing level-18 Rogue did not reconcile new milestone data");
        helper.m_246336_(rogueData.level() == 18 && rogueData.unlockedAbilities().contains(TRICKS_ID),
                "Level-18 reconciliation did not unlock Tricks of the Trade");
        // Tricks of the Trade is an automatic passive, so the loadout must never hold it in an
        // active ability slot.
        helper.m_246336_(!rogueData.abilityLoadout().containsValue(TRICKS_ID),
                "The automatic passive incorrectly occupied an active ability slot");

        TradeDiscountEvents.onContainerOpen(new PlayerContainerEvent.Open(rogue, rogueMenu));
        helper.m_246336_(rogueOffer.m_45358_().m_41613_() == 6,
                "Tricks did not discount the existing eight-emerald vanilla price to six");
        helper.m_246336_(minimumOffer.m_45358_().m_41613_() == 1,
                "Tricks reduced a merchant price below one item");
        // A second open must not discount the offer again.
        TradeDiscountEvents.onContainerOpen(new PlayerContainerEvent.Open(rogue, rogueMenu));
        helper.m_246336_(rogueOffer.m_45358_().m_41613_() == 6,
                "Reopening the same merchant menu compounded Tricks' discount");

        // Another player's open and close must not affect the Rogue's prices.
        Villager outsiderVillager = java.util.Objects.requireNonNull(
                EntityType.f_20492_.m_20615_(helper.m_177100_()));
        MerchantOffer outsiderOffer = new MerchantOffer(
                new ItemStack(Items.f_42616_, 10), new ItemStack(Items.f_42619_, 1), 16, 2, 0.05F);
        outsiderOffer.m_45359_(-2);
        outsiderVillager.m_6616_().add(outsiderOffer);
        MerchantMenu outsiderMenu = new MerchantMenu(83, outsider.m_150109_(), outsiderVillager);
        TradeDiscountEvents.onContainerOpen(new PlayerContainerEvent.Open(outsider, outsiderMenu));
        // The outsider's price stays at 8, so the Rogue's passive applies only to the Rogue's own
        // menu.
        helper.m_246336_(outsiderOffer.m_45358_().m_41613_() == 8,
                "One Rogue's passive leaked into another player's merchant menu");
        // The outsider's close may restore only the outsider's own offers; the Rogue's open
        // session must still show 6.
        TradeDiscountEvents.onContainerClose(new PlayerContainerEvent.Close(outsider, outsiderMenu));
        helper.m_246336_(rogueOffer.m_45358_().m_41613_() == 6,
                "Another player's close event restored the Rogue's active price session");
        // Closing the Rogue's menu restores the original adjusted price.
        TradeDiscountEvents.onContainerClose(new PlayerContainerEvent.Close(rogue, rogueMenu));
        // After the Rogue closes, the price is back at exactly 8 and the adjustment at -2.
        helper.m_246336_(rogueOffer.m_45358_().m_41613_() == 8 && rogueOffer.m_45377_() == -2,
                "Closing the vanilla merchant did not exactly restore its original adjusted price");
        // The minimum offer never had an adjustment, and closing must not leave one behind.
        helper.m_246336_(minimumOffer.m_45358_().m_41613_() == 1 && minimumOffer.m_45377_() == 0,
                "Closing the vanilla merchant leaked a price adjustment into its stock");
        helper.m_177412_();
    }

    /** Checks that Aura of Haste grants Haste I to allies without stacking or overwriting stronger effects. */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void auraOfHasteSupportsAlliesWithoutStackingOrOverwritingStrongerEffects(GameTestHelper helper) {
        FakePlayer firstMarshal = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("c5e3aa4e-d3be-4a88-94a1-d6184d7613be"), "MarshalHasteOne"));
        FakePlayer secondMarshal = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("6b181e7f-8638-4cd2-b6c7-f070ea54ef59"), "MarshalHasteTwo"));
        // Zombies stand in as allies. They join the team by scoreboard name just as the players
        // do.
        Zombie ally = java.util.Objects.requireNonNull(
                EntityType.f_20501_.m_20615_(helper.m_177100_()));
        Zombie strongerAlly = java.util.Objects.requireNonNull(
                EntityType.f_20501_.m_20615_(helper.m_177100_()));
        Zombie outsider = java.util.Objects.requireNonNull(
                EntityType.f_20501_.m_20615_(helper.m_177100_()));
        BlockPos origin = helper.m_177449_(BlockPos.f_121853_);
        firstMarshal.m_6027_(origin.m_123341_() + 0.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        secondMarshal.m_6027_(origin.m_123341_() + 1.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        ally.m_6027_(origin.m_123341_() + 2.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        strongerAlly.m_6027_(origin.m_123341_() + 3.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        // Layout runs from the two Marshals at 0.5 and 1.5, to the allies at 2.5 and 3.5, to the
        // outsider at 4.5.
        outsider.m_6027_(origin.m_123341_() + 4.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        ally.m_21557_(true);
        strongerAlly.m_21557_(true);
        outsider.m_21557_(true);
        helper.m_177100_().m_7967_(ally);
        helper.m_177100_().m_7967_(strongerAlly);
        helper.m_177100_().m_7967_(outsider);

        helper.m_246336_(RpgClassSelectionService.select(firstMarshal, MARSHAL_ID).selected(),
                "First Marshal selection failed before the Aura of Haste test");
        helper.m_246336_(RpgClassSelectionService.select(secondMarshal, MARSHAL_ID).selected(),
                "Second Marshal selection failed before the Aura of Haste test");
        ResourceLocation hasteId = id("aura_of_haste");
        for (FakePlayer marshal : List.of(firstMarshal, secondMarshal)) {
            PlayerRpgData data = marshal.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
            data.setLevel(20);
            data.unlockAbility(hasteId);
        }
        // Both Marshals and the two allies share one team; the outsider stays out of it.
        Scoreboard scoreboard = firstMarshal.m_36329_();
        PlayerTeam team = scoreboard.m_83489_("mc_haste");
        if (team == null) {
            team = scoreboard.m_83492_("mc_haste");
        }
        scoreboard.m_6546_(firstMarshal.m_6302_(), team);
        scoreboard.m_6546_(secondMarshal.m_6302_(), team);
        scoreboard.m_6546_(ally.m_6302_(), team);
        scoreboard.m_6546_(strongerAlly.m_6302_(), team);
        // The stronger ally already has amplifier 1 for 200 ticks. The aura's amplifier-0 effect
        // must neither replace it nor shorten it.
        strongerAlly.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 200, 1));

        RpgAbilityRuntimeService.reconcileNow(firstMarshal);
        RpgAbilityRuntimeService.reconcileNow(secondMarshal);
        // A second reconcile of the first Marshal must leave the applied effects unchanged.
        RpgAbilityRuntimeService.reconcileNow(firstMarshal);
        MobEffectInstance marshalHaste = firstMarshal.m_21124_(MobEffects.f_19598_);
        MobEffectInstance allyHaste = ally.m_21124_(MobEffects.f_19598_);
        MobEffectInstance strongerHaste = strongerAlly.m_21124_(MobEffects.f_19598_);
        helper.m_246336_(marshalHaste != null && marshalHaste.m_19564_() == 0,
                "Aura of Haste did not grant Haste I to its Marshal");
        helper.m_246336_(allyHaste != null && allyHaste.m_19564_() == 0,
                "Overlapping Aura of Haste sources did not leave the ally at Haste I");
        helper.m_246336_(strongerHaste != null && strongerHaste.m_19564_() == 1,
                "Aura of Haste overwrote an ally's stronger external Haste effect");
        helper.m_246336_(!outsider.m_21023_(MobEffects.f_19598_), "Aura of Haste affected a nearby non-allied player");

        // The ally moves out of range of both Marshals. The stronger ally stays, so the cleanup
        // must tell the aura's own effect apart from an effect applied elsewhere.
        ally.m_6027_(origin.m_123341_() + 20.5D, origin.m_123342_() + 1.0D, origin.m_123343_() + 0.5D);
        RpgAbilityRuntimeService.reconcileNow(firstMarshal);
        RpgAbilityRuntimeService.reconcileNow(secondMarshal);
        // Sixteen ticks later the ally has no Haste left, while the stronger ally's 200-tick
        // amplifier-1 effect is still present.
        helper.m_177306_(16L, () -> {
            helper.m_246336_(!ally.m_21023_(MobEffects.f_19598_),
                    "Aura of Haste remained after the ally left every source");
            helper.m_246336_(strongerAlly.m_21124_(MobEffects.f_19598_) != null
                    && strongerAlly.m_21124_(MobEffects.f_19598_).m_19564_() == 1,
                    "Aura cleanup removed an ally's stronger external Haste effect");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void allThreeNineStageCommissionChainsLoadOnTheServer(GameTestHelper helper) {
        ResourceLocation ironSpear = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal/iron_spear"));
        ResourceLocation regalArmor = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal/regal_armor"));
        ResourceLocation rogueNetheriteArmor = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "rogue/netherite_armor"));
        // Three classes times nine stages gives 27 quests.
        helper.m_246336_(RpgDefinitionRegistry.instance().quests().size() == 27, "All three complete nine-stage class commission chains were not loaded");
        helper.m_246336_(RpgDefinitionRegistry.instance().hasQuest(ironSpear), "Iron Spear commission is missing");
        helper.m_246336_(RpgDefinitionRegistry.instance().hasQuest(rogueNetheriteArmor), "Rogue Netherite Armor finale is missing");
        helper.m_246336_(RpgDefinitionRegistry.instance().hasQuest(id("druid/archdruid_armor")), "Druid Archdruid Armor finale is missing");
        RpgQuestDefinition first = RpgDefinitionRegistry.instance().findQuest(ironSpear).orElseThrow();
        RpgQuestDefinition last = RpgDefinitionRegistry.instance().findQuest(regalArmor).orElseThrow();
        helper.m_246336_(first.activation().trigger() == RpgQuestDefinition.StartTrigger.NPC_INTERACTION, "The campaign no longer begins by meeting Thargus");
        helper.m_246336_(last.prerequisites().completedQuestIds().contains(Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal/netherite_longsword"))), "Regal Armor is disconnected from the commission chain");
        // Only quests that require the marshal class count, and only their experience rewards.
        long commissionExperience = RpgDefinitionRegistry.instance().quests().values().stream()
                .filter(quest -> quest.prerequisites().requiredClassId().equals(MARSHAL_ID))
                .flatMap(quest -> quest.rewards().stream())
                .filter(reward -> reward.type() == RpgQuestDefinition.RewardType.GRANT_EXPERIENCE)
                .mapToLong(RpgQuestDefinition.Reward::amount)
                .sum();
        helper.m_246336_(commissionExperience == 115_000L, "The nine-commission level-40 XP budget changed unexpectedly");
        // Each check above throws on failure, so reaching this call marks the test passed.
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "druid_campaign", m_177042_ = 200)
    public static void druidCampaignRunsAllNineStagesAndKeepsLeafVariantsSeparate(GameTestHelper helper) {
        // A fresh random profile per test gives a fake player with its own data, not one shared
        // with other tests.
        FakePlayer druid = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "DruidCampaign"));
        helper.m_246336_(RpgClassSelectionService.select(druid, DRUID_ID).selected(), "Could not select Druid for the complete campaign test");
        PlayerRpgData data = druid.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        List<ResourceLocation> quests = List.of(
                id("druid/natural_order"), id("druid/bountiful_harvest_iron"), id("druid/iron_armor"),
                id("druid/earthmother_provides"), id("druid/bountiful_harvest_diamond"), id("druid/diamond_armor"),
                id("druid/netherite_staff"), id("druid/bountiful_harvest_netherite"), id("druid/archdruid_armor")
        );
        // Indexed in parallel with quests; the first entries are unused because stage one starts
        // from the NPC, not from a level/day refresh.
        int[] levels = {1, 5, 10, 15, 20, 24, 28, 32, 36};
        // Delays are in ticks; at 24,000 per day, 48,000 is two days and 96,000 is four.
        int[] delays = {0, 48_000, 48_000, 96_000, 48_000, 48_000, 96_000, 48_000, 48_000};
        helper.m_246336_(RpgQuestActivationService.startFromNpc(druid, quests.get(0), id("dordrict")).started(), "Dordrict could not start The Natural Order");
        // Slots 9 and 10 hold 15 and 5 of two different items; summed they would reach 20, so the
        // objective must count each kind on its own.
        druid.m_150109_().m_6836_(9, new ItemStack(Items.f_41896_, 15));
        druid.m_150109_().m_6836_(10, new ItemStack(Items.f_41897_, 5));
        druid.m_150109_().m_6836_(11, new ItemStack(Items.f_42454_, 15));
        druid.m_150109_().m_6836_(12, new ItemStack(Items.f_42416_, 20));
        RpgQuestCollectionPolicy.RefreshResult mixed = RpgQuestCollectionService.refresh(druid);
        helper.m_246336_(!mixed.satisfiedQuests().contains(quests.get(0)), "Mixed leaf variants incorrectly combined into one objective total");
        // Progress keeps the largest single-kind total, 15, rather than the mixed sum of 20.
        helper.m_246336_(data.quest(quests.get(0)).orElseThrow().objectiveProgress().getOrDefault(RpgQuestObjectiveIds.progressId(quests.get(0), "leaves"), 0L) == 15L,
                "The single-variant objective did not retain the largest one-kind total");
        // Slot 10 now matches slot 9, giving 20 of one kind.
        druid.m_150109_().m_6836_(10, new ItemStack(Items.f_41896_, 5));
        helper.m_246336_(RpgQuestCollectionService.refresh(druid).satisfiedQuests().contains(quests.get(0)),
                "Twenty leaves of one kind did not satisfy The Natural Order");
        long expectedExperience = 0L;
        // The loop advances the overworld clock from its current value.
        long dayTime = helper.m_177100_().m_7654_().m_129783_().m_46468_();
        for (int index = 0; index < quests.size(); index++) {
            ResourceLocation questId = quests.get(index);
            if (index > 0) {
                data.setLevel(levels[index]);
                dayTime += delays[index];
                helper.m_177100_().m_7654_().m_129783_().m_8615_(dayTime);
                helper.m_246336_(RpgQuestDelayedActivationService.refresh(druid).started(questId), "Druid stage " + (index + 1) + " did not activate at its level/day boundary");
                // Cleared between steps so no session left by one activation or completion carries
                // into the next.
                DialogueSessionService.clear(druid);
                RpgQuestDefinition definition = RpgDefinitionRegistry.instance().findQuest(questId).orElseThrow();
                QuestProgress progress = data.quest(questId).orElseThrow();
                // Objectives are filled straight to their required amounts, so later stages test
                // activation, completion and rewards rather than gathering.
                definition.objectives().forEach(objective -> progress.setObjectiveProgress(RpgQuestObjectiveIds.progressId(questId, objective.id()), objective.amount()));
            }
            int xp = RpgDefinitionRegistry.instance().findQuest(questId).orElseThrow().rewards().stream()
                    .filter(reward -> reward.type() == RpgQuestDefinition.RewardType.GRANT_EXPERIENCE)
                    .mapToInt(RpgQuestDefinition.Reward::amount)
                    .sum();
            expectedExperience += xp;
            RpgQuestCompletionService.CompletionOutcome completion = RpgQuestCompletionService.completeAutomatic(druid, questId);
            helper.m_246336_(completion.completed(), "Druid stage " + (index + 1) + " did not complete through the shared service");
            DialogueSessionService.clear(druid);
            helper.m_246336_(data.quest(questId).orElseThrow().completionCount() == 1, "Druid stage " + (index + 1) + " lacks its once-only receipt");
            // Stages 2, 5 and 8 raise the harvest rank, to 1, 2 and 3 in turn.
            if (index == 1 || index == 4 || index == 7) {
                int expectedBonus = index == 1 ? 1 : index == 4 ? 2 : 3;
                helper.m_246336_(BountifulHarvestService.additionalFatalMotes(druid) == expectedBonus,
                        "Bountiful Harvest did not derive rank " + expectedBonus + " from its durable quest receipt");
            }
            // Each delay counts from the previous stage's completion time, not from the advanced
            // clock, so the next wait starts here.
            dayTime = data.quest(questId).orElseThrow().completionDayTime();
        }
        // Must equal both the running sum of this campaign's XP rewards and the fixed 115,000
        // budget.
        helper.m_246336_(data.experience() == expectedExperience && expectedExperience == 115_000L,
                "The complete Druid campaign did not award its exact 115,000 XP budget");
        List<ResourceLocation> recipes = List.of(
                id("druid_iron_staff"), id("druid_iron_helmet"), id("druid_iron_tunic"), id("druid_iron_leggings"), id("druid_iron_boots"),
                id("druid_diamond_staff"), id("druid_diamond_helmet"), id("druid_diamond_tunic"), id("druid_diamond_leggings"), id("druid_diamond_boots"),
                id("druid_netherite_staff"), id("druid_netherite_helmet"), id("druid_netherite_tunic"), id("druid_netherite_leggings"), id("druid_netherite_boots")
        );
        // A recipe id that does not resolve counts as not unlocked.
        helper.m_246336_(recipes.stream().allMatch(recipeId -> helper.m_177100_().m_7465_().m_44043_(recipeId)
                .map(druid.m_8952_()::m_12709_)
                .orElse(false)), "The complete Druid campaign did not unlock all fifteen authored recipes");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "druid_campaign", m_177042_ = 100)
    public static void delayedDruidCommissionWaitsThroughNightForMorning(GameTestHelper helper) {
        FakePlayer druid = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "DruidMorningOffer"));
        helper.m_246336_(RpgClassSelectionService.select(druid, DRUID_ID).selected(), "Could not select Druid for the morning-offer test");
        PlayerRpgData data = druid.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setLevel(15);
        ResourceLocation ironArmorQuest = id("druid/iron_armor");
        ResourceLocation earthmotherQuest = id("druid/earthmother_provides");
        // Start with no record, so the empty check after the night refresh shows that refresh
        // wrote nothing.
        data.removeQuest(earthmotherQuest);
        QuestProgress ironArmor = data.getOrCreateQuest(ironArmorQuest).orElseThrow();
        ironArmor.setStatus(QuestProgress.Status.COMPLETED);
        ironArmor.setCompletionCount(1);
        // The offer is timed from this completion: 13,000 plus the 96,000-tick delay gives
        // 109,000, the first tick it can mature.
        ironArmor.setCompletionDayTime(13_000L);
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        // 109,000 mod 24,000 is 13,000, so the delay has passed but the world is at night; the
        // offer must be held back.
        overworld.m_8615_(109_000L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(druid).started(earthmotherQuest),
                "The Earthmother Provides interrupted the player at night");
        helper.m_246336_(data.quest(earthmotherQuest).isEmpty(), "The nighttime offer mutated the quest before morning");
        // 120,000 is an exact multiple of 24,000, the start of a new morning, so the held offer
        // may now start.
        overworld.m_8615_(120_000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(druid).started(earthmotherQuest),
                "The matured Druid commission did not arrive the next morning");
        helper.m_246336_(data.quest(earthmotherQuest).orElseThrow().status() == QuestProgress.Status.ACTIVE,
                "The morning Druid commission was not saved as active");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void rogueIronDaggerCommissionUnlocksExactCountedCraftingRecipe(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "RogueDaggerQuest"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(), "Could not select Rogue for the Iron Dagger quest test");
        ResourceLocation questId = id("rogue/iron_dagger");
        helper.m_246336_(RpgQuestActivationService.startFromNpc(rogue, questId, id("renwald")).started(), "Renwald could not start the first Rogue commission");
        // Same counts as the checks after completion, so any change shows the commission consumed
        // materials.
        rogue.m_150109_().m_6836_(9, new ItemStack(Items.f_42616_, 10));
        rogue.m_150109_().m_6836_(10, new ItemStack(Items.f_42454_, 15));
        rogue.m_150109_().m_6836_(11, new ItemStack(Items.f_42416_, 20));
        RpgQuestCollectionPolicy.RefreshResult refresh = RpgQuestCollectionService.refresh(rogue);
        helper.m_246336_(refresh.satisfiedQuests().contains(questId), "The authored Emerald/Leather/Iron collection was not satisfied");
        RpgQuestCompletionService.CompletionOutcome completion = RpgQuestCompletionService.completeAutomatic(rogue, questId);
        helper.m_246336_(completion.status() == RpgQuestCompletionPolicy.CompletionStatus.COMPLETED, "The satisfied Iron Dagger commission did not complete");
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        helper.m_246336_(data.quest(questId).orElseThrow().status() == QuestProgress.Status.COMPLETED, "The completed Rogue quest did not commit its durable status");
        helper.m_246336_(data.experience() == 1_000L, "The Iron Dagger commission did not grant exactly 1,000 XP");
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42616_) == 10
                        && rogue.m_150109_().m_18947_(Items.f_42454_) == 15
                        && rogue.m_150109_().m_18947_(Items.f_42416_) == 20,
                "The non-consuming Rogue commission materials changed during completion");
        ResourceLocation recipeId = id("rogue_iron_dagger");
        // A recipe that failed to load fails the test here.
        Recipe<?> loadedRecipe = helper.m_177100_().m_7465_().m_44043_(recipeId).orElseThrow();
        helper.m_246336_(loadedRecipe instanceof CountedShapedRecipe,
                "The Iron Dagger did not load through the counted shaped recipe serializer");
        CountedShapedRecipe countedRecipe = (CountedShapedRecipe) loadedRecipe;
        helper.m_246336_(rogue.m_8952_().m_12709_(loadedRecipe),
                "Completing Renwald's commission did not unlock the Iron Dagger recipe");
        // Minimal menu so a crafting grid can exist outside a real container screen.
        AbstractContainerMenu testMenu = new AbstractContainerMenu(null, 0) {
            @Override
            public ItemStack m_7648_(Player player, int slot) {
                return ItemStack.f_41583_;
            }

            @Override
            public boolean m_6875_(Player player) {
                return true;
            }
        };
        // Slots run row by row from 0, so slot 2 is the top-right cell and slot 4 the center.
        TransientCraftingContainer crafting = new TransientCraftingContainer(testMenu, 3, 3);
        // Three Nuggets is one short of the four the cell requires.
        crafting.m_6836_(2, new ItemStack(Items.f_42749_, 3));
        crafting.m_6836_(4, new ItemStack(Items.f_42398_));
        helper.m_246336_(!countedRecipe.m_5818_(crafting, helper.m_177100_()),
                "Three Iron Nuggets incorrectly satisfied the four-Nugget recipe cell");
        // Five matches, so the cell count is a minimum and not an exact amount.
        crafting.m_6836_(2, new ItemStack(Items.f_42749_, 5));
        helper.m_246336_(countedRecipe.m_5818_(crafting, helper.m_177100_()),
                "The exact top-right Nuggets and center Stick layout did not match");
        // Slot 0 must stay empty; any item in it breaks the match.
        crafting.m_6836_(0, new ItemStack(Items.f_42329_));
        helper.m_246336_(!countedRecipe.m_5818_(crafting, helper.m_177100_()),
                "An occupied authored-blank cell incorrectly matched the Iron Dagger recipe");
        // Empty the blank cell again so the consume step uses the matching layout.
        crafting.m_6836_(0, ItemStack.f_41583_);
        // Mimic the result slot: take one from each input, then put back the recipe's remainder.
        NonNullList<ItemStack> remaining = countedRecipe.getRemainingItems(crafting);
        crafting.m_7407_(2, 1);
        if (crafting.m_8020_(2).m_41619_() && !remaining.get(2).m_41619_()) {
            crafting.m_6836_(2, remaining.get(2));
        }
        crafting.m_7407_(4, 1);
        helper.m_246336_(crafting.m_8020_(2).m_150930_(Items.f_42749_) && crafting.m_8020_(2).m_41613_() == 1,
                "Crafting from five Nuggets did not consume exactly four");
        helper.m_246336_(crafting.m_8020_(4).m_41619_(),
                "Crafting the Iron Dagger did not consume the center Stick");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void rogueIronSwordAndArmorFollowExactDelayedCampaignContracts(GameTestHelper helper) {
        // A random UUID gives each run its own fake player profile, so quest data from another
        // test cannot leak in.
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "RogueIronCampaign"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(), "Could not select Rogue for the Iron campaign test");
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // Zero experience makes the XP assertions exact totals rather than deltas.
        data.setExperience(0L);
        data.setLevel(10);
        ResourceLocation daggerQuest = id("rogue/iron_dagger");
        ResourceLocation swordQuest = id("rogue/iron_sword");
        ResourceLocation armorQuest = id("rogue/iron_armor");
        // Start with no record of these quests, so the hand-seeded dagger completion below is the
        // only thing that can drive activation.
        data.removeQuest(daggerQuest);
        data.removeQuest(swordQuest);
        data.removeQuest(armorQuest);
        // Emptying the inventory makes the later item counts reflect only what the quests deliver
        // or what the test inserts.
        rogue.m_150109_().m_6211_();
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        // Clamped at zero so the seeded completion time, and the offsets added to it, never start
        // from a negative tick.
        long daggerCompletedAt = Math.max(0L, overworld.m_46468_());
        QuestProgress dagger = data.getOrCreateQuest(daggerQuest).orElseThrow();
        dagger.setStatus(QuestProgress.Status.COMPLETED);
        dagger.setCompletionCount(1);
        dagger.setCompletionDayTime(daggerCompletedAt);

        // One tick short of two full days at 24,000 ticks per day (2 × 24,000 − 1 = 47,999), so
        // the sword quest must still be waiting here. The next step at 48,000 pins the boundary as
        // inclusive.
        overworld.m_8615_(daggerCompletedAt + 47_999L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(swordQuest),
                "Rogue Iron Sword arrived before two full Minecraft days");
        overworld.m_8615_(daggerCompletedAt + 48_000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(swordQuest),
                "Rogue Iron Sword did not arrive at the two-day boundary");

        // Ten kills of each of the two types. The sword must complete exactly once at these
        // totals, not before and not twice.
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20501_.m_20615_(helper.m_177100_())));
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20524_.m_20615_(helper.m_177100_())));
        }
        QuestProgress sword = data.quest(swordQuest).orElseThrow();
        helper.m_246336_(sword.status() == QuestProgress.Status.COMPLETED && sword.completionCount() == 1,
                "The exact Zombie/Skeleton totals did not complete Rogue Iron Sword once");
        helper.m_246336_(data.experience() == 2_500L, "Rogue Iron Sword did not award exactly 2,500 XP");
        helper.m_246336_(rogue.m_150109_().m_18947_(ModItems.ROGUE_IRON_SWORD.get()) == 1,
                "Rogue Iron Sword did not deliver exactly one finished Sword");
        ResourceLocation swordRecipeId = id("rogue_iron_sword");
        helper.m_246336_(rogue.m_8952_().m_12711_(swordRecipeId), "Rogue Iron Sword did not unlock its recipe");
        Recipe<?> loadedSwordRecipe = helper.m_177100_().m_7465_().m_44043_(swordRecipeId).orElseThrow();
        // The exact-count checks below only mean something if the loaded recipe is the counted
        // variant. The cast after this relies on the assertion.
        helper.m_246336_(loadedSwordRecipe instanceof CountedShapedRecipe,
                "Rogue Iron Sword did not use the counted exact-position serializer");
        CountedShapedRecipe countedSword = (CountedShapedRecipe) loadedSwordRecipe;
        TransientCraftingContainer swordCrafting = new TransientCraftingContainer(emptyCraftingMenu(), 3, 3);
        // Slots 2, 4 and 6 of the row-major 3×3 grid form the anti-diagonal. The counted recipe
        // checks stack sizes, so 4 + 3 = 7 Nuggets must be rejected even though every slot holds
        // the right item.
        swordCrafting.m_6836_(2, new ItemStack(Items.f_42749_, 4));
        swordCrafting.m_6836_(4, new ItemStack(Items.f_42749_, 3));
        swordCrafting.m_6836_(6, new ItemStack(Items.f_42398_));
        helper.m_246336_(!countedSword.m_5818_(swordCrafting, helper.m_177100_()),
                "Seven total Nuggets incorrectly matched the authored eight-Nugget Sword");
        // Raising the middle stack to 4 gives 4 + 4 = 8 Nuggets, the only total that should match.
        swordCrafting.m_6836_(4, new ItemStack(Items.f_42749_, 4));
        helper.m_246336_(countedSword.m_5818_(swordCrafting, helper.m_177100_()),
                "The authored diagonal eight-Nugget Sword recipe did not match");

        // The level is pinned again before the next gate, so the armor activation is judged at a
        // known level whatever the sword reward did.
        data.setLevel(10);
        // The sword was completed inside the kill loop, so its stored completion time, rather than
        // a locally captured tick, is the base for the armor delay.
        long swordCompletedAt = sword.completionDayTime();
        overworld.m_8615_(swordCompletedAt + 47_999L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(armorQuest),
                "Rogue Iron Armor arrived before two full Minecraft days");
        overworld.m_8615_(swordCompletedAt + 48_000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(armorQuest),
                "Rogue Iron Armor did not arrive at the two-day boundary");

        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42402_, 15));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42454_, 15));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 40));
        helper.m_246336_(RpgQuestCollectionService.refresh(rogue).satisfiedQuests().contains(armorQuest),
                "The authored Feather/Leather/Iron collection was not satisfied");
        RpgQuestCompletionService.CompletionOutcome armorCompletion =
                RpgQuestCompletionService.completeAutomatic(rogue, armorQuest);
        helper.m_246336_(armorCompletion.status() == RpgQuestCompletionPolicy.CompletionStatus.COMPLETED,
                "The satisfied Rogue Iron Armor commission did not complete");
        // 2,500 from the sword plus 6,000 from the armor. The total is exact because experience
        // was zeroed at the start.
        helper.m_246336_(data.experience() == 8_500L,
                "The two new Iron commissions did not award exactly 8,500 total XP");
        // The collection is non-consuming: the 15/15/40 stacks handed in above must all still be
        // in the inventory after completion.
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42402_) == 15
                        && rogue.m_150109_().m_18947_(Items.f_42454_) == 15
                        && rogue.m_150109_().m_18947_(Items.f_42416_) == 40,
                "Rogue Iron Armor consumed its non-consuming collection materials");

        // Each map gives slot index → item for a 3×3 grid, and slots not listed are expected
        // empty. Map.of has no fixed iteration order, so every check must stand on its own.
        Map<ResourceLocation, Map<Integer, Item>> armorRecipes = Map.of(
                id("rogue_iron_hood"), Map.of(3, Items.f_151052_, 4, Items.f_42417_, 5, Items.f_151052_,
                        6, Items.f_42454_, 8, Items.f_42454_),
                id("rogue_iron_chestpiece"), Map.of(0, Items.f_151052_, 2, Items.f_151052_, 3, Items.f_42454_,
                        4, Items.f_42417_, 5, Items.f_42454_, 6, Items.f_42416_, 7, Items.f_42416_, 8, Items.f_42416_),
                id("rogue_iron_leggings"), Map.of(0, Items.f_151052_, 1, Items.f_42416_, 2, Items.f_151052_,
                        3, Items.f_42454_, 5, Items.f_42454_, 6, Items.f_42417_, 8, Items.f_42417_),
                id("rogue_iron_boots"), Map.of(3, Items.f_151052_, 5, Items.f_151052_,
                        6, Items.f_42417_, 8, Items.f_42417_));
        // Every armor piece must be unlocked by the completion as well as match its exact layout.
        armorRecipes.forEach((recipeId, ingredients) -> {
            helper.m_246336_(rogue.m_8952_().m_12711_(recipeId),
                    "Rogue Iron Armor did not unlock " + recipeId);
            assertExactCountedRecipe(helper, recipeId, ingredients);
        });
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 120)
    public static void rogueDiamondTierFollowsExactDelayedCampaignContracts(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(UUID.randomUUID(), "RogueDiamondCampaign"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Could not select Rogue for the Diamond campaign test");
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setExperience(0L);
        data.setLevel(24);
        ResourceLocation ironArmorQuest = id("rogue/iron_armor");
        ResourceLocation daggerQuest = id("rogue/diamond_dagger");
        ResourceLocation swordQuest = id("rogue/diamond_sword");
        ResourceLocation armorQuest = id("rogue/diamond_armor");
        data.removeQuest(ironArmorQuest);
        data.removeQuest(daggerQuest);
        data.removeQuest(swordQuest);
        data.removeQuest(armorQuest);
        rogue.m_150109_().m_6211_();
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        long ironArmorCompletedAt = Math.max(0L, overworld.m_46468_());
        // Seeds a single finished Iron Armor completion at the clamped current tick. The four-day
        // Diamond Dagger delay is counted from this value.
        QuestProgress ironArmor = data.getOrCreateQuest(ironArmorQuest).orElseThrow();
        ironArmor.setStatus(QuestProgress.Status.COMPLETED);
        ironArmor.setCompletionCount(1);
        ironArmor.setCompletionDayTime(ironArmorCompletedAt);

        // Diamond Dagger waits four days after Iron Armor (4 × 24,000 = 96,000 ticks). 95,999 is
        // the last tick at which it must not have started.
        overworld.m_8615_(ironArmorCompletedAt + 95_999L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(daggerQuest),
                "Rogue Diamond Dagger arrived before four full Minecraft days");
        overworld.m_8615_(ironArmorCompletedAt + 96_000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(daggerQuest),
                "Rogue Diamond Dagger did not arrive at the four-day boundary");

        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 10));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42451_, 15));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 20));
        helper.m_246336_(RpgQuestCollectionService.refresh(rogue).satisfiedQuests().contains(daggerQuest),
                "The authored Diamond/Redstone/Gold Dagger collection was not satisfied");
        RpgQuestCompletionService.CompletionOutcome daggerCompletion =
                RpgQuestCompletionService.completeAutomatic(rogue, daggerQuest);
        helper.m_246336_(daggerCompletion.status() == RpgQuestCompletionPolicy.CompletionStatus.COMPLETED,
                "The satisfied Rogue Diamond Dagger commission did not complete");
        // Experience was zeroed at setup, so this 8,000 comes from the dagger alone. The later
        // totals 20,000 and 36,000 imply 12,000 for the sword and 16,000 for the armor.
        helper.m_246336_(data.experience() == 8_000L, "Rogue Diamond Dagger did not award exactly 8,000 XP");
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42415_) == 10
                        && rogue.m_150109_().m_18947_(Items.f_42451_) == 15
                        && rogue.m_150109_().m_18947_(Items.f_42417_) == 20,
                "Rogue Diamond Dagger consumed its non-consuming collection materials");
        ResourceLocation daggerRecipeId = id("rogue_diamond_dagger");
        helper.m_246336_(rogue.m_8952_().m_12711_(daggerRecipeId),
                "Rogue Diamond Dagger did not unlock its recipe");
        Recipe<?> loadedDaggerRecipe = helper.m_177100_().m_7465_()
                .m_44043_(daggerRecipeId).orElseThrow();
        helper.m_246336_(loadedDaggerRecipe instanceof CountedShapedRecipe,
                "Rogue Diamond Dagger did not use the exact-position serializer");
        CountedShapedRecipe countedDagger = (CountedShapedRecipe) loadedDaggerRecipe;
        TransientCraftingContainer daggerCrafting = new TransientCraftingContainer(emptyCraftingMenu(), 3, 3);
        daggerCrafting.m_6836_(2, new ItemStack(Items.f_42415_));
        daggerCrafting.m_6836_(4, new ItemStack(Items.f_42398_));
        daggerCrafting.m_6836_(5, new ItemStack(Items.f_42415_));
        daggerCrafting.m_6836_(6, new ItemStack(Items.f_42398_));
        daggerCrafting.m_6836_(7, new ItemStack(Items.f_42398_));
        helper.m_246336_(countedDagger.m_5818_(daggerCrafting, helper.m_177100_()),
                "The authored Rogue Diamond Dagger layout did not match");
        // The dagger layout yields a stack of two, not one.
        helper.m_246336_(countedDagger.m_5874_(daggerCrafting, helper.m_177100_().m_9598_())
                .m_41613_() == 2, "Rogue Diamond Dagger did not craft the approved pair");

        // The level is pinned lower than in setup before the sword gate and raised back to 24
        // before the armor gate.
        data.setLevel(20);
        QuestProgress dagger = data.quest(daggerQuest).orElseThrow();
        long daggerCompletedAt = dagger.completionDayTime();
        // The Diamond Sword is timed from the dagger completion recorded by the completion
        // service, two days after it.
        overworld.m_8615_(daggerCompletedAt + 47_999L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(swordQuest),
                "Rogue Diamond Sword arrived before two full Minecraft days");
        overworld.m_8615_(daggerCompletedAt + 48_000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(swordQuest),
                "Rogue Diamond Sword did not follow Diamond Dagger at the two-day boundary");
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20479_.m_20615_(helper.m_177100_())));
        }
        for (int count = 0; count < 5; count++) {
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20566_.m_20615_(helper.m_177100_())));
        }
        QuestProgress sword = data.quest(swordQuest).orElseThrow();
        helper.m_246336_(sword.status() == QuestProgress.Status.COMPLETED && sword.completionCount() == 1,
                "The exact Spider/Enderman totals did not complete Rogue Diamond Sword once");
        helper.m_246336_(data.experience() == 20_000L,
                "Diamond Dagger and Sword did not award exactly 20,000 total XP");
        helper.m_246336_(rogue.m_150109_().m_18947_(ModItems.ROGUE_DIAMOND_SWORD.get()) == 1,
                "Rogue Diamond Sword did not deliver exactly one finished Sword");
        ResourceLocation swordRecipeId = id("rogue_diamond_sword");
        helper.m_246336_(rogue.m_8952_().m_12711_(swordRecipeId),
                "Rogue Diamond Sword did not unlock its recipe");
        assertExactCountedRecipe(helper, swordRecipeId, Map.of(1, Items.f_42415_, 4, Items.f_42415_, 7, Items.f_42417_));

        data.setLevel(24);
        long swordCompletedAt = sword.completionDayTime();
        overworld.m_8615_(swordCompletedAt + 47_999L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(armorQuest),
                "Rogue Diamond Armor arrived before two full Minecraft days");
        overworld.m_8615_(swordCompletedAt + 48_000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(armorQuest),
                "Rogue Diamond Armor did not arrive at the two-day boundary");

        // Empties the inventory so that the Diamond Dagger materials still held do not add to the
        // armor collection. Only then can the 15/25/15 counts below be asserted exactly.
        rogue.m_150109_().m_6211_();
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 15));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42454_, 25));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 15));
        helper.m_246336_(RpgQuestCollectionService.refresh(rogue).satisfiedQuests().contains(armorQuest),
                "The authored Diamond/Leather/Gold armor collection was not satisfied");
        RpgQuestCompletionService.CompletionOutcome armorCompletion =
                RpgQuestCompletionService.completeAutomatic(rogue, armorQuest);
        helper.m_246336_(armorCompletion.status() == RpgQuestCompletionPolicy.CompletionStatus.COMPLETED,
                "The satisfied Rogue Diamond Armor commission did not complete");
        helper.m_246336_(data.experience() == 36_000L,
                "The complete Diamond tier did not award exactly 36,000 total XP");
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42415_) == 15
                        && rogue.m_150109_().m_18947_(Items.f_42454_) == 25
                        && rogue.m_150109_().m_18947_(Items.f_42417_) == 15,
                "Rogue Diamond Armor consumed its non-consuming collection materials");
        // Diamond armor reuses the Iron armor slot layouts with different items, so a wrong item
        // in any listed slot is what these checks catch.
        Map<ResourceLocation, Map<Integer, Item>> armorRecipes = Map.of(
                id("rogue_diamond_hood"), Map.of(3, Items.f_42415_, 4, Items.f_42417_, 5, Items.f_42415_,
                        6, Items.f_42454_, 8, Items.f_42454_),
                id("rogue_diamond_chestpiece"), Map.of(0, Items.f_42416_, 2, Items.f_42416_, 3, Items.f_42454_,
                        4, Items.f_42417_, 5, Items.f_42454_, 6, Items.f_42415_, 7, Items.f_42415_, 8, Items.f_42415_),
                id("rogue_diamond_leggings"), Map.of(0, Items.f_42415_, 1, Items.f_42415_, 2, Items.f_42415_,
                        3, Items.f_42454_, 5, Items.f_42454_, 6, Items.f_42417_, 8, Items.f_42417_),
                id("rogue_diamond_boots"), Map.of(3, Items.f_42415_, 5, Items.f_42415_,
                        6, Items.f_42417_, 8, Items.f_42417_));
        armorRecipes.forEach((recipeId, ingredients) -> {
            helper.m_246336_(rogue.m_8952_().m_12711_(recipeId),
                    "Rogue Diamond Armor did not unlock " + recipeId);
            assertExactCountedRecipe(helper, recipeId, ingredients);
        });
        helper.m_177412_();
    }

    /*
     * Each test uses its own fake-player profile name, so capability state is not shared between
     * tests.
     */

    /**
     * The delays are driven by setting the overworld day time directly, so the test finishes well
     * within its 140-tick limit.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void rogueNetheriteTierCompletesTheNineStagePrivateCampaign(GameTestHelper helper) {
        var rogue = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.randomUUID(), "RogueNetheriteCampaign"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Could not select Rogue for the Netherite campaign test");
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // Zero experience makes every later total an exact sum of quest rewards.
        data.setExperience(0L);
        data.setLevel(36);
        var diamondArmorQuest = id("rogue/diamond_armor");
        var daggerQuest = id("rogue/netherite_dagger");
        var swordQuest = id("rogue/netherite_sword");
        var armorQuest = id("rogue/netherite_armor");
        // The four campaign quests start absent, so their state comes only from this test.
        data.removeQuest(diamondArmorQuest);
        data.removeQuest(daggerQuest);
        data.removeQuest(swordQuest);
        data.removeQuest(armorQuest);
        // An empty inventory makes the later item counts exact.
        rogue.m_150109_().m_6211_();

        // Day time is set on the server's overworld, the same level whose day time anchored the
        // diamond armor completion.
        var overworld = helper.m_177100_().m_7654_().m_129783_();
        // Clamped so the recorded completion time is never negative.
        long diamondArmorCompletedAt = Math.max(0L, overworld.m_46468_());
        // The prerequisite is marked completed by hand at the current day time. That time is the
        // anchor for the dagger's four-day delay.
        var diamondArmor = data.getOrCreateQuest(diamondArmorQuest).orElseThrow();
        diamondArmor.setStatus(QuestProgress.Status.COMPLETED);
        diamondArmor.setCompletionCount(1);
        diamondArmor.setCompletionDayTime(diamondArmorCompletedAt);

        // 96,000 ticks are four full Minecraft days
        overworld.m_8615_(diamondArmorCompletedAt + 95999L);
        // One tick before the boundary the dagger must not start, and at the boundary it must.
        // This shows the delay is inclusive at exactly 96,000 ticks.
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(daggerQuest),
                "Rogue Netherite Dagger arrived before four full Minecraft days");
        overworld.m_8615_(diamondArmorCompletedAt + 96000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(daggerQuest),
                "Rogue Netherite Dagger did not arrive at the four-day boundary");

        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42418_));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42692_, 15));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42792_));
        helper.m_246336_(RpgQuestCollectionService.refresh(rogue).satisfiedQuests().contains(daggerQuest),
                "The authored Netherite/Quartz/Debris Dagger collection was not satisfied");
        var daggerCompletion = RpgQuestCompletionService.completeAutomatic(rogue, daggerQuest);
        helper.m_246336_(daggerCompletion.completed() && daggerCompletion.recipesGranted() == 1,
                "Rogue Netherite Dagger did not complete with its recipe reward");
        // Experience was zeroed before the campaign, so these totals are absolute. Dagger =
        // 19,000, sword = 43,000 - 19,000 = 24,000, and armor = 69,500 - 43,000 = 26,500.
        helper.m_246336_(data.experience() == 19_000L, "Rogue Netherite Dagger did not award exactly 19,000 XP");
        // Collection quests only check the inventory, so every material stocked above must still
        // be there in the same amounts.
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42418_) == 1
                        && rogue.m_150109_().m_18947_(Items.f_42692_) == 15
                        && rogue.m_150109_().m_18947_(Items.f_42792_) == 1,
                "Rogue Netherite Dagger consumed its non-consuming collection materials");
        var daggerRecipeId = id("rogue_netherite_dagger");
        helper.m_246336_(rogue.m_8952_().m_12711_(daggerRecipeId),
                "Rogue Netherite Dagger did not unlock its recipe");
        var loadedDaggerRecipe = helper.m_177100_().m_7465_().m_44043_(daggerRecipeId).orElseThrow();
        helper.m_246336_(loadedDaggerRecipe instanceof CountedShapedRecipe,
                "Rogue Netherite Dagger did not use the exact-position serializer");
        var countedDagger = (CountedShapedRecipe) loadedDaggerRecipe;
        // Slots run row by row, slot = row * 3 + column. So 2, 4, 5, 6 and 7 fill the top-right
        // cell, the right two cells of the middle row and the left two of the bottom row. All
        // other cells stay empty.
        var daggerCrafting = new TransientCraftingContainer(emptyCraftingMenu(), 3, 3);
        daggerCrafting.m_6836_(2, new ItemStack(Items.f_42418_));
        daggerCrafting.m_6836_(4, new ItemStack(Items.f_42417_));
        daggerCrafting.m_6836_(5, new ItemStack(Items.f_42418_));
        daggerCrafting.m_6836_(6, new ItemStack(Items.f_42417_));
        daggerCrafting.m_6836_(7, new ItemStack(Items.f_42417_));
        // The exact layout must match and yield a stack of two, not one.
        helper.m_246336_(countedDagger.m_5818_(daggerCrafting, helper.m_177100_())
                        && countedDagger.m_5874_(daggerCrafting, helper.m_177100_().m_9598_()).m_41613_() == 2,
                "Rogue Netherite Dagger did not craft the approved pair from the exact layout");

        data.setLevel(32);
        // The sword delay counts from the dagger's stored completion time, not from the time set
        // above.
        long daggerCompletedAt = data.quest(daggerQuest).orElseThrow().completionDayTime();
        // 48,000 ticks are two full Minecraft days
        overworld.m_8615_(daggerCompletedAt + 47999L);
        // 47,999 is one tick short of the two-day delay, and 48,000 is the first tick it may
        // start.
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(swordQuest),
                "Rogue Netherite Sword arrived before two full Minecraft days");
        overworld.m_8615_(daggerCompletedAt + 48000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(swordQuest),
                "Rogue Netherite Sword did not arrive at the two-day boundary");
        // Ten of each of the three entity types. The hunt must complete on its own from kill
        // records, and only once.
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20562_.m_20615_(helper.m_177100_())));
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20512_.m_20615_(helper.m_177100_())));
            RpgQuestKillService.record(rogue, Objects.requireNonNull(EntityType.f_20497_.m_20615_(helper.m_177100_())));
        }
        var sword = data.quest(swordQuest).orElseThrow();
        helper.m_246336_(sword.status() == QuestProgress.Status.COMPLETED && sword.completionCount() == 1,
                "The Drowned/Piglin Brute/Wither Skeleton hunt did not complete exactly once");
        helper.m_246336_(data.experience() == 43_000L,
                "Netherite Dagger and Sword did not award exactly 43,000 total XP");
        // The sword reward is a finished item in the inventory as well as a recipe.
        helper.m_246336_(rogue.m_150109_().m_18947_(ModItems.ROGUE_NETHERITE_SWORD.get()) == 1,
                "Rogue Netherite Sword did not deliver exactly one finished Sword");
        var swordRecipeId = id("rogue_netherite_sword");
        helper.m_246336_(rogue.m_8952_().m_12711_(swordRecipeId),
                "Rogue Netherite Sword did not unlock its recipe");
        assertExactCountedRecipe(helper, swordRecipeId, Map.of(
                1, Items.f_42418_,
                4, Items.f_42418_,
                7, Items.f_42417_
        ));

        data.setLevel(36);
        long swordCompletedAt = sword.completionDayTime();
        overworld.m_8615_(swordCompletedAt + 47999L);
        helper.m_246336_(!RpgQuestDelayedActivationService.refresh(rogue).started(armorQuest),
                "Rogue Netherite Armor arrived before two full Minecraft days");
        overworld.m_8615_(swordCompletedAt + 48000L);
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).started(armorQuest),
                "Rogue Netherite Armor did not arrive at the two-day boundary");
        // The inventory is cleared so the dagger materials and the delivered sword cannot count
        // toward the armor collection, and the counts checked below are exact.
        rogue.m_150109_().m_6211_();
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42792_, 4));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42588_, 30));
        rogue.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 5));
        helper.m_246336_(RpgQuestCollectionService.refresh(rogue).satisfiedQuests().contains(armorQuest),
                "The authored Debris/Nether Wart/Diamond armor collection was not satisfied");
        var armorCompletion = RpgQuestCompletionService.completeAutomatic(rogue, armorQuest);
        helper.m_246336_(armorCompletion.completed() && armorCompletion.recipesGranted() == 4,
                "Rogue Netherite Armor did not complete with all four smithing recipes");
        helper.m_246336_(data.experience() == 69_500L,
                "The complete Netherite tier did not award exactly 69,500 total XP");
        // Same non-consuming check for the armor materials, with counts 4, 30 and 5.
        helper.m_246336_(rogue.m_150109_().m_18947_(Items.f_42792_) == 4
                        && rogue.m_150109_().m_18947_(Items.f_42588_) == 30
                        && rogue.m_150109_().m_18947_(Items.f_42415_) == 5,
                "Rogue Netherite Armor consumed its non-consuming collection materials");

        Map<ResourceLocation, Item> smithingRecipes = Map.of(
                id("rogue_netherite_hood_smithing"), ModItems.ROGUE_NETHERITE_HOOD.get(),
                id("rogue_netherite_chestpiece_smithing"), ModItems.ROGUE_NETHERITE_CHESTPIECE.get(),
                id("rogue_netherite_leggings_smithing"), ModItems.ROGUE_NETHERITE_LEGGINGS.get(),
                id("rogue_netherite_boots_smithing"), ModItems.ROGUE_NETHERITE_BOOTS.get());
        smithingRecipes.forEach((recipeId, expectedResult) -> {
            helper.m_246336_(rogue.m_8952_().m_12711_(recipeId),
                    "Rogue Netherite Armor did not unlock " + recipeId);
            var recipe = helper.m_177100_().m_7465_().m_44043_(recipeId).orElseThrow();
            helper.m_246336_(recipe.m_8043_(helper.m_177100_().m_9598_()).m_150930_(expectedResult),
                    "Rogue Netherite smithing recipe returned the wrong item: " + recipeId);
        });
        // After the last stage, refreshing delayed activation must start nothing.
        helper.m_246336_(RpgQuestDelayedActivationService.refresh(rogue).startedDefinitions().isEmpty(),
                "A nonexistent successor started after the Rogue Netherite Armor finale");
        helper.m_177412_();
    }

    /**
     * A bare menu with a null type and id 0, needed only because the crafting container takes one.
     * Both abstract methods are stubbed: one returns an empty stack and the other always returns
     * true.
     */
    private static AbstractContainerMenu emptyCraftingMenu() {
        return new AbstractContainerMenu(null, 0) {
            @Override
            public ItemStack m_7648_(
                    Player player,
                    int slot) {
                return ItemStack.f_41583_;
            }

            @Override
            public boolean m_6875_(Player player) {
                return true;
            }
        };
    }

    /**
     * Places one of each item at its slot in a 3x3 grid and requires a match. It then fills the
     * first slot missing from the map with an unrelated item and requires the match to fail, so
     * blank cells count as part of the pattern. The map must leave at least one of the nine slots
     * free, or the blank search throws.
     */
    private static void assertExactCountedRecipe(GameTestHelper helper, ResourceLocation recipeId,
                                                 Map<Integer, Item> ingredients) {
        var loaded = helper.m_177100_().m_7465_().m_44043_(recipeId).orElseThrow();
        helper.m_246336_(loaded instanceof CountedShapedRecipe,
                recipeId + " did not use the exact-position recipe serializer");
        var recipe = (CountedShapedRecipe) loaded;
        var crafting = new TransientCraftingContainer(emptyCraftingMenu(), 3, 3);
        ingredients.forEach((slot, item) -> crafting.m_6836_(slot, new ItemStack(item)));
        helper.m_246336_(recipe.m_5818_(crafting, helper.m_177100_()),
                "The authored layout did not match " + recipeId);
        // For the sword layout {1, 4, 7} the first free slot is 0.
        int blank = IntStream.range(0, 9).filter(slot -> !ingredients.containsKey(slot))
                .findFirst().orElseThrow();
        crafting.m_6836_(blank, new ItemStack(Items.f_42329_));
        helper.m_246336_(!recipe.m_5818_(crafting, helper.m_177100_()),
                "An occupied authored-blank cell matched " + recipeId);
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void thargusStartsIronSpearCommissionExactlyOnce(GameTestHelper helper) {
        var ironSpear = id("marshal/iron_spear");
        var player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("3b99085d-d4c8-4f0b-a890-6bdb246012e7"), "MarshalThargus")
        );
        var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        // The fixed profile can give back the same fake player across runs, so stale Iron Spear
        // state is removed first.
        data.removeQuest(ironSpear);

        // Two calls in a row. The second must report ALREADY_ACTIVE and leave a single quest
        // entry, not a duplicate.
        var first = RpgQuestActivationService.startFromNpc(player, ironSpear, id("thargus"));
        var repeated = RpgQuestActivationService.startFromNpc(player, ironSpear, id("thargus"));

        helper.m_246336_(first.started(), "Thargus did not start the Iron Spear commission");
        helper.m_246336_(repeated.result().status() == RpgQuestActivationPolicy.ActivationStatus.ALREADY_ACTIVE,
                "A repeat interaction did not resolve to the existing active commission");
        helper.m_246336_(data.quests().size() == 1, "A repeat interaction duplicated quest state");
        helper.m_246336_(data.quest(ironSpear).orElseThrow().status() == QuestProgress.Status.ACTIVE,
                "The accepted commission was not stored as active");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void legacyMarshalCompleteCommandRunsTheRealQuestTransaction(GameTestHelper helper) {
        var ironSpear = id("marshal/iron_spear");
        var player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("8fe74d93-4cda-4ea6-af7e-b47818314ce4"), "MarshalCommand")
        );
        var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setClassId(MARSHAL_ID);
        // Every registered quest is removed, so the command can only act on the commission started
        // below.
        RpgDefinitionRegistry.instance().quests().keySet().forEach(data::removeQuest);

        helper.m_246336_(RpgQuestActivationService.startFromNpc(player, ironSpear, id("thargus")).started(),
                "Could not start the command test commission");
        // The commission starts with no objective progress, so any completion must come from the
        // command and not from satisfied objectives.
        helper.m_246336_(data.quest(ironSpear).orElseThrow().objectiveProgress().isEmpty(),
                "The command test unexpectedly began with satisfied objectives");

        // Runs as the player with permission level 4. The return value is 1 on success.
        int first = helper.m_177100_().m_7654_().m_129892_().m_230957_(
                player.m_20203_().m_81325_(4), "marshal complete");
        helper.m_246336_(first == 1, "/marshal complete did not report success");
        var completed = data.quest(ironSpear).orElseThrow();
        helper.m_246336_(completed.status() == QuestProgress.Status.COMPLETED
                        && completed.completionCount() == 1
                        && completed.completionSource() == QuestProgress.CompletionSource.DEVELOPMENT_COMMAND,
                "/marshal complete did not persist exactly one real completion");
        helper.m_246336_(data.experience() == 1_000L,
                "/marshal complete did not award the commission's real class XP");

        // A second run must return 0 and leave experience at 1,000, so the reward is granted once
        // per completion.
        int repeated = helper.m_177100_().m_7654_().m_129892_().m_230957_(
                player.m_20203_().m_81325_(4), "marshal complete");
        helper.m_246336_(repeated == 0 && data.experience() == 1_000L,
                "Repeating /marshal complete duplicated its reward transaction");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void marshalPlaytestCommandReportsWithoutMutatingProgression(GameTestHelper helper) {
        var ironSpear = id("marshal/iron_spear");
        var player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("ebfd7ef0-54af-4c8c-a4db-89348cc52a34"), "MarshalPlaytest")
        );
        var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        data.setClassId(id("marshal"));
        data.setLevel(12);
        data.setExperience(7_500L);
        var progress = data.getOrCreateQuest(ironSpear).orElseThrow();
        // Recorded progress of 12 on the "iron" objective, checked unchanged after the command.
        progress.setObjectiveProgress(RpgQuestObjectiveIds.progressId(ironSpear, "iron"), 12L);

        int result = helper.m_177100_().m_7654_().m_129892_().m_230957_(
                player.m_20203_().m_81325_(4), "marshal playtest");

        helper.m_246336_(result == 1, "/marshal playtest did not report success");
        // Level, experience and quest progress must all read back as they were set.
        helper.m_246336_(data.level() == 12 && data.experience() == 7_500L,
                "/marshal playtest mutated player progression");
        helper.m_246336_(progress.status() == QuestProgress.Status.ACTIVE
                        && progress.objectiveProgress().getOrDefault(RpgQuestObjectiveIds.progressId(ironSpear, "iron"), 0L) == 12L,
                "/marshal playtest mutated quest progress");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void freshThargusInteractionHandlesNoActiveQuestWithoutNullCapabilityMapping(GameTestHelper helper) {
        var ironSpear = id("marshal/iron_spear");
        var player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("67089d94-4b55-4fa5-85ed-f28179796187"), "FreshThargus")
        );
        var data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        // With no quest state at all, the interaction goes down the path where no quest is active.
        // That path must still start Iron Spear.
        RpgDefinitionRegistry.instance().quests().keySet().forEach(data::removeQuest);

        ThargusInteractionService.interact(player, -1, true);

        helper.m_246336_(data.quest(ironSpear)
                        .map(progress -> progress.status() == QuestProgress.Status.ACTIVE)
                        .orElse(false),
                "A fresh Thargus interaction did not start Iron Spear after the no-active-quest path");
        helper.m_177412_();
    }

    /*
     * Each test gets a fake player with its own fixed profile. It resets the quest and stat data it
     * depends on first, because the capability data may already hold state from an earlier run.
     */

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void ironSpearCommissionTracksRealInventoryOnTheServer(GameTestHelper helper) {
        ResourceLocation ironSpear = id("marshal/iron_spear");
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(
                        UUID.fromString("512f707b-14cc-4a25-b559-5e83bb40ec62"),
                        "MarshalCollection"));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        // Dropping the quest first means an earlier run's progress or completion cannot affect the
        // start below.
        data.removeQuest(ironSpear);
        player.m_150109_().m_6211_();
        RpgQuestActivationService.startFromNpc(player, ironSpear, id("thargus"));

        // The counts 17, 4 and 5 differ, so each objective's stored value can be checked on its
        // own.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 17));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42454_, 4));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 5));

        var refreshed = RpgQuestCollectionService.refresh(player);
        QuestProgress progress = data.quest(ironSpear).orElseThrow();
        helper.m_246336_(refreshed.changed(), "Real inventory counts did not update quest progress");
        helper.m_246336_(progress.objectiveProgress().get(
                RpgQuestObjectiveIds.progressId(ironSpear, "iron")) == 17L,
                "Iron inventory count was not stored");
        helper.m_246336_(progress.objectiveProgress().get(
                RpgQuestObjectiveIds.progressId(ironSpear, "leather")) == 4L,
                "Leather inventory count was not stored");
        helper.m_246336_(progress.objectiveProgress().get(
                RpgQuestObjectiveIds.progressId(ironSpear, "gold")) == 5L,
                "Gold inventory count was not stored");
        // Counting items must never complete the commission; only the completion service does
        // that.
        helper.m_246336_(progress.status() == QuestProgress.Status.ACTIVE,
                "Tracking completed the commission before the reward transaction exists");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void ironSpearCompletionPaysAndUnlocksExactlyOnce(GameTestHelper helper) {
        ResourceLocation ironSpear = id("marshal/iron_spear");
        ResourceLocation ironSpearRecipe = id("marshal_iron_spear");
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(
                        UUID.fromString("d188f55e-ca37-40b0-a722-a013ac28b43e"),
                        "MarshalCompletion"));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        // XP, level and stat points are reset so the 1,000 XP award can be checked against a known
        // starting point.
        data.setExperience(0L);
        data.setLevel(1);
        data.setUnspentStatPoints(0);
        data.setLevelStatPointsAwarded(0);
        data.removeQuest(ironSpear);
        player.m_150109_().m_6211_();
        Recipe<?> recipe = helper.m_177100_().m_7465_().m_44043_(ironSpearRecipe)
                .orElseThrow(() -> new AssertionError("Iron Spear recipe is not loaded"));
        // This same call is used near the end to take the recipe away. Here it makes sure the
        // recipe starts locked, so the unlock check shows the quest granted it.
        player.m_7279_(List.of(recipe));
        RpgQuestActivationService.startFromNpc(player, ironSpear, id("thargus"));

        // These amounts meet the requirement. The commission does not consume materials, so the
        // same 40, 15 and 5 must still be there afterwards.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 40));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42454_, 15));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 5));
        var refreshed = RpgQuestCollectionService.refresh(player);
        var first = RpgQuestCompletionService.completeAutomatic(player, ironSpear);
        // This captures the XP after the first completion. The repeat completion and the recipe
        // reconciliation must both leave it unchanged.
        long experienceAfterFirst = data.experience();
        var repeated = RpgQuestCompletionService.completeAutomatic(player, ironSpear);

        helper.m_246336_(refreshed.satisfiedQuests().contains(ironSpear),
                "A full inventory was not completion-ready");
        helper.m_246336_(first.completed(), "The ready Iron Spear commission did not complete");
        helper.m_246336_(first.experienceAward() != null
                        && first.experienceAward().requestedExperience() == 1_000L
                        && first.experienceAward().appliedExperience() == 1_000L,
                "The commission did not apply its 1,000 RPG XP reward");
        helper.m_246336_(data.quest(ironSpear).orElseThrow().status()
                        == QuestProgress.Status.COMPLETED,
                "The commission was not persisted as completed");
        helper.m_246336_(data.quest(ironSpear).orElseThrow().completionCount() == 1,
                "The completion receipt was not persisted exactly once");
        helper.m_246336_(data.quest(ironSpear).orElseThrow().completionSource()
                        == QuestProgress.CompletionSource.NATURAL,
                "The automatic completion was not recorded as natural playtest evidence");
        helper.m_246336_(player.m_8952_().m_12711_(ironSpearRecipe),
                "The Iron Spear recipe was not unlocked");
        helper.m_246336_(player.m_150109_().m_18947_(Items.f_42416_) == 40
                        && player.m_150109_().m_18947_(Items.f_42454_) == 15
                        && player.m_150109_().m_18947_(Items.f_42417_) == 5,
                "The non-consuming commission removed materials");
        helper.m_246336_(repeated.status()
                        == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED,
                "A repeat completion did not stop at the persisted receipt");
        helper.m_246336_(data.experience() == experienceAfterFirst,
                "A repeat completion duplicated RPG XP");
        player.m_7279_(List.of(recipe));
        helper.m_246336_(!player.m_8952_().m_12711_(ironSpearRecipe),
                "The recipe could not be removed for reconciliation testing");
        // The return value counts repaired unlocks: exactly one here, for the removed recipe, and
        // no XP is paid again.
        int repaired = RpgQuestRecipeRewards.reconcile(player);
        helper.m_246336_(repaired == 1 && player.m_8952_().m_12711_(ironSpearRecipe),
                "Completed-quest recipe reconciliation did not repair the unlock");
        helper.m_246336_(data.experience() == experienceAfterFirst,
                "Recipe reconciliation duplicated RPG XP");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void ironLongswordArrivesAfterTwoDaysAndTracksExactKills(GameTestHelper helper) {
        ResourceLocation ironSpear = id("marshal/iron_spear");
        ResourceLocation ironLongsword = id("marshal/iron_longsword");
        ResourceLocation ironLongswordRecipe = id("marshal_iron_longsword");
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("eabcf9ab-a2ee-4816-94ed-70179cd990ee"), "MarshalSword"));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        data.setExperience(0L);
        // Level 5 is set here and in the full-inventory test before the sword commission is
        // completed.
        data.setLevel(5);
        data.removeQuest(ironSpear);
        data.removeQuest(ironLongsword);
        player.m_150109_().m_6211_();
        Recipe<?> recipe = helper.m_177100_().m_7465_().m_44043_(ironLongswordRecipe)
                .orElseThrow(() -> new AssertionError("Iron Longsword recipe is not loaded"));
        player.m_7279_(List.of(recipe));
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        // The clamp keeps the expected anchor at zero or above, which is the value the repaired
        // timestamp is compared with below.
        long completedAt = Math.max(0L, overworld.m_46468_());
        // The prerequisite is completed directly, without paying its rewards, so the kill phase
        // only sees the sword's 2,500 XP.
        QuestProgress prerequisite = data.getOrCreateQuest(ironSpear).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        // A completion time of -1 is what the delayed-activation refresh is expected to repair: it
        // must set it to the current time and must not start the sword quest yet.
        prerequisite.setCompletionDayTime(-1L);

        var repaired = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(repaired.repairedTimestamps() == 1
                        && prerequisite.completionDayTime() == completedAt
                        && data.quest(ironLongsword).isEmpty(),
                "An older completion timestamp was not anchored safely at the current calendar time");
        // One tick short of two full days (2 * 24000 ticks).
        overworld.m_8615_(completedAt + 47999L);
        var early = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(!early.started(ironLongsword) && data.quest(ironLongsword).isEmpty(),
                "Iron Longsword arrived before two full Minecraft days");
        // Exactly 48000 ticks after completion must be enough, so the two-day boundary is
        // inclusive.
        overworld.m_8615_(completedAt + 48000L);
        var due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(due.started(ironLongsword),
                "Iron Longsword did not arrive at the two-day boundary");

        Zombie firstZombie = Objects.requireNonNull(
                EntityType.f_20501_.m_20615_(helper.m_177100_()));
        // The sword's XP is measured from here, so the check is a difference, not an absolute
        // total.
        long experienceBeforeKills = data.experience();
        // The same death is posted twice; it must only count once.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(
                firstZombie, firstZombie.m_269291_().m_269075_(player)));
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(
                firstZombie, firstZombie.m_269291_().m_269075_(player)));
        // Starting at 1 adds nine kills to the one posted through the event bus, for ten zombies
        // in all.
        for (int count = 1; count < 10; count++) {
            RpgQuestKillService.record(player, Objects.requireNonNull(
                    EntityType.f_20501_.m_20615_(helper.m_177100_())));
        }
        // Skeletons count toward a separate objective and need their own ten kills.
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(player, Objects.requireNonNull(
                    EntityType.f_20524_.m_20615_(helper.m_177100_())));
        }

        QuestProgress progress = data.quest(ironLongsword).orElseThrow();
        helper.m_246336_(progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(ironLongsword, "zombies"), 0L) == 10L,
                "Zombie kills were missing, duplicated, or exceeded their cap");
        helper.m_246336_(progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(ironLongsword, "skeletons"), 0L) == 10L,
                "Skeleton kills did not reach their exact cap");
        helper.m_246336_(progress.status() == QuestProgress.Status.COMPLETED,
                "The sword commission did not complete after its exact kill totals");
        helper.m_246336_(progress.completionCount() == 1,
                "The sword commission did not persist exactly one completion receipt");
        helper.m_246336_(data.experience() == experienceBeforeKills + 2_500L,
                "The sword commission did not award exactly 2,500 RPG XP");
        helper.m_246336_(player.m_8952_().m_12711_(ironLongswordRecipe),
                "The Iron Longsword recipe was not unlocked");
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_IRON_LONGSWORD.get()) == 1,
                "The completed commission did not deliver exactly one Iron Longsword");
        // The delivery receipt uses the same id as the recipe, so one id covers both the unlock
        // and the item.
        helper.m_246336_(progress.deliveredItemRewards().contains(ironLongswordRecipe),
                "The durable Iron Longsword delivery receipt was not persisted");

        long experienceAfterCompletion = data.experience();
        var repeated = RpgQuestCompletionService.completeAutomatic(player, ironLongsword);
        // With the receipt already stored, item reconciliation must not hand out a second sword.
        RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(repeated.status()
                        == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED,
                "A repeated sword completion was not rejected");
        helper.m_246336_(data.experience() == experienceAfterCompletion,
                "A repeated sword completion duplicated RPG XP");
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_IRON_LONGSWORD.get()) == 1,
                "Completion reconciliation duplicated the Iron Longsword");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void fullInventoryDefersIronLongswordWithoutDuplicatingCompletion(
            GameTestHelper helper) {
        ResourceLocation ironLongsword = id("marshal/iron_longsword");
        ResourceLocation ironLongswordItem = id("marshal_iron_longsword");
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("55a9e435-3a75-41b3-a751-6823ef40dcea"), "MarshalFullPack"));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        data.setExperience(0L);
        data.setLevel(5);
        data.removeQuest(ironLongsword);
        // Both kill objectives are set to their cap of 10, so the commission is ready to complete
        // without any kills.
        QuestProgress progress = data.getOrCreateQuest(ironLongsword).orElseThrow();
        progress.setObjectiveProgress(RpgQuestObjectiveIds.progressId(ironLongsword, "zombies"), 10L);
        progress.setObjectiveProgress(RpgQuestObjectiveIds.progressId(ironLongsword, "skeletons"), 10L);
        player.m_150109_().m_6211_();
        // A stack of 64 in every slot of this list leaves no room for the sword, so delivery has
        // to wait.
        for (int slot = 0; slot < player.m_150109_().f_35974_.size(); slot++) {
            player.m_150109_().f_35974_.set(slot, new ItemStack(Blocks.f_50652_, 64));
        }

        var completion = RpgQuestCompletionService.completeAutomatic(player, ironLongsword);
        long experienceAfterCompletion = data.experience();
        helper.m_246336_(completion.completed(),
                "A full inventory incorrectly blocked commission completion");
        helper.m_246336_(completion.itemDelivery().itemsGranted() == 0
                        && completion.itemDelivery().itemsPending() == 1,
                "The full inventory did not leave exactly one sword pending");
        // XP was reset to 0 above, so 2,500 means the reward was paid exactly once even though the
        // item was held back.
        helper.m_246336_(progress.completionCount() == 1
                        && experienceAfterCompletion == 2_500L,
                "The deferred reward did not commit completion and XP exactly once");
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_IRON_LONGSWORD.get()) == 0,
                "The sword bypassed the full-inventory delivery guard");
        // The receipt is only written once the sword is actually in the inventory. If it were
        // written earlier, reconciliation would skip a sword that never arrived.
        helper.m_246336_(!progress.deliveredItemRewards().contains(ironLongswordItem),
                "A delivery receipt was written before the sword entered the inventory");

        // Opening a single slot is enough for the pending sword.
        player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        // Reconciliation delivers pending item rewards without running the completion again.
        var delivered = RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(delivered.itemsGranted() == 1 && delivered.itemsPending() == 0,
                "The pending sword was not delivered when inventory space opened");
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_IRON_LONGSWORD.get()) == 1,
                "Reconciliation did not place exactly one Iron Longsword in the inventory");
        helper.m_246336_(progress.deliveredItemRewards().contains(ironLongswordItem),
                "Reconciliation did not persist the sword delivery receipt");
        // A second pass with the receipt present must change nothing.
        RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_IRON_LONGSWORD.get()) == 1,
                "A second reconciliation duplicated the Iron Longsword");
        helper.m_246336_(data.experience() == experienceAfterCompletion,
                "Item reconciliation duplicated the commission XP");
        helper.m_177412_();
    }

    /*
     * Game tests for the Marshal quest chain, run against the player's persistent RPG capability. Each
     * test marks the previous quest as completed, checks the delayed start to the exact tick, and
     * drives the quest's objectives. It then checks rewards, the single completion receipt that blocks
     * a second payout, and reward reconciliation.
     */

    /**
     * Iron Longsword to Stride Armor: a two-day delay, collection objectives that do not consume
     * materials, 6,000 XP and four recipe unlocks.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void strideArmorWaitsTwoDaysAndUnlocksFourRecipes(GameTestHelper helper) {
        // Quest ids use a "marshal/" path, while recipe and item ids below use a flat "marshal_"
        // name; mixing them up makes the lookups fail.
        ResourceLocation ironLongsword = id("marshal/iron_longsword");
        ResourceLocation strideArmor = id("marshal/stride_armor");
        List<ResourceLocation> strideRecipes = List.of(
                id("marshal_stride_helmet"),
                id("marshal_stride_chestplate"),
                id("marshal_stride_leggings"),
                id("marshal_stride_boots"));
        // FakePlayerFactory can return a cached player for the same profile, so each test uses its
        // own UUID and resets the state it depends on below.
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("5721c624-d8e5-43b3-a5fb-cbdf575b82fb"), "MarshalStride"));
        // A missing capability fails the test immediately rather than producing misleading
        // assertion failures later.
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        // Experience starts at zero so the exact XP checks measure only this quest's reward.
        data.setExperience(0L);
        data.setLevel(10);
        // Both quests are removed so state left on a cached fake player cannot pre-start or
        // pre-complete them.
        data.removeQuest(ironLongsword);
        data.removeQuest(strideArmor);
        // An empty inventory makes the material counts below exact.
        player.m_150109_().m_6211_();
        RecipeManager recipeManager = helper.m_177100_().m_7465_();
        List<Recipe<?>> recipes = new ArrayList<>();
        for (ResourceLocation recipeId : strideRecipes) {
            recipes.add(recipeManager.m_44043_(recipeId)
                    .orElseThrow(() -> new AssertionError("Stride recipe is not loaded: " + recipeId)));
        }
        // The Stride recipes are revoked up front, so the unlock check can only pass through the
        // quest reward.
        player.m_7279_(recipes);
        Recipe<?> prerequisiteRecipe = recipeManager.m_44043_(id("marshal_iron_longsword"))
                .orElseThrow(() -> new AssertionError("Iron Longsword recipe is not loaded"));
        // The prerequisite's recipe is granted to match its completed state, so reconciliation
        // later has nothing to restore except the four Stride recipes.
        player.m_7281_(List.of(prerequisiteRecipe));
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        // The completion stamp is clamped to zero so it is never negative; both boundary times are
        // offsets from it.
        long completedAt = Math.max(0L, overworld.m_46468_());
        // Seed the prerequisite as completed once at completedAt; the activation delay is measured
        // from this stamp.
        QuestProgress prerequisite = data.getOrCreateQuest(ironLongsword).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        prerequisite.setCompletionDayTime(completedAt);

        // Two Minecraft days are 48,000 ticks; check one tick before and at the boundary.
        overworld.m_8615_(completedAt + 47999L);
        RpgQuestDelayedActivationService.RefreshResult early = RpgQuestDelayedActivationService.refresh(player);
        // Before the boundary, refresh must neither report a start nor create a quest entry.
        helper.m_246336_(!early.started(strideArmor) && data.quest(strideArmor).isEmpty(),
                "Stride Armor arrived before two full Minecraft days");

        // The delay is inclusive: at exactly completedAt + 48,000 the quest must start.
        overworld.m_8615_(completedAt + 48000L);
        RpgQuestDelayedActivationService.RefreshResult due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(due.started(strideArmor),
                "Stride Armor did not arrive at the two-day boundary");

        // One below each threshold (59/24/14 against 60/25/15), so no objective is satisfied yet.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 59));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42454_, 24));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 14));
        RpgQuestCollectionPolicy.RefreshResult incomplete = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(!incomplete.satisfiedQuests().contains(strideArmor),
                "Stride Armor completed before every exact material threshold");

        // One more of each lands exactly on 60/25/15, so the thresholds count as met when they are
        // reached, not only when exceeded.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42416_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42454_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_));
        RpgQuestCollectionPolicy.RefreshResult ready = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(ready.satisfiedQuests().contains(strideArmor),
                "Stride Armor did not become ready at 60 iron, 25 leather, and 15 gold");

        RpgQuestCompletionService.CompletionOutcome completion =
                RpgQuestCompletionService.completeAutomatic(player, strideArmor);
        // XP started at zero, so this value is the whole reward and the baseline for the
        // no-duplication checks.
        long experienceAfterCompletion = data.experience();
        QuestProgress progress = data.quest(strideArmor).orElseThrow();
        helper.m_246336_(completion.completed() && completion.recipesGranted() == 4,
                "Stride Armor did not complete with all four recipe rewards");
        helper.m_246336_(experienceAfterCompletion == 6_000L,
                "Stride Armor did not award exactly 6,000 RPG XP");
        helper.m_246336_(progress.completionCount() == 1
                        && progress.status() == QuestProgress.Status.COMPLETED,
                "Stride Armor did not persist exactly one completion receipt");
        // Counts must still be exactly 60/25/15 after completion because these objectives only
        // check the inventory.
        helper.m_246336_(player.m_150109_().m_18947_(Items.f_42416_) == 60
                        && player.m_150109_().m_18947_(Items.f_42454_) == 25
                        && player.m_150109_().m_18947_(Items.f_42417_) == 15,
                "Stride Armor consumed materials from its non-consuming objectives");
        helper.m_246336_(strideRecipes.stream().allMatch(player.m_8952_()::m_12711_),
                "Stride Armor did not unlock every armor recipe");

        // A second completion must be refused with ALREADY_COMPLETED and award nothing.
        RpgQuestCompletionService.CompletionOutcome repeated =
                RpgQuestCompletionService.completeAutomatic(player, strideArmor);
        helper.m_246336_(repeated.status()
                        == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED
                        && data.experience() == experienceAfterCompletion,
                "A repeated Stride completion duplicated XP or bypassed its receipt");

        // Revoke the rewarded recipes so reconciliation has to restore them.
        player.m_7279_(recipes);
        // reconcile returns how many recipes it restored. Four means every revoked unlock came
        // back, and unchanged XP shows it grants recipes only.
        int repaired = RpgQuestRecipeRewards.reconcile(player);
        helper.m_246336_(repaired == 4
                        && strideRecipes.stream().allMatch(player.m_8952_()::m_12711_),
                "Stride recipe reconciliation did not restore all four unlocks");
        helper.m_246336_(data.experience() == experienceAfterCompletion,
                "Stride recipe reconciliation duplicated RPG XP");

        helper.m_177412_();
    }

    /**
     * Stride Armor to Diamond Polearm: a four-day delay, five of each material without consuming
     * them, 8,000 XP and one recipe.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void diamondPolearmWaitsFourDaysAndPreservesMaterials(GameTestHelper helper) {
        ResourceLocation strideArmor = id("marshal/stride_armor");
        ResourceLocation diamondPolearm = id("marshal/diamond_polearm");
        ResourceLocation polearmRecipeId = id("marshal_diamond_polearm");
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("f69c813f-9ee3-481e-b741-d1db82856b50"), "MarshalDiamond"));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        data.setExperience(0L);
        data.setLevel(15);
        data.removeQuest(strideArmor);
        data.removeQuest(diamondPolearm);
        player.m_150109_().m_6211_();
        RecipeManager recipeManager = helper.m_177100_().m_7465_();
        Recipe<?> polearmRecipe = recipeManager.m_44043_(polearmRecipeId)
                .orElseThrow(() -> new AssertionError("Diamond Polearm recipe is not loaded"));
        player.m_7279_(List.of(polearmRecipe));
        List<ResourceLocation> strideRecipeIds = List.of(
                id("marshal_stride_helmet"),
                id("marshal_stride_chestplate"),
                id("marshal_stride_leggings"),
                id("marshal_stride_boots"));
        // The prerequisite's four recipes are granted, so the later reconcile count of 1 covers
        // only the polearm.
        player.m_7281_(RpgQuestRecipeRewards.resolve(player, strideRecipeIds).orElseThrow());
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        long completedAt = Math.max(0L, overworld.m_46468_());
        QuestProgress prerequisite = data.getOrCreateQuest(strideArmor).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        prerequisite.setCompletionDayTime(completedAt);

        // Four Minecraft days are 96,000 ticks; check one tick before and at the boundary.
        overworld.m_8615_(completedAt + 95999L);
        RpgQuestDelayedActivationService.RefreshResult early = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(!early.started(diamondPolearm) && data.quest(diamondPolearm).isEmpty(),
                "Diamond Polearm arrived before four full Minecraft days");

        overworld.m_8615_(completedAt + 96000L);
        RpgQuestDelayedActivationService.RefreshResult due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(due.started(diamondPolearm),
                "Diamond Polearm did not arrive at the four-day boundary");

        // Four of each material, one below the five-item threshold.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 4));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42451_, 4));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 4));
        RpgQuestCollectionPolicy.RefreshResult incomplete = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(!incomplete.satisfiedQuests().contains(diamondPolearm),
                "Diamond Polearm completed below an exact five-item threshold");

        player.m_150109_().m_36054_(new ItemStack(Items.f_42415_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42451_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_));
        RpgQuestCollectionPolicy.RefreshResult ready = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(ready.satisfiedQuests().contains(diamondPolearm),
                "Diamond Polearm did not become ready at five of each material");

        RpgQuestCompletionService.CompletionOutcome completion =
                RpgQuestCompletionService.completeAutomatic(player, diamondPolearm);
        long experienceAfterCompletion = data.experience();
        QuestProgress progress = data.quest(diamondPolearm).orElseThrow();
        helper.m_246336_(completion.completed() && completion.recipesGranted() == 1,
                "Diamond Polearm did not complete with its recipe reward");
        helper.m_246336_(experienceAfterCompletion == 8_000L,
                "Diamond Polearm did not award exactly 8,000 RPG XP");
        helper.m_246336_(progress.completionCount() == 1
                        && progress.status() == QuestProgress.Status.COMPLETED,
                "Diamond Polearm did not persist exactly one completion receipt");
        helper.m_246336_(player.m_150109_().m_18947_(Items.f_42415_) == 5
                        && player.m_150109_().m_18947_(Items.f_42451_) == 5
                        && player.m_150109_().m_18947_(Items.f_42417_) == 5,
                "Diamond Polearm consumed its historical non-consuming materials");
        helper.m_246336_(player.m_8952_().m_12711_(polearmRecipeId),
                "Diamond Polearm did not unlock its recipe");

        RpgQuestCompletionService.CompletionOutcome repeated =
                RpgQuestCompletionService.completeAutomatic(player, diamondPolearm);
        helper.m_246336_(repeated.status()
                        == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED
                        && data.experience() == experienceAfterCompletion,
                "A repeated Diamond Polearm completion duplicated XP or bypassed its receipt");

        // Revoke the rewarded recipe so reconciliation has to restore it.
        player.m_7279_(List.of(polearmRecipe));
        int repaired = RpgQuestRecipeRewards.reconcile(player);
        helper.m_246336_(repaired == 1 && player.m_8952_().m_12711_(polearmRecipeId),
                "Diamond Polearm recipe reconciliation did not restore its unlock");
        helper.m_246336_(data.experience() == experienceAfterCompletion,
                "Diamond Polearm recipe reconciliation duplicated RPG XP");

        helper.m_177412_();
    }

    /**
     * Diamond Polearm to Diamond Longsword: a two-day delay and three kill objectives capped at 10
     * each. The quest completes on the last kill, and its sword reward must wait while the
     * inventory is full.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void diamondLongswordTracksThreeKillsAndDefersIntoAFullPack(GameTestHelper helper) {
        ResourceLocation diamondPolearm = id("marshal/diamond_polearm");
        ResourceLocation diamondLongsword = id("marshal/diamond_longsword");
        ResourceLocation diamondLongswordItem = id("marshal_diamond_longsword");
        FakePlayer player = FakePlayerFactory.get(helper.m_177100_(),
                new GameProfile(UUID.fromString("68bb6e70-32a1-4a77-abf5-cff9621d8e1d"), "MarshalDiamondSword"));
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        data.setExperience(0L);
        data.setLevel(20);
        data.removeQuest(diamondPolearm);
        data.removeQuest(diamondLongsword);
        player.m_150109_().m_6211_();
        RecipeManager recipeManager = helper.m_177100_().m_7465_();
        Recipe<?> longswordRecipe = recipeManager.m_44043_(diamondLongswordItem)
                .orElseThrow(() -> new AssertionError("Diamond Longsword recipe is not loaded"));
        player.m_7279_(List.of(longswordRecipe));
        Recipe<?> prerequisiteRecipe = recipeManager.m_44043_(id("marshal_diamond_polearm"))
                .orElseThrow(() -> new AssertionError("Diamond Polearm recipe is not loaded"));
        player.m_7281_(List.of(prerequisiteRecipe));
        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        long completedAt = Math.max(0L, overworld.m_46468_());
        QuestProgress prerequisite = data.getOrCreateQuest(diamondPolearm).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        prerequisite.setCompletionDayTime(completedAt);

        overworld.m_8615_(completedAt + 47999L);
        RpgQuestDelayedActivationService.RefreshResult early = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(!early.started(diamondLongsword) && data.quest(diamondLongsword).isEmpty(),
                "Diamond Longsword arrived before two full Minecraft days");

        overworld.m_8615_(completedAt + 48000L);
        RpgQuestDelayedActivationService.RefreshResult due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(due.started(diamondLongsword),
                "Diamond Longsword did not arrive at the two-day boundary");

        // Fill every main inventory slot so the item reward cannot be delivered yet.
        for (int slot = 0; slot < player.m_150109_().f_35974_.size(); slot++) {
            // Stacks of 64 leave no slot that can accept the sword, while XP and the recipe can
            // still be awarded.
            player.m_150109_().f_35974_.set(slot, new ItemStack(Blocks.f_50652_, 64));
        }
        // The same death is posted twice; it must count only once.
        Pillager firstPillager = Objects.requireNonNull(EntityType.f_20513_.m_20615_(helper.m_177100_()));
        // This kill goes through the real death event handler; every other kill calls the service
        // directly.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(firstPillager,
                firstPillager.m_269291_().m_269075_(player)));
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(firstPillager,
                firstPillager.m_269291_().m_269075_(player)));
        // Starts at 1 because the event above supplies the first pillager, which makes ten in all.
        for (int count = 1; count < 10; count++) {
            RpgQuestKillService.record(player, Objects.requireNonNull(EntityType.f_20513_.m_20615_(helper.m_177100_())));
        }
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(player, Objects.requireNonNull(EntityType.f_20558_.m_20615_(helper.m_177100_())));
        }
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(player, Objects.requireNonNull(EntityType.f_20509_.m_20615_(helper.m_177100_())));
        }

        // No completeAutomatic call is made here, so a COMPLETED status shows the last recorded
        // kill finished the quest itself.
        QuestProgress progress = data.quest(diamondLongsword).orElseThrow();
        helper.m_246336_(progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(diamondLongsword, "pillagers"), 0L) == 10L,
                "Pillager kills were missing, duplicated, or exceeded their cap");
        helper.m_246336_(progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(diamondLongsword, "creepers"), 0L) == 10L,
                "Creeper kills did not reach their exact cap");
        helper.m_246336_(progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(diamondLongsword, "phantoms"), 0L) == 10L,
                "Phantom kills did not reach their exact cap");
        helper.m_246336_(progress.status() == QuestProgress.Status.COMPLETED
                        && progress.completionCount() == 1,
                "Diamond Longsword did not persist exactly one completion");
        // Starting from zero XP, 12,000 is exactly one reward with nothing added by the duplicate
        // event.
        helper.m_246336_(data.experience() == 12_000L,
                "Diamond Longsword did not award exactly 12,000 RPG XP");
        helper.m_246336_(player.m_8952_().m_12711_(diamondLongswordItem),
                "Diamond Longsword did not unlock its recipe");
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_DIAMOND_LONGSWORD.get()) == 0,
                "Diamond Longsword bypassed the full-inventory delivery guard");
        // The delivery receipt must be absent while the sword is undelivered, so reconciliation
        // will still try to deliver it.
        helper.m_246336_(!progress.deliveredItemRewards().contains(diamondLongswordItem),
                "Diamond Longsword recorded delivery before entering the inventory");

        long experienceAfterCompletion = data.experience();
        RpgQuestCompletionService.CompletionOutcome repeated =
                RpgQuestCompletionService.completeAutomatic(player, diamondLongsword);
        helper.m_246336_(repeated.status()
                        == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED
                        && data.experience() == experienceAfterCompletion,
                "A repeated Diamond Longsword completion duplicated RPG XP");

        // Free one slot so the pending reward can be delivered.
        player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        // With one slot free, reconcile must deliver the single pending item and leave nothing
        // pending.
        RpgQuestItemRewards.DeliveryResult delivered = RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(delivered.itemsGranted() == 1 && delivered.itemsPending() == 0,
                "The pending Diamond Longsword was not delivered when space opened");
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_DIAMOND_LONGSWORD.get()) == 1
                        && progress.deliveredItemRewards().contains(diamondLongswordItem),
                "Diamond Longsword delivery or its durable receipt was missing");
        // A second reconcile must be a no-op: the delivery receipt prevents a second sword, and XP
        // is untouched.
        RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(player.m_150109_().m_18947_(ModItems.MARSHAL_DIAMOND_LONGSWORD.get()) == 1
                        && data.experience() == experienceAfterCompletion,
                "Diamond Longsword reconciliation duplicated the weapon or XP");
        helper.m_177412_();
    }

    /*
     * Game tests for the Marshal quest chain: delayed activation after a prerequisite, material and
     * kill objectives, XP and recipe rewards, item delivery, and the per-quest receipts that keep
     * repeats and reconciliation from granting rewards twice.
     */

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void orderArmorWaitsTwoDaysAndUnlocksItsOwnFourRecipes(GameTestHelper helper) {
        ResourceLocation diamondLongsword = id("marshal/diamond_longsword");
        ResourceLocation orderArmor = id("marshal/order_armor");
        List<ResourceLocation> orderRecipes = List.of(
                id("marshal_order_helmet"),
                id("marshal_order_chestplate"),
                id("marshal_order_leggings"),
                id("marshal_order_boots")
        );
        // Fake players are cached per profile, so each test uses its own UUID and resets the RPG
        // data below. Leftover quests or XP from an earlier run would break the exact checks.
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("2c7a4253-d736-402b-a913-8290ff6c3c17"), "MarshalOrder")
        );
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        // XP starts at zero so the value read after completion is the quest reward alone.
        data.setExperience(0);
        data.setLevel(24);
        data.removeQuest(diamondLongsword);
        data.removeQuest(orderArmor);
        // The inventory is emptied so the material counts below are exactly what this test adds.
        player.m_150109_().m_6211_();

        List<Recipe<?>> recipes = new ArrayList<>();
        RecipeManager recipeManager = helper.m_177100_().m_7465_();
        for (ResourceLocation recipeId : orderRecipes) {
            recipes.add(recipeManager.m_44043_(recipeId)
                    .orElseThrow(() -> new AssertionError("Order recipe is not loaded: " + recipeId)));
        }
        // The four Order recipes start locked, so a grant count of four can only come from this
        // completion.
        player.m_7279_(recipes);

        Recipe<?> prerequisiteRecipe = recipeManager.m_44043_(id("marshal_diamond_longsword"))
                .orElseThrow(() -> new AssertionError("Diamond Longsword recipe is not loaded"));
        // The prerequisite's recipe is unlocked to match a player who really finished that quest.
        player.m_7281_(List.of(prerequisiteRecipe));

        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        // Clamped at zero so the completion stamp and the offsets added to it are never negative.
        long completedAt = Math.max(0L, overworld.m_46468_());
        QuestProgress prerequisite = data.getOrCreateQuest(diamondLongsword).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        prerequisite.setCompletionDayTime(completedAt);
        // The prerequisite's item reward is marked delivered, as a finished quest would leave it.
        // Item reconciliation in this test then has nothing else to hand out.
        prerequisite.markItemRewardDelivered(id("marshal_diamond_longsword"));

        // This is one tick short of two days: 47,999 of 48,000. The quest must not start yet.
        overworld.m_8615_(completedAt + 47_999L);
        RpgQuestDelayedActivationService.RefreshResult early = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(
                !early.started(orderArmor) && data.quest(orderArmor).isEmpty(),
                "Order Armor arrived before two full Minecraft days"
        );

        // At exactly 48,000 ticks the boundary is reached and activation is expected.
        overworld.m_8615_(completedAt + 48_000L);
        RpgQuestDelayedActivationService.RefreshResult due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(due.started(orderArmor), "Order Armor did not arrive at the two-day boundary");

        // Each material is added one short of its threshold (19, 24, 14). Readiness must need
        // every threshold, not most of them.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42415_, 19));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42451_, 24));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_, 14));
        RpgQuestCollectionPolicy.RefreshResult incomplete = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(
                !incomplete.satisfiedQuests().contains(orderArmor),
                "Order Armor completed before every exact material threshold"
        );

        // One more of each gives exactly 20, 25 and 15, the smallest amounts that should satisfy
        // the quest.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42415_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42451_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42417_));
        RpgQuestCollectionPolicy.RefreshResult ready = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(
                ready.satisfiedQuests().contains(orderArmor),
                "Order Armor did not become ready at 20 diamonds, 25 redstone, and 15 gold"
        );

        RpgQuestCompletionService.CompletionOutcome completion =
                RpgQuestCompletionService.completeAutomatic(player, orderArmor);
        // XP is captured once here and used as the baseline for every later duplication check.
        long experienceAfterCompletion = data.experience();
        QuestProgress progress = data.quest(orderArmor).orElseThrow();
        helper.m_246336_(
                completion.completed() && completion.recipesGranted() == 4,
                "Order Armor did not complete with all four recipe rewards"
        );
        helper.m_246336_(
                experienceAfterCompletion == 16_000L,
                "Order Armor did not award exactly 16,000 RPG XP"
        );
        helper.m_246336_(
                progress.completionCount() == 1 && progress.status() == QuestProgress.Status.COMPLETED,
                "Order Armor did not persist exactly one completion receipt"
        );
        // All 20, 25 and 15 must still be in the inventory, because these objectives do not
        // consume materials.
        helper.m_246336_(
                player.m_150109_().m_18947_(Items.f_42415_) == 20
                        && player.m_150109_().m_18947_(Items.f_42451_) == 25
                        && player.m_150109_().m_18947_(Items.f_42417_) == 15,
                "Order Armor consumed materials from its non-consuming objectives"
        );
        helper.m_246336_(
                orderRecipes.stream().allMatch(player.m_8952_()::m_12711_),
                "Order Armor did not unlock every Order recipe"
        );

        // The stored completion must turn a second attempt into ALREADY_COMPLETED with no extra
        // XP.
        RpgQuestCompletionService.CompletionOutcome repeated =
                RpgQuestCompletionService.completeAutomatic(player, orderArmor);
        helper.m_246336_(
                repeated.status() == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED
                        && data.experience() == experienceAfterCompletion,
                "A repeated Order completion duplicated XP or bypassed its receipt"
        );
        // The recipes are locked again to simulate lost unlocks. Reconciliation must restore all
        // four from the receipt without paying XP again.
        player.m_7279_(recipes);
        int repaired = RpgQuestRecipeRewards.reconcile(player);
        helper.m_246336_(
                repaired == 4 && orderRecipes.stream().allMatch(player.m_8952_()::m_12711_),
                "Order recipe reconciliation did not restore all four unlocks"
        );
        helper.m_246336_(
                data.experience() == experienceAfterCompletion,
                "Order recipe reconciliation duplicated RPG XP"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void netheriteHalberdWaitsFourDaysAndPreservesNetherMaterials(GameTestHelper helper) {
        ResourceLocation orderArmor = id("marshal/order_armor");
        ResourceLocation netheriteHalberd = id("marshal/netherite_halberd");
        ResourceLocation halberdRecipeId = id("marshal_netherite_halberd");
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("f8fe5efe-9b1a-4d96-83f2-a25143542778"), "MarshalNether")
        );
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        data.setExperience(0);
        data.setLevel(28);
        data.removeQuest(orderArmor);
        data.removeQuest(netheriteHalberd);
        player.m_150109_().m_6211_();

        RecipeManager recipeManager = helper.m_177100_().m_7465_();
        Recipe<?> halberdRecipe = recipeManager.m_44043_(halberdRecipeId)
                .orElseThrow(() -> new AssertionError("Netherite Halberd recipe is not loaded"));
        // The halberd recipe starts locked so the single grant is shown to come from this
        // completion.
        player.m_7279_(List.of(halberdRecipe));
        List<ResourceLocation> orderRecipeIds = List.of(
                id("marshal_order_helmet"),
                id("marshal_order_chestplate"),
                id("marshal_order_leggings"),
                id("marshal_order_boots")
        );
        // The Order recipes are unlocked to match a finished prerequisite. This fails outright if
        // any of the four cannot be resolved.
        player.m_7281_(RpgQuestRecipeRewards.resolve(player, orderRecipeIds).orElseThrow());

        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        long completedAt = Math.max(0L, overworld.m_46468_());
        QuestProgress prerequisite = data.getOrCreateQuest(orderArmor).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        prerequisite.setCompletionDayTime(completedAt);

        // One tick short of four days: 95,999 of 96,000.
        overworld.m_8615_(completedAt + 95_999L);
        RpgQuestDelayedActivationService.RefreshResult early = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(
                !early.started(netheriteHalberd) && data.quest(netheriteHalberd).isEmpty(),
                "Netherite Halberd arrived before four full Minecraft days"
        );

        overworld.m_8615_(completedAt + 96_000L);
        RpgQuestDelayedActivationService.RefreshResult due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(
                due.started(netheriteHalberd),
                "Netherite Halberd did not arrive at the four-day boundary"
        );

        // One material is added one short (14 of 15) before the other two are present. A partial
        // inventory must not satisfy the quest.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42692_, 14));
        RpgQuestCollectionPolicy.RefreshResult incomplete = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(
                !incomplete.satisfiedQuests().contains(netheriteHalberd),
                "Netherite Halberd completed before every exact material threshold"
        );

        // With these, the totals become 1, 15 and 1, the exact amounts that should make the quest
        // ready.
        player.m_150109_().m_36054_(new ItemStack(Items.f_42418_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42692_));
        player.m_150109_().m_36054_(new ItemStack(Items.f_42792_));
        RpgQuestCollectionPolicy.RefreshResult ready = RpgQuestCollectionService.refresh(player);
        helper.m_246336_(
                ready.satisfiedQuests().contains(netheriteHalberd),
                "Netherite Halberd did not become ready at its exact Nether material totals"
        );

        RpgQuestCompletionService.CompletionOutcome completion =
                RpgQuestCompletionService.completeAutomatic(player, netheriteHalberd);
        long experienceAfterCompletion = data.experience();
        QuestProgress progress = data.quest(netheriteHalberd).orElseThrow();
        helper.m_246336_(
                completion.completed() && completion.recipesGranted() == 1,
                "Netherite Halberd did not complete with its recipe reward"
        );
        helper.m_246336_(
                experienceAfterCompletion == 19_000L,
                "Netherite Halberd did not award exactly 19,000 RPG XP"
        );
        helper.m_246336_(
                progress.completionCount() == 1 && progress.status() == QuestProgress.Status.COMPLETED,
                "Netherite Halberd did not persist exactly one completion receipt"
        );
        // The 1, 15 and 1 must remain, because the objectives are non-consuming.
        helper.m_246336_(
                player.m_150109_().m_18947_(Items.f_42418_) == 1
                        && player.m_150109_().m_18947_(Items.f_42692_) == 15
                        && player.m_150109_().m_18947_(Items.f_42792_) == 1,
                "Netherite Halberd consumed its historical non-consuming materials"
        );
        helper.m_246336_(
                player.m_8952_().m_12711_(halberdRecipeId),
                "Netherite Halberd did not unlock its owned recipe"
        );

        RpgQuestCompletionService.CompletionOutcome repeated =
                RpgQuestCompletionService.completeAutomatic(player, netheriteHalberd);
        helper.m_246336_(
                repeated.status() == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED
                        && data.experience() == experienceAfterCompletion,
                "A repeated Netherite Halberd completion duplicated XP or bypassed its receipt"
        );
        // The lost unlock is simulated again. Reconciliation must restore one recipe with no XP.
        player.m_7279_(List.of(halberdRecipe));
        int repaired = RpgQuestRecipeRewards.reconcile(player);
        helper.m_246336_(
                repaired == 1 && player.m_8952_().m_12711_(halberdRecipeId),
                "Netherite Halberd recipe reconciliation did not restore its unlock"
        );
        helper.m_246336_(
                data.experience() == experienceAfterCompletion,
                "Netherite Halberd recipe reconciliation duplicated RPG XP"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void netheriteLongswordTracksNetherHuntAndDefersIntoAFullPack(GameTestHelper helper) {
        ResourceLocation netheriteHalberd = id("marshal/netherite_halberd");
        ResourceLocation netheriteLongsword = id("marshal/netherite_longsword");
        ResourceLocation longswordRecipeId = id("marshal_netherite_longsword_smithing");
        ResourceLocation longswordItemId = id("marshal_netherite_longsword");
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("9ecde521-e87c-42f8-a068-3c14e27c9bd1"), "MarshalNetherSword")
        );
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        data.setClassId(MARSHAL_ID);
        data.setExperience(0);
        data.setLevel(32);
        data.removeQuest(netheriteHalberd);
        data.removeQuest(netheriteLongsword);
        player.m_150109_().m_6211_();

        RecipeManager recipeManager = helper.m_177100_().m_7465_();
        Recipe<?> longswordRecipe = recipeManager.m_44043_(longswordRecipeId)
                .orElseThrow(() -> new AssertionError("Netherite Longsword smithing recipe is not loaded"));
        // The smithing recipe starts locked so its unlock is shown to come from this completion.
        player.m_7279_(List.of(longswordRecipe));
        Recipe<?> prerequisiteRecipe = recipeManager.m_44043_(id("marshal_netherite_halberd"))
                .orElseThrow(() -> new AssertionError("Netherite Halberd recipe is not loaded"));
        player.m_7281_(List.of(prerequisiteRecipe));

        ServerLevel overworld = helper.m_177100_().m_7654_().m_129783_();
        long completedAt = Math.max(0L, overworld.m_46468_());
        QuestProgress prerequisite = data.getOrCreateQuest(netheriteHalberd).orElseThrow();
        prerequisite.setStatus(QuestProgress.Status.COMPLETED);
        prerequisite.setCompletionCount(1);
        prerequisite.setCompletionDayTime(completedAt);

        overworld.m_8615_(completedAt + 47_999L);
        RpgQuestDelayedActivationService.RefreshResult early = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(
                !early.started(netheriteLongsword) && data.quest(netheriteLongsword).isEmpty(),
                "Netherite Longsword arrived before two full Minecraft days"
        );

        overworld.m_8615_(completedAt + 48_000L);
        RpgQuestDelayedActivationService.RefreshResult due = RpgQuestDelayedActivationService.refresh(player);
        helper.m_246336_(
                due.started(netheriteLongsword),
                "Netherite Longsword did not arrive at the two-day boundary"
        );

        // Every main-inventory slot gets a full 64-stack. The weapon reward then has nowhere to
        // go, which exercises the pending-delivery path.
        for (int slot = 0; slot < player.m_150109_().f_35974_.size(); slot++) {
            player.m_150109_().f_35974_.set(slot, new ItemStack(Blocks.f_50652_, 64));
        }

        // The same death is posted twice; it must only be counted once.
        PiglinBrute firstBrute = Objects.requireNonNull(EntityType.f_20512_.m_20615_(helper.m_177100_()));
        // Sent through the event bus so the game's death-event path records the kill, not only the
        // direct service call.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(
                firstBrute,
                firstBrute.m_269291_().m_269075_(player)
        ));
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(
                firstBrute,
                firstBrute.m_269291_().m_269075_(player)
        ));
        // The loop starts at 1 because the brute above counts as the first kill: 1 + 9 = 10. A
        // double-counted event would push past 10 or hit the cap early.
        for (int count = 1; count < 10; count++) {
            RpgQuestKillService.record(
                    player,
                    Objects.requireNonNull(EntityType.f_20512_.m_20615_(helper.m_177100_()))
            );
        }
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(
                    player,
                    Objects.requireNonNull(EntityType.f_20566_.m_20615_(helper.m_177100_()))
            );
        }
        for (int count = 0; count < 10; count++) {
            RpgQuestKillService.record(
                    player,
                    Objects.requireNonNull(EntityType.f_20497_.m_20615_(helper.m_177100_()))
            );
        }

        // No explicit completion call is made. The quest must have completed from the kill records
        // alone.
        QuestProgress progress = data.quest(netheriteLongsword).orElseThrow();
        helper.m_246336_(
                progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(netheriteLongsword, "piglin_brutes"),
                        0L
                ) == 10L,
                "Piglin brute kills were missing, duplicated, or exceeded their cap"
        );
        helper.m_246336_(
                progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(netheriteLongsword, "endermen"),
                        0L
                ) == 10L,
                "Enderman kills did not reach their exact cap"
        );
        helper.m_246336_(
                progress.objectiveProgress().getOrDefault(
                        RpgQuestObjectiveIds.progressId(netheriteLongsword, "wither_skeletons"),
                        0L
                ) == 10L,
                "Wither skeleton kills did not reach their exact cap"
        );
        helper.m_246336_(
                progress.status() == QuestProgress.Status.COMPLETED && progress.completionCount() == 1,
                "Netherite Longsword did not persist exactly one completion"
        );
        // 24,000 is the whole XP balance, since XP started at zero.
        helper.m_246336_(
                data.experience() == 24_000L,
                "Netherite Longsword did not award exactly 24,000 RPG XP"
        );
        helper.m_246336_(
                player.m_8952_().m_12711_(longswordRecipeId),
                "Netherite Longsword did not unlock its smithing recipe"
        );
        // The weapon must not be in the full inventory. Its delivery is deferred, not forced or
        // dropped.
        helper.m_246336_(
                player.m_150109_().m_18947_(ModItems.MARSHAL_NETHERITE_LONGSWORD.get()) == 0,
                "Netherite Longsword bypassed the full-inventory delivery guard"
        );
        // Delivery is recorded only once the item actually enters the inventory, so a pending
        // reward stays retryable.
        helper.m_246336_(
                !progress.deliveredItemRewards().contains(longswordItemId),
                "Netherite Longsword recorded delivery before entering the inventory"
        );

        long experienceAfterCompletion = data.experience();
        RpgQuestCompletionService.CompletionOutcome repeated =
                RpgQuestCompletionService.completeAutomatic(player, netheriteLongsword);
        helper.m_246336_(
                repeated.status() == RpgQuestCompletionPolicy.CompletionStatus.ALREADY_COMPLETED
                        && data.experience() == experienceAfterCompletion,
                "A repeated Netherite Longsword completion duplicated RPG XP"
        );

        // Freeing one slot gives the pending weapon exactly one place to land.
        player.m_150109_().f_35974_.set(0, ItemStack.f_41583_);
        RpgQuestItemRewards.DeliveryResult delivered = RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(
                delivered.itemsGranted() == 1 && delivered.itemsPending() == 0,
                "The pending Netherite Longsword was not delivered when space opened"
        );
        helper.m_246336_(
                player.m_150109_().m_18947_(ModItems.MARSHAL_NETHERITE_LONGSWORD.get()) == 1
                        && progress.deliveredItemRewards().contains(longswordItemId),
                "Netherite Longsword delivery or its durable receipt was missing"
        );
        // A second reconciliation must be a no-op: still one weapon and the same XP, because the
        // delivery receipt is now set.
        RpgQuestItemRewards.reconcile(player);
        helper.m_246336_(
                player.m_150109_().m_18947_(ModItems.MARSHAL_NETHERITE_LONGSWORD.get()) == 1
                        && data.experience() == experienceAfterCompletion,
                "Netherite Longsword reconciliation duplicated the weapon or XP"
        );
        player.m_7279_(List.of(longswordRecipe));
        int repaired = RpgQuestRecipeRewards.reconcile(player);
        helper.m_246336_(
                repaired == 1 && player.m_8952_().m_12711_(longswordRecipeId),
                "Netherite Longsword recipe reconciliation did not restore its smithing recipe"
        );
        helper.m_246336_(
                data.experience() == experienceAfterCompletion,
                "Netherite Longsword recipe reconciliation duplicated RPG XP"
        );
        helper.m_177412_();
    }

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

    /*
     * Game tests for the persistent RPG capability and the Rogue class. Each test uses its own fake
     * player profile, so selections and Resolve in one test never carry into another.
     */

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void rogueSelectionEquipsDualRecruitKitAndRejectsDuplicates(GameTestHelper helper) {
        // A fresh profile per test keeps the one-time selection check below from seeing a class
        // already chosen by another test.
        FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("108ff45b-f74d-42e4-86df-4d30a389683c"), "RogueSelection")
        );
        // Both hands are filled before selecting, so the kit has to move these items somewhere
        // rather than land in empty hands.
        player.m_8061_(EquipmentSlot.MAINHAND, Items.f_42388_.m_7968_());
        player.m_8061_(EquipmentSlot.OFFHAND, Items.f_42740_.m_7968_());

        // The capability is read only after selection, which is the point where the class, kit
        // receipt and resources must already be stored.
        RpgClassSelectionService.SelectionResult first = RpgClassSelectionService.select(player, ROGUE_ID);
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));
        helper.m_246336_(first.selected(), "The Rogue selection service failed");
        helper.m_246336_(ROGUE_ID.equals(data.classId()), "Rogue was not stored as the selected class");
        helper.m_246336_(data.startingKitClaimed(), "The Rogue starter-kit receipt was not stored");
        // Selection sets Resolve to exactly 100. A missing entry reads as 0 and fails.
        helper.m_246336_(
                data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100,
                "Rogue selection did not initialize Resolve to 100"
        );
        helper.m_246336_(
                data.allocatedStats().getOrDefault(id("mobility"), 0) == 1,
                "Rogue did not receive its starting Mobility point"
        );
        helper.m_246336_(
                data.unlockedAbilities().equals(Set.of(STEALTH_ID, BACKSTAB_ID)),
                "Rogue selection did not unlock its implemented level-one abilities"
        );
        // Index 2 of the loadout is the slot the message calls J, and Backstab is expected there.
        helper.m_246336_(
                BACKSTAB_ID.equals(data.abilityLoadout().get(2)),
                "Backstab was not assigned to the Rogue's J slot"
        );
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.ROGUE_RECRUIT_HOOD.get()),
                "Rogue Recruit hood was not equipped"
        );
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.CHEST).m_150930_(ModItems.ROGUE_RECRUIT_TUNIC.get()),
                "Rogue Recruit tunic was not equipped"
        );
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.LEGS).m_150930_(ModItems.ROGUE_RECRUIT_LEGGINGS.get()),
                "Rogue Recruit leggings were not equipped"
        );
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.FEET).m_150930_(ModItems.ROGUE_RECRUIT_BOOTS.get()),
                "Rogue Recruit boots were not equipped"
        );
        // Both hands must hold the same Recruit dagger, which confirms the pair replaced the items
        // placed earlier.
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.MAINHAND).m_150930_(ModItems.ROGUE_RECRUIT_STONE_DAGGER.get())
                        && player.m_6844_(EquipmentSlot.OFFHAND)
                                .m_150930_(ModItems.ROGUE_RECRUIT_STONE_DAGGER.get()),
                "The approved dual Recruit daggers were not equipped"
        );
        // Exact float equality is intended: the dagger's damage must equal the comparison sword's
        // damage minus exactly 1.0.
        helper.m_246336_(
                ((SwordItem) ModItems.ROGUE_RECRUIT_STONE_DAGGER.get()).m_43299_()
                        == ((SwordItem) Items.f_42425_).m_43299_() - 1.0f,
                "Recruit dagger is not exactly one attack-damage point below a Stone Sword"
        );
        // Durability is checked on fresh stacks, so the rule is "three times the comparison sword"
        // rather than any wear state.
        helper.m_246336_(
                new ItemStack(ModItems.ROGUE_RECRUIT_STONE_DAGGER.get()).m_41776_()
                        == new ItemStack(Items.f_42425_).m_41776_() * 3,
                "Recruit dagger did not use three-times Stone durability"
        );
        helper.m_246336_(
                ((ArmorItem) ModItems.ROGUE_RECRUIT_HOOD.get()).m_40404_() == 1
                        && ((ArmorItem) ModItems.ROGUE_RECRUIT_TUNIC.get()).m_40404_() == 3
                        && ((ArmorItem) ModItems.ROGUE_RECRUIT_LEGGINGS.get()).m_40404_() == 2
                        && ((ArmorItem) ModItems.ROGUE_RECRUIT_BOOTS.get()).m_40404_() == 1,
                "Rogue Recruit armor lost its approved leather-equivalent defense values"
        );
        // Durability is read from the equipped stacks, so this also confirms the kit equipped the
        // Recruit pieces and not copies of something else.
        helper.m_246336_(
                player.m_6844_(EquipmentSlot.HEAD).m_41776_() == Items.f_42407_.m_41462_() * 3
                        && player.m_6844_(EquipmentSlot.CHEST).m_41776_()
                        == Items.f_42408_.m_41462_() * 3
                        && player.m_6844_(EquipmentSlot.LEGS).m_41776_()
                        == Items.f_42462_.m_41462_() * 3
                        && player.m_6844_(EquipmentSlot.FEET).m_41776_()
                        == Items.f_42463_.m_41462_() * 3,
                "Rogue Recruit armor did not use three-times Leather durability"
        );
        // Each displaced hand item must appear exactly once: 0 means it was lost and 2 means it
        // was duplicated.
        helper.m_246336_(
                player.m_150109_().m_18947_(Items.f_42388_) == 1
                        && player.m_150109_().m_18947_(Items.f_42740_) == 1,
                "Rogue selection did not preserve both displaced hand items"
        );

        // A second selection for a player who already has a class must be refused and must not
        // hand out another kit.
        RpgClassSelectionService.SelectionResult replay = RpgClassSelectionService.select(player, ROGUE_ID);
        helper.m_246336_(!replay.selected(), "A second Rogue class selection was accepted");
        // 2 is the pair from the first selection. A higher count means the replay issued daggers
        // again.
        helper.m_246336_(
                player.m_150109_().m_18947_(ModItems.ROGUE_RECRUIT_STONE_DAGGER.get()) == 2,
                "Repeating Rogue selection duplicated its dual daggers"
        );
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void rogueProgressionEquipmentKeepsApprovedStatsAndCompleteSetEvasion(
            GameTestHelper helper
    ) {
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("959aa4af-07c7-451f-9414-129156853730"), "RogueEquipment")
        );
        helper.m_246336_(
                RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Equipment test Rogue selection failed"
        );

        // Tiers are ordered from Recruit to Netherite. Every inner list is head, chest, legs,
        // feet, which is the order `equipArmorSet` and `expectedDefense` use.
        List<List<Item>> armorSets = List.of(
                List.of(
                        ModItems.ROGUE_RECRUIT_HOOD.get(),
                        ModItems.ROGUE_RECRUIT_TUNIC.get(),
                        ModItems.ROGUE_RECRUIT_LEGGINGS.get(),
                        ModItems.ROGUE_RECRUIT_BOOTS.get()
                ),
                List.of(
                        ModItems.ROGUE_IRON_HOOD.get(),
                        ModItems.ROGUE_IRON_CHESTPIECE.get(),
                        ModItems.ROGUE_IRON_LEGGINGS.get(),
                        ModItems.ROGUE_IRON_BOOTS.get()
                ),
                List.of(
                        ModItems.ROGUE_DIAMOND_HOOD.get(),
                        ModItems.ROGUE_DIAMOND_CHESTPIECE.get(),
                        ModItems.ROGUE_DIAMOND_LEGGINGS.get(),
                        ModItems.ROGUE_DIAMOND_BOOTS.get()
                ),
                List.of(
                        ModItems.ROGUE_NETHERITE_HOOD.get(),
                        ModItems.ROGUE_NETHERITE_CHESTPIECE.get(),
                        ModItems.ROGUE_NETHERITE_LEGGINGS.get(),
                        ModItems.ROGUE_NETHERITE_BOOTS.get()
                )
        );
        // Rows follow the tier order of `armorSets` and columns follow the piece order. For
        // example, tier 1, piece 2 expects a defense of 5.
        int[][] expectedDefense = {
                {1, 3, 2, 1},
                {2, 6, 5, 2},
                {2, 7, 5, 2},
                {2, 7, 5, 2}
        };
        // 50 is the base Evasion without a complete set, and each complete tier adds 5. Tier 2
        // therefore expects 60.
        int[] expectedEvasion = {50, 55, 60, 65};
        for (int tier = 0; tier < armorSets.size(); tier++) {
            List<Item> set = armorSets.get(tier);
            // Each tier's equip replaces the previous set, so every Evasion check sees only one
            // complete set.
            equipArmorSet(rogue, set.get(0), set.get(1), set.get(2), set.get(3));
            helper.m_246336_(
                    RogueArmorSetService.authoritativeEvasionPercent(rogue) == expectedEvasion[tier],
                    "Rogue armor tier " + tier + " has the wrong complete-set Evasion"
            );
            for (int piece = 0; piece < set.size(); piece++) {
                ArmorItem armor = (ArmorItem) set.get(piece);
                helper.m_246336_(
                        armor.m_40404_() == expectedDefense[tier][piece],
                        "Rogue armor tier " + tier + " piece " + piece + " has the wrong defense"
                );
            }
        }
        helper.m_246336_(
                ModItems.ROGUE_NETHERITE_HOOD.get().m_41475_()
                        && ModItems.ROGUE_NETHERITE_CHESTPIECE.get().m_41475_()
                        && ModItems.ROGUE_NETHERITE_LEGGINGS.get().m_41475_()
                        && ModItems.ROGUE_NETHERITE_BOOTS.get().m_41475_(),
                "Rogue Netherite armor lost vanilla Netherite fire resistance"
        );

        // Three Netherite pieces with Diamond boots is not a complete set, so Evasion must fall
        // back to the base 50.
        equipArmorSet(
                rogue,
                ModItems.ROGUE_NETHERITE_HOOD.get(),
                ModItems.ROGUE_NETHERITE_CHESTPIECE.get(),
                ModItems.ROGUE_NETHERITE_LEGGINGS.get(),
                ModItems.ROGUE_DIAMOND_BOOTS.get()
        );
        helper.m_246336_(
                RogueArmorSetService.authoritativeEvasionPercent(rogue) == 50,
                "A mixed Rogue set incorrectly kept a complete-set Evasion bonus"
        );
        // Armor outside the Rogue sets must also give only the base 50.
        equipArmorSet(
                rogue,
                Items.f_42472_,
                Items.f_42473_,
                Items.f_42474_,
                Items.f_42475_
        );
        helper.m_246336_(
                RogueArmorSetService.authoritativeEvasionPercent(rogue) == 50,
                "Vanilla heavy armor incorrectly received a custom Rogue set bonus"
        );

        List<Item> daggers = List.of(
                ModItems.ROGUE_IRON_DAGGER.get(),
                ModItems.ROGUE_DIAMOND_DAGGER.get(),
                ModItems.ROGUE_NETHERITE_DAGGER.get()
        );
        List<Item> swords = List.of(
                ModItems.ROGUE_IRON_SWORD.get(),
                ModItems.ROGUE_DIAMOND_SWORD.get(),
                ModItems.ROGUE_NETHERITE_SWORD.get()
        );
        List<Item> vanillaSwords = List.of(
                Items.f_42383_,
                Items.f_42388_,
                Items.f_42393_
        );
        // The loop bound comes from `swords`, so `daggers` and `vanillaSwords` must list the same
        // three tiers in the same order.
        for (int tier = 0; tier < swords.size(); tier++) {
            SwordItem dagger = (SwordItem) daggers.get(tier);
            SwordItem sword = (SwordItem) swords.get(tier);
            SwordItem vanilla = (SwordItem) vanillaSwords.get(tier);
            helper.m_246336_(
                    dagger.m_43299_() == vanilla.m_43299_() - 1.0f,
                    "Rogue dagger tier " + tier + " is not one damage below its vanilla sword"
            );
            helper.m_246336_(
                    sword.m_43299_() == vanilla.m_43299_(),
                    "Rogue sword tier " + tier + " does not match its vanilla sword damage"
            );
            // Both Rogue weapons take their durability unchanged from the vanilla sword at the
            // same index.
            helper.m_246336_(
                    daggers.get(tier).m_41462_() == vanillaSwords.get(tier).m_41462_()
                            && swords.get(tier).m_41462_() == vanillaSwords.get(tier).m_41462_(),
                    "Rogue weapon tier " + tier + " lost vanilla tier durability"
            );
        }

        helper.m_177412_();
    }

    /**
     * The longer limit leaves room for the 20-tick wait before the projectile check.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void rogueEvasionRejectsNonMobDamageAndUsesIndependentResolveLimiter(
            GameTestHelper helper
    ) {
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("1dcb074d-f29c-4ee9-84db-46f5954fcba4"), "RogueEvasion")
        );
        helper.m_246336_(
                RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Evasion test Rogue selection failed"
        );
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // Resolve is lowered from the selection value of 100 to 50, so each grant shows as a clear
        // step: 50 to 60, held at 60, then 70.
        data.setResourceAmount(RESOLVE_ID, 50);

        Zombie zombie = helper.m_177176_(
                EntityType.f_20501_,
                new BlockPos(2, 2, 2)
        );
        Skeleton skeleton = helper.m_177176_(
                EntityType.f_20524_,
                new BlockPos(3, 2, 2)
        );
        Wolf wolf = helper.m_177176_(
                EntityType.f_20499_,
                new BlockPos(4, 2, 2)
        );
        FakePlayer otherPlayer = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("28481184-07e3-44df-8485-c4de68506dd5"), "EvasionPvP")
        );

        // Falling, another player and a wolf are all non-hostile sources. None of them may cancel
        // the attack through Evasion.
        LivingAttackEvent falling = new LivingAttackEvent(
                rogue,
                rogue.m_269291_().m_268989_(),
                4.0f
        );
        RogueCombatEvents.onLivingAttack(falling);
        helper.m_246336_(!falling.isCanceled(), "Environmental falling damage incorrectly triggered Evasion");
        LivingAttackEvent pvp = new LivingAttackEvent(
                rogue,
                rogue.m_269291_().m_269075_(otherPlayer),
                4.0f
        );
        RogueCombatEvents.onLivingAttack(pvp);
        helper.m_246336_(!pvp.isCanceled(), "Player damage incorrectly triggered Evasion");
        LivingAttackEvent pet = new LivingAttackEvent(
                rogue,
                rogue.m_269291_().m_269333_(wolf),
                4.0f
        );
        RogueCombatEvents.onLivingAttack(pet);
        helper.m_246336_(
                !pet.isCanceled(),
                "Player-ownable non-hostile creature damage triggered Evasion"
        );

        // The attempt is retried because Evasion is a 50% chance, and a single roll could fail
        // legitimately.
        helper.m_246336_(
                attemptEvasion(rogue, rogue.m_269291_().m_269333_(zombie)),
                "128 eligible hostile rolls never produced the approved 50% Evasion"
        );
        helper.m_246336_(
                data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 60,
                "A successful Evasion did not grant exactly 10 Resolve"
        );
        PlayerCombatState combat = rogue.getCapability(ModCapabilities.PLAYER_COMBAT_STATE)
                .resolve()
                .orElseThrow();
        helper.m_246336_(combat.isInCombat(), "A successful Evasion did not enter combat");

        // This second success comes within the same second as the first, so the limiter must block
        // the Resolve grant while Evasion still happens.
        helper.m_246336_(
                attemptEvasion(rogue, rogue.m_269291_().m_269333_(zombie)),
                "A second eligible hostile sequence never Evaded"
        );
        helper.m_246336_(
                data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 60,
                "Same-second Evasions bypassed their one-second Resolve limiter"
        );

        // 20 ticks is one second at the normal tick rate, which is long enough for the one-second
        // Resolve limiter to expire.
        helper.m_177306_(20L, () -> {
            Arrow arrow = EntityType.f_20548_.m_20615_(helper.m_177100_());
            helper.m_246336_(arrow != null, "Could not construct a hostile-owned projectile");
            // Making the skeleton the owner gives the damage source a hostile cause. Without it,
            // projectile damage would not count as hostile.
            arrow.m_5602_(skeleton);
            helper.m_177100_().m_7967_(arrow);
            helper.m_246336_(
                    attemptEvasion(rogue, rogue.m_269291_().m_269418_(arrow, skeleton)),
                    "Hostile-owned projectile damage was not Evasion-eligible"
            );
            // 60 plus 10 gives 70, which shows the limiter only delayed the grant and did not
            // disable it.
            helper.m_246336_(
                    data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 70,
                    "Projectile Evasion did not grant Resolve after its limiter expired"
            );
            // The test ends inside the delayed callback, so it cannot pass before the projectile
            // check has run.
            helper.m_177412_();
        });
    }

    /*
     * Each test uses its own fixed profile, so its fake player does not share capability state with
     * other tests.
     */

    @GameTest(m_177046_ = "empty", m_177042_ = 180)
    public static void rogueRearHitsRequireEligibleMeleeWeaponRangeAndRearArc(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("50714932-110c-4a6e-8eb3-cd6c6b773383"), "RogueRearHit")
        );
        helper.m_246336_(
                RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Rear-hit test Rogue selection failed"
        );
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // Starting at zero makes each grant an exact step of 5.
        data.setResourceAmount(RESOLVE_ID, 0);

        Zombie zombie = helper.m_177176_(EntityType.f_20501_, new BlockPos(3, 2, 3));
        // Both angles are fixed so the target's facing is known for the rear-arc checks.
        zombie.m_146922_(0.0F);
        zombie.m_146926_(0.0F);
        moveBehind(rogue, zombie);
        DamageSource rearSource = rogue.m_269291_().m_269075_(rogue);
        helper.m_246336_(
                rearSource.m_7639_() == rogue && rearSource.m_7640_() == rogue,
                "Player melee damage source did not retain its direct attacker"
        );
        // 20.25 is 4.5 × 4.5, so a squared distance within this bound places the Rogue within 4.5
        // blocks.
        helper.m_246336_(rogue.m_20280_(zombie) <= 20.25, "Test Rogue was not inside the approved close range");
        helper.m_246336_(
                rogue.m_21205_().m_204117_(EpicFightCombatAdapter.ROGUE_WEAPONS),
                "Starter Dagger was missing the owned Rogue weapon tag"
        );
        helper.m_246336_(
                EpicFightCombatAdapter.matchesDeclaredFamily(rogue.m_21205_()),
                "Starter Dagger did not match its live Epic Fight category"
        );
        Vec3 targetLook = zombie.m_20154_();
        Vec3 targetToRogue = rogue.m_20182_().m_82546_(zombie.m_20182_());
        // Cosine between the target's backward look direction and the direction to the Rogue, on the horizontal plane
        double rearDot = (-targetLook.f_82479_ * targetToRogue.f_82479_ - targetLook.f_82481_ * targetToRogue.f_82481_)
                / Math.sqrt((targetLook.f_82479_ * targetLook.f_82479_ + targetLook.f_82481_ * targetLook.f_82481_)
                * (targetToRogue.f_82479_ * targetToRogue.f_82479_ + targetToRogue.f_82481_ * targetToRogue.f_82481_));
        // 0.5 is the cosine of 60 degrees, so the Rogue may sit up to 60 degrees either side of
        // straight behind: a 120-degree rear arc in total.
        helper.m_246336_(
                rearDot >= 0.5,
                "Test Rogue was not inside the target's 120-degree rear arc (dot=" + rearDot + ")"
        );

        // One event object is reused, so only the Rogue's position, equipment and the elapsed time
        // change between these checks.
        LivingDamageEvent rearHit = new LivingDamageEvent(zombie, rearSource, 2.0F);
        RogueCombatEvents.onLivingDamage(rearHit);
        helper.m_246336_(
                data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 5,
                "A valid close-range rear Dagger hit did not grant 5 Resolve"
        );

        // An immediate repeat must leave Resolve at 5 because the limiter blocks a second grant
        // within the same second.
        RogueCombatEvents.onLivingDamage(rearHit);
        helper.m_246336_(
                data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 5,
                "Same-second rear hits bypassed their independent limiter"
        );

        // 21 ticks is just over one second at 20 ticks per second, so the same-second limiter has
        // expired. The frontal hit runs first so that only the final rear hit may lift Resolve to
        // 10.
        helper.m_177306_(21L, () -> {
            moveInFront(rogue, zombie);
            RogueCombatEvents.onLivingDamage(rearHit);
            helper.m_246336_(
                    data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 5,
                    "A frontal hit incorrectly granted rear-hit Resolve"
            );

            moveBehind(rogue, zombie);
            RogueCombatEvents.onLivingDamage(rearHit);
            helper.m_246336_(
                    data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 10,
                    "Rear-hit Resolve did not recover after its limiter expired"
            );
        });
        // Resolve stays at 10 throughout this step. Each case below must be rejected for a single
        // reason.
        helper.m_177306_(40L, () -> {
            rogue.m_8061_(EquipmentSlot.MAINHAND, Items.f_42428_.m_7968_());
            rogue.m_8061_(EquipmentSlot.OFFHAND, Items.f_41852_.m_7968_());
            moveBehind(rogue, zombie);
            RogueCombatEvents.onLivingDamage(rearHit);
            helper.m_246336_(
                    data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 10,
                    "An untrained weapon granted rear-hit Resolve"
            );
            // Daggers go back in both hands so the rejections that follow come from damage kind,
            // range or projectile, not from the weapon.
            rogue.m_8061_(EquipmentSlot.MAINHAND, ModItems.ROGUE_RECRUIT_STONE_DAGGER.get().m_7968_());
            rogue.m_8061_(EquipmentSlot.OFFHAND, ModItems.ROGUE_RECRUIT_STONE_DAGGER.get().m_7968_());
            moveBehind(rogue, zombie);
            LivingDamageEvent thornsDamage = new LivingDamageEvent(
                    zombie,
                    rogue.m_269291_().m_269374_(rogue),
                    2.0F
            );
            RogueCombatEvents.onLivingDamage(thornsDamage);
            helper.m_246336_(
                    data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 10,
                    "Non-strike player damage incorrectly granted rear-hit Resolve"
            );

            // Six blocks along the z axis gives 6 × 6 = 36, past the 20.25 bound, so range alone
            // should reject this hit.
            rogue.m_6034_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_() - 6.0D);
            RogueCombatEvents.onLivingDamage(rearHit);
            helper.m_246336_(
                    data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 10,
                    "A rear hit outside close range granted Resolve"
            );

            Arrow arrow = EntityType.f_20548_.m_20615_(helper.m_177100_());
            helper.m_246336_(arrow != null, "Could not construct a player-owned projectile");
            arrow.m_5602_(rogue);
            // The direct entity here is the arrow, not the Rogue, unlike the melee source checked
            // earlier, so it must not count as a close rear hit.
            LivingDamageEvent rangedRearHit = new LivingDamageEvent(
                    zombie,
                    rogue.m_269291_().m_269418_(arrow, rogue),
                    2.0F
            );
            moveBehind(rogue, zombie);
            RogueCombatEvents.onLivingDamage(rangedRearHit);
            helper.m_246336_(
                    data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 10,
                    "A ranged hit incorrectly granted close-range rear-hit Resolve"
            );
            // The test succeeds only after the last delayed checks have run.
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void rogueStealthRequiresThreeSecondsAndRejectsMobTargets(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("9e4cd407-5238-4424-99a2-e35c5043437a"), "RogueStealth")
        );
        helper.m_246336_(
                RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Stealth test Rogue selection failed"
        );
        // Reconciling applies the class selection at once, so the passive list can be checked on
        // this same tick.
        RpgAbilityRuntimeService.reconcileNow(rogue);
        PlayerCombatState combat = rogue.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElseThrow();
        helper.m_246336_(
                combat.activePassiveAbilities().contains(STEALTH_ID),
                "Stealth was not enabled as the Rogue's level-one passive runtime"
        );

        Zombie zombie = helper.m_177176_(EntityType.f_20501_, new BlockPos(3, 2, 3));
        // A target is set first so that the later null check proves Stealth cleared it.
        zombie.m_6710_(rogue);
        helper.m_246336_(zombie.m_5448_() == rogue, "The test mob could not target the Rogue before Stealth");

        rogue.m_6858_(false);
        rogue.m_20260_(true);
        RogueStealthService.tick(rogue);
        // 59 ticks is one tick short of three seconds at 20 ticks per second, so Stealth must
        // still be off.
        helper.m_177306_(59L, () -> {
            RogueStealthService.tick(rogue);
            helper.m_246336_(
                    !RogueStealthService.isStealthed(rogue),
                    "Stealth activated before three continuous seconds of crouching"
            );
        });
        // At 60 ticks the crouch has lasted exactly three seconds, so Stealth must be active on
        // this tick.
        helper.m_177306_(60L, () -> {
            RogueStealthService.tick(rogue);
            helper.m_246336_(
                    RogueStealthService.isStealthed(rogue),
                    "Stealth did not activate after three continuous seconds of crouching"
            );
            helper.m_246336_(zombie.m_5448_() == null, "Stealth activation did not clear an existing mob target");
            // Asking the mob to retarget after activation must leave it with no target.
            zombie.m_6710_(rogue);
            helper.m_246336_(zombie.m_5448_() == null, "A mob reacquired a server-stealthed Rogue");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void rogueStealthBreaksOnlyForApprovedActions(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("3dc8ec74-7f26-4df9-bb25-08f70297d524"), "StealthBreaks")
        );
        helper.m_246336_(
                RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Stealth-break test Rogue selection failed"
        );
        RpgAbilityRuntimeService.reconcileNow(rogue);
        PlayerCombatState combat = rogue.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElseThrow();
        Zombie zombie = helper.m_177176_(EntityType.f_20501_, new BlockPos(3, 2, 3));

        // Stealth is switched on directly, which skips the three-second crouch. It is turned on
        // again before each case because every earlier case breaks it.
        combat.activateStatus(STEALTH_ID);
        // A swing that hits nothing must not count as an attack.
        rogue.m_6674_(InteractionHand.MAIN_HAND);
        helper.m_246336_(RogueStealthService.isStealthed(rogue), "A missed air swing incorrectly broke Stealth");

        LivingDamageEvent outgoingHit = new LivingDamageEvent(
                zombie,
                rogue.m_269291_().m_269075_(rogue),
                2.0F
        );
        RogueStealthEvents.onPositiveDamage(outgoingHit);
        helper.m_246336_(
                !RogueStealthService.isStealthed(rogue),
                "Positive damage dealt by the Rogue did not break Stealth"
        );

        combat.activateStatus(STEALTH_ID);
        // Here the Rogue is the victim, to cover damage taken as well as damage dealt.
        LivingDamageEvent incomingHit = new LivingDamageEvent(
                rogue,
                rogue.m_269291_().m_268989_(),
                2.0F
        );
        RogueStealthEvents.onPositiveDamage(incomingHit);
        helper.m_246336_(
                !RogueStealthService.isStealthed(rogue),
                "Positive incoming damage did not break Stealth"
        );

        // The block is placed so the left-click targets a non-air block.
        BlockPos grass = helper.m_177449_(new BlockPos(1, 1, 1));
        helper.m_177100_().m_46597_(grass, Blocks.f_50440_.m_49966_());
        combat.activateStatus(STEALTH_ID);
        RogueStealthEvents.onBlockHit(new PlayerInteractEvent.LeftClickBlock(
                rogue,
                grass,
                Direction.UP
        ));
        helper.m_246336_(
                !RogueStealthService.isStealthed(rogue),
                "Hitting a non-air block did not break Stealth"
        );

        combat.activateStatus(STEALTH_ID);
        RogueStealthEvents.onUseItem(new PlayerInteractEvent.RightClickItem(
                rogue,
                InteractionHand.MAIN_HAND
        ));
        helper.m_246336_(!RogueStealthService.isStealthed(rogue), "Using a held item did not break Stealth");

        combat.activateStatus(STEALTH_ID);
        rogue.m_20260_(false);
        // The speed is read before the tick so the expected 60% cap is measured against the
        // uncapped value. For example, a sampled 0.10 must become 0.06.
        double unrestrictedSpeed = rogue.m_21133_(Attributes.f_22279_);
        // This flag is set just before the tick, so the tick itself must clear it while Stealth
        // holds after the crouch is released.
        rogue.m_6858_(true);
        RogueStealthService.tick(rogue);
        helper.m_246336_(
                RogueStealthService.isStealthed(rogue)
                        && !rogue.m_20142_()
                        && Math.abs(
                        rogue.m_21133_(Attributes.f_22279_) - unrestrictedSpeed * 0.60D
                ) < 1.0E-6,
                "Released-crouch Stealth did not persist at capped movement speed"
        );
        RogueStealthService.breakStealth(rogue);
        // The speed must return to the sampled value, allowing only 1.0E-6 for floating-point
        // error.
        helper.m_246336_(
                Math.abs(rogue.m_21133_(Attributes.f_22279_) - unrestrictedSpeed) < 1.0E-6,
                "Breaking Stealth did not restore unrestricted movement speed"
        );
        helper.m_177412_();
    }

    /*
     * Game tests for the Rogue's Backstab. They cover class selection granting the ability, rear-arc
     * and weapon checks that run before Resolve is paid, and rollback when the damage is rejected.
     */

    /**
     * The core test covers a successful rear hit with its Resolve, cooldown, Weakness and Stealth
     * effects, then a cast blocked by cooldown, a vetoed-damage rollback, a frontal rejection and
     * a wrong-weapon rejection.
     */
    @GameTest(
            m_177046_ = "empty",
            m_177042_ = 120,
            m_177043_ = "rogue_backstab_core"
    )
    public static void rogueBackstabValidatesBeforePaymentAndExecutesFromJ(GameTestHelper helper) {
        // Each test uses its own fixed profile, since FakePlayerFactory hands back the same fake
        // player for the same profile.
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(
                        UUID.fromString("f986ffeb-d24f-47b3-a6a1-9036052d3c1a"),
                        "RogueBackstab"
                )
        );
        helper.m_246336_(
                RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Backstab test Rogue selection failed"
        );
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        PlayerCombatState combat = rogue.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElseThrow();
        helper.m_246336_(
                data.unlockedAbilities().contains(BACKSTAB_ID),
                "A newly selected Rogue did not receive Backstab"
        );
        // Loadout index 2 is the J slot, and it matches the index passed to activateSlot below.
        helper.m_246336_(
                BACKSTAB_ID.equals(data.abilityLoadout().get(2)),
                "Backstab was not equipped in the J slot"
        );
        // 20 Discipline sets the cost and cooldown numbers checked after the hit. Keep them in
        // step if this changes.
        data.setAllocatedStat(id("discipline"), 20);

        Zombie zombie = helper.m_177176_(EntityType.f_20501_, new BlockPos(3, 2, 3));
        zombie.m_21557_(true);
        zombie.m_20242_(true);
        zombie.m_6034_(zombie.m_20185_(), helper.m_177100_().m_151558_() - 32.0D, zombie.m_20189_());
        discardStaleTestTargets(helper, zombie);
        zombie.m_146922_(0.0F);
        zombie.m_5616_(0.0F);
        zombie.m_5618_(0.0F);
        zombie.f_19802_ = 0;

        // With the target's yaw at 0, standing 0.8 lower on Z puts the Rogue behind it. The 0.2 X
        // offset makes the attack slightly off the centre line.
        rogue.m_6034_(zombie.m_20185_() + 0.2D, zombie.m_20186_(), zombie.m_20189_() - 0.8D);
        rogue.m_146922_(0.0F);
        rogue.m_146926_(0.0F);
        zombie.f_20883_ = 0.0F;
        data.setResourceAmount(RESOLVE_ID, 100);
        combat.activateStatus(STEALTH_ID);

        RpgAbilityDefinition backstabDefinition = RpgDefinitionRegistry.instance()
                .findAbility(BACKSTAB_ID).orElseThrow();
        var resolvedBackstab = RpgAbilityTargetingService.resolve(rogue, backstabDefinition);
        LivingEntity resolvedBackstabEntity = resolvedBackstab.valid()
                ? resolvedBackstab.target().primaryEntity().orElse(null)
                : null;
        helper.m_246336_(
                resolvedBackstab.valid() && resolvedBackstabEntity == zombie,
                "Backstab target mismatch: status=" + resolvedBackstab.status()
                        + ", selected=" + (resolvedBackstabEntity == null ? "none"
                        : resolvedBackstabEntity.m_6095_() + "#" + resolvedBackstabEntity.m_19879_()
                                + "@" + resolvedBackstabEntity.m_20182_())
                        + ", intended=" + zombie.m_6095_() + "#" + zombie.m_19879_() + "@"
                        + zombie.m_20182_()
                        + ", distance=" + rogue.m_20270_(zombie)
                        + ", sight=" + rogue.m_142582_(zombie)
                        + ", hostile=" + RpgAbilityTargetingService.isHostileCreature(rogue, zombie)
        );

        // Health is recorded first so the hit can be shown to have landed, not just to have
        // reported ACTIVATED.
        float zombieHealthBefore = zombie.m_21223_();
        RpgAbilityService.ActivationResult activated = RpgAbilityService.activateSlot(rogue, 2);
        helper.m_246336_(
                activated.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "A valid rear Backstab did not activate from J: " + activated.status()
                        + " / " + activated.reason()
        );
        helper.m_246336_(
                zombie.m_21223_() < zombieHealthBefore,
                "Backstab activated without reducing the target's health"
        );
        // Amplifier 0 and 80 ticks give the fixed four-second Weakness, at 20 ticks per second.
        helper.m_246336_(
                zombie.m_21023_(MobEffects.f_19613_)
                        && zombie.m_21124_(MobEffects.f_19613_).m_19564_() == 0
                        && zombie.m_21124_(MobEffects.f_19613_).m_19557_() == 80,
                "A successful Backstab did not apply the weapon's fixed four-second Weakness poison"
        );
        // 100 Resolve minus the reduced cost of 23 plus the 5 gained for a rear hit leaves 82.
        // Changing Discipline, the cost or the rear-hit gain moves this number.
        helper.m_246336_(
                data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 82,
                "Twenty Discipline did not reduce Backstab to 23 Resolve before its 5 rear-hit gain"
        );
        // With 20 Discipline the 40-tick cooldown becomes 32 ticks, a 20% cut.
        helper.m_246336_(
                data.cooldowns().getOrDefault(BACKSTAB_ID, 0) == 32,
                "Twenty Discipline did not reduce Backstab's 40-tick cooldown to 32 ticks"
        );
        helper.m_246336_(
                !RogueStealthService.isStealthed(rogue),
                "Backstab execution did not break passive Stealth"
        );

        int resolveAfterHit = data.resourceAmounts().getOrDefault(RESOLVE_ID, 0);
        // A second cast straight after the hit must stop at the cooldown check without taking any
        // Resolve.
        RpgAbilityService.ActivationResult coolingDown = RpgAbilityService.activateSlot(rogue, 2);
        helper.m_246336_(
                coolingDown.status() == RpgAbilityService.ActivationStatus.ON_COOLDOWN
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == resolveAfterHit,
                "A cooling-down Backstab spent Resolve or bypassed its cooldown"
        );
        // Setting the cooldown to 0 must leave no entry at all, because the vetoed and rejected
        // casts below check that the map has no Backstab key.
        data.setCooldown(BACKSTAB_ID, 0);

        // Resolve and Weakness are reset so the veto checks can compare against 100 and against no
        // effect at all.
        data.setResourceAmount(RESOLVE_ID, 100);
        zombie.m_21195_(MobEffects.f_19613_);
        zombie.f_19802_ = 0;

        // An invulnerable target rejects the damage, so the cast must roll back.
        zombie.m_20331_(true);
        zombie.m_146922_(0.0F);
        zombie.m_5616_(0.0F);
        zombie.f_20883_ = 0.0F;
        rogue.m_6034_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_() - 0.8D);
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_146892_());
        // The successful hit broke Stealth, so it is turned on again. The rollback check needs
        // Stealth to still be active after the failed cast.
        combat.activateStatus(STEALTH_ID);
        RpgAbilityService.ActivationResult rejectedDamage = RpgAbilityService.activateSlot(rogue, 2);
        helper.m_246336_(
                rejectedDamage.status() == RpgAbilityService.ActivationStatus.EXECUTION_FAILED
                        && "damage_rejected".equals(rejectedDamage.reason())
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100
                        && !data.cooldowns().containsKey(BACKSTAB_ID)
                        && RogueStealthService.isStealthed(rogue),
                "A vetoed Backstab rollback mismatch: status=" + rejectedDamage.status()
                        + ", reason=" + rejectedDamage.reason()
                        + ", Resolve=" + data.resourceAmounts().getOrDefault(RESOLVE_ID, 0)
                        + ", cooldown=" + data.cooldowns().getOrDefault(BACKSTAB_ID, 0)
                        + ", Stealth=" + RogueStealthService.isStealthed(rogue)
        );
        helper.m_246336_(
                !zombie.m_21023_(MobEffects.f_19613_),
                "A vetoed Backstab applied Weakness poison without successful damage"
        );
        // Invulnerability is turned off so the next two casts fail only on the rear-arc and weapon
        // checks, not on the damage veto.
        zombie.m_20331_(false);

        data.setCooldown(BACKSTAB_ID, 0);
        data.setResourceAmount(RESOLVE_ID, 100);
        zombie.m_146922_(0.0F);
        zombie.m_5616_(0.0F);
        zombie.f_20883_ = 0.0F;
        // Moving 0.8 higher on Z puts the Rogue in front of the target, so only the rear-arc check
        // should fail.
        rogue.m_6034_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_() + 0.8D);
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_146892_());
        RpgAbilityService.ActivationResult frontal = RpgAbilityService.activateSlot(rogue, 2);
        // A behavior rejection must happen before payment: Resolve stays at 100 and no cooldown
        // starts.
        helper.m_246336_(
                frontal.status() == RpgAbilityService.ActivationStatus.BEHAVIOR_REJECTED
                        && "requires_rear_arc".equals(frontal.reason())
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100
                        && !data.cooldowns().containsKey(BACKSTAB_ID),
                "A frontal Backstab charged Resolve or started a cooldown"
        );

        zombie.m_146922_(0.0F);
        zombie.m_5616_(0.0F);
        zombie.f_20883_ = 0.0F;
        rogue.m_6034_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_() - 0.8D);
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_146892_());
        // The Rogue is behind the target again, so holding this item is the only reason left to
        // reject the cast.
        rogue.m_8061_(EquipmentSlot.MAINHAND, Items.f_42428_.m_7968_());
        RpgAbilityService.ActivationResult wrongWeapon = RpgAbilityService.activateSlot(rogue, 2);
        helper.m_246336_(
                wrongWeapon.status() == RpgAbilityService.ActivationStatus.BEHAVIOR_REJECTED
                        && "requires_rogue_weapon".equals(wrongWeapon.reason())
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100
                        && !data.cooldowns().containsKey(BACKSTAB_ID),
                "An invalid Backstab weapon charged Resolve or started a cooldown"
        );

        helper.m_177412_();
    }

    /**
     * Live-mob test: the rear arc is judged by body facing, not head facing, and a neutral mob
     * that is angry at the Rogue is accepted as a target.
     */
    @GameTest(
            m_177046_ = "empty",
            m_177042_ = 140,
            m_177043_ = "rogue_backstab_live_mobs"
    )
    public static void rogueBackstabUsesVisibleBodyFacingAndAcceptsAngryNeutralMobs(
            GameTestHelper helper
    ) {
        FakePlayer rogue = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(
                        UUID.fromString("0563bc85-2aae-47dc-9f05-8999a73c01aa"),
                        "RogueLiveBackstab"
                )
        );
        helper.m_246336_(
                RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Live-mob Backstab test Rogue selection failed"
        );
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();

        Creeper creeper = helper.m_177176_(EntityType.f_20558_, new BlockPos(3, 2, 3));
        creeper.m_21557_(true);
        creeper.m_20242_(true);
        creeper.m_6034_(creeper.m_20185_(), helper.m_177100_().m_151558_() - 64.0D, creeper.m_20189_());
        discardStaleTestTargets(helper, creeper);
        creeper.f_20883_ = 0.0F;
        // The head turns toward the Rogue while the body faces away from it;
        // Backstab has to judge the rear arc by the body.
        creeper.m_146922_(180.0F);
        creeper.m_5616_(180.0F);
        rogue.m_6034_(creeper.m_20185_(), creeper.m_20186_(), creeper.m_20189_() - 0.8D);
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, creeper.m_146892_());
        // The body facing is set again after the Rogue moves and turns, so it still faces away at
        // the moment of the cast.
        creeper.f_20883_ = 0.0F;
        data.setResourceAmount(RESOLVE_ID, 100);

        RpgAbilityDefinition backstabDefinition = RpgDefinitionRegistry.instance()
                .findAbility(BACKSTAB_ID)
                .orElseThrow();
        // Target resolution is checked on its own first, so a mismatch reports status, distance,
        // sight and hostility instead of only an activation status.
        var resolvedCreeper = RpgAbilityTargetingService.resolve(rogue, backstabDefinition);
        LivingEntity resolvedCreeperEntity = resolvedCreeper.valid()
                ? resolvedCreeper.target().primaryEntity().orElse(null)
                : null;
        helper.m_246336_(
                resolvedCreeper.valid() && resolvedCreeperEntity == creeper,
                "Backstab Creeper target mismatch: status=" + resolvedCreeper.status()
                        + ", selected=" + (resolvedCreeperEntity == null ? "none"
                        : resolvedCreeperEntity.m_6095_() + "#"
                                + resolvedCreeperEntity.m_19879_() + "@"
                                + resolvedCreeperEntity.m_20182_())
                        + ", intended=" + creeper.m_6095_() + "#" + creeper.m_19879_()
                        + "@" + creeper.m_20182_()
                        + ", distance=" + rogue.m_20270_(creeper)
                        + ", sight=" + rogue.m_142582_(creeper)
                        + ", hostile=" + RpgAbilityTargetingService.isHostileCreature(
                                rogue,
                                creeper
                        )
        );
        float creeperHealthBefore = creeper.m_21223_();
        RpgAbilityService.ActivationResult creeperResult = RpgAbilityService.activateSlot(rogue, 2);
        helper.m_246336_(
                creeperResult.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "Backstab rejected a Creeper from behind its visible body: "
                        + creeperResult.status() + " / " + creeperResult.reason()
        );
        helper.m_246336_(
                creeper.m_21223_() < creeperHealthBefore,
                "Backstab activated against a Creeper without dealing damage"
        );

        // The Creeper is removed before the Wolf spawns at the same block, leaving the Wolf as the
        // only candidate target.
        creeper.m_146870_();
        data.setCooldown(BACKSTAB_ID, 0);
        data.setResourceAmount(RESOLVE_ID, 100);
        Wolf wolf = helper.m_177176_(EntityType.f_20499_, new BlockPos(3, 2, 3));
        wolf.m_21557_(true);
        wolf.m_20242_(true);
        wolf.m_6034_(wolf.m_20185_(), helper.m_177100_().m_151558_() - 64.0D, wolf.m_20189_());
        discardStaleTestTargets(helper, wolf);
        wolf.f_20883_ = 0.0F;
        wolf.m_146922_(0.0F);
        wolf.m_5616_(0.0F);
        // Make the untamed Wolf angry at the Rogue.
        wolf.m_6925_(rogue.m_20148_());
        // 600 is the anger time in ticks, far longer than this test runs.
        wolf.m_7870_(600);
        wolf.m_6710_(rogue);
        // The facing is reset after the anger setup and again after the Rogue moves, so the Wolf's
        // body faces away when Backstab runs.
        wolf.f_20883_ = 0.0F;
        wolf.m_146922_(0.0F);
        wolf.m_5616_(0.0F);
        rogue.m_6034_(wolf.m_20185_(), wolf.m_20186_(), wolf.m_20189_() - 0.8D);
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, wolf.m_146892_());
        wolf.f_20883_ = 0.0F;

        // An untamed Wolf only counts as hostile while it is angry at this Rogue. This is checked
        // before the cast so a failure points at hostility, not at the activation.
        helper.m_246336_(
                RpgAbilityTargetingService.isHostileCreature(rogue, wolf),
                "An angry untamed Wolf was not recognized as hostile to its Rogue target"
        );
        RpgAbilityService.ActivationResult wolfResult = RpgAbilityService.activateSlot(rogue, 2);
        helper.m_246336_(
                wolfResult.status() == RpgAbilityService.ActivationStatus.ACTIVATED,
                "Backstab rejected an angry untamed Wolf: " + wolfResult.status()
                        + " / " + wolfResult.reason()
        );
        helper.m_177412_();
    }

    /**
     * Each test builds its fake player from its own fixed profile so that players, and their
     * capability data, stay separate between tests.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void roguePremeditatedArmsFromKAndResolvesOnlySuccessfulEligibleHits(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("ad7f4431-9f20-4c38-9e1d-151f1b4b64f8"), "Premeditated"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Premeditated test Rogue selection failed");
        // 30,920 experience is enough to reach level 25, which the next check requires for the
        // K-slot unlock.
        RpgExperienceService.award(rogue, 30_920L, RpgExperienceSources.DEVELOPMENT_COMMAND).orElseThrow();
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        PlayerCombatState combat = rogue.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElseThrow();
        helper.m_246336_(data.level() == 25
                && data.unlockedAbilities().contains(PREMEDITATED_ID)
                && PREMEDITATED_ID.equals(data.abilityLoadout().get(3)),
                "Level-25 Premeditated Assault was not unlocked in the K slot");

        // 100 Resolve is exactly the cost of Premeditated Assault: after a successful arm the pool
        // reads 0.
        data.setResourceAmount(RESOLVE_ID, 100);
        // Passive Stealth is not active yet, so activation must be rejected without spending
        // Resolve or starting the cooldown.
        RpgAbilityService.ActivationResult withoutStealth = RpgAbilityService.activateSlot(rogue, 3);
        helper.m_246336_(withoutStealth.status() == RpgAbilityService.ActivationStatus.BEHAVIOR_REJECTED
                        && "requires_passive_stealth".equals(withoutStealth.reason())
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100
                        && !data.cooldowns().containsKey(PREMEDITATED_ID),
                "Premeditated Assault armed or paid without passive Stealth");

        rogue.m_8061_(EquipmentSlot.MAINHAND, ModItems.ROGUE_RECRUIT_STONE_DAGGER.get().m_7968_());
        // Vanish does make the Rogue stealthed, but only the passive Stealth status qualifies, so
        // this attempt must still be rejected.
        RogueVanishService.activate(rogue);
        RpgAbilityService.ActivationResult fromVanish = RpgAbilityService.activateSlot(rogue, 3);
        helper.m_246336_(fromVanish.status() == RpgAbilityService.ActivationStatus.BEHAVIOR_REJECTED
                        && "requires_passive_stealth".equals(fromVanish.reason())
                        && RogueVanishService.isVanished(rogue)
                        && RogueStealthService.isStealthed(rogue)
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100
                        && !data.cooldowns().containsKey(PREMEDITATED_ID),
                "Vanish-derived Stealth incorrectly qualified for Premeditated Assault");
        // Vanish and Stealth are cleared here so the next branches start from passive Stealth
        // alone.
        RogueVanishService.breakVanish(rogue);
        RogueStealthService.breakStealth(rogue);

        combat.activateStatus(STEALTH_ID);
        // A non-Rogue weapon must be rejected even while Stealth is active, and it must not be
        // charged.
        rogue.m_8061_(EquipmentSlot.MAINHAND, Items.f_42428_.m_7968_());
        RpgAbilityService.ActivationResult wrongWeapon = RpgAbilityService.activateSlot(rogue, 3);
        helper.m_246336_(wrongWeapon.status() == RpgAbilityService.ActivationStatus.BEHAVIOR_REJECTED
                        && "requires_rogue_weapon".equals(wrongWeapon.reason())
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100,
                "Premeditated Assault accepted or charged an invalid weapon");

        rogue.m_8061_(EquipmentSlot.MAINHAND, ModItems.ROGUE_RECRUIT_STONE_DAGGER.get().m_7968_());
        RpgAbilityService.ActivationResult armed = RpgAbilityService.activateSlot(rogue, 3);
        // A successful arm spends all 100 Resolve, starts a 3600 cooldown and keeps Stealth on;
        // the charge is only used by a landed hit.
        helper.m_246336_(armed.status() == RpgAbilityService.ActivationStatus.ACTIVATED
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 0
                        && data.cooldowns().getOrDefault(PREMEDITATED_ID, 0) == 3600
                        && combat.isStatusActive(PREMEDITATED_ID)
                        && RogueStealthService.isStealthed(rogue),
                "K did not spend 100 Resolve, begin cooldown, arm, and preserve Stealth");

        // A swing that hits nothing must leave both the charge and Stealth in place.
        rogue.m_6674_(InteractionHand.MAIN_HAND);
        helper.m_246336_(combat.isStatusActive(PREMEDITATED_ID)
                        && RogueStealthService.isStealthed(rogue),
                "A missed air swing consumed Premeditated Assault or Stealth");

        Skeleton skeleton = helper.m_177176_(EntityType.f_20524_, new BlockPos(3, 2, 3));
        LivingDamageEvent ordinaryHit = new LivingDamageEvent(
                skeleton, rogue.m_269291_().m_269075_(rogue), 2.0F);
        // For an instant kill, the hit must be raised to at least this sum read from the skeleton.
        float lethalDamage = skeleton.m_21223_() + skeleton.m_6103_();
        // This is posted through the real event bus, not a direct handler call, so handler
        // registration and ordering are exercised too.
        MinecraftForge.EVENT_BUS.post(ordinaryHit);
        helper.m_246336_(ordinaryHit.getAmount() >= lethalDamage
                        && !combat.isStatusActive(PREMEDITATED_ID)
                        && !RogueStealthService.isStealthed(rogue),
                "A real event-bus Skeleton hit cleared Premeditated before its instant kill resolved");

        // Each rearm resets the cooldown and Resolve and reapplies Stealth, because the previous
        // hit consumed the charge and broke Stealth.
        data.setCooldown(PREMEDITATED_ID, 0);
        data.setResourceAmount(RESOLVE_ID, 100);
        combat.activateStatus(STEALTH_ID);
        helper.m_246336_(RpgAbilityService.activateSlot(rogue, 3).accepted(),
                "Premeditated Assault could not rearm for its boss branch");
        WitherBoss wither = helper.m_177176_(EntityType.f_20496_, new BlockPos(5, 2, 5));
        wither.m_21557_(true);
        LivingHurtEvent bossHurt = new LivingHurtEvent(
                wither, rogue.m_269291_().m_269075_(rogue), 2.0F);
        MinecraftForge.EVENT_BUS.post(bossHurt);
        // At the hurt stage a boss takes ten times the damage instead of dying instantly: 2.0
        // becomes 20.0. The charge must still be armed until the damage is confirmed.
        helper.m_246336_(bossHurt.getAmount() == 20.0F
                        && combat.isStatusActive(PREMEDITATED_ID),
                "Premeditated Assault did not apply 10x damage or consumed before confirmed boss damage");
        // This replays the hurt-then-damage order, carrying the scaled amount forward. The amount
        // must stay 20.0, with no instant kill, while the charge is consumed.
        LivingDamageEvent bossDamage = new LivingDamageEvent(
                wither, rogue.m_269291_().m_269075_(rogue), bossHurt.getAmount());
        MinecraftForge.EVENT_BUS.post(bossDamage);
        helper.m_246336_(bossDamage.getAmount() == 20.0F
                        && !combat.isStatusActive(PREMEDITATED_ID),
                "Premeditated Assault instant-killed an immune boss or failed to consume");

        data.setCooldown(PREMEDITATED_ID, 0);
        data.setResourceAmount(RESOLVE_ID, 100);
        combat.activateStatus(STEALTH_ID);
        helper.m_246336_(RpgAbilityService.activateSlot(rogue, 3).accepted(),
                "Premeditated Assault could not rearm for its ineligible-target branch");
        FakePlayer protectedPlayer = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("ab97d95f-d51d-45d0-b90e-fcbbfd2f3a26"), "ProtectedPlayer"));
        AttackEntityEvent protectedAttempt = new AttackEntityEvent(rogue, protectedPlayer);
        // The attack is already canceled, and the handler is called directly. A canceled attack on
        // an ineligible target must still drop the charge and Stealth, and Resolve stays at 0 with
        // no refund.
        protectedAttempt.setCanceled(true);
        RogueStealthEvents.onEntityHit(protectedAttempt);
        helper.m_246336_(!combat.isStatusActive(PREMEDITATED_ID)
                        && !RogueStealthService.isStealthed(rogue)
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 0,
                "An ineligible player target did not cancel the paid charge without refund");

        data.setCooldown(PREMEDITATED_ID, 0);
        data.setResourceAmount(RESOLVE_ID, 100);
        combat.activateStatus(STEALTH_ID);
        helper.m_246336_(RpgAbilityService.activateSlot(rogue, 3).accepted(),
                "Premeditated Assault could not rearm for lifecycle cleanup");
        // The handler is called directly with a synthetic dimension change. Any armed charge must
        // not survive it.
        RpgAbilityEvents.onDimensionChange(new PlayerEvent.PlayerChangedDimensionEvent(
                rogue, Level.f_46428_, Level.f_46429_));
        helper.m_246336_(!combat.isStatusActive(PREMEDITATED_ID),
                "Dimension change did not clear armed Premeditated Assault");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void existingRogueReconcilesImplementedAbilityMilestones(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("95f36332-d2d3-44e2-80e8-cfe2bed76041"), "OldRogueBackstab"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Existing-Rogue Backstab test selection failed");
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // Level and experience are written straight to the data, bypassing award, and the
        // abilities are locked, so only reconcile can grant the milestones.
        data.setExperience(1_680L);
        data.setLevel(8);
        data.lockAbility(BACKSTAB_ID);
        data.lockAbility(VANISH_ID);
        data.lockAbility(BLIND_ID);
        helper.m_246336_(RpgExperienceService.reconcile(rogue),
                "Existing Rogue milestone reconciliation reported no change");
        helper.m_246336_(data.unlockedAbilities().contains(BACKSTAB_ID)
                        && BACKSTAB_ID.equals(data.abilityLoadout().get(2))
                        && data.unlockedAbilities().contains(VANISH_ID)
                        && VANISH_ID.equals(data.abilityLoadout().get(0))
                        && data.unlockedAbilities().contains(BLIND_ID)
                        && BLIND_ID.equals(data.abilityLoadout().get(1)),
                "Existing Rogue did not receive Backstab/J, Vanish/G, and Blind/H milestones");
        data.setExperience(30_920L);
        data.setLevel(25);
        data.lockAbility(PREMEDITATED_ID);
        // The K slot is emptied so reconcile has to assign the slot as well as unlock the ability.
        data.clearAbilitySlot(3);
        helper.m_246336_(RpgExperienceService.reconcile(rogue)
                        && data.unlockedAbilities().contains(PREMEDITATED_ID)
                        && PREMEDITATED_ID.equals(data.abilityLoadout().get(3)),
                "Existing level-25 Rogue did not reconcile Premeditated Assault into K");
        // The level-30 threshold is read from the standard curve, so this test follows any change
        // to the curve.
        long levelThirtyExperience = RpgDefinitionRegistry.instance()
                .findLevelCurve(RpgExperienceService.STANDARD_CURVE_ID)
                .orElseThrow()
                .experienceRequiredForLevel(30);
        data.setExperience(levelThirtyExperience);
        data.setLevel(30);
        data.lockAbility(LOOT_MONGER_ID);
        // Loot Monger is passive: reconcile must unlock it but must never place it in a loadout
        // slot.
        helper.m_246336_(RpgExperienceService.reconcile(rogue)
                        && data.unlockedAbilities().contains(LOOT_MONGER_ID)
                        && !data.abilityLoadout().containsValue(LOOT_MONGER_ID),
                "Existing level-30 Rogue did not reconcile passive Loot Monger without a slot");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 140)
    public static void rogueBlindValidatesControlsAndExpiresFromH(GameTestHelper helper) {
        FakePlayer rogue = FakePlayerFactory.get(helper.m_177100_(), new GameProfile(
                UUID.fromString("b619f78b-0490-42c9-8c7b-2d69695b5524"), "RogueBlind"));
        helper.m_246336_(RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
                "Blind test Rogue selection failed");
        // 1,680 experience reaches level 8, where Blind unlocks into slot 1 (H).
        RpgExperienceService.award(rogue, 1_680L, RpgExperienceSources.DEVELOPMENT_COMMAND).orElseThrow();
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        PlayerCombatState combat = rogue.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElseThrow();
        helper.m_246336_(data.level() == 8
                        && data.unlockedAbilities().contains(BLIND_ID)
                        && BLIND_ID.equals(data.abilityLoadout().get(1)),
                "Level-eight Blind was not unlocked in the H slot");

        Zombie zombie = helper.m_177176_(EntityType.f_20501_, new BlockPos(3, 2, 3));
        // The zombie is made to target the Rogue first, so a null target afterwards shows that
        // Blind disengaged it.
        zombie.m_6710_(rogue);
        moveBehind(rogue, zombie);
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, zombie.m_146892_());
        data.setResourceAmount(RESOLVE_ID, 100);
        combat.activateStatus(STEALTH_ID);
        // Vanish and Stealth are both active before the cast so the test can check that Blind
        // reveals the Rogue from both.
        RogueVanishService.activate(rogue);

        RpgAbilityService.ActivationResult activated = RpgAbilityService.activateSlot(rogue, 1);
        // Blind costs 50 of the 100 Resolve and sets a 300 cooldown.
        helper.m_246336_(activated.status() == RpgAbilityService.ActivationStatus.ACTIVATED
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 50
                        && data.cooldowns().getOrDefault(BLIND_ID, 0) == 300,
                "Blind activation/accounting mismatch: status=" + activated.status()
                        + ", reason=" + activated.reason()
                        + ", Resolve=" + data.resourceAmounts().getOrDefault(RESOLVE_ID, 0)
                        + ", cooldown=" + data.cooldowns().getOrDefault(BLIND_ID, 0));
        helper.m_246336_(RogueBlindService.isBlinded(zombie)
                        && zombie.m_21525_()
                        && zombie.m_5448_() == null,
                "Blind did not hard-control and disengage its hostile target");
        helper.m_246336_(!RogueStealthService.isStealthed(rogue)
                        && !RogueVanishService.isVanished(rogue),
                "Blind did not reveal the Rogue from Stealth and Vanish");

        data.setCooldown(BLIND_ID, 0);
        data.setResourceAmount(RESOLVE_ID, 100);
        // 2 × eye − zombieEye mirrors the zombie through the Rogue's eyes, giving a point directly
        // away from it. For example, eye (1, 2, 1) and zombie eye (3, 2, 3) give (−1, 2, −1).
        Vec3 awayFromZombie = rogue.m_146892_()
                .m_82490_(2.0D)
                .m_82546_(zombie.m_146892_());
        rogue.m_7618_(EntityAnchorArgument.Anchor.EYES, awayFromZombie);
        // With no looked-at hostile, Blind must fail as an invalid target and charge neither
        // Resolve nor a cooldown.
        RpgAbilityService.ActivationResult invalid = RpgAbilityService.activateSlot(rogue, 1);
        helper.m_246336_(invalid.status() == RpgAbilityService.ActivationStatus.INVALID_TARGET
                        && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 100
                        && !data.cooldowns().containsKey(BLIND_ID),
                "Blind charged Resolve or cooldown without a valid looked-at hostile");

        // Ticks 79 and 81 sit one tick either side of the four-second (80-tick) expiry, so the
        // checks catch early and late expiry alike.
        helper.m_177306_(79L, () -> helper.m_246336_(RogueBlindService.isBlinded(zombie),
                "Blind expired before four seconds"));
        helper.m_177306_(81L, () -> {
            helper.m_246336_(!RogueBlindService.isBlinded(zombie) && !zombie.m_21525_(),
                    "Blind did not expire and restore the target's original AI state");
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 160)
    public static void rogueVanishDropsAggroSurvivesDamageAndExpires(GameTestHelper helper) {
        // A fixed, distinct profile per test keeps this fake player apart from the one used by the
        // quest test.
        FakePlayer rogue = FakePlayerFactory.get(
            helper.m_177100_(),
            new GameProfile(UUID.fromString("61472bc4-b0d4-465d-bbba-d08847cd1270"), "RogueVanish")
        );
        helper.m_246336_(
            RpgClassSelectionService.select(rogue, ROGUE_ID).selected(),
            "Vanish test Rogue selection failed"
        );
        // The test expects 230 experience to land the Rogue on exactly level 3, the level the next
        // check requires for Vanish to be unlocked.
        RpgExperienceService.award(rogue, 230L, RpgExperienceSources.DEVELOPMENT_COMMAND).orElseThrow();
        // Reconcile right away so that the ability loadout reflects the new level before slot 0 is
        // checked.
        RpgAbilityRuntimeService.reconcileNow(rogue);

        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        PlayerCombatState combat = rogue.getCapability(ModCapabilities.PLAYER_COMBAT_STATE).resolve().orElseThrow();
        helper.m_246336_(
            data.level() == 3
                && data.unlockedAbilities().contains(VANISH_ID)
                && VANISH_ID.equals(data.abilityLoadout().get(0)),
            "Level-three Vanish was not unlocked in the G slot"
        );
        Zombie zombie = helper.m_177176_(EntityType.f_20501_, new BlockPos(3, 2, 3));
        zombie.m_6710_(rogue);
        Creeper creeper = helper.m_177176_(EntityType.f_20558_, new BlockPos(4, 2, 3));
        creeper.m_6710_(rogue);
        // Start the Creeper at 1 so that the later check for -1 proves Vanish changed it.
        creeper.m_32283_(1);
        // Starting at 100 makes the exact result of 50 show that one activation spent exactly 50
        // Resolve.
        data.setResourceAmount(RESOLVE_ID, 100);

        // Slot 0 is the G slot that the earlier check confirmed holds Vanish.
        RpgAbilityService.ActivationResult activated = RpgAbilityService.activateSlot(rogue, 0);
        helper.m_246336_(
            activated.status() == RpgAbilityService.ActivationStatus.ACTIVATED
                && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 50
                && data.cooldowns().getOrDefault(VANISH_ID, 0) == 1200
                && RogueVanishService.isVanished(rogue)
                && RogueStealthService.isStealthed(rogue)
                && zombie.m_5448_() == null
                && creeper.m_5448_() == null
                && creeper.m_32310_() == -1,
            "Vanish did not spend 50 Resolve, start its cooldown, enter Stealth, clear mob aggro, and defuse the Creeper"
        );
        // Record speed while vanished to compare after damage; a match shows no ordinary Stealth
        // slowdown was added.
        double movementSpeedDuringVanish = rogue.m_21133_(Attributes.f_22279_);
        // Try to retarget after Vanish; the target must stay null while the Rogue is vanished.
        zombie.m_6710_(rogue);
        helper.m_246336_(zombie.m_5448_() == null, "A mob reacquired a Vanished Rogue");

        // Run both ticks before the damage so that any movement change made while Vanish is active
        // is already applied when speed is compared.
        RogueStealthService.tick(rogue);
        RogueVanishService.tick(rogue);
        RogueStealthEvents.onPositiveDamage(
            new LivingDamageEvent(rogue, rogue.m_269291_().m_269333_(zombie), 4.0F)
        );
        helper.m_246336_(RogueVanishService.isVanished(rogue), "Incoming damage incorrectly broke Vanish");
        helper.m_246336_(
            RogueStealthService.isStealthed(rogue),
            "Incoming damage incorrectly broke Vanish-derived Stealth"
        );
        helper.m_246336_(
            Math.abs(rogue.m_21133_(Attributes.f_22279_) - movementSpeedDuringVanish) < 0.000001D,
            "Vanish applied an ordinary Stealth movement restriction"
        );

        // An attack without confirmed damage must end Vanish but leave ordinary Stealth active.
        RogueStealthEvents.onEntityHit(new AttackEntityEvent(rogue, zombie));
        helper.m_246336_(
            !RogueVanishService.isVanished(rogue) && RogueStealthService.isStealthed(rogue),
            "An unconfirmed attack did not break only Vanish while preserving ordinary Stealth"
        );
        // Reset to 50 so that an unchanged 50 after the rejected activation shows nothing was
        // spent.
        data.setResourceAmount(RESOLVE_ID, 50);
        RpgAbilityService.ActivationResult coolingDown = RpgAbilityService.activateSlot(rogue, 0);
        helper.m_246336_(
            coolingDown.status() == RpgAbilityService.ActivationStatus.ON_COOLDOWN
                && data.resourceAmounts().getOrDefault(RESOLVE_ID, 0) == 50,
            "Vanish bypassed its cooldown or spent Resolve on a rejected repeat activation"
        );
        // This activation restarts the Vanish timer, so the expiry checks at ticks 99 and 100
        // count from here: five seconds is 100 ticks at 20 ticks per second.
        data.setCooldown(VANISH_ID, 0);
        helper.m_246336_(
            RpgAbilityService.activateSlot(rogue, 0).accepted()
                && data.cooldowns().getOrDefault(VANISH_ID, 0) == 1200,
            "Vanish did not reactivate after the test explicitly cleared its cooldown"
        );

        helper.m_177306_(99L, () ->
            helper.m_246336_(RogueVanishService.isVanished(rogue), "Vanish expired before five seconds")
        );
        helper.m_177306_(100L, () -> {
            RogueVanishService.tick(rogue);
            // Set this before the Stealth tick so that the m_20142_ check shows ordinary Stealth
            // reapplying its movement rule once Vanish has ended.
            rogue.m_6858_(true);
            RogueStealthService.tick(rogue);
            helper.m_246336_(
                !RogueVanishService.isVanished(rogue)
                    && RogueStealthService.isStealthed(rogue)
                    && !rogue.m_20142_(),
                "Vanish expiry did not retain ordinary Stealth and restore its movement rules"
            );
            // The test passes only after the expiry checks at tick 100, well within the 160-tick
            // limit.
            helper.m_177412_();
        });
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "quest_lifecycle", m_177042_ = 100)
    public static void serverQuestLifecycleCancelsFailsAndRestartsOnlyByDefinition(GameTestHelper helper) {
        RpgDefinitionRegistry registry = RpgDefinitionRegistry.instance();
        // Snapshot the shared registry contents so that the finally block can restore them for
        // other tests.
        List<RpgQuestDefinition> originalDefinitions = List.copyOf(registry.quests().values());
        ResourceLocation questId = id("gametest/repeatable");
        // The 20 in Repeatability is the cooldown that the backdating below satisfies exactly.
        RpgQuestDefinition repeatable = new RpgQuestDefinition(
            questId,
            new RpgQuestDefinition.DisplayData("quest.test", "quest.test.description", id("test/icon")),
            id("thargus"),
            new RpgQuestDefinition.Prerequisites(MARSHAL_ID, 1, Set.of()),
            new RpgQuestDefinition.ActivationData(RpgQuestDefinition.StartTrigger.NPC_INTERACTION, 0),
            RpgQuestDefinition.CompletionMode.AUTOMATIC,
            List.of(new RpgQuestDefinition.Objective(
                "stick",
                RpgQuestDefinition.ObjectiveType.COLLECT_ITEM,
                Objects.requireNonNull(ForgeRegistries.ITEMS.getKey(Items.f_42398_)),
                1,
                false
            )),
            List.of(),
            new RpgQuestDefinition.DialogueHooks(id("test/offer"), id("test/complete")),
            new RpgQuestDefinition.Repeatability(RpgQuestDefinition.RepeatMode.REPEATABLE, 20, true, true)
        );
        List<RpgQuestDefinition> withTestDefinition = new ArrayList<>(originalDefinitions);
        withTestDefinition.add(repeatable);
        // The registry is replaced with the originals plus the test quest; the finally block
        // undoes this even when an assertion throws.
        registry.replaceQuests(withTestDefinition);
        try {
            FakePlayer player = FakePlayerFactory.get(
                helper.m_177100_(),
                new GameProfile(UUID.fromString("16bc4bb4-432c-4584-ad35-16addc995ba0"), "QuestLifecycle")
            );
            PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA)
                .resolve()
                .orElseThrow();
            // Matches the quest's Marshal prerequisite so that the NPC start is allowed.
            data.setClassId(MARSHAL_ID);
            helper.m_246336_(
                RpgQuestActivationService.startFromNpc(player, questId, id("thargus")).started(),
                "Server activation did not start the lifecycle test quest"
            );

            RpgQuestLifecycleService.Outcome canceled =
                RpgQuestLifecycleService.cancel(player, questId);
            helper.m_246336_(
                canceled.result().status() == RpgQuestLifecyclePolicy.TransitionStatus.CANCELED
                    && data.quest(questId).isEmpty(),
                "Authorized cancellation did not remove only the active attempt"
            );
            helper.m_246336_(
                RpgQuestActivationService.startFromNpc(player, questId, id("thargus")).started(),
                "Canceled quest could not be accepted again"
            );

            // Fixing server time at 100 leaves room to backdate by 20 without hitting the 0 clamp:
            // the failure is recorded at 80.
            helper.m_177100_().m_7654_().m_129783_().m_8615_(100L);
            RpgQuestLifecycleService.Outcome failed = RpgQuestLifecycleService.fail(
                player,
                questId,
                id("test/failure")
            );
            QuestProgress failedProgress = data.quest(questId).orElseThrow();
            helper.m_246336_(
                failed.result().status() == RpgQuestLifecyclePolicy.TransitionStatus.FAILED
                    && failedProgress.status() == QuestProgress.Status.FAILED,
                "Server failure did not persist the failed attempt"
            );
            long currentDayTime = helper.m_177100_().m_7654_().m_129783_().m_46468_();
            // Backdate the failure by the 20-tick repeat cooldown so the retry is allowed now.
            failedProgress.setCompletionDayTime(Math.max(0L, currentDayTime - 20L));
            RpgQuestActivationService.ActivationOutcome restarted =
                RpgQuestActivationService.startFromNpc(player, questId, id("thargus"));
            helper.m_246336_(
                restarted.result().status() == RpgQuestActivationPolicy.ActivationStatus.RESTARTED
                    && failedProgress.status() == QuestProgress.Status.ACTIVE,
                "Explicit failure retry did not restart after its server-time cooldown"
            );
            helper.m_177412_();
        } finally {
            registry.replaceQuests(originalDefinitions);
        }
    }

    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }

    // Evasion is rolled per attack, so retry until one attack is canceled or the attempts run out.
    private static boolean attemptEvasion(FakePlayer rogue, DamageSource source) {
        // The 128-attempt cap makes the method return false instead of looping forever when
        // evasion never cancels the attack.
        for (int attempt = 0; attempt < 128; attempt++) {
            LivingAttackEvent event = new LivingAttackEvent(rogue, source, 4.0F);
            RogueCombatEvents.onLivingAttack(event);
            if (event.isCanceled()) {
                return true;
            }
        }
        return false;
    }

    private static void moveBehind(FakePlayer rogue, LivingEntity target) {
        Vec3 look = target.m_20154_();
        // Only the horizontal direction is kept. For example, a look of (0.6, y, 0.8) has length
        // 1.0, so the Rogue moves 0.9 along x and 1.2 along z, 1.5 blocks in all.
        double horizontalLength = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        double x = horizontalLength > 0.0D ? look.f_82479_ / horizontalLength : 0.0D;
        // A target looking straight up or down has zero horizontal length, so +z is used as the
        // fallback facing.
        double z = horizontalLength > 0.0D ? look.f_82481_ / horizontalLength : 1.0D;
        rogue.m_6034_(target.m_20185_() - x * 1.5D, target.m_20186_(), target.m_20189_() - z * 1.5D);
    }

    private static void moveInFront(FakePlayer rogue, LivingEntity target) {
        Vec3 look = target.m_20154_();
        double horizontalLength = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        double x = horizontalLength > 0.0D ? look.f_82479_ / horizontalLength : 0.0D;
        double z = horizontalLength > 0.0D ? look.f_82481_ / horizontalLength : 1.0D;
        // This mirrors moveBehind but adds the offset, which places the Rogue 1.5 blocks along the
        // target's facing.
        rogue.m_6034_(target.m_20185_() + x * 1.5D, target.m_20186_(), target.m_20189_() + z * 1.5D);
    }

    /**
     * Removes every non-player living entity within 1.5 blocks of the current target's box, except
     * the target itself, so leftovers from earlier steps cannot be hit instead.
     */
    private static void discardStaleTestTargets(GameTestHelper helper, LivingEntity currentTarget) {
        helper.m_177100_().m_6443_(
            LivingEntity.class,
            currentTarget.m_20191_().m_82400_(1.5D),
            candidate -> candidate != currentTarget && !(candidate instanceof Player)
        ).forEach(Entity::m_146870_);
    }

    private static void equipArmorSet(
        FakePlayer player,
        Item helmet,
        Item chestplate,
        Item leggings,
        Item boots
    ) {
        player.m_8061_(EquipmentSlot.HEAD, new ItemStack(helmet));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(chestplate));
        player.m_8061_(EquipmentSlot.LEGS, new ItemStack(leggings));
        player.m_8061_(EquipmentSlot.FEET, new ItemStack(boots));
    }

    private static void assertArmorSet(
        GameTestHelper helper,
        List<Item> items,
        int expectedDurability,
        boolean expectedFireResistance
    ) {
        // Items are matched by position, so the list must be in helmet, chestplate, leggings,
        // boots order. More than four items overruns this array, and an empty list checks nothing.
        ArmorItem.Type[] expectedTypes = {
            ArmorItem.Type.HELMET,
            ArmorItem.Type.CHESTPLATE,
            ArmorItem.Type.LEGGINGS,
            ArmorItem.Type.BOOTS
        };
        for (int index = 0; index < items.size(); index++) {
            Item item = items.get(index);
            helper.m_246336_(item instanceof ArmorItem, "Registered commission piece is not armor");
            // The assertion above fails the test first when the item is not an ArmorItem, so this
            // cast is reached only for armor.
            ArmorItem armor = (ArmorItem) item;
            helper.m_246336_(armor.m_266204_() == expectedTypes[index], "Commission armor slot is incorrect");
            helper.m_246336_(armor.m_41462_() == expectedDurability, "Commission armor durability is incorrect");
            helper.m_246336_(
                armor.m_41475_() == expectedFireResistance,
                "Commission armor fire resistance is incorrect"
            );
        }
    }
}
