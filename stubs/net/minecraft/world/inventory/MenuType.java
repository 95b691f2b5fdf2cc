// Stand-in for Minecraft's MenuType: the kind of a menu (only carried by menus here; the tests pass null).
package net.minecraft.world.inventory;

public class MenuType<T extends AbstractContainerMenu> {
    private final String name;

    public MenuType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
