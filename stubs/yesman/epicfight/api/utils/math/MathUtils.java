// Stand-in for Epic Fight's MathUtils.
package yesman.epicfight.api.utils.math;

public class MathUtils {
}
