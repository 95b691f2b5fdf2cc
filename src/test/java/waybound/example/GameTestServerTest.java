package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's in-game tests, run by the host started with --gametests as the game-test server runs them. */
class GameTestServerTest {
    /**
     * The tests that need what the stand-in can't give: the Druid staff's lower exhaustion comes
     * from PlayerExhaustionMixin, and no mixin is applied here.
     */
    private static final List<String> EXPECTED_FAILURES = List.of(
            "FAIL druidfoundationgametests.recuperationgrowthdecayandthornsuseexactservervalues:"
                    + " Sapling Staff Recuperation did not reduce positive exhaustion by exactly 10%");

    @Test
    void everyGameTestPassesButThoseNeedingAMixin(@TempDir Path directory) {
        HostSteps.Separate run = HostSteps.separate(directory, List.of("--gametests"));
        assertEquals(EXPECTED_FAILURES, run.lines().stream().filter(line -> line.startsWith("FAIL ")).toList());
        HostSteps.assertContains("126 game tests in 28 batches: 125 passed, 1 failed", run.lines());
        assertEquals(1, run.exitCode());
    }
}
