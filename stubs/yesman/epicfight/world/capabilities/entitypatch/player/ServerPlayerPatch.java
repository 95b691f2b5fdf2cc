// Stand-in for Epic Fight's ServerPlayerPatch.
package yesman.epicfight.world.capabilities.entitypatch.player;

public class ServerPlayerPatch extends yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch<net.minecraft.server.level.ServerPlayer> {
}
