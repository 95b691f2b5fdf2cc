/*
 * Checks each Marshal ability the way a player would use it. start places a classed player,
 * grant_xp raises the level that unlocks an ability, the slot keys fire abilities, and tick
 * advances the server so timed effects begin and end. Assertions read attributes, health, blocks,
 * morale through resource, and the lines each action prints. Each test starts its player at its
 * own x coordinate.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.assertContains;
import static waybound.example.HostSteps.entity;
import static waybound.example.HostSteps.resource;
import static waybound.example.HostSteps.run;
import static waybound.example.HostSteps.spawn;
import static waybound.example.HostSteps.start;

import com.alrinia.marshalscharge.client.hud.ClientActiveRpgAbilityState;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;

import org.junit.jupiter.api.Test;

/** The Marshal's abilities, each through the keys and ticks a player would use. */
class MarshalAbilitiesTest {
    /**
     * Each key constant is a whole host action, the word "key" followed by a binding name; slots 1
     * to 4 fire Trip Maneuver, Beacon of Light, Challenge and Desperate Fury.
     */
    private static final String TRIP_KEY = "key key.marshals_charge.ability_slot_1";
    private static final String BEACON_KEY = "key key.marshals_charge.ability_slot_2";
    private static final String CHALLENGE_KEY = "key key.marshals_charge.ability_slot_3";
    private static final String FURY_KEY = "key key.marshals_charge.ability_slot_4";

    private final ExampleHost host = ExampleHost.get();

    @Test
    void aurasSwitchOnAtTheirLevels() {
        start("AbAura", "marshal", 32000, 32000);
        ServerPlayer marshal = host.current();
        marshal.m_36324_().m_38705_(0); // hungry: no natural regeneration muddles the healing aura
        // One zombie stands 3 blocks away, inside the 8-block reach of the order aura, and the
        // other stands 12 blocks away, outside it.
        Zombie zombie = entity(spawn("minecraft:zombie 32000 65 32003"));
        Zombie far = entity(spawn("minecraft:zombie 32000 65 32012"));
        run("tick 10");
        // The near zombie's attack drops from 3.0 to 2.7, a tenth off, while the far one keeps
        // 3.0.
        assertEquals(2.7D, zombie.m_21133_(Attributes.f_22281_), 1.0E-6, "order weakens a hostile within 8");
        assertEquals(3.0D, far.m_21133_(Attributes.f_22281_), 1.0E-6);
        double attack = marshal.m_21133_(Attributes.f_22281_);
        assertFalse(marshal.m_21023_(MobEffects.f_19598_));

        // 16720 XP reaches the level-20 checks below, so strength, resistance, regeneration and
        // haste all switch on together.
        run("/waybound progression grant_xp AbAura 16720", "tick 10");
        assertEquals(attack + 2.0D, marshal.m_21133_(Attributes.f_22281_), 1.0E-6, "strength at 5");
        assertTrue(marshal.m_21023_(MobEffects.f_19598_), "haste at 20");
        List<String> hurt = run("hurt 10");
        // A 10-point hit costs only 9 health, from 20 to 11, because resistance takes a tenth off.
        assertTrue(hurt.contains("AbAura was hurt: 20.0 -> 11.0 / 20.0"), "resistance at 10 takes a tenth: " + hurt);
        run("tick 100");
        assertEquals(12.0F, marshal.m_21223_(), "regeneration at 15 heals 1 every 100 ticks");

        // The player ends up 27 blocks from the near zombie, past the 8-block reach, so its attack
        // returns to 3.0.
        run("tp 32000 65 32030", "tick 20");
        assertEquals(3.0D, zombie.m_21133_(Attributes.f_22281_), 1.0E-6, "the weakening lapses out of range");
    }

    @Test
    void tripManeuverHitsAndStunsTheLookedAtHostile() {
        start("AbTrip", "marshal", 32100, 32000);
        run("/waybound progression grant_xp AbTrip 230");
        Zombie zombie = entity(spawn("minecraft:zombie 32100 65 32003"));
        // A stick is held first so the spear requirement can be seen refusing the key before the
        // spear is given.
        run("hold minecraft:stick");
        assertTrue(run(TRIP_KEY).contains("[bar AbTrip] Trip Maneuver needs a spear in your main hand"));
        run("hold marshals_charge:marshal_starter_stone_spear");
        List<String> trip = run(TRIP_KEY);
        assertTrue(trip.contains("[bar AbTrip] Trip Maneuver activated"), trip.toString());
        assertTrue(trip.contains("[packet → AbTrip] ClientboundTripVisualCue"), trip.toString());
        assertTrue(zombie.m_21223_() < 20.0F, "the trip is a real hit");
        assertTrue(zombie.m_21525_(), "the tripped mob stands still");
        assertEquals(80, resource("morale"), "20 Morale, and the hit itself gains none");
        run("tick 30");
        assertFalse(zombie.m_21525_(), "the stun ends after 30 ticks");
    }

