package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityRuntimeService;
import com.alrinia.marshalscharge.rpg.ability.RpgAbilityService;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceService;
import com.alrinia.marshalscharge.rpg.progression.RpgExperienceSources;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationPolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestActivationService;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestLifecyclePolicy;
import com.alrinia.marshalscharge.rpg.quest.RpgQuestLifecycleService;
import com.alrinia.marshalscharge.rpg.rogue.RogueCombatEvents;
import com.alrinia.marshalscharge.rpg.rogue.RogueStealthEvents;
import com.alrinia.marshalscharge.rpg.rogue.RogueStealthService;
import com.alrinia.marshalscharge.rpg.rogue.RogueVanishService;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.registries.ForgeRegistries;

@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    private static final ResourceLocation MARSHAL_ID =
        Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "marshal"));
    private static final ResourceLocation ROGUE_ID =
        id("rogue");
    private static final ResourceLocation RALLY_ID =
        Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", "rally"));
    private static final ResourceLocation RESOLVE_ID =
        id("resolve");
    private static final ResourceLocation VANISH_ID =
        id("vanish");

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
        Zombie zombie = (Zombie) helper.m_177176_(EntityType.f_20501_, new BlockPos(3, 2, 3));
        zombie.m_6710_(rogue);
        Creeper creeper = (Creeper) helper.m_177176_(EntityType.f_20558_, new BlockPos(4, 2, 3));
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
