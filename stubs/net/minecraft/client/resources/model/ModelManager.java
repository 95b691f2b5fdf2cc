// Stand-in for Minecraft's ModelManager: the baked models by id.
package net.minecraft.client.resources.model;

public class ModelManager {
    public ModelManager() {
    }
}