    @Test
    void beaconOfLightTogglesALightThatFollowsAndCostsMoraleOverTime() {
        start("AbBeacon", "marshal", 32200, 32000);
        run("/waybound progression grant_xp AbBeacon 16720");
        ServerPlayer marshal = host.current();
        // head is captured before the move so the test can later check that this exact cell is
        // emptied once the light follows the player.
        BlockPos head = marshal.m_20183_().m_7494_();
        assertTrue(run(BEACON_KEY).contains("[bar AbBeacon] Beacon of Light activated"));
        // 95 left after activating means switching on costs 5 Morale.
        assertEquals(95, resource("morale"));
        var light = host.server().m_129783_().m_8055_(head);
        assertTrue(light.m_60713_(Blocks.f_152480_), light.toString());
        assertEquals(15, light.m_61143_(LightBlock.f_153657_));

        // After a 5-block move and 10 ticks, the old cell must be empty and the new head cell lit.
        run("tp 32205 65 32000", "tick 10");
        assertTrue(host.server().m_129783_().m_8055_(head).m_60795_(), "the old cell is given back");
        BlockPos moved = marshal.m_20183_().m_7494_();
        assertTrue(host.server().m_129783_().m_8055_(moved).m_60713_(Blocks.f_152480_));
        run("tick 100");
        // One upkeep step in 100 ticks takes 8, so 95 becomes 87.
        assertEquals(87, resource("morale"), "8 Morale every 100 ticks while lit");

        assertTrue(run(BEACON_KEY).contains("[bar AbBeacon] Beacon of Light ended"));
        assertTrue(host.server().m_129783_().m_8055_(moved).m_60795_());
        assertEquals(87, resource("morale"), "switching off is free");
    }

    @Test
    void aBlockPlacedInALightTwoMarshalsShareIsNotOverwritten() {
        // Both marshals start on the same column, so both lights land in this one cell.
        BlockPos head = new BlockPos(32250, 66, 32000);
        for (String name : List.of("AbBeaconOne", "AbBeaconTwo")) {
            start(name, "marshal", 32250, 32000);
            run("/waybound progression grant_xp " + name + " 16720", BEACON_KEY);
        }
        assertTrue(host.server().m_129783_().m_8055_(head).m_60713_(Blocks.f_152480_));
        // The stone must survive 40 ticks of light upkeep from both marshals.
        run("place minecraft:stone 32250 66 32000", "tick 40");
        assertTrue(host.server().m_129783_().m_8055_(head).m_60713_(Blocks.f_50069_), "the stone stays");
    }

    @Test
    void challengeTauntsNearbyHostilesAndToughensTheMarshalForFourSeconds() {
        start("AbChallenge", "marshal", 32300, 32000);
        // 21700 XP unlocks Challenge, and the zombie stands 5 blocks away, close enough to be
        // taunted.
        run("/waybound progression grant_xp AbChallenge 21700");
        ServerPlayer marshal = host.current();
        Zombie zombie = entity(spawn("minecraft:zombie 32300 65 31995"));
        double toughness = marshal.m_21133_(Attributes.f_22285_);
        assertTrue(run(CHALLENGE_KEY).contains("[bar AbChallenge] Challenge activated"));
        assertSame(marshal, zombie.m_5448_());
        assertEquals(toughness + 5.0D, marshal.m_21133_(Attributes.f_22285_), 1.0E-6);
        // 90 left means Challenge costs 10 Morale.
        assertEquals(90, resource("morale"));
        String wave = "[drawn] marshals_charge:challenge_distortion untextured 4 vertices";
        // Five ticks in, one frame followed by a HUD draw shows the distortion wave; the next HUD
        // draw must no longer show it.
        assertContains(wave, run("tick 5", "frame", "hud"));
        assertFalse(run("hud").contains(wave), "the first HUD frame took the wave");
        // 5 plus 75 ticks makes 80, the four seconds at 20 ticks a second, after which the taunt
        // and the toughness bonus end together.
        run("tick 75");
        assertNull(zombie.m_5448_(), "the taunted mob goes back to its own target");
        assertEquals(toughness, marshal.m_21133_(Attributes.f_22285_), 1.0E-6);
    }

