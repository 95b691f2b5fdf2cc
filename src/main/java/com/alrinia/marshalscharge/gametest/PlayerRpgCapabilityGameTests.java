package com.alrinia.marshalscharge.gametest;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityService;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityTargetingService;
import com.alrinia.marshalscharge.rpg.ability.TripStunService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.MandatoryClassSelectionEvents;
import com.alrinia.marshalscharge.rpg.classselection.MandatoryClassSelectionService;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.definition.RpgAbilityDefinition;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceService;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceSources;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.gametest.GameTestHolder;

/** Contract proof for persistent RPG capability lifecycle services. */
@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {

    private static final ResourceLocation MARSHAL_ID =
            Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal"));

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
                (Item) ModItems.MARSHAL_STRIDE_HELMET.get(),
                (Item) ModItems.MARSHAL_STRIDE_CHESTPLATE.get(),
                (Item) ModItems.MARSHAL_STRIDE_LEGGINGS.get(),
                (Item) ModItems.MARSHAL_STRIDE_BOOTS.get()), 900, false);
        assertArmorSet(helper, List.of(
                (Item) ModItems.MARSHAL_ORDER_HELMET.get(),
                (Item) ModItems.MARSHAL_ORDER_CHESTPLATE.get(),
                (Item) ModItems.MARSHAL_ORDER_LEGGINGS.get(),
                (Item) ModItems.MARSHAL_ORDER_BOOTS.get()), 1800, false);
        assertArmorSet(helper, List.of(
                (Item) ModItems.MARSHAL_REGAL_HELMET.get(),
                (Item) ModItems.MARSHAL_REGAL_CHESTPLATE.get(),
                (Item) ModItems.MARSHAL_REGAL_LEGGINGS.get(),
                (Item) ModItems.MARSHAL_REGAL_BOOTS.get()), 3600, true);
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

}
