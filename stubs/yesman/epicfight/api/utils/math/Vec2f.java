// Stand-in for Epic Fight's Vec2f.
package yesman.epicfight.api.utils.math;

public class Vec2f {
}
