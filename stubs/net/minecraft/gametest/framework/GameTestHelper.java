// Stand-in for Minecraft's GameTestHelper: what an in-game test uses around its structure (level, relative positions, spawning, delayed steps, assertions); the host's game-test runner ticks it.
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Delayed> delayed = new ArrayList<>();
    private long tick;
    private boolean succeeded;

    /**
     * The game's helper is built from a test info that also carries the structure's rotation and
     * the tick count; this stub holds only the level and the origin.
     */
    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    /** getLevel */
    public ServerLevel m_177100_() {
        return level;
    }

    /** absolutePos: a position relative to the test structure's origin. */
    public BlockPos m_177449_(BlockPos relative) {
        // Only adds the offset, unlike the game, which also turns the result by the test
        // structure's rotation about the structure block.
        return origin.m_7918_(relative.m_123341_(), relative.m_123342_(), relative.m_123343_());
    }

    /** spawn: creates the entity at the centre of the relative block and adds it to the level. */
    public <E extends Entity> E m_177176_(EntityType<E> type, BlockPos relative) {
        BlockPos position = m_177449_(relative);
        E entity = type.m_20615_(level);
        if (entity == null) throw new GameTestAssertException("Failed to create entity " + type);
        entity.m_6034_(position.m_123341_() + 0.5D, position.m_123342_(), position.m_123343_() + 0.5D);
        level.m_7967_(entity);
        return entity;
    }

    /** setBlock: the block's default state at the relative position. */
    public void m_177245_(BlockPos relative, Block block) {
        level.m_46597_(m_177449_(relative), block.m_49966_());
    }

    /** runAfterDelay: runs the step when the test has ticked that many more times. */
    public void m_177306_(long delay, Runnable task) {
        delayed.add(new Delayed(tick + delay, task));
    }

    /** assertTrue */
    public void m_246336_(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    /** succeed */
    public void m_177412_() {
        succeeded = true;
    }

    /** Whether the test has called succeed. */
    public boolean succeeded() {
        return succeeded;
    }

    /**
     * The runner's tick of this test, after the server's: the steps now due run in the order they
     * were scheduled (a step scheduled by one of them with no delay runs at once); a failing step
     * throws to the runner. Returns the test's tick count.
     */
    public long tick() {
        tick++;
        for (int index = 0; index < delayed.size() && !succeeded; index++) {
            Delayed step = delayed.get(index);
            if (step.dueTick() <= tick) {
                delayed.remove(index--);
                step.task().run();
            }
        }
        return tick;
    }

    private record Delayed(long dueTick, Runnable task) {
    }
}
