// Stand-in for Forge's RegisterShadersEvent: the client's shaders being loaded; each shader a mod registers is handed to its callback.
package net.minecraftforge.client.event;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;

public class RegisterShadersEvent extends Event {
    private final ResourceProvider resourceProvider;

    public RegisterShadersEvent(ResourceProvider resourceProvider) {
        this.resourceProvider = Objects.requireNonNull(resourceProvider, "resourceProvider");
    }

    /** The client's assets, which the shaders are read from. */
    public ResourceProvider getResourceProvider() {
        return resourceProvider;
    }

    /** The shader was read when it was built, so it is handed on at once. */
    public void registerShader(ShaderInstance shaderInstance, Consumer<ShaderInstance> onLoaded) {
        // Calls back at once here; Forge keeps each pair and calls back only after the event is
        // posted.
        onLoaded.accept(shaderInstance);
    }
}
