// Stand-in for Minecraft's GameTest: marks an in-game test method (template, batch, timeout) for the game-test server.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Lacks the game's rotationSteps, required, setupTicks and attempts settings.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** timeoutTicks */
    int m_177042_() default 100;

    /** batch */
    String m_177043_() default "defaultBatch";

    /** template */
    String m_177046_() default "";
}
