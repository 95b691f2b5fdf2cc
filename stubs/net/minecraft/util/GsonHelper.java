// Stand-in for Minecraft's GsonHelper.
package net.minecraft.util;

public class GsonHelper {
}
