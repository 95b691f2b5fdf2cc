// Stand-in for Epic Fight's Vec2f: a mutable two-float vector.
package yesman.epicfight.api.utils.math;

public class Vec2f {
    public float x;
    public float y;

    public Vec2f(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
