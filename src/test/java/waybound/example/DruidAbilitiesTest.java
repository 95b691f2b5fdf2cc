/*
 * Drives a Druid through staff blows, ability keys and ticks, and checks Growth, heals, cleansing,
 * rooting and thorn damage against the server player, the mobs and the printed lines. Slots 1 to 4
 * are triggered through the key constants. Most tests first grant experience and use Wellspring to
 * fill Growth to 100, so each later amount is 100 minus a cost. Each test starts its own player at
 * its own x.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.entity;
import static waybound.example.HostSteps.resource;
import static waybound.example.HostSteps.run;
import static waybound.example.HostSteps.spawn;
import static waybound.example.HostSteps.start;

import com.alrinia.marshalscharge.rpg.druid.GraspingRootsService;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The Druid's abilities and its Growth, through staff blows, keys and ticks. */
class DruidAbilitiesTest {
    private static final String PULSE_KEY = "key key.marshals_charge.ability_slot_1";
    private static final String ROOTS_KEY = "key key.marshals_charge.ability_slot_2";
    private static final String BLOOM_KEY = "key key.marshals_charge.ability_slot_3";
    private static final String WELLSPRING_KEY = "key key.marshals_charge.ability_slot_4";

    private final ExampleHost host = ExampleHost.get();

    @Test
    void growthComesFromTheMoteOfEveryThirdStaffBlowAndSlowlyFades() {
        start("AbGrowth", "druid", 34000, 34000);
        String zombie = spawn("minecraft:zombie 34000 65 34002");
        run("look " + zombie, "attack " + zombie, "tick 10", "attack " + zombie);
        // Two blows, 10 ticks apart, yield no Growth yet.
        assertEquals(0, resource("growth"));
        // Growth fades when the druid's age is a multiple of 60: strike the third blow just after one
        // (and no sooner than 10 ticks after the second, while the zombie shrugs off blows).
        int wait = 61 - host.current().f_19797_ % 60;
        run("tick " + (wait < 10 ? wait + 60 : wait), "attack " + zombie, "tick 45");
        // The 45 ticks give the mote time to be collected.
        assertEquals(20, resource("growth"), "the mote of the third blow is collected");
        run("tick 14");
        // 45 + 14 = 59 ticks after the blow reach the next multiple of 60, where exactly one
        // Growth fades.
        assertEquals(19, resource("growth"), "one Growth fades every 60 ticks");
    }

    @Test
    void verdantPulseHealsTheInjuredForGrowth() {
        start("AbPulse", "druid", 34100, 34000);
        assertTrue(run(PULSE_KEY).contains("[bar AbPulse] No one nearby is hurt"));
        run("hurt 8");
        // The druid is hurt now, but Growth is 0 against a cost of 30.
        assertTrue(run(PULSE_KEY).contains("[bar AbPulse] Not enough Growth: 0 of 30"));
        run("/waybound progression grant_xp AbPulse 30920", WELLSPRING_KEY);
        List<String> pulse = run(PULSE_KEY);
        assertTrue(pulse.contains("[bar AbPulse] Verdant Pulse activated"), pulse.toString());
        // Worked: hurt 8 leaves 12 of 20, and 35 % of 20 is 7, giving 19.
        assertEquals(19.0F, host.current().m_21223_(), 1.0E-4F, "35% of the maximum");
        // Wellspring's 100 minus the pulse's cost of 30.
        assertEquals(70, resource("growth"));
        // The server sends the embers spiralling round the healed to the clients of the players near.
        List<String> embers = run("tick 10");
        assertTrue(made("verdant_ember", embers), embers.toString());
        // A second player logged in two blocks away also sees the particles.
        List<String> near = run("login AbPulseNear", "as AbPulseNear", "tp 34102 65 34000", "tick 10");
        assertTrue(made("verdant_ember", near), near.toString());
    }

    @Test
    void wellspringFillsGrowthFreeOfCost() {
        start("AbWellspring", "druid", 34200, 34000);
        run("/waybound progression grant_xp AbWellspring 30920");
        assertEquals(0, resource("growth"));
        assertTrue(run(WELLSPRING_KEY).contains("[bar AbWellspring] Wellspring activated"));
        assertEquals(100, resource("growth"));
        // A second press is refused while the cooldown runs.
        assertTrue(run(WELLSPRING_KEY).contains("[bar AbWellspring] Wellspring is ready in 179 s"));
        List<String> spiral = run("tick 30");
        assertTrue(made("wellspring_gold_ember", spiral), spiral.toString());
    }

