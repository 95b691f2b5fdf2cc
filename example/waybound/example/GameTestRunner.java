/*
 * Collects the static annotated test methods of holder classes, groups them by batch name and runs
 * the batches in name order. For each test, a structure template is placed at a fresh spot and the
 * method is invoked with a helper. The server then ticks until each helper succeeds, throws or
 * reaches its timeout. The spot cursor and the failure count live in the runner and carry across
 * all batches, so no spot is reused and the returned count covers every batch.
 */
package waybound.example;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.network.NetworkLoopback;

/**
 * The game-test server's runner for the host started with {@code --gametests}: finds the
 * {@code @GameTestHolder} classes of the mod as Forge does (only the namespaces named by
 * {@code forge.enabledGameTestNamespaces} when it is set) and runs their {@code @GameTest} methods
 * batch by batch, each test in its structure template at its own spot in the overworld. The server
 * ticks until every test of the batch has succeeded, failed an assertion or run out of time.
 */
final class GameTestRunner {
    /**
     * Package scanned for holder classes.
     */
    private static final String MOD_PACKAGE = "com.alrinia.marshalscharge";
    /** The spots: rows along x from this corner; no spot is used twice. */
    private static final int FIRST_X = 0;
    private static final int FIRST_Z = 0;
    /**
     * A structure starts a new row when it would end past FIRST_X + ROW_LENGTH, unless it is the
     * first in its row, so a structure wider than the row still gets a row to itself.
     */
    private static final int ROW_LENGTH = 256;
    /** Blocks left free between two tests' structures. */
    private static final int GAP = 16;

    private final MinecraftServer server;
    private final ServerLevel level;
    private final PrintStream out;
    /**
     * Start x of the next structure in the current row.
     */
    private int nextX = FIRST_X;
    private int rowZ = FIRST_Z;
    /**
     * Largest z size seen in the current row; the next row starts that far plus GAP beyond this
     * one.
     */
    private int rowDepth;
    /**
     * Never reset, so the summary and return value count failures from every batch.
     */
    private int failed;

    private GameTestRunner(MinecraftServer server, PrintStream out) {
        this.server = Objects.requireNonNull(server);
        this.level = server.m_129783_();
        this.out = Objects.requireNonNull(out);
    }

    /** Runs every test found, prints one line per test and a summary; returns how many failed. */
    static int run(MinecraftServer server, PrintStream out) {
        GameTestRunner runner = new GameTestRunner(server, out);
        // A TreeMap makes batches run in batch-name order; within a batch, tests keep the name
        // order from find.
        Map<String, List<TestFunction>> batches = new TreeMap<>();
        List<TestFunction> tests = find();
        tests.forEach(test -> batches.computeIfAbsent(test.batch(), batch -> new ArrayList<>()).add(test));
        batches.values().forEach(runner::runBatch);
        out.println(tests.size() + " game tests in " + batches.size() + " batches: "
                + (tests.size() - runner.failed) + " passed, " + runner.failed + " failed");
        return runner.failed;
    }

    /** A test: its name (holder.method in lower case, as the game names it), batch, template, timeout. */
    private record TestFunction(String name, String batch, ResourceLocation template, int timeout, Method method) {
    }

    /**
     * Forge's rule: every {@code @GameTest} method of a holder class; the template is
     * {@code <holder namespace>:<holder class in lower case>.<template>}.
     */
    private static List<TestFunction> find() {
        String enabled = System.getProperty("forge.enabledGameTestNamespaces");
        // The property is split on commas only, with no trimming, so "a, b" enables "a" and " b";
        // when it is unset, every holder is accepted.
        Set<String> namespaces = enabled == null ? null : Set.of(enabled.split(","));
        List<TestFunction> tests = new ArrayList<>();
        for (Class<?> holder : ModLoader.scanClasses(MOD_PACKAGE)) {
            GameTestHolder annotation = holder.getAnnotation(GameTestHolder.class);
            if (annotation == null || namespaces != null && !namespaces.contains(annotation.value())) {
                continue;
            }
            String prefix = holder.getSimpleName().toLowerCase(Locale.ROOT);
            for (Method method : holder.getDeclaredMethods()) {
                GameTest test = method.getAnnotation(GameTest.class);
                // Instance methods are skipped because the test is invoked with a null receiver.
                if (test == null || !Modifier.isStatic(method.getModifiers())) {
                    continue;
                }
                String methodName = method.getName().toLowerCase(Locale.ROOT);
                // With no template given, the method name is used. Holder Foo with method runTest
                // gives "foo.runtest", while template "Arena" gives "foo.Arena", since the
                // template is not lower-cased.
                String template = test.m_177046_().isEmpty() ? methodName : test.m_177046_();
                // Lets non-public test methods be invoked.
                method.setAccessible(true);
                tests.add(new TestFunction(prefix + "." + methodName, test.m_177043_(),
                        new ResourceLocation(annotation.value(), prefix + "." + template), test.m_177042_(), method));
            }
        }
        tests.sort(Comparator.comparing(TestFunction::name));
        return tests;
    }

