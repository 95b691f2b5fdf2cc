// Stand-in for Epic Fight's LocalPlayerPatch.
package yesman.epicfight.client.world.capabilites.entitypatch.player;

public class LocalPlayerPatch extends yesman.epicfight.client.world.capabilites.entitypatch.player.AbstractClientPlayerPatch<net.minecraft.client.player.LocalPlayer> {
}
