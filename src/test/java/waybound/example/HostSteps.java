/*
 * Wraps the host's text actions for every test class. run feeds actions to the JVM's one
 * ExampleHost and gathers what they print, and the login helpers build a player through a fixed
 * order of actions. spawn, entity, inspect and resource read back ids, entities, inspect lines and
 * resource amounts. separate starts a host in a new JVM for runs that need other start-up
 * arguments, and allocate goes through the network path and reads the client's feedback.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrinia.marshalscharge.client.stat.ClientStatAllocationFeedback;
import com.alrinia.marshalscharge.network.ModNetwork;
import com.alrinia.marshalscharge.network.packet.ClientboundStatAllocationResult;
import com.alrinia.marshalscharge.network.packet.ServerboundApplyStatAllocation;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * The host actions the tests share: each test logs in its own players through these. Static, as
 * every test class drives the one host of the JVM.
 */
final class HostSteps {
    private HostSteps() {
    }

    /**
     * Runs the actions in order and joins their printed lines. With no actions the list is empty.
     */
    static List<String> run(String... actions) {
        List<String> out = new ArrayList<>();
        for (String action : actions) {
            out.addAll(ExampleHost.get().perform(action));
        }
        return out;
    }

    /** What a host in a JVM of its own printed, and how it exited. */
    record Separate(int exitCode, List<String> lines) {
    }

    /**
     * Starts the example host in a JVM of its own, in DIRECTORY, with ARGUMENTS (the optional mods,
     * the game-test server), feeds it ACTIONS and waits for it to stop: the mod is constructed once
     * per JVM, so a host started another way can't share this one.
     */
    static Separate separate(Path directory, List<String> arguments, String... actions) {
        // Uses the same java binary and class path as this JVM, so the child loads the same
        // classes, with ExampleHost as its main class.
        List<String> command = new ArrayList<>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ExampleHost.class.getName()));
        command.addAll(arguments);
        try {
            // Standard error is discarded, so the lines hold only standard output.
            Process process = new ProcessBuilder(command).directory(directory.toFile())
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // All actions are written as lines, and the writer is closed before any output is
            // read, which ends the child's input.
            try (Writer input = process.outputWriter(StandardCharsets.UTF_8)) {
                input.write(String.join(System.lineSeparator(), actions) + System.lineSeparator());
            }
            // Reads until the child closes its output, then waits for its exit code.
            List<String> lines = process.inputReader(StandardCharsets.UTF_8).lines().toList();
            return new Separate(process.waitFor(), lines);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        } catch (InterruptedException error) {
            // Restores the interrupt flag before failing.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(error);
        }
    }

    /** Logs NAME in as the current operator and selects the Marshal. */
    static void marshal(String name) {
        run("login " + name, "as " + name, "op " + name, "/waybound class select marshal");
    }

    /** Logs NAME in as an operator Marshal standing at (X, 65, 20000). */
    static void marshal(String name, int x) {
        run("login " + name, "as " + name, "op " + name, "/waybound class select marshal",
                "tp " + x + " 65 20000", "tick 1");
    }

    /** Logs NAME in as the current operator, selects CLASS and stands it at (X, 65, Z) facing +Z. */
    static void start(String name, String playerClass, int x, int z) {
        run("login " + name, "as " + name, "op " + name, "/waybound class select " + playerClass,
                "tp " + x + " 65 " + z + " 0 0");
    }

    /**
     * Logs NAME in as an operator at (-10000 - X, 65, -10000) and selects CLASS_ID there: each test
     * stands at its own x on a row far from the other test classes' players and mobs.
     */
    static void join(String name, int x, String classId) {
        // Worked: x = 5 stands the player at (-10005, 65, -10000).
        run("login " + name, "as " + name, "op " + name, "tp " + (-10000 - x) + " 65 -10000", "/waybound class select " + classId);
    }

    /** Spawns an entity ("TYPE X Y Z", or "TYPE" two blocks in front of the player) and returns its id. */
    static String spawn(String typeAndPosition) {
        // Uses only the first printed line and takes the id between its '#' and " at ".
        String line = run("spawn " + typeAndPosition).get(0);
        return line.substring(line.indexOf('#') + 1, line.indexOf(" at "));
    }

    @SuppressWarnings("unchecked")
    static <T extends Entity> T entity(String id) {
        // The id is parsed as an int, so a non-number throws. The cast is unchecked, so a wrong T
        // fails only where the caller uses the result.
        return (T) ExampleHost.get().server().m_129783_().m_6815_(Integer.parseInt(id));
    }

    /** The line `/waybound progression inspect NAME` prints. */
    static String inspect(String name) {
        // Gives an empty string when no line matches, as when the command is refused or the player
        // is unknown.
        return run("/waybound progression inspect " + name).stream()
                .filter(line -> line.contains("] " + name + ": class=")).findFirst().orElse("");
    }

    /** The current player's amount of the mod's resource PATH, 0 without one. */
    static int resource(String path) {
        // Read from the server player's data, not from the client.
        return data(ExampleHost.get().current()).resourceAmounts()
                .getOrDefault(new ResourceLocation("marshals_charge", path), 0);
    }

    /**
     * Sends what the stat panel's Apply sends and returns the answer the client got, or null when
     * none came.
     */
    static ClientboundStatAllocationResult allocate(Map<ResourceLocation, Integer> request) {
        // The sequence is read before sending and one tick is run for the round trip. An unchanged
        // sequence means no answer arrived.
        long before = ClientStatAllocationFeedback.snapshot().sequence();
        ModNetwork.sendToServer(new ServerboundApplyStatAllocation(request));
        run("tick 1");
        ClientStatAllocationFeedback.Snapshot after = ClientStatAllocationFeedback.snapshot();
        return after.sequence() == before ? null : after.result().orElse(null);
    }

    /** Whether one of the DRAWN lines (a HUD frame's) ends with ENDING. */
    static boolean drawsLine(List<String> drawn, String ending) {
        return drawn.stream().anyMatch(line -> line.endsWith(ending));
    }

    private static PlayerRpgData data(ServerPlayer player) {
        // Throws when the player has no RPG data capability.
        return player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
    }

    static void assertContains(String expected, List<String> lines) {
        // Passes when any line contains the text, and a failure lists all the lines.
        assertTrue(lines.stream().anyMatch(line -> line.contains(expected)), expected + " in " + lines);
    }
}
