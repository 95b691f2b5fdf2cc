// Stand-in for Epic Fight's EpicFightDamageSource.
package yesman.epicfight.world.damagesource;

public class EpicFightDamageSource extends net.minecraft.world.damagesource.DamageSource {
}
