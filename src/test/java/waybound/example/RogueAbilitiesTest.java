/*
 * Plays a Rogue through a player's own inputs: the four ability-slot keys, crouching, swings and
 * block breaks. Results are read from the rogue services' static checks, the mobs' state, the
 * Resolve resource and the HUD and chat output. Each test starts a fresh Rogue at its own x from
 * 33000 upward, so one test's mobs and state do not reach another. Timings are in ticks at 20 per
 * second: three seconds of crouching is 60 ticks, Vanish lasts 100 and Blind 80.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.drawsLine;
import static waybound.example.HostSteps.entity;
import static waybound.example.HostSteps.resource;
import static waybound.example.HostSteps.run;
import static waybound.example.HostSteps.spawn;
import static waybound.example.HostSteps.start;

import com.alrinia.marshalscharge.content.structure.LodgeWorldData;
import com.alrinia.marshalscharge.rpg.rogue.RogueBlindService;
import com.alrinia.marshalscharge.rpg.rogue.RoguePremeditatedAssaultService;
import com.alrinia.marshalscharge.rpg.rogue.RogueStealthService;
import com.alrinia.marshalscharge.rpg.rogue.RogueVanishService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The Rogue's abilities, each through the keys, crouching and swings a player would use. */
class RogueAbilitiesTest {
    private static final String VANISH_KEY = "key key.marshals_charge.ability_slot_1";
    private static final String BLIND_KEY = "key key.marshals_charge.ability_slot_2";
    private static final String BACKSTAB_KEY = "key key.marshals_charge.ability_slot_3";
    private static final String ASSAULT_KEY = "key key.marshals_charge.ability_slot_4";

    private final ExampleHost host = ExampleHost.get();

    @Test
    void stealthComesFromThreeSecondsOfCrouchingAndDropsAggro() {
        start("AbStealth", "rogue", 33000, 33000);
        ServerPlayer rogue = host.current();
        Zombie zombie = entity(spawn("minecraft:zombie 33000 65 33006"));
        // The zombie targets the rogue first, so a cleared target later shows that stealth drops
        // aggro.
        zombie.m_6710_(rogue);
        // The base speed is read before stealth. Stealth must scale it by exactly 0.6, and leaving
        // stealth must restore it.
        double speed = rogue.m_21133_(Attributes.f_22279_);
        run("tick 10", "sneak on", "tick 56"); // the passive starts at the next runtime upkeep
        // 56 ticks of crouching are not yet enough. Six more, 62 in all, cross the 60-tick mark
        // plus the upkeep delay.
        assertFalse(RogueStealthService.isStealthed(rogue));
        run("tick 6");
        assertTrue(RogueStealthService.isStealthed(rogue));
        assertNull(zombie.m_5448_(), "mobs lose the stealthed rogue");
        // Setting the target again at once is refused while the rogue is stealthed.
        zombie.m_6710_(rogue);
        assertNull(zombie.m_5448_(), "and cannot pick it again");
        assertEquals(speed * 0.6D, rogue.m_21133_(Attributes.f_22279_), 1.0E-6);

        run("sneak off");
        // Standing up and crouching again sends the cancel packet, so this crouch ends stealth
        // instead of starting a new count.
        List<String> cancel = run("sneak on");
        assertTrue(cancel.contains("[packet → server] ServerboundCancelRogueStealth"), cancel.toString());
        assertFalse(RogueStealthService.isStealthed(rogue), "crouching again steps out of stealth");
        assertEquals(speed, rogue.m_21133_(Attributes.f_22279_), 1.0E-6);

        // The crouch begun by the cancel goes on, so 66 more ticks bring stealth back and the HUD
        // draws it.
        assertTrue(drawsLine(run("tick 66", "hud"), ": Stealth"));
        // A stone block beside the rogue is placed and broken, so hitting a block must end stealth
        // too.
        run("set minecraft:stone 33000 65 33001", "break 33000 65 33001", "tick 1");
        assertFalse(drawsLine(run("hud"), ": Stealth"), "hitting a block steps out of stealth");
    }

    @Test
    void backstabDoublesTheBlowFromBehindAndRefusesFromTheFront() {
        start("AbBackstab", "rogue", 33100, 33000);
        Skeleton skeleton = entity(spawn("minecraft:skeleton 33100 65 33002"));
        // From z 33004 the strike counts as from the front and is refused. From z 33000 it counts
        // as from behind and is accepted.
        run("tp 33100 65 33004 180 0", "look " + skeleton.m_19879_());
        assertTrue(run(BACKSTAB_KEY).contains("[bar AbBackstab] Backstab must strike from behind"));
        run("tp 33100 65 33000 0 0", "look " + skeleton.m_19879_());
        List<String> backstab = run(BACKSTAB_KEY);
        assertTrue(backstab.contains("[bar AbBackstab] Backstab activated"), backstab.toString());
        float dealt = skeleton.m_21233_() - skeleton.m_21223_(); // mob scaling may raise its health first
        // Resolve goes from 100 to 100 - 25 + 5 = 80.
        assertEquals(100 - 25 + 5, resource("resolve"), "25 Resolve, 5 back for the rear hit");

        Skeleton other = entity(spawn("minecraft:skeleton 33102 65 33002"));
        run("tick 20", "look " + other.m_19879_(), "attack " + other.m_19879_()); // a fully charged swing
        // The plain blow is also measured as lost health, so the backstab damage must be exactly
        // twice it, within 1e-4.
        assertEquals(2.0F * (other.m_21233_() - other.m_21223_()), dealt, 1.0E-4F, "twice a plain blow");
    }

