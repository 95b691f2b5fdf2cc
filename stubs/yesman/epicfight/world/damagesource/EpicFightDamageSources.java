// Stand-in for Epic Fight's EpicFightDamageSources.
package yesman.epicfight.world.damagesource;

public class EpicFightDamageSources {
}
