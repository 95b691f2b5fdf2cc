// Stand-in for Epic Fight's LivingMotions: the looping states a living animation is chosen by.
package yesman.epicfight.api.animation;

/**
 * Fewer values than Epic Fight's LivingMotions, which also has RUN and SNEAK, among others.
 */
public enum LivingMotions {
    IDLE,
    WALK,
    INACTION,
    FLOAT,
    FLY,
    FALL,
    MOUNT,
    DEATH
}
