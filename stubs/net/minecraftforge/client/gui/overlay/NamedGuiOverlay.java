// Stand-in for Forge's NamedGuiOverlay: a HUD overlay known by its id.
package net.minecraftforge.client.gui.overlay;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Forge's one also holds the overlay's drawing callback.
 */
public final class NamedGuiOverlay {
    private final ResourceLocation id;

    public NamedGuiOverlay(ResourceLocation id) {
        this.id = Objects.requireNonNull(id, "id");
    }

    public ResourceLocation id() {
        return id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
