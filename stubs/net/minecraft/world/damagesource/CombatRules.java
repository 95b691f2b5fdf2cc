// Stand-in for Minecraft's CombatRules: how armour and toughness reduce damage.
package net.minecraft.world.damagesource;

public final class CombatRules {
    private CombatRules() {
    }

    /**
     * Armour absorbs between a fifth of its points and 20 points, less against big hits unless
     * toughness is high; each absorbed point takes 4% off.
     */
    public static float damageAfterAbsorb(float damage, float armor, float toughness) {
        float toughnessFactor = 2.0F + toughness / 4.0F;
        float absorbed = Math.max(armor * 0.2F, Math.min(armor - damage / toughnessFactor, 20.0F));
        return damage * (1.0F - absorbed / 25.0F);
    }
}
