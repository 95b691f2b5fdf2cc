/*
 * Runs the mod's game tests in a separate host JVM started with --gametests. It requires no FAIL
 * lines, the full pass summary and exit code 0.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The mod's in-game tests, run by the host started with --gametests as the game-test server runs
 * them. The host started that way applies the mod's mixins, which the Druid staff's lower
 * exhaustion needs.
 */
class GameTestServerTest {
    @Test
    void everyGameTestPasses(@TempDir Path directory) {
        HostSteps.Separate run = HostSteps.separate(directory, List.of("--gametests"));
        // Listing the FAIL lines first shows which game tests failed.
        assertEquals(List.of(), run.lines().stream().filter(line -> line.startsWith("FAIL ")).toList());
        HostSteps.assertContains("126 game tests in 28 batches: 126 passed, 0 failed", run.lines());
        assertEquals(0, run.exitCode());
    }
}
