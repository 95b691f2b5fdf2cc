// Stand-in for Epic Fight's AbstractClientPlayerPatch.
package yesman.epicfight.client.world.capabilites.entitypatch.player;

public class AbstractClientPlayerPatch<T extends net.minecraft.client.player.AbstractClientPlayer> extends yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch<T> {
}
