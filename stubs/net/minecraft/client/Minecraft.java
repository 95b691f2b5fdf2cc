// Stand-in for Minecraft's Minecraft: the client singleton with the local player, its level, the open screen, settings, font and managers, the HUD frame and the level's.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.lwjgl.opengl.GL30;

public class Minecraft {
    /** ON_OSX */
    public static final boolean f_91002_ = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
    private static volatile Minecraft instance;

    /** player: the local player, null outside a world. */
    public LocalPlayer f_91074_;
    /** level: the world the local player is in, null outside a world. */
    public ClientLevel f_91073_;
    /** screen: the open screen, null while playing. */
    public Screen f_91080_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** crosshairPickEntity: the entity under the crosshair, if any. */
    public Entity f_91076_;
    /** gameRenderer: holds the camera. */
    public final GameRenderer f_91063_ = new GameRenderer(new Camera());
    private final Window window;
    private final ResourceManager resourceManager;
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager;
    private final ParticleEngine particleEngine;
    private final ModelManager modelManager = new ModelManager();
    private final ItemRenderer itemRenderer = new ItemRenderer(modelManager);
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderTarget mainRenderTarget;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final LevelRenderer levelRenderer = new LevelRenderer(entityRenderDispatcher, renderBuffers);
    private final EntityModelSet entityModels = new EntityModelSet();
    private final List<NamedGuiOverlay> hudOverlays = new ArrayList<>();
    private ClientPacketListener connection;

    /** One per JVM, as the game has one client; the host builds it before the mod's client setup. */
    public Minecraft(Window window, ResourceManager resourceManager) {
        this.window = Objects.requireNonNull(window, "window");
        this.resourceManager = Objects.requireNonNull(resourceManager, "resourceManager");
        this.soundManager = new SoundManager(resourceManager);
        this.particleEngine = new ParticleEngine(resourceManager);
        this.mainRenderTarget = new RenderTarget(window.m_85441_(), window.m_85442_());
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            hudOverlays.add(overlay.type());
        }
        synchronized (Minecraft.class) {
            // A second client throws here; Minecraft's constructor simply assigns the singleton.
            if (instance != null) {
                throw new IllegalStateException("The Minecraft client already exists");
            }
            instance = this;
        }
        // The client loads its resources: the item models are baked.
        modelManager.bakeItemModels();
    }

    /** getInstance */
    public static Minecraft m_91087_() {
        return instance;
    }

    /** setScreen: the old screen is told it is removed, the new one is initialised at the GUI size. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null && old != screen) {
            old.m_7861_();
        }
        // Null simply closes the screen here; Minecraft instead opens the title screen when no
        // world is loaded and the death screen when the player is dying.
        f_91080_ = screen;
        if (screen != null) {
            applyGuiScale();
            screen.init(this, window.guiScaledWidth(), window.guiScaledHeight());
        }
    }

    /** getResourceManager: the client's assets. */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getTextureManager */
    public TextureManager m_91097_() {
        return textureManager;
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** The client's particles, made through the providers registered for their types. */
    public ParticleEngine particleEngine() {
        return particleEngine;
    }

    /** isPaused: a single-player game stands still while a pausing screen is open. */
    public boolean m_91104_() {
        // Minecraft pauses only in a single-player game not opened to LAN and updates this once
        // per frame; here any pausing screen pauses, multiplayer included.
        return f_91080_ != null && f_91080_.m_7043_();
    }

    /** getConnection: null outside a world. */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** getEntityModels: model layers baked from the registered layer definitions. */
    public EntityModelSet m_167973_() {
        return entityModels;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getModelManager: the baked models. */
    public ModelManager modelManager() {
        return modelManager;
    }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher entityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** getWindow */
    public Window m_91268_() {
        return window;
    }

    /** A HUD overlay another mod adds (Epic Fight's stamina bar); posted each frame after the game's own. */
    public void addHudOverlay(NamedGuiOverlay overlay) {
        // Forge takes overlays only through RegisterGuiOverlaysEvent at startup, where one can go
        // above or below a chosen overlay; here one can be added at any time and always goes after
        // all the game's own.
        hudOverlays.add(Objects.requireNonNull(overlay, "overlay"));
    }

    /** The local player enters a world over a connection. */
    public void joinWorld(ClientLevel level, LocalPlayer player, ClientPacketListener packetListener) {
        f_91073_ = Objects.requireNonNull(level, "level");
        f_91074_ = Objects.requireNonNull(player, "player");
        connection = Objects.requireNonNull(packetListener, "packetListener");
    }

    /** The local player leaves: Forge's LoggingOut, then the screen, world and connection are gone. */
    public void disconnect() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(f_91074_));
        m_91152_(null);
        f_91074_ = null;
        f_91073_ = null;
        f_91076_ = null;
        connection = null;
    }

    /**
     * One client tick: ClientTickEvent START; the open screen ticks; unless paused, the local
     * player ticks and the particles tick; ClientTickEvent END.
     */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        if (f_91074_ != null && !m_91104_()) {
            // Only the local player ticks here; Minecraft ticks every entity of the level, the
            // level itself and the renderers too.
            f_91074_.clientTick();
            particleEngine.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One frame of the level, from the local player's eyes (nothing outside a world), into the main target. */
    public void renderLevel(float partialTick) {
        bindMainTarget();
        if (f_91074_ != null && f_91073_ != null) {
            f_91063_.renderLevel(partialTick, levelRenderer);
        }
    }

    /** The attack or use key starts an interaction; false when a listener cancelled it. */
    public boolean startInteraction(KeyMapping key) {
        return !MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(key));
    }

    /**
     * One frame: the HUD while in a world (RenderGuiEvent.Pre, each named overlay unless hidden or
     * cancelled, RenderGuiEvent.Post), then the open screen on top.
     */
    public GuiGraphics renderFrame(float partialTick, int mouseX, int mouseY) {
        bindMainTarget();
        applyGuiScale();
        GuiGraphics graphics = new GuiGraphics(window.guiScaledWidth(), window.guiScaledHeight());
        if (f_91074_ != null && f_91073_ != null
                && !MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, partialTick))) {
            if (!f_91066_.f_92062_) {
                for (NamedGuiOverlay overlay : List.copyOf(hudOverlays)) {
                    if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(graphics, partialTick, overlay))) {
                        // Forge also posts RenderGuiOverlayEvent.Post after each overlay it draws;
                        // this stub posts only Pre.
                        graphics.overlay(overlay.id());
                    }
                }
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, partialTick));
        }
        if (f_91080_ != null) {
            f_91080_.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
        return graphics;
    }

    /** The game draws the level and the HUD into its main render target, bound for reading and writing. */
    private void bindMainTarget() {
        GlStateManager._glBindFramebuffer(GL30.GL_FRAMEBUFFER, mainRenderTarget.f_83920_);
    }

    private void applyGuiScale() {
        window.setGuiScale(f_91066_.m_231928_().m_231551_());
    }
}
