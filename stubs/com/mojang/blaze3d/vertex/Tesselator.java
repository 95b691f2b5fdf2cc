// Stand-in for blaze3d's Tesselator.
package com.mojang.blaze3d.vertex;

public class Tesselator {
}
