// Stand-in for Epic Fight's WeaponCategory: the family a weapon's moves come from.
package yesman.epicfight.world.capabilities.item;

public interface WeaponCategory {
}
