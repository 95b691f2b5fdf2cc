// Stand-in for Forge's RenderNameTagEvent: asks what name tag an entity shows; ALLOW forces it visible.
package net.minecraftforge.client.event;

import java.util.Objects;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's event also gives the original content, the renderer and the drawing state.
 */
public class RenderNameTagEvent extends Event {
    private final Entity entity;
    private Component content;

    public RenderNameTagEvent(Entity entity, Component content) {
        this.entity = Objects.requireNonNull(entity, "entity");
        this.content = Objects.requireNonNull(content, "content");
    }

    public Entity getEntity() {
        return entity;
    }

    public Component getContent() {
        return content;
    }

    public void setContent(Component value) {
        content = Objects.requireNonNull(value, "content");
    }
}
