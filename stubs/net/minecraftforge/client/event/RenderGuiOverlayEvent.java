// Stand-in for Forge's RenderGuiOverlayEvent: posted for each named HUD overlay; cancelling Pre skips it.
package net.minecraftforge.client.event;

import java.util.Objects;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;

/**
 * Only Pre exists here; Forge also posts a Post after each overlay is drawn.
 */
public class RenderGuiOverlayEvent extends RenderGuiEvent {
    private final NamedGuiOverlay overlay;

    protected RenderGuiOverlayEvent(GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay) {
        super(guiGraphics, partialTick);
        this.overlay = Objects.requireNonNull(overlay, "overlay");
    }

    public NamedGuiOverlay getOverlay() {
        return overlay;
    }

    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(GuiGraphics guiGraphics, float partialTick, NamedGuiOverlay overlay) {
            super(guiGraphics, partialTick, overlay);
        }
    }
}
