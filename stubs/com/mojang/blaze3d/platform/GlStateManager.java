// Stand-in for blaze3d's GlStateManager.
package com.mojang.blaze3d.platform;

public class GlStateManager {
}
