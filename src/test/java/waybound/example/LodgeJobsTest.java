/*
 * Drives the Lodge through the shared host. Choosing a class places the Lodge and announces its
 * origin in chat, and the tests read that origin back to find the NPCs around it and to check the
 * replies of the lodge commands. Every step goes through run, and the assertions match the lines
 * the steps print.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.assertContains;
import static waybound.example.HostSteps.run;

import com.alrinia.marshalscharge.content.entity.chandra.ChandraEntity;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
import com.alrinia.marshalscharge.content.entity.renwald.RenwaldEntity;
import com.alrinia.marshalscharge.content.entity.thargus.ThargusEntity;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

/** The Lodge: placed at the first class selection with its four NPCs, found by each player, and its commands. */
class LodgeJobsTest {
    private final ExampleHost host = ExampleHost.get();

    @Test
    void aClassSelectionFindsThePlacedLodgeWithItsFourNpcs() {
        List<String> selected = run("login LodgeFinder", "as LodgeFinder", "op LodgeFinder", "/waybound class select druid");
        String found = selected.stream().filter(line -> line.startsWith("[chat LodgeFinder] You found the Lodge at "))
                .findFirst().orElseThrow(() -> new AssertionError(selected.toString()));
        // Takes the text after " at " and drops the final character, so "...Lodge at 10, 64, -3."
        // yields "10, 64, -3", which the inspect output must then contain verbatim.
        String origin = found.substring(found.indexOf(" at ") + 4, found.length() - 1);
        assertContains("placed=true, origin=" + origin + ",", run("/waybound lodge inspect"));
        String[] xyz = origin.split(", ");
        // The box spans x from 5 below to 25 above the origin, y from 5 below to 30 above, and z
        // from 20 below to 30 above; for an origin of 10, 64, -3 that is x 5..35, y 59..94 and z
        // -23..27.
        AABB lodge = new AABB(Integer.parseInt(xyz[0]) - 5, Integer.parseInt(xyz[1]) - 5, Integer.parseInt(xyz[2]) - 20,
                Integer.parseInt(xyz[0]) + 25, Integer.parseInt(xyz[1]) + 30, Integer.parseInt(xyz[2]) + 30);
        for (Class<? extends Entity> role : List.of(ThargusEntity.class, ChandraEntity.class, DordrictEntity.class)) {
            assertEquals(1, host.server().m_129783_().m_45976_(role, lodge).size(), role.getSimpleName());
        }
        // Renwald is not looked up in the box itself but in a wider area built from it with 256.0,
        // and exactly one must be found there.
        assertTrue(host.server().m_129783_().m_45976_(RenwaldEntity.class, lodge.m_82400_(256.0)).size() == 1);

        // A Thargus gone missing is brought back at his marker after the Lodge's grace time, and talks again.
        ThargusEntity killed = host.server().m_129783_().m_45976_(ThargusEntity.class, lodge).get(0);
        assertContains("[chat LodgeFinder] Killed Thargus", run("/kill " + killed.m_20148_()));
        // The 240 ticks outlast the grace time, and the Thargus found afterwards must be a
        // different, living instance.
        run("tick 240");
        List<ThargusEntity> recovered = host.server().m_129783_().m_45976_(ThargusEntity.class, lodge);
        assertTrue(recovered.size() == 1 && recovered.get(0) != killed && recovered.get(0).m_6084_(), recovered.toString());
        ThargusEntity thargus = recovered.get(0);
        run("tp " + thargus.m_20185_() + " " + thargus.m_20186_() + " " + (thargus.m_20189_() - 2.0D));
        assertContains("[packet → LodgeFinder] ClientboundOpenDialogue", run("use " + thargus.m_19879_()));
    }

    @Test
    void lodgeCommandsAreForOperatorsAndReportRetryRelinkAndAdopt() {
        // Chosen on the class screen, which needs no operator.
        run("login LodgeKeeper", "as LodgeKeeper", "/waybound class", "click Select", "click Become");
        // Until LodgeKeeper is made an operator, the inspect command is refused.
        assertContains("[chat LodgeKeeper] Incorrect argument for command", run("/waybound lodge inspect"));
        String inspect = String.join("\n", run("op LodgeKeeper", "/waybound lodge inspect"));
        // The origin sits between "origin=" and ", attempts" in the inspect text.
        String origin = inspect.substring(inspect.indexOf("origin=") + 7, inspect.indexOf(", attempts"));
        assertContains("[chat LodgeKeeper] Lodge is ready at " + origin, run("/waybound lodge retry"));
        assertContains("[chat LodgeKeeper] Thargus, Chandra, Dordrict, and Renwald are linked to the Lodge at " + origin,
                run("/waybound lodge relink"));
        // Adopt takes the coordinates as separate words, so the commas are removed: "10, 64, -3"
        // becomes "10 64 -3".
        assertContains("[chat LodgeKeeper] Adopted the existing Lodge at " + origin,
                run("/waybound lodge adopt " + origin.replace(",", "")));
    }
}
