package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.rpg.PlayerCombatState;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.alrinia.marshalscharge.rpg.classselection.RpgClassSelectionService;
import com.alrinia.marshalscharge.rpg.rogue.RogueArmorSetService;
import com.alrinia.marshalscharge.rpg.rogue.RogueCombatEvents;
import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * Game tests for the persistent RPG capability and the Rogue class. Each test uses its own fake
 * player profile, so selections and Resolve in one test never carry into another.
 */
@GameTestHolder("marshals_charge")
public final class PlayerRpgCapabilityGameTests {
    private static final ResourceLocation ROGUE_ID = id("rogue");
    private static final ResourceLocation RESOLVE_ID = id("resolve");
    private static final ResourceLocation STEALTH_ID = id("stealth");
    private static final ResourceLocation BACKSTAB_ID = id("backstab");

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
                new ItemStack((ItemLike) ModItems.ROGUE_RECRUIT_STONE_DAGGER.get()).m_41776_()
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
                        (Item) ModItems.ROGUE_RECRUIT_HOOD.get(),
                        (Item) ModItems.ROGUE_RECRUIT_TUNIC.get(),
                        (Item) ModItems.ROGUE_RECRUIT_LEGGINGS.get(),
                        (Item) ModItems.ROGUE_RECRUIT_BOOTS.get()
                ),
                List.of(
                        (Item) ModItems.ROGUE_IRON_HOOD.get(),
                        (Item) ModItems.ROGUE_IRON_CHESTPIECE.get(),
                        (Item) ModItems.ROGUE_IRON_LEGGINGS.get(),
                        (Item) ModItems.ROGUE_IRON_BOOTS.get()
                ),
                List.of(
                        (Item) ModItems.ROGUE_DIAMOND_HOOD.get(),
                        (Item) ModItems.ROGUE_DIAMOND_CHESTPIECE.get(),
                        (Item) ModItems.ROGUE_DIAMOND_LEGGINGS.get(),
                        (Item) ModItems.ROGUE_DIAMOND_BOOTS.get()
                ),
                List.of(
                        (Item) ModItems.ROGUE_NETHERITE_HOOD.get(),
                        (Item) ModItems.ROGUE_NETHERITE_CHESTPIECE.get(),
                        (Item) ModItems.ROGUE_NETHERITE_LEGGINGS.get(),
                        (Item) ModItems.ROGUE_NETHERITE_BOOTS.get()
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
                ((Item) ModItems.ROGUE_NETHERITE_HOOD.get()).m_41475_()
                        && ((Item) ModItems.ROGUE_NETHERITE_CHESTPIECE.get()).m_41475_()
                        && ((Item) ModItems.ROGUE_NETHERITE_LEGGINGS.get()).m_41475_()
                        && ((Item) ModItems.ROGUE_NETHERITE_BOOTS.get()).m_41475_(),
                "Rogue Netherite armor lost vanilla Netherite fire resistance"
        );

        // Three Netherite pieces with Diamond boots is not a complete set, so Evasion must fall
        // back to the base 50.
        equipArmorSet(
                rogue,
                (Item) ModItems.ROGUE_NETHERITE_HOOD.get(),
                (Item) ModItems.ROGUE_NETHERITE_CHESTPIECE.get(),
                (Item) ModItems.ROGUE_NETHERITE_LEGGINGS.get(),
                (Item) ModItems.ROGUE_DIAMOND_BOOTS.get()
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
                (Item) ModItems.ROGUE_IRON_DAGGER.get(),
                (Item) ModItems.ROGUE_DIAMOND_DAGGER.get(),
                (Item) ModItems.ROGUE_NETHERITE_DAGGER.get()
        );
        List<Item> swords = List.of(
                (Item) ModItems.ROGUE_IRON_SWORD.get(),
                (Item) ModItems.ROGUE_DIAMOND_SWORD.get(),
                (Item) ModItems.ROGUE_NETHERITE_SWORD.get()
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

}
