// Stand-in for Forge's ScreenEvent: posted around a screen's life; Init.Post lets listeners add widgets.
package net.minecraftforge.client.event;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = Objects.requireNonNull(screen, "screen");
    }

    public Screen getScreen() {
        return screen;
    }

    /**
     * Forge's Init also has Pre and can list and remove widgets; here only Post and adding exist.
     */
    public static class Init extends ScreenEvent {
        private final Consumer<GuiEventListener> add;

        protected Init(Screen screen, Consumer<GuiEventListener> add) {
            super(screen);
            this.add = Objects.requireNonNull(add, "add");
        }

        /** Adds a widget to the screen, drawn and given input like the screen's own. */
        public void addListener(GuiEventListener listener) {
            add.accept(Objects.requireNonNull(listener, "listener"));
        }

        /** After the screen's own init. */
        public static class Post extends Init {
            public Post(Screen screen, Consumer<GuiEventListener> add) {
                super(screen, add);
            }
        }
    }
}
