// Stand-in for blaze3d's Uniform.
package com.mojang.blaze3d.shaders;

public class Uniform {
}