    @Test
    void desperateFuryAnswersOnlyBelowThirtyPercentAndShieldsBriefly() {
        start("AbFury", "marshal", 32400, 32000);
        run("/waybound progression grant_xp AbFury 30920");
        // The first 10 ticks switch the auras on, so the 14-point hit is cut by resistance to
        // 12.6, leaving 7.4 of 20, 37 percent, too high for Fury.
        run("tick 10", "hurt 14", "tick 20");
        assertEquals(7.4F, host.current().m_21223_(), 1.0E-4F, "37% left after the resistance aura");
        assertTrue(run(FURY_KEY).contains("[bar AbFury] Desperate Fury needs you below 30% health"));
        // A further 2-point hit becomes 1.8 after resistance, leaving 5.6 of 20, 28 percent, below
        // the 30 percent line.
        run("hurt 2", "tick 20");
        List<String> fury = run(FURY_KEY);
        assertTrue(fury.contains("[bar AbFury] Desperate Fury activated"), fury.toString());
        assertTrue(fury.contains("[packet → AbFury] ClientboundDesperateFuryVisualCue"), fury.toString());
        assertEquals(50, resource("morale"));
        // The 20 ticks of immunity count from activation; after another 20 ticks the next hit
        // lands.
        assertTrue(run("hurt 3").get(0).startsWith("AbFury was not hurt"), "immune for 20 ticks");
        run("tick 20");
        assertTrue(run("hurt 3").get(0).startsWith("AbFury was hurt"));
    }

    @Test
    void trustedNegotiatorLowersPricesFromLevelEighteenWhileTheTradeIsOpen() {
        start("AbNegotiator", "marshal", 32500, 32000);
        String dordrict = spawn("marshals_charge:dordrict 32500 65 32002");
        // The four prices are all 4 while the player is below level 18.
        assertEquals(List.of(4, 4, 4, 4), prices(openShop(dordrict)), "no discount before level 18");
        // Moving 30 blocks away and waiting 21 ticks closes the trade screen before the level is
        // raised.
        run("tp 32500 65 32030", "tick 21");
        assertSame(host.current().f_36095_, host.current().f_36096_, "walking away closes the trade");

        // 12580 XP reaches level 18, and the teleport brings the player back beside Dordrict so
        // the shop can be reopened.
        run("/waybound progression grant_xp AbNegotiator 12580", "tp 32500 65 32000 0 0");
        MerchantOffers offers = openShop(dordrict);
        // A quarter off 4 leaves 3.
        assertEquals(List.of(3, 3, 3, 3), prices(offers), "a quarter off, rounded down");
        run("tp 32500 65 32030", "tick 21");
        // The same offers object is read again after closing, so the discount is taken back off
        // those very offers.
        assertEquals(List.of(4, 4, 4, 4), prices(offers), "closing puts the prices back");
    }

    @Test
    void travelingToTheNetherTearsTheAuraDownUntilTheNextUpkeepThere() {
        start("AbTravel", "marshal", 32600, 32000);
        Set<ResourceLocation> order = Set.of(new ResourceLocation("marshals_charge", "aura_of_order"));
        run("tick 20");
        assertEquals(order, ClientActiveRpgAbilityState.activeAbilities());
        List<String> travel = run("travel minecraft:the_nether");
        assertTrue(travel.contains("AbTravel is in minecraft:the_nether at 32600.0 65.0 32000.0"), travel.toString());
        assertSame(Level.f_46429_, host.minecraft().f_91073_.m_46472_(), "the client entered the Nether");
        // The change of dimension empties the client's active set straight away, before any tick
        // runs in the Nether.
        assertEquals(Set.of(), ClientActiveRpgAbilityState.activeAbilities(), "the change of dimension tore the aura down");
        run("tick 20");
        assertEquals(order, ClientActiveRpgAbilityState.activeAbilities(), "the Nether's upkeep raises it again");
    }

    private MerchantOffers openShop(String dordrict) {
        // The player looks at Dordrict, uses him, then picks Trade from his menu; assertInstanceOf
        // fails unless a merchant screen opened, and returns it cast so its offers can be read.
        run("look " + dordrict, "use " + dordrict, "click Trade");
        MerchantMenu menu = assertInstanceOf(MerchantMenu.class, host.current().f_36096_);
        return menu.m_40075_();
    }

    private static List<Integer> prices(MerchantOffers offers) {
        // Yields one number per offer, in offer order, which the tests compare against lists of 4s
        // and 3s.
        return offers.stream().map(offer -> offer.m_45358_().m_41613_()).toList();
    }
}
