// Stand-in for Epic Fight's CapabilityItem.
package yesman.epicfight.world.capabilities.item;

public class CapabilityItem {

    public static enum WeaponCategories implements yesman.epicfight.world.capabilities.item.WeaponCategory {
        ;
    }

    public static enum Styles implements yesman.epicfight.world.capabilities.item.Style {
        ;
    }
}
