// Stand-in for Epic Fight's LocalPlayerPatch: the local player's patch, with last tick's stamina for smooth HUD bars.
package yesman.epicfight.client.world.capabilites.entitypatch.player;

import net.minecraft.client.player.LocalPlayer;

public class LocalPlayerPatch extends AbstractClientPlayerPatch<LocalPlayer> {

    public float getStaminaO() {
        return staminaO;
    }
}
