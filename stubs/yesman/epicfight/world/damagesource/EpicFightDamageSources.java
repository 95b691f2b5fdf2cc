// Stand-in for Epic Fight's EpicFightDamageSources: Epic Fight sources built on the game's own damage types.
package yesman.epicfight.world.damagesource;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

public class EpicFightDamageSources {

    private EpicFightDamageSources() {
    }

    /** The game's player attack by this player, as an Epic Fight source. */
    public static EpicFightDamageSource playerAttack(ServerPlayer player) {
        DamageSource vanilla = player.m_269291_().m_269075_(player);
        return new EpicFightDamageSource(vanilla.m_269150_(), vanilla.m_7640_(), vanilla.m_7639_());
    }
}
