// Stand-in for Forge's ForgeHooksClient.
package net.minecraftforge.client;

public class ForgeHooksClient {
}
