// Stand-in for Minecraft's ModelManager: the client's model store handed to armour layers; no model is read from it here.
package net.minecraft.client.resources.model;

public class ModelManager {
    public ModelManager() {
    }
}
