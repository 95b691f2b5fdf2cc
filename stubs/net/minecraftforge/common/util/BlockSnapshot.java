// Stand-in for Forge's BlockSnapshot.
package net.minecraftforge.common.util;

public class BlockSnapshot {
}
