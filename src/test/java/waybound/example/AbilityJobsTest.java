package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.Test;

/** The shared ability pipeline: a key press becomes an activation, a cost, a cooldown or a refusal. */
class AbilityJobsTest {
    private static final String SLOT_1 = "key key.marshals_charge.ability_slot_1";

    private final ExampleHost host = ExampleHost.get();
    private final Steps steps = new Steps(host);

    @Test
    void aKeyPressActivatesTheSlotPaysTheCostAndStartsTheCooldown() {
        steps.start("AbPipe", "marshal", 31000, 31000);
        assertTrue(run(SLOT_1).contains("[bar AbPipe] No ability in that slot"));
        run("/waybound progression grant_xp AbPipe 230");
        assertTrue(run(SLOT_1).contains("[bar AbPipe] Trip Maneuver has no valid target"));
        String zombie = steps.spawn("minecraft:zombie 31000 65 31003");
        run("look " + zombie);
        List<String> trip = run(SLOT_1);
        assertTrue(trip.contains("[packet → server] ServerboundActivateAbilitySlot"), trip.toString());
        assertTrue(trip.contains("[bar AbPipe] Trip Maneuver activated"), trip.toString());
        assertEquals(80, resource("morale"));
        run("tick 5");
        assertTrue(run(SLOT_1).contains("[bar AbPipe] Trip Maneuver is ready in 10 s"));
        assertEquals(80, resource("morale"));
    }

    @Test
    void keysAreIgnoredBeforeAClassAreRateLimitedAndHonourTheUnlockLevel() {
        run("login AbGate", "as AbGate", "op AbGate");
        List<String> dropped = run(SLOT_1);
        assertTrue(dropped.contains("[packet → server] ServerboundActivateAbilitySlot"), dropped.toString());
        assertTrue(dropped.stream().noneMatch(line -> line.startsWith("[bar AbGate]")),
                "no class chosen yet: the press is dropped without a word");
        run("/waybound class select marshal", "tp 31100 65 31000 0 0");
        KeyMapping key = KeyMapping.byName("key.marshals_charge.ability_slot_1").orElseThrow();
        for (int press = 0; press < 25; press++) {
            key.click();
        }
        long answered = run("tick 1").stream().filter("[bar AbGate] No ability in that slot"::equals).count();
        assertEquals(20, answered, "20 activations per 20 ticks");

        run("/waybound progression grant_xp AbGate 230", "/waybound progression reset_leveling AbGate", "tick 20");
        String zombie = steps.spawn("minecraft:zombie 31100 65 31003");
        run("look " + zombie);
        assertTrue(run(SLOT_1).contains("[bar AbGate] Trip Maneuver is unavailable"),
                "still slotted and unlocked, but level 1 is below its unlock level 3");
        assertEquals(100, resource("morale"));
    }

    private List<String> run(String... lines) {
        return steps.run(lines);
    }

    private int resource(String path) {
        return steps.resource(path);
    }

    /** Host steps the ability tests share: a player of a class, spawned mobs, resources. */
    static final class Steps {
        private final ExampleHost host;

        Steps(ExampleHost host) {
            this.host = host;
        }

        /** Logs NAME in as the current operator, selects CLASS and stands it at (X, 65, Z) facing +Z. */
        void start(String name, String playerClass, int x, int z) {
            run("login " + name, "as " + name, "op " + name, "/waybound class select " + playerClass,
                    "tp " + x + " 65 " + z + " 0 0");
        }

        /** Spawns "TYPE X Y Z" and returns the id the host printed. */
        String spawn(String args) {
            String line = run("spawn " + args).get(0);
            return line.substring(line.indexOf('#') + 1, line.indexOf(' ', line.indexOf('#')));
        }

        List<String> run(String... lines) {
            List<String> out = new ArrayList<>();
            for (String line : lines) {
                out.addAll(host.perform(line));
            }
            return out;
        }

        int resource(String path) {
            return data(host.current()).resourceAmounts().getOrDefault(new ResourceLocation("marshals_charge", path), 0);
        }

        static PlayerRpgData data(ServerPlayer player) {
            return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        }

        @SuppressWarnings("unchecked")
        <T extends Entity> T entity(String id) {
            return (T) host.server().m_129783_().m_6815_(Integer.parseInt(id));
        }
    }
}
