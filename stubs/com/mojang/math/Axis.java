// Stand-in for Mojang math's Axis.
package com.mojang.math;

public interface Axis {
}