    /** Starts every test of the batch in its structure, then ticks the server until none is left running. */
    private void runBatch(List<TestFunction> tests) {
        // Insertion order keeps ticking and PASS lines in the order the tests were started.
        Map<TestFunction, GameTestHelper> running = new LinkedHashMap<>();
        for (TestFunction test : tests) {
            Optional<StructureTemplate> template = server.m_236738_().m_230407_(test.template());
            // A missing template counts as a failure and uses no spot.
            if (template.isEmpty()) {
                fail(test, "Missing structure template " + test.template());
                continue;
            }
            // The spot is taken before the method runs, so a test that fails at once still keeps
            // its area.
            BlockPos origin = nextSpot(template.get().m_163801_());
            template.get().m_230328_(level, origin, origin, new StructurePlaceSettings(), level.m_213780_(), 2);
            GameTestHelper helper = new GameTestHelper(level, origin);
            try {
                test.method().invoke(null, helper);
            } catch (InvocationTargetException error) {
                fail(test, error.getCause());
                continue;
            } catch (IllegalAccessException error) {
                fail(test, error);
                continue;
            }
            if (helper.succeeded()) {
                out.println("PASS " + test.name());
            } else {
                running.put(test, helper);
            }
        }
        // There is no overall tick limit; the loop ends only as each test's own timeout or outcome
        // removes it.
        while (!running.isEmpty()) {
            server.tickServer();
            NetworkLoopback.drainAll();
            NetworkLoopback.takeSent();
            // A copy is iterated so tests can be removed from the map inside the loop.
            for (Map.Entry<TestFunction, GameTestHelper> entry : List.copyOf(running.entrySet())) {
                TestFunction test = entry.getKey();
                try {
                    long tick = entry.getValue().tick();
                    if (entry.getValue().succeeded()) {
                        out.println("PASS " + test.name());
                    } else if (tick >= test.timeout()) {
                        fail(test, "Timed out after " + tick + " ticks without succeeding");
                    } else {
                        // Skips the removal below, leaving the test running for the next tick.
                        continue;
                    }
                } catch (RuntimeException | AssertionError error) {
                    fail(test, error);
                }
                running.remove(test);
            }
        }
    }

    /**
     * The next free spot for a structure of this size: the structure's floor lies on the flat
     * world's surface, and spots follow each other along x with a gap, in rows along z.
     */
    private BlockPos nextSpot(Vec3i size) {
        // With nextX 240 and a structure 32 wide, 272 exceeds 256, so x returns to 0 and rowZ
        // advances by rowDepth plus 16.
        if (nextX + size.m_123341_() > FIRST_X + ROW_LENGTH && nextX > FIRST_X) {
            nextX = FIRST_X;
            rowZ += rowDepth + GAP;
            rowDepth = 0;
        }
        BlockPos origin = new BlockPos(nextX, Level.SURFACE_Y, rowZ);
        // A structure 32 wide placed at x 0 moves nextX to 48.
        nextX += size.m_123341_() + GAP;
        rowDepth = Math.max(rowDepth, size.m_123343_());
        return origin;
    }

    private void fail(TestFunction test, Throwable error) {
        // Assertion failures print only their message; other throwables print toString, which
        // includes the class name.
        fail(test, error instanceof GameTestAssertException ? error.getMessage() : error.toString());
    }

    private void fail(TestFunction test, String message) {
        failed++;
        out.println("FAIL " + test.name() + ": " + message);
    }
}