    @Test
    void vanishHidesTheRogueUntilItStrikesOrFiveSecondsPass() {
        start("AbVanish", "rogue", 33200, 33000);
        run("/waybound progression grant_xp AbVanish 230");
        ServerPlayer rogue = host.current();
        Zombie zombie = entity(spawn("minecraft:zombie 33200 65 33002"));
        // The zombie targets the rogue first, so a null target shows that Vanish dropped it.
        zombie.m_6710_(rogue);
        assertTrue(run(VANISH_KEY).contains("[bar AbVanish] Vanish activated"));
        // Vanish leaves 50 Resolve.
        assertEquals(50, resource("resolve"));
        assertTrue(RogueVanishService.isVanished(rogue) && RogueStealthService.isStealthed(rogue));
        assertNull(zombie.m_5448_());
        // The zombie deals 2 damage to the rogue, and vanish holds.
        run("hurt 2 " + zombie.m_19879_());
        assertTrue(RogueVanishService.isVanished(rogue), "damage does not end vanish");
        run("look " + zombie.m_19879_(), "attack " + zombie.m_19879_());
        assertFalse(RogueVanishService.isVanished(rogue), "a swing does");

        // 1200 ticks pass before each recast, and after them the key answers activated again.
        run("tick 1200");
        assertTrue(run(VANISH_KEY).contains("[bar AbVanish] Vanish activated"));
        // After 99 ticks the rogue is still vanished, and after one more it is not: vanish lasts
        // exactly 100 ticks, five seconds.
        run("tick 99");
        assertTrue(RogueVanishService.isVanished(rogue));
        run("tick 1");
        assertFalse(RogueVanishService.isVanished(rogue), "vanish lasts 100 ticks");

        run("tick 1200");
        assertTrue(run(VANISH_KEY).contains("[bar AbVanish] Vanish activated"));
        // Breaking the block under the rogue, at y 64, ends vanish at once.
        run("break 33200 64 33001");
        assertFalse(RogueVanishService.isVanished(rogue), "hitting a block ends vanish");
    }

    @Test
    void blindStunsTheLookedAtHostileForFourSeconds() {
        start("AbBlind", "rogue", 33300, 33000);
        run("/waybound progression grant_xp AbBlind 1680");
        ServerPlayer rogue = host.current();
        Zombie zombie = entity(spawn("minecraft:zombie 33300 65 33006"));
        // The target is set first, so a null target after the stun shows that Blind cleared it.
        zombie.m_6710_(rogue);
        run("look " + zombie.m_19879_());
        assertTrue(run(BLIND_KEY).contains("[bar AbBlind] Blind activated"));
        assertEquals(50, resource("resolve"));
        // Blind is checked in two places: through RogueBlindService and through the zombie's own
        // flag.
        assertTrue(RogueBlindService.isBlinded(zombie) && zombie.m_21525_());
        assertNull(zombie.m_5448_());
        // 80 ticks, four seconds, clear both flags.
        run("tick 80");
        assertFalse(RogueBlindService.isBlinded(zombie) || zombie.m_21525_(), "blind wears off after 80 ticks");
    }

    @Test
    void premeditatedAssaultArmsFromStealthAndTheNextBlowKills() {
        start("AbAssault", "rogue", 33400, 33000);
        run("/waybound progression grant_xp AbAssault 30920");
        ServerPlayer rogue = host.current();
        // The key is refused while the rogue is not in stealth.
        assertTrue(run(ASSAULT_KEY).contains("[bar AbAssault] Premeditated Assault cannot be used right now"));
        // The same 10 + 62 ticks of crouching as in the stealth test reach stealth, and the
        // ability can then be armed.
        run("tick 10", "sneak on", "tick 62");
        assertTrue(run(ASSAULT_KEY).contains("[bar AbAssault] Premeditated Assault activated"));
        assertTrue(RoguePremeditatedAssaultService.isArmed(rogue));
        // Arming spends all Resolve, down to 0.
        assertEquals(0, resource("resolve"));
        Zombie zombie = entity(spawn("minecraft:zombie 33400 65 33002"));
        run("look " + zombie.m_19879_(), "attack " + zombie.m_19879_());
        // One attack kills the zombie and uses up both the armed state and stealth.
        assertFalse(zombie.m_6084_(), "one blow fells it");
        assertFalse(RoguePremeditatedAssaultService.isArmed(rogue) || RogueStealthService.isStealthed(rogue));
    }

