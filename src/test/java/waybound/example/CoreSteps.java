package waybound.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** The host actions the core tests share: each test logs in its own players through these. */
final class CoreSteps {
    private final ExampleHost host = ExampleHost.get();

    ExampleHost host() {
        return host;
    }

    List<String> run(String... actions) {
        List<String> out = new ArrayList<>();
        for (String action : actions) {
            out.addAll(host.perform(action));
        }
        return out;
    }

    /** Logs NAME in as the current operator and selects the Marshal. */
    void marshal(String name) {
        run("login " + name, "as " + name, "op " + name, "/waybound class select marshal");
    }

    /** Spawns an entity ("TYPE X Y Z") and returns its id. */
    String spawn(String typeAndPosition) {
        String line = run("spawn " + typeAndPosition).get(0);
        return line.substring(line.indexOf('#') + 1, line.indexOf(" at "));
    }

    LivingEntity entity(String id) {
        return (LivingEntity) host.server().m_129783_().m_6815_(Integer.parseInt(id));
    }

    /** The line `/waybound progression inspect NAME` prints. */
    String inspect(String name) {
        return run("/waybound progression inspect " + name).stream()
                .filter(line -> line.contains("] " + name + ": class=")).findFirst().orElse("");
    }

    /** The current player's amount of RESOURCE after ACTIONS. */
    int amountAfter(ResourceLocation resource, String... actions) {
        run(actions);
        return host.current().getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .map(data -> data.resourceAmounts().getOrDefault(resource, -1)).orElse(-1);
    }

    static void assertContains(String expected, List<String> lines) {
        assertTrue(lines.stream().anyMatch(line -> line.contains(expected)), expected + " in " + lines);
    }
}
