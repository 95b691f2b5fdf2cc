// Stand-in for blaze3d's RenderSystem.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
