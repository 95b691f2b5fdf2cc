// Stand-in for Forge's PlayerMainInvWrapper.
package net.minecraftforge.items.wrapper;

public class PlayerMainInvWrapper {
}