    @Test
    void tricksOfTheTradeLowersPricesFromLevelEighteen() {
        start("AbTricks", "rogue", 33500, 33000);
        run("/waybound progression grant_xp AbTricks 12580");
        String dordrict = spawn("marshals_charge:dordrict 33500 65 33002");
        // Dordrict's trades open through the Trade button of his dialogue.
        run("look " + dordrict, "use " + dordrict, "click Trade");
        MerchantMenu menu = assertInstanceOf(MerchantMenu.class, host.current().f_36096_);
        // Each of the four offers must show a count of 3.
        assertEquals(List.of(3, 3, 3, 3), menu.m_40075_().stream().map(offer -> offer.m_45358_().m_41613_()).toList());
    }

    @Test
    void lootMongerSometimesAddsACopyOfAStackFromLevelThirty() {
        start("AbLoot", "rogue", 33600, 33000);
        run("/waybound progression grant_xp AbLoot 51620", "hold marshals_charge:rogue_netherite_dagger");
        // A zombie drops one stack of 0-2 rotten flesh; each stack has a 25% chance of a copy of its own.
        boolean copied = false;
        // Up to 80 kills, stopping early as soon as one copy is seen.
        for (int kill = 0; kill < 80 && !copied; kill++) {
            Zombie zombie = entity(spawn("minecraft:zombie 33600 65 33002"));
            run("look " + zombie.m_19879_());
            // Up to 20 swings, 10 ticks apart, until the zombie dies.
            for (int blow = 0; blow < 20 && zombie.m_6084_(); blow++) {
                run("tick 10", "attack " + zombie.m_19879_());
            }
            // Item entities within 2 of the dead zombie. A copy shows as exactly two drops of the
            // same checked item, with the second of count 1.
            List<ItemEntity> drops = host.server().m_129783_().m_45976_(ItemEntity.class, zombie.m_20191_().m_82400_(2.0D));
            copied = drops.size() == 2 && drops.get(0).m_32055_().m_150930_(Items.f_42583_)
                    && drops.get(1).m_32055_().m_41613_() == 1 && drops.get(1).m_32055_().m_150930_(Items.f_42583_);
            // The drops are removed so that this kill's items are not counted in the next kill's
            // search at the same spot.
            drops.forEach(ItemEntity::m_146870_);
        }
        assertTrue(copied, "no copy in 80 kills (a 1 in 2 million chance)");
    }

    @Test
    void theLodgeIntroductionHoldsTheRogueAtTheDoorUntilItEnds() {
        start("AbIntro", "rogue", 33700, 33000);
        BlockPos origin = LodgeWorldData.get(host.server()).origin().orElseThrow();
        // The door is the Lodge origin plus 10, 2, 9. The spot away from it is the origin plus 30,
        // 2, 40.
        String door = (origin.m_123341_() + 10) + " " + (origin.m_123342_() + 2) + " " + (origin.m_123343_() + 9);
        String away = (origin.m_123341_() + 30) + " " + (origin.m_123342_() + 2) + " " + (origin.m_123343_() + 40);
        // Twenty ticks at the door are enough for the dialogue packet to reach the client.
        assertTrue(run("tp " + door, "tick 20").contains("[packet → AbIntro] ClientboundOpenDialogue"));
        Vec3 anchor = host.current().m_20182_();
        // While Dordrict speaks, a teleport away is undone.
        run("tp " + away, "tick 1");
        assertEquals(anchor, host.current().m_20182_(), "held at the door while Dordrict speaks");
        List<String> introduction = new ArrayList<>();
        for (int page = 0; page < 40 && !String.join("\n", introduction).contains("Commission started"); page++) {
            introduction.addAll(run("press enter", "tick 5"));
        }
        assertTrue(introduction.contains("[chat AbIntro] Commission started: The Iron Dagger"), introduction.toString());
        // Once the commission has started, the same teleport holds.
        run("tp " + away, "tick 1");
        assertFalse(anchor.equals(host.current().m_20182_()), "free to go once it ends");
    }

    @Test
    void theHudShowsTheRoguesEvasionFromTheServerAndItsArmourSet() {
        start("AbEvasion", "rogue", 33800, 33000);
        // Without armour the HUD shows the server's base evasion of 50%.
        assertTrue(drawsLine(run("tick 1", "hud"), ": Evasion 50%"));
        run("wear marshals_charge:rogue_iron_hood", "wear marshals_charge:rogue_iron_chestpiece",
                "wear marshals_charge:rogue_iron_leggings", "wear marshals_charge:rogue_iron_boots");
        // All four iron pieces worn together raise it to 55%.
        assertTrue(drawsLine(run("tick 1", "hud"), ": Evasion 55%"), "the full iron set");
    }

    @Test
    void anEvadedHitPlaysTheEvasionSoundToTheRogue() {
        start("AbEvade", "rogue", 33900, 33000);
        String zombie = spawn("minecraft:zombie 33900 65 33002");
        List<String> hit = List.of();
        // Half of the hits are evaded; forty misses in a row would be a fault.
        for (int tries = 0; tries < 40 && !hit.contains("[packet → AbEvade] ClientboundRogueEvasionCue"); tries++) {
            hit = run("hurt 1 " + zombie);
        }
        assertTrue(hit.contains("[sound] minecraft:entity.goat.long_jump"), hit.toString());
    }
}