    @Test
    void graspingRootsHoldEveryHostileNearbyForFiveSeconds() {
        start("AbRoots", "druid", 34300, 34000);
        run("/waybound progression grant_xp AbRoots 30920", WELLSPRING_KEY);
        assertTrue(run(ROOTS_KEY).contains("[bar AbRoots] No hostile creature is close enough to root"));
        Zombie near = entity(spawn("minecraft:zombie 34303 65 34000"));
        // The near zombie is 3 blocks along x and the far one 8 blocks along z. Only the first
        // gets rooted.
        Zombie far = entity(spawn("minecraft:zombie 34300 65 34008"));
        assertTrue(run(ROOTS_KEY).contains("[bar AbRoots] Grasping Roots activated"));
        // 100 minus the roots' cost of 20.
        assertEquals(80, resource("growth"));
        assertTrue(GraspingRootsService.isRooted(near));
        assertFalse(GraspingRootsService.isRooted(far));
        // Pushes the rooted zombie so that any movement would show in its x.
        near.m_20256_(new Vec3(0.3D, 0.0D, 0.3D));
        Vec3 at = near.m_20182_();
        run("tick 5");
        assertEquals(at.f_82479_, near.m_20185_(), 1.0E-6, "a rooted mob does not move");
        run("tick 95");
        // 5 + 95 = 100 ticks, five seconds, after which the root is gone.
        assertFalse(GraspingRootsService.isRooted(near));
    }

    @Test
    void purifyingBloomCleansesAndMendsOverTenSeconds() {
        start("AbBloom", "druid", 34400, 34000);
        run("/waybound progression grant_xp AbBloom 30920", WELLSPRING_KEY);
        ServerPlayer druid = host.current();
        druid.m_36324_().m_38705_(0); // hungry: no natural regeneration muddles the mending
        assertTrue(run(BLOOM_KEY).contains("[bar AbBloom] No one nearby is hurt or afflicted"));
        druid.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 400)); // the host has no action that poisons
        run("hurt 6");
        assertTrue(run(BLOOM_KEY).contains("[bar AbBloom] Purifying Bloom activated"));
        assertFalse(druid.m_21023_(MobEffects.f_19614_), "the poison is cleansed");
        // 100 minus the bloom's cost of 40.
        assertEquals(60, resource("growth"));
        float health = druid.m_21223_();
        run("tick 200");
        // Worked: 1.5 % of 20 is 0.3, and ten pulses over the 200 ticks make 3.
        assertEquals(health + 3.0F, druid.m_21223_(), 1.0E-4F, "ten pulses of 1.5% of the maximum");
    }

    @Test
    void thornsReflectATenthOfTheBlowAtTheAttacker() {
        start("AbThorns", "druid", 34500, 34000);
        Zombie zombie = entity(spawn("minecraft:zombie 34500 65 34002"));
        // The trailing number makes the zombie the source of the 10 damage.
        List<String> hurt = run("hurt 10 " + zombie.m_19879_());
        float taken = 20.0F - host.current().m_21223_();
        assertTrue(taken > 0.0F, hurt.toString());
        // Mob scaling may raise the zombie's maximum when it joins the fight.
        assertEquals(taken * 0.1F, zombie.m_21233_() - zombie.m_21223_(), 1.0E-4F);
    }

    @Test
    void aStaffKillingBlowMendsTheInjuredDruid() {
        start("AbRecuperate", "druid", 34600, 34000);
        ServerPlayer druid = host.current();
        druid.m_36324_().m_38705_(0); // hungry: no natural regeneration muddles the heal
        run("hurt 10");
        Zombie zombie = entity(spawn("minecraft:zombie 34600 65 34002"));
        run("look " + zombie.m_19879_());
        // At most 20 blows, 10 ticks apart. Only the killing blow is checked, against the health
        // read just before it.
        for (int blow = 0; blow < 20 && zombie.m_6084_(); blow++) {
            float before = druid.m_21223_();
            run("attack " + zombie.m_19879_());
            if (!zombie.m_6084_()) {
                // A tenth of 20 is 2.
                assertEquals(before + 2.0F, druid.m_21223_(), 1.0E-4F, "a tenth of the maximum");
            }
            run("tick 10");
        }
        assertFalse(zombie.m_6084_());
    }

    /** Whether the client made particles of the mod's PARTICLE type, as the host prints them. */
    private static boolean made(String particle, List<String> lines) {
        // The pattern must match the whole line: a count, then the mod's particle id.
        return lines.stream().anyMatch(line -> line.matches("\\[particles] \\d+ marshals_charge:" + particle));
    }
}
