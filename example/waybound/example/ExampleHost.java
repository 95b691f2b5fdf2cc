/*
 * Boots the mod's server and client together in one JVM and turns text action lines into game
 * actions, returning what each one caused as printable lines. The constructor fixes the start
 * order: mod-bus registration and setup, client construction and renderers, then startServer, then
 * Dev's login with the client. perform hands a line to act, which dispatches one handler per verb,
 * and collect then drains packets, sounds, chat and animation changes. The handlers share the
 * server, level, players map and current, and the client is always joined as current, so any
 * handler that changes current disconnects and rejoins it. stop saves every player and the world,
 * and restart feeds that save into a fresh server.
 */
package waybound.example;

import com.alrex.parcool.api.Stamina;
import com.alrex.parcool.client.hud.StaminaHUD;
import com.alrinia.marshalscharge.MarshalsCharge;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.skydude.dacextras.DacPlayerSavedData;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.tags.TagManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.TransientCraftingContainer;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.living.LivingConversionEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.network.NetworkLoopback;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.MissingMappingsEvent;

import waybound.example.launch.MixinLaunch;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.forgeevent.EntityPatchRegistryEvent;
import yesman.epicfight.client.ClientEngine;
import yesman.epicfight.client.renderer.RenderEngine;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

import org.lwjgl.glfw.GLFW;

/**
 * The example host: loads the mod into the stand-in, starts a server and a client in one JVM,
 * logs the player {@code Dev} in and then performs one player action per line, printing what a
 * player would see. The JUnit tests drive the same host, so a job runs the same way in both.
 */
public final class ExampleHost {
    /**
     * Created on the first get and never cleared, so every later caller in the JVM works on the
     * same server, client and players.
     */
    private static ExampleHost instance;

    /**
     * Holds only the lines from Dev's login during construction; later logins print into the
     * output of the perform call that caused them.
     */
    private final List<String> startup = new ArrayList<>();
    /**
     * Players by profile name in join order. logout removes an entry, die replaces one under the
     * same name (a LinkedHashMap keeps its position), and logout takes the first remaining entry
     * as the next current. stop iterates a copy, because leaving removes entries.
     */
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    /**
     * The last animation printed per player name. A name with no entry counts as "stopped", so
     * only changes are reported.
     */
    private final Map<String, String> animations = new HashMap<>();
    /**
     * Replaced by each startServer, including the one restart runs.
     */
    private MinecraftServer server;
    /**
     * Taken from the server in startServer. Damage sources, tooltips, the dimension fallback and
     * respawns use it, while block and entity handlers use the current player's own level instead.
     */
    private ServerLevel level;
    private final Minecraft minecraft;
    /**
     * Built once in the constructor. nameplate reuses it for its one-off renderer, so renderers
     * registered against it share the same model set.
     */
    private final EntityRendererProvider.Context rendererContext;
    /**
     * The player the client is joined as and whose hands, position and level the actions use. It
     * becomes null after the last player logs out, and handlers then fail with an exception that
     * perform prints.
     */
    private ServerPlayer current;

    /** The mod can be constructed only once per JVM, so every caller shares one started host. */
    public static synchronized ExampleHost get() {
        // Synchronized with this check, so concurrent test threads cannot construct the mod twice.
        // This host passes false and null, so no game-test server is used and no config file is
        // touched.
        if (instance == null) {
            instance = new ExampleHost(false, null);
        }
        return instance;
    }

    /**
     * With GAME_TESTS the server is a game-test server and no player joins. The client config is
     * read from and saved to CONFIG_DIRECTORY, Forge's config directory under the game directory;
     * the JUnit tests' host (null) keeps it in memory.
     */
    private ExampleHost(boolean gameTests, Path configDirectory) {
        // 1. The mod, once, with its @Mod.EventBusSubscriber classes on their buses.
        ModLoader.loadMod("com.alrinia.marshalscharge");
        // 2. Mod-bus setup, common then client.
        ModLoader.fireRegistryEvents();
        // Registry events fire before anything here, so capability and attribute registration can
        // refer to registered entity types.
        ModLoader.postModEvent(new RegisterCapabilitiesEvent());
        // Each attribute set the mod registers is copied into DefaultAttributes, so entities
        // spawned later start with those attributes.
        ModLoader.postModEvent(new EntityAttributeCreationEvent()).getAttributes().forEach(DefaultAttributes::put);
        // Common setup runs only after registries, capabilities and attributes exist, as a normal
        // mod load orders them.
        ModLoader.runCommonSetup();
        ModLoader.postModEvent(new EntityPatchRegistryEvent());
        // Both Epic Fight listeners must be on the Forge bus before startServer posts
        // AddReloadListenerEvent, or they would miss the data pack load.
        MinecraftForge.EVENT_BUS.addListener(EpicFightCapabilities::addReloadListener);
        MinecraftForge.EVENT_BUS.addListener(EpicFightCapabilities::addStyleLine);
        ModLoader.postModEvent(new AnimationManager.AnimationRegistryEvent());
        // Client setup runs before the Minecraft instance exists. Everything below that needs the
        // client is posted after it is built.
        ModLoader.runClientSetup();
        minecraft = new Minecraft(new Window(854, 480), new ClassPathResourceManager("assets"));
        // With a null directory, configs stay in memory; with a path, the client config is read
        // from and saved to it.
        ModLoader.loadConfigs(configDirectory);
        ModLoader.postModEvent(new RegisterKeyMappingsEvent());
        ModLoader.postModEvent(new RegisterShadersEvent(minecraft.m_91098_()));
        // The layer definitions must be registered before the renderers are created from the same
        // model set. Otherwise renderers that bake layers would find them absent.
        EntityModelSet models = minecraft.m_167973_();
        ModLoader.postModEvent(new EntityRenderersEvent.RegisterLayerDefinitions(models));
        rendererContext = new EntityRendererProvider.Context(minecraft.entityRenderDispatcher(), models, minecraft.modelManager());
        EntityRenderersEvent.RegisterRenderers renderers = ModLoader.postModEvent(new EntityRenderersEvent.RegisterRenderers());
        // Renderers the mod registered are created against the shared context, so the entity
        // render dispatcher can draw the mod's entities in frame.
        minecraft.entityRenderDispatcher().createRenderers(renderers.getRenderers(), rendererContext);
        RenderEngine epicFightRenderers = ClientEngine.getInstance().renderEngine;
        epicFightRenderers.registerRenderers(rendererContext);
        // Epic Fight's renderers use the same context, and its living-entity hook listens on the
        // Forge bus, so living entities drawn in frame pass through it.
        MinecraftForge.EVENT_BUS.addListener(epicFightRenderers::renderLivingEntity);
        // The overlay is registered by id with the client, so hud renders it along with the game's
        // own overlays.
        minecraft.addHudOverlay(new NamedGuiOverlay(new ResourceLocation("epicfight", "stamina_bar")));
        // Runs last in client setup, so optional mods can rely on client setup and the HUD list
        // already being in place.
        startOptionalMods();

        // 3. The server.
        startServer(gameTests);
        // Particle providers are registered once the server and level exist. The particle engine
        // counts what is made, and perform drains those counts after each line.
        ModLoader.postModEvent(new RegisterParticleProvidersEvent(minecraft.particleEngine()));
        // The supplier reads current each time it is asked, so packets addressed to the client
        // player follow switchTo, die and logout without re-registering.
        NetworkLoopback.setClientPlayer(() -> current);

        // 4. Dev joins (no player joins a game-test server).
        if (!gameTests) {
            // Dev joins with the client, which makes Dev current before any action runs.
            startup.addAll(login("Dev", null, true));
        }
    }

    /**
     * Starts a new server with the data pack: tags, the mod's reload listeners, recipes, loot
     * modifiers, then commands and the data pack sync.
     */
    private void startServer(boolean gameTests) {
        // Registries come from the classpath "data" folder plus the vanilla damage types, so the
        // level's damage sources used by hurt and die resolve.
        RegistryAccess registries = RegistryDataLoader.load(new ClassPathResourceManager("data"), DamageTypes.vanilla());
        server = gameTests ? new GameTestServer(registries) : new MinecraftServer(registries);
        // The host's level is the one m_129783_ returns. restart calls this again, so level always
        // belongs to the newest server.
        level = server.m_129783_();
        // Tags are reloaded before the reload listeners run, so listeners that read tags see the
        // data pack's.
        TagManager.reload();
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        // The mod's listeners come first, then m_129894_ (the manager craft later queries for
        // recipes), then the loot modifiers. Each reloads from its own fresh classpath "data"
        // manager.
        List<PreparableReloadListener> listeners = new ArrayList<>(reload.getListeners());
        listeners.add(server.m_129894_());
        listeners.add(server.getLootModifierManager());
        listeners.forEach(listener -> listener.reloadFrom(new ClassPathResourceManager("data")));
        // Commands are registered after resources are loaded, on the dispatcher that command()
        // later executes against.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        // Posted with an empty player list, since no player has joined when the server starts.
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(List.of(), null));
    }

    /** What the start printed: the login of Dev and the packets that followed. */
    public List<String> startup() {
        // A copy, so callers cannot change what startup returns later.
        return List.copyOf(startup);
    }

    public MinecraftServer server() {
        return server;
    }

    public Minecraft minecraft() {
        return minecraft;
    }

    /** The player whose hands and client the actions use. */
    public ServerPlayer current() {
        return current;
    }

    /** Performs one action line and returns what a player would see, one line per entry. */
    public List<String> perform(String line) {
        // Blank and "#" lines return before collect runs, so packets or sounds still queued wait
        // for the next real line.
        List<String> out = new ArrayList<>();
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) {
            return out;
        }
        // Any runtime failure in a handler becomes one "! line: error" entry instead of ending the
        // run. Missing arguments, unknown ids and a null current all surface this way.
        try {
            act(trimmed, out);
        } catch (RuntimeException error) {
            out.add("! " + trimmed + ": " + error);
        }
        // collect still runs after a failure, so whatever the handler did before it threw is still
        // printed.
        collect(out);
        minecraft.particleEngine().drainMade().forEach((type, count) -> out.add("[particles] " + count + " " + type));
        return out;
    }

    /**
     * Lines are split on whitespace, and args drops the verb. For "tp 0 64 0", args is ["0", "64",
     * "0"], and yaw and pitch stay as they were.
     */
    private void act(String line, List<String> out) {
        // Commands keep their leading slash and go whole to the dispatcher.
        if (line.startsWith("/")) {
            command(line, out);
            return;
        }
        String[] words = line.split("\\s+");
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        switch (words[0]) {
            case "login" -> out.addAll(login(args[0], null, false));
            case "logout" -> logout(player(args[0]));
            case "as" -> switchTo(player(args[0]), out);
            case "op" -> {
                // Permission level 4 is granted for the player's profile, so commands run as that
                // player pass operator checks.
                server.setPermissionLevel(player(args[0]).m_36316_(), 4);
                out.add(args[0] + " is an operator");
            }
            // Without a count, one tick runs; "tick 0" runs none and prints nothing.
            case "tick" -> tick(args.length > 0 ? Integer.parseInt(args[0]) : 1, out);
            case "time" -> {
                level.m_8615_(Long.parseLong(args[0]));
                out.add("day time " + level.m_46468_());
            }
            case "spawn" -> spawn(args, out);
            case "tp" -> {
                // The move goes through the player's connection with the given coordinates. A
                // fourth and fifth argument replace yaw and pitch, otherwise the current ones are
                // kept.
                current.f_8906_.m_9774_(Double.parseDouble(args[0]), Double.parseDouble(args[1]), Double.parseDouble(args[2]),
                        args.length > 3 ? Float.parseFloat(args[3]) : current.m_146908_(),
                        args.length > 4 ? Float.parseFloat(args[4]) : current.m_146909_());
                out.add(name(current) + " at " + position(current));
            }
            case "look" -> look(entity(args[0]), out);
            case "attack" -> attack(entity(args[0]), out);
            case "hurt" -> hurt(Float.parseFloat(args[0]), args.length > 1 ? entity(args[1]) : null, out);
            case "travel" -> travel(args, out);
            case "drop" -> drop(args.length > 0 && args[0].equals("all"), out);
            case "aggro" -> aggro(mob(args[0]), out);
            case "strike" -> strike(mob(args[0]), out);
            case "convert" -> convert(mob(args[0]), args[1], out);
            // Zero args means the held item in the air and exactly three means a block. Any other
            // count targets the entity named by args[0] and ignores the rest, so "use 12 0" uses
            // entity 12.
            case "use" -> {
                if (args.length == 0) {
                    useItem(out);
                } else if (args.length == 3) {
                    useOnBlock(blockPos(args, 0), out);
                } else {
                    out.add("use " + describe(entity(args[0])) + " -> "
                            + current.interactOn(entity(args[0]), InteractionHand.MAIN_HAND));
                }
            }
            case "give" -> {
                ItemStack stack = new ItemStack(item(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 1);
                // The text is built before adding, since the add can take items out of the stack
                // and leave its count changed.
                String given = stack.m_41613_() + " " + args[0];
                current.m_150109_().m_36054_(stack);
                out.add("gave " + given);
            }
            case "hold" -> {
                boolean offhand = args.length > 1 && args[1].equals("offhand");
                // Always a fresh one-item stack that replaces whatever was in that hand.
                current.m_8061_(offhand ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND, new ItemStack(item(args[0])));
                out.add(name(current) + " holds " + args[0] + (offhand ? " in the off hand" : ""));
            }
            case "inv" -> inventory(out);
            case "set" -> setBlock(args[0], blockPos(args, 1), out);
            case "fish" -> fish(new ItemStack(item(args[0])), out);
            case "wear" -> wear(new ItemStack(item(args[0])), out);
            case "craft" -> craft(args, out);
            case "creative" -> creativeTab(new ResourceLocation(args[0]), out);
            case "missing" -> missingMappings(new ResourceLocation(args[0]), Arrays.copyOfRange(args, 1, args.length), out);
            case "drag" -> drag(Arrays.stream(args).mapToDouble(Double::parseDouble).toArray(), out);
            case "break" -> breakBlock(blockPos(args, 0), out);
            case "place" -> place(args[0], blockPos(args, 1), out);
            case "key" -> {
                KeyMapping key = KeyMapping.byName(args[0]).orElseThrow(() -> new IllegalArgumentException("no key " + args[0]));
                // An open screen takes the key itself; only in the world does it count as a press.
                if (minecraft.f_91080_ != null) {
                    minecraft.f_91080_.m_7933_(key.keyCode(), 0, 0);
                } else {
                    key.click();
                }
                // The tick lets the client and server act on the key press within this line's
                // output.
                tick(1, out);
            }
            case "sneak" -> {
                // Only "on" holds the key down; any other word releases it. The tick lets the
                // change take effect.
                minecraft.f_91066_.f_92090_.setDown(args[0].equals("on"));
                tick(1, out);
            }
            case "screen" -> screen(out);
            // Opens the screen over the player's own inventory menu and prints nothing; use
            // "screen" to see it.
            case "inventory" -> minecraft.m_91152_(new InventoryScreen(current.f_36095_));
            // The mod's config screen factory is given no parent screen, and a mod without one
            // throws, which perform reports.
            case "config" -> minecraft.m_91152_(ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class)
                    .orElseThrow(() -> new IllegalStateException("the mod registers no config screen"))
                    .screenFunction().apply(minecraft, null));
            case "trade" -> trade(Integer.parseInt(args[0]), out);
            case "tooltip" -> tooltip(new ItemStack(item(args[0])), out);
            case "nameplate" -> nameplate(entity(args[0]), out);
            // The label is the rest of the raw line, so labels with several words and the original
            // spacing survive.
            case "click" -> click(line.substring(line.indexOf(' ') + 1), out);
            case "press" -> press(args[0], out);
            case "hud" -> hud(out);
            case "frame" -> frame(out);
            case "sleep" -> sleep(args[0].equals("on"), out);
            case "relog" -> relog(out);
            case "restart" -> restart(out);
            case "die" -> die(out);
            case "dac" -> dac(player(args[0]), args[1], Double.parseDouble(args[2]), out);
            case "stamina" -> stamina(Integer.parseInt(args[0]), out);
            default -> out.add("! unknown action " + words[0]);
        }
    }

    /**
     * The command runs with the current player's source, so feedback and permission checks are
     * that player's, including an "op" given earlier.
     */
    private void command(String line, List<String> out) {
        // Feedback reaches the player as chat, which collect prints.
        out.add("-> " + server.m_129892_().m_230957_(current.m_20203_(), line));
    }

    /** With {@code client}, the player joins on this machine's client, which connects before the login event. */
    private List<String> login(String name, CompoundTag saved, boolean client) {
        // The UUID is the name-based one for "OfflinePlayer:" plus the name. The same name always
        // gets the same UUID, so data keyed by UUID follows a player through relog and restart.
        List<String> out = new ArrayList<>();
        // A saved player comes back in the level it left, as the game's player list places it.
        ServerLevel joined = saved == null || !saved.m_128441_("Dimension") ? level
                : Objects.requireNonNullElse(dimension(saved.m_128461_("Dimension")), level);
        // A saved tag without a "Dimension" key, or naming a dimension this server lacks, falls
        // back to the host's level.
        ServerPlayer player = new ServerPlayer(server, joined,
                new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        if (saved != null) {
            // The saved tag is loaded before the connection is attached and before the player is
            // added anywhere, so the player enters with its saved state.
            player.m_20258_(saved);
        }
        // The connection is set before the player list and level see the player, since packets
        // sent on join go through it.
        player.f_8906_ = new ServerGamePacketListenerImpl(server, player);
        server.m_6846_().add(player);
        joined.m_8834_(player);
        players.put(name, player);
        out.add(name + " joined the game");
        if (client) {
            current = player;
            joinClient(player);
        } else {
            // Without its own client, the joining player is only recorded on the existing client
            // connection by UUID and name.
            minecraft.m_91403_().addPlayer(player.m_20148_(), name);
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // Collecting here puts the packets and messages the login event caused into the login's
        // own lines.
        collect(out);
        return out;
    }

    private void joinClient(ServerPlayer player) {
        // Each join builds a new client level from the player's current server level. travel
        // relies on this to move the client into another dimension.
        ClientLevel clientLevel = new ClientLevel(player.m_284548_());
        LocalPlayer localPlayer = new LocalPlayer(clientLevel, player);
        clientLevel.addPlayer(localPlayer);
        ClientPacketListener connection = new ClientPacketListener();
        // The connection learns every known player, including this one, so other players' UUIDs
        // resolve on the client.
        players.values().forEach(other -> connection.addPlayer(other.m_20148_(), name(other)));
        // This method does not disconnect; callers that switch to a different player call
        // disconnect first.
        minecraft.joinWorld(clientLevel, localPlayer, connection);
    }

    private void logout(ServerPlayer player) {
        // The logged-out event comes before removal, so listeners still find the player in its
        // level and on the server's list.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.m_284548_().removePlayer(player);
        server.m_6846_().remove(player);
        players.remove(name(player));
        // When the client's own player leaves, the client reconnects as the earliest-joined
        // remaining player, or stays disconnected with current null if none remain.
        if (player == current) {
            minecraft.disconnect();
            current = players.values().stream().findFirst().orElse(null);
            if (current != null) {
                joinClient(current);
            }
        }
    }

    /** The client follows the current player, so switching reconnects it as that player. */
    private void switchTo(ServerPlayer player, List<String> out) {
        // Asking for the player who is already current leaves the client connected and only prints
        // the line.
        if (player != current) {
            minecraft.disconnect();
            current = player;
            joinClient(player);
        }
        out.add("acting as " + name(player));
    }

    private void tick(int ticks, List<String> out) {
        // Each tick runs the server, then the client, then collect, so output is grouped tick by
        // tick in order.
        for (int tick = 0; tick < ticks; tick++) {
            server.tickServer();
            minecraft.tick();
            collect(out);
        }
    }

    private void spawn(String[] args, List<String> out) {
        EntityType<?> type = entityType(args[0]);
        // The type is created in the current player's level. A type that cannot be created fails
        // with its id as the message.
        Entity entity = Objects.requireNonNull(type.m_20615_(current.m_284548_()), args[0]);
        // Coordinates are used only when all three are given. "spawn ID 1 2" ignores the partial
        // ones and uses the spot derived from the player's position.
        Vec3 at = args.length >= 4
                ? new Vec3(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]))
                : current.m_20182_().m_82520_(0.0D, 0.0D, 2.0D);
        // The entity is placed with yaw and pitch 0.
        entity.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, 0.0F, 0.0F);
        boolean added = current.m_284548_().m_7967_(entity);
        // The level's add result decides the message, so a listener that refuses the join gives
        // "was refused" instead.
        out.add(added ? "spawned " + describe(entity) + " at " + position(entity) : "spawn of " + args[0] + " was refused");
    }

    private void look(Entity target, List<String> out) {
        Vec3 eyes = current.m_146892_();
        Vec3 to = target.m_146892_().m_82546_(eyes);
        // Yaw is atan2(-dx, dz) in degrees and pitch is the negated elevation angle. A target 1
        // block along +x at eye level gives yaw -90 and pitch 0; one straight above gives pitch
        // -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-to.f_82479_, to.f_82481_));
        float pitch = (float) -Math.toDegrees(Math.atan2(to.f_82480_, Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_)));
        // Only the rotation changes; the player's coordinates are passed back unchanged.
        current.m_7678_(current.m_20185_(), current.m_20186_(), current.m_20189_(), yaw, pitch);
        // The client's f_91076_ is pointed at the same entity, so client code reading it agrees
        // with where the player now faces.
        minecraft.f_91076_ = target;
        out.add(name(current) + " looks at " + describe(target));
    }

    private void attack(Entity target, List<String> out) {
        // The client's attack key is tried first. If startInteraction returns false, the
        // server-side attack never happens.
        if (!minecraft.startInteraction(minecraft.f_91066_.keyAttack)) {
            out.add("the attack key was held back");
            return;
        }
        current.m_5706_(target);
        // Health is read after the attack, and entities that are not living show none.
        out.add(name(current) + " attacks " + describe(target) + health(target));
    }

    private void hurt(float amount, Entity from, List<String> out) {
        // A living FROM gives an entity-sourced damage source. Anything else, including no second
        // argument, uses the same source die uses.
        DamageSource source = from instanceof LivingEntity living
                ? level.m_269111_().m_269333_(living) : level.m_269111_().m_269264_();
        // Health is read before and after, so the line shows the change, or the unchanged value
        // when the damage was refused.
        float before = current.m_21223_();
        boolean hurt = current.m_6469_(source, amount);
        out.add(name(current) + (hurt ? " was hurt: " : " was not hurt: ") + before + " -> " + current.m_21223_()
                + " / " + current.m_21233_());
    }

    /** Moves the current player into the dimension (at X Y Z, else where it stands); its client enters the new level. */
    private void travel(String[] args, List<String> out) {
        ServerLevel destination = dimension(args[0]);
        if (destination == null) {
            throw new IllegalArgumentException("no dimension " + args[0]);
        }
        // Like spawn, partial coordinates are ignored and the player stays at its current
        // coordinates.
        Vec3 at = args.length >= 4
                ? new Vec3(Double.parseDouble(args[1]), Double.parseDouble(args[2]), Double.parseDouble(args[3]))
                : current.m_20182_();
        current.m_8999_(destination, at.f_82479_, at.f_82480_, at.f_82481_, current.m_146908_(), current.m_146909_());
        // The client rejoins the destination level without a disconnect, keeping current the same
        // player.
        joinClient(current);
        out.add(name(current) + " is in " + destination.m_46472_().m_135782_() + " at " + position(current));
    }

    /** The server's level of that dimension id, or null. */
    private ServerLevel dimension(String id) {
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    /** The drop key: one item of the held stack, or with {@code all} the whole stack, thrown in front of the player. */
    private void drop(boolean all, List<String> out) {
        // Only the main hand is dropped, taken from the inventory's selected slot f_35977_.
        ItemStack held = current.m_21205_();
        if (held.m_41619_()) {
            out.add(name(current) + " holds nothing");
            return;
        }
        // Holding 16, a plain drop removes 1 and leaves 15, while "drop all" removes all 16.
        ItemStack thrown = current.m_150109_().m_7407_(current.m_150109_().f_35977_, all ? held.m_41613_() : 1);
        // A null item entity means the toss was cancelled, and the removed items are then reported
        // as not thrown.
        ItemEntity item = current.m_36176_(thrown, true);
        out.add(item == null ? "the toss of " + stack(thrown) + " was canceled"
                : name(current) + " dropped " + stack(thrown) + " as " + describe(item));
    }

    /** The mob takes the current player as its target, as its targeting goal would; listeners may refuse or change it. */
    private void aggro(Mob mob, List<String> out) {
        // The target is read back after setting it, because listeners can clear or replace it; a
        // cleared target prints "nobody".
        mob.m_6710_(current);
        out.add(describe(mob) + " targets " + (mob.m_5448_() == null ? "nobody" : who(mob.m_5448_())));
    }

    /** The mob's melee attack on its target, as its attack goal strikes: its own attack damage. */
    private void strike(Mob mob, List<String> out) {
        // Without a target, set by aggro or by the mob itself, there is nothing to strike.
        LivingEntity target = mob.m_5448_();
        if (target == null) {
            out.add(describe(mob) + " has no target");
            return;
        }
        float before = target.m_21223_();
        // The mob's own attack is used, and the target's health before and after shows what it
        // did.
        boolean hit = mob.m_7327_(target);
        out.add(describe(mob) + (hit ? " strikes " : " does not hurt ") + who(target) + ": " + before + " -> "
                + target.m_21223_() + " / " + target.m_21233_());
    }

    /**
     * The mob turns into a mob of TYPE as the game's conversions do (a zombie drowning, a villager
     * struck by lightning): Forge's Pre may refuse it, then Mob.convertTo keeps the equipment, then Post.
     */
    private void convert(Mob mob, String typeId, List<String> out) {
        // The cast is unchecked, so a non-mob type id is not caught here.
        @SuppressWarnings("unchecked")
        EntityType<? extends Mob> type = (EntityType<? extends Mob>) entityType(typeId);
        // A cancelled Pre event stops the conversion before the mob is touched.
        if (MinecraftForge.EVENT_BUS.post(new LivingConversionEvent.Pre(mob))) {
            out.add("the conversion of " + describe(mob) + " was refused");
            return;
        }
        Mob outcome = mob.convertTo(type, true);
        // Post receives both the old mob and the outcome, after convertTo has replaced one with
        // the other.
        MinecraftForge.EVENT_BUS.post(new LivingConversionEvent.Post(mob, outcome));
        out.add(describe(mob) + " became " + describe(outcome));
    }

    private static EntityType<?> entityType(String id) {
        // The type comes from the Forge entity type registry by id; a null value is reported as no
        // entity type.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(id));
        if (type == null) {
            throw new IllegalArgumentException("no entity type " + id);
        }
        return type;
    }

    private Mob mob(String id) {
        // Any entity() failure passes through, and a found entity that is not a Mob is rejected by
        // id.
        if (!(entity(id) instanceof Mob mob)) {
            throw new IllegalArgumentException(id + " is not a mob");
        }
        return mob;
    }

    private static String who(Entity entity) {
        // Players print by name and other entities by type and id, as in the action lines that
        // name them.
        return entity instanceof ServerPlayer player ? name(player) : describe(entity);
    }

    private void inventory(List<String> out) {
        // Main inventory slots print in index order with counts; empty slots are skipped.
        for (int slot = 0; slot < current.m_150109_().f_35974_.size(); slot++) {
            ItemStack stack = current.m_150109_().f_35974_.get(slot);
            if (!stack.m_41619_()) {
                out.add("slot " + slot + ": " + stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
            }
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack worn = current.m_6844_(slot);
            // Only armour-type equipment slots are listed, by slot name and without counts. The
            // off hand follows separately with its count.
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR && !worn.m_41619_()) {
                out.add(slot.m_20751_() + ": " + ForgeRegistries.ITEMS.getKey(worn.m_41720_()));
            }
        }
        ItemStack offhand = current.m_6844_(EquipmentSlot.OFFHAND);
        if (!offhand.m_41619_()) {
            out.add("offhand: " + offhand.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(offhand.m_41720_()));
        }
    }

    /**
     * A break as the game's survival break goes: the left click starts it (Forge's LeftClickBlock
     * START on the face the player looks at; cancelled, the break stops there), then the break event.
     */
    private void breakBlock(BlockPos pos, List<String> out) {
        // The player's own level is used, which differs from the host's level after travel.
        ServerLevel level = current.m_284548_();
        BlockState state = level.m_8055_(pos);
        Vec3 look = current.m_20154_();
        // The face is the one nearest the reversed look vector. Looking straight down (0, -1, 0)
        // picks UP, the face the player sees.
        Direction face = Direction.getNearest(-look.f_82479_, -look.f_82480_, -look.f_82481_);
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(current, pos, face))) {
            out.add("hitting " + pos.m_123344_() + " was refused");
            return;
        }
        // The state was read before any change, so the break event and the final line name the
        // block that stood there.
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, current))) {
            out.add("breaking " + pos.m_123344_() + " was refused");
            return;
        }
        // The block changes only after both events pass; a cancelled event leaves the world
        // untouched.
        level.m_7471_(pos, false);
        out.add("broke " + ForgeRegistries.BLOCKS.getKey(state.m_60734_()) + " at " + pos.m_123344_());
    }

    private void place(String blockId, BlockPos pos, List<String> out) {
        ServerLevel level = current.m_284548_();
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(blockId));
        // The snapshot records the block before placement, so a refusal can put it back.
        BlockSnapshot snapshot = BlockSnapshot.create(level.m_46472_(), level, pos);
        // The block below the position is passed as the one placed against.
        BlockState against = level.m_8055_(pos.m_7495_());
        // The block is set before the event is posted, so listeners see it in the world. A cancel
        // restores the snapshot's replaced state with the same flags.
        level.m_7731_(pos, block.m_49966_(), 3);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(snapshot, against, current))) {
            level.m_7731_(pos, snapshot.getReplacedBlock(), 3);
            out.add("placing " + blockId + " was refused");
            return;
        }
        out.add("placed " + blockId + " at " + pos.m_123344_());
    }

    private void screen(List<String> out) {
        Screen screen = minecraft.f_91080_;
        // An open trade menu on the server side takes priority over the client screen. It lists
        // each offer by index as cost -> result, with sold-out marked.
        if (current.f_36096_ instanceof MerchantMenu menu) {
            out.add("trade menu");
            MerchantOffers offers = menu.m_40075_();
            for (int index = 0; index < offers.size(); index++) {
                MerchantOffer offer = offers.get(index);
                out.add("offer " + index + ": " + stack(offer.m_45358_()) + " -> " + stack(offer.m_45368_())
                        + (offer.m_45380_() ? " (sold out)" : ""));
            }
            return;
        }
        if (screen == null) {
            out.add("no screen is open");
            return;
        }
        out.add("screen " + screen.getClass().getSimpleName());
        // The screen renders into a recording graphics of its own size, with the mouse at -1, -1
        // so no widget is hovered.
        GuiGraphics graphics = new GuiGraphics(screen.f_96543_, screen.f_96544_);
        screen.m_88315_(graphics, -1, -1, 0.0F);
        graphics.texts().forEach(text -> out.add(text.x() + "," + text.y() + ": " + text.text()));
        // Each texture prints once however often it was drawn. Only visible widgets are listed,
        // and inactive ones are marked disabled.
        graphics.textures().stream().distinct().forEach(texture -> out.add("[image] " + texture));
        for (GuiEventListener listener : screen.widgets()) {
            if (listener instanceof AbstractWidget widget && widget.f_93624_) {
                out.add("[button" + (widget.f_93623_ ? "" : ", disabled") + "] " + widget.m_6035_().getString());
            }
        }
    }

    private void click(String label, List<String> out) {
        Screen screen = Objects.requireNonNull(minecraft.f_91080_, "no screen is open");
        // Two integers, possibly negative, are screen coordinates. Anything else is matched as a
        // label.
        if (label.matches("-?\\d+ -?\\d+")) {
            String[] at = label.split(" ");
            // Press and release happen at the same point, as one click.
            screen.m_6375_(Double.parseDouble(at[0]), Double.parseDouble(at[1]), 0);
            screen.m_6348_(Double.parseDouble(at[0]), Double.parseDouble(at[1]), 0);
            out.add("clicked at " + label);
            return;
        }
        for (GuiEventListener listener : screen.widgets()) {
            // The first visible widget whose label contains the text, ignoring case, is clicked.
            // "ok" matches a button labelled "Back to OK".
            if (listener instanceof AbstractWidget widget && widget.f_93624_
                    && widget.m_6035_().getString().toLowerCase(Locale.ROOT).contains(label.toLowerCase(Locale.ROOT))) {
                // The click lands on the widget's centre. A widget at x 10, y 20, 100 wide and 20
                // high is clicked at 60, 30.
                double x = widget.m_252754_() + widget.m_5711_() / 2.0D;
                double y = widget.m_252907_() + widget.m_93694_() / 2.0D;
                screen.m_6375_(x, y, 0);
                screen.m_6348_(x, y, 0);
                out.add("clicked " + widget.m_6035_().getString());
                return;
            }
        }
        out.add("no button labelled " + label);
    }

    private void press(String key, List<String> out) {
        // Esc with an open container menu (anything other than the player's own inventory menu)
        // closes it on the server, with no screen needed.
        if (key.equals("esc") && current.f_36096_ != current.f_36095_) {
            current.m_6915_();
            out.add("closed the menu");
            return;
        }
        Screen screen = Objects.requireNonNull(minecraft.f_91080_, "no screen is open");
        // Only these four keys map to GLFW codes. Others throw, and the screen receives the code
        // with no scancode and no modifiers.
        int code = switch (key) {
            case "esc" -> GLFW.GLFW_KEY_ESCAPE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            case "left" -> GLFW.GLFW_KEY_LEFT;
            case "right" -> GLFW.GLFW_KEY_RIGHT;
            default -> throw new IllegalArgumentException("unknown key " + key);
        };
        screen.m_7933_(code, 0, 0);
        out.add("pressed " + key);
    }

    /** Picks offer N in the open trade menu, moves its payment in from the inventory and takes the result. */
    private void trade(int index, List<String> out) {
        if (!(current.f_36096_ instanceof MerchantMenu menu)) {
            out.add("no trade menu is open");
            return;
        }
        // An index outside the offer list throws, which perform reports.
        MerchantOffer offer = menu.m_40075_().get(index);
        menu.m_40063_(index);
        // Slots before 3 belong to the trade itself. Every later slot holding the offer's first
        // cost item is quick-moved in to pay.
        for (int slot = 3; slot < menu.f_38839_.size(); slot++) {
            if (menu.m_38853_(slot).m_7993_().m_150930_(offer.m_45352_().m_41720_())) {
                menu.m_7648_(current, slot);
            }
        }
        // The result is quick-moved out of slot 2; an empty stack there means the payment was
        // short.
        ItemStack result = menu.m_7648_(current, 2);
        out.add(result.m_41619_() ? "offer " + index + " could not be paid" : "traded for " + stack(result));
    }

    /** The lines the game shows when the pointer rests on a stack: its name, the item's own lines, then Forge's event. */
    private void tooltip(ItemStack stack, List<String> out) {
        List<Component> lines = new ArrayList<>();
        // The first line is the item's name from its description id, as the tooltip's title.
        lines.add(Component.m_237115_(stack.m_41720_().m_5524_()));
        // The flag always reports false, so the item and listeners build the non-advanced tooltip.
        TooltipFlag flag = () -> false;
        // The host's level is passed, not necessarily the current player's.
        stack.m_41720_().m_7373_(stack, level, lines, flag);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, current, lines, flag));
        lines.forEach(line -> out.add(line.getString()));
    }

    /** Renders the entity's name tag through the stand-in's renderer rule and prints it when shown. */
    private void nameplate(Entity entity, List<String> out) {
        List<Component> shown = new ArrayList<>();
        // A throwaway renderer on the shared context whose only job is to record names; it has no
        // texture.
        new EntityRenderer<Entity>(rendererContext) {
            @Override
            public ResourceLocation m_5478_(Entity rendered) {
                // Null is returned, because the recorder draws nothing that needs a texture.
                return null;
            }

            @Override
            protected void m_7649_(Entity rendered, Component name, PoseStack pose, MultiBufferSource buffers, int light) {
                // Records the name instead of drawing it. When the base render decides no tag is
                // shown, this is never called.
                shown.add(name);
            }
        }.m_7392_(entity, 0.0F, 0.0F, new PoseStack(), null, 0);
        // Only the first recorded name is printed.
        out.add(shown.isEmpty() ? "no name tag over " + describe(entity) : "name tag: " + shown.get(0).getString());
    }

    /** Right-click with the held item in the air: Forge's RightClickItem, then the item's own use unless it was cancelled. */
    private void useItem(List<String> out) {
        // The stack is captured before the event, so a refusal names what was held.
        ItemStack held = current.m_21205_();
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(current, InteractionHand.MAIN_HAND))) {
            out.add("using " + stack(held) + " was refused");
            return;
        }
        InteractionResultHolder<ItemStack> used = held.m_41720_().m_7203_(current.m_284548_(), current, InteractionHand.MAIN_HAND);
        // The main hand gets the stack the use returned, so an item the use consumed or replaced
        // is reflected in the inventory.
        current.m_21008_(InteractionHand.MAIN_HAND, used.m_19095_());
        out.add("use " + stack(held) + " -> " + used.m_19089_());
    }

    /** Right-click on a block: Forge's RightClickBlock; the flat world's blocks have no use of their own. */
    private void useOnBlock(BlockPos pos, List<String> out) {
        // The hit is at the block's centre, with false as the flag.
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D), false);
        String block = ForgeRegistries.BLOCKS.getKey(current.m_284548_().m_8055_(pos).m_60734_()) + " at " + pos.m_123344_();
        boolean refused = MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(current, InteractionHand.MAIN_HAND, pos, hit));
        out.add(refused ? "right-clicking " + block + " was refused" : "right-clicked " + block);
    }

    /** Changes a block as world generation or /setblock does: no player, so no place event. */
    private void setBlock(String spec, BlockPos pos, List<String> out) {
        // A spec is an id with optional "[name=value,...]". "minecraft:oak_log[axis=x]" gives the
        // id minecraft:oak_log and the single pair axis=x.
        int bracket = spec.indexOf('[');
        ResourceLocation id = new ResourceLocation(bracket < 0 ? spec : spec.substring(0, bracket));
        if (!ForgeRegistries.BLOCKS.containsKey(id)) {
            throw new IllegalArgumentException("no block " + id);
        }
        // The change starts from the block's default state, so properties not named keep their
        // defaults.
        BlockState state = ForgeRegistries.BLOCKS.getValue(id).m_49966_();
        if (bracket >= 0) {
            for (String pair : spec.substring(bracket + 1, spec.lastIndexOf(']')).split(",")) {
                // A pair without "=" gets an empty value, which the property then fails to parse,
                // so the line reports it.
                String[] nameAndValue = pair.split("=", 2);
                // Property names are matched exactly after stripping spaces. An unknown name
                // throws with the block id.
                Property<?> property = state.m_61147_().stream().filter(candidate -> candidate.m_61708_().equals(nameAndValue[0].strip()))
                        .findFirst().orElseThrow(() -> new IllegalArgumentException(id + " has no property " + nameAndValue[0]));
                state = withValue(state, property, nameAndValue.length > 1 ? nameAndValue[1].strip() : "");
            }
        }
        // Flags 3 as in place. No place event is posted because no player places the block.
        current.m_284548_().m_7731_(pos, state, 3);
        out.add("set " + spec + " at " + pos.m_123344_());
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String text) {
        // The helper fixes the property's value type, so the parsed value is accepted by the
        // state's setter without a cast.
        T value = property.m_6215_(text).orElseThrow(() -> new IllegalArgumentException(property + " can't be " + text));
        return state.m_61124_(property, value);
    }

    /** The current player reels in a catch: Forge's ItemFishedEvent, and the catch is given unless a listener cancels it. */
    private void fish(ItemStack caught, List<String> out) {
        // The description is taken before the catch is handed over, since the handover can empty
        // the stack.
        String what = stack(caught);
        // The event carries the one-item catch list and a rod damage of 1. A cancel means the
        // catch never reaches the player.
        if (MinecraftForge.EVENT_BUS.post(new ItemFishedEvent(List.of(caught), 1, current))) {
            out.add("the catch of " + what + " got away");
            return;
        }
        AbstractContainerMenu.returnToPlayer(current, caught);
        out.add(name(current) + " caught " + what);
    }

    /** Puts a piece of armour into the body slot its item names. */
    private void wear(ItemStack piece, List<String> out) {
        // Anything that is not an ArmorItem is refused, and the worn slot comes from the item,
        // replacing what was worn there.
        if (!(piece.m_41720_() instanceof ArmorItem armor)) {
            out.add(stack(piece) + " is not armour");
            return;
        }
        current.m_8061_(armor.m_40402_(), piece);
        out.add(name(current) + " wears " + stack(piece) + " on " + armor.m_40402_().m_20751_());
    }

    /**
     * Crafts on a 3×3 grid filled from the inventory (cells ITEM, ITEM*N or -), as a crafting table
     * does: the recipe manager finds the matching crafting recipe, taking the result uses one item
     * of each cell and puts the recipe's remainders back, and what is left on the grid returns to
     * the inventory.
     */
    private void craft(String[] cells, List<String> out) {
        ServerLevel level = current.m_284548_();
        // The grid must have exactly nine cells, read row by row. "-" leaves a cell empty, "ITEM"
        // asks for one and "ITEM*N" for N.
        if (cells.length != 9) {
            throw new IllegalArgumentException("a crafting grid has 9 cells, got " + cells.length);
        }
        // The grid is attached to the player's inventory menu, as a crafting table's container is.
        CraftingContainer grid = new TransientCraftingContainer(current.f_36095_, 3, 3);
        for (int slot = 0; slot < 9; slot++) {
            if (cells[slot].equals("-")) {
                continue;
            }
            String[] itemAndCount = cells[slot].split("\\*", 2);
            ItemStack wanted = new ItemStack(item(itemAndCount[0]), itemAndCount.length > 1 ? Integer.parseInt(itemAndCount[1]) : 1);
            // The count is checked across the whole inventory first. On a shortage, cells already
            // filled return to the inventory and nothing is crafted.
            if (current.m_150109_().m_18947_(wanted.m_41720_()) < wanted.m_41613_()) {
                out.add("not enough " + itemAndCount[0] + " for cell " + (slot + 1));
                returnToInventory(grid);
                return;
            }
            // The cell fills from inventory slots in order until it holds the wanted count, taking
            // from each slot only what is still missing.
            for (int from = 0; from < current.m_150109_().f_35974_.size() && grid.m_8020_(slot).m_41613_() < wanted.m_41613_(); from++) {
                if (current.m_150109_().f_35974_.get(from).m_150930_(wanted.m_41720_())) {
                    ItemStack taken = current.m_150109_().m_7407_(from, wanted.m_41613_() - grid.m_8020_(slot).m_41613_());
                    // The taken part is grown by what the cell already held, then replaces it.
                    // Wanting 3 with 2 in slot 0 and 4 in slot 5: take 2 (cell 2), then take 1 and
                    // grow by 2 (cell 3).
                    taken.m_41769_(grid.m_8020_(slot).m_41613_());
                    grid.m_6836_(slot, taken);
                }
            }
        }
        // The crafting recipe type is looked up in the manager reloaded in startServer. No match
        // returns every cell's items.
        Optional<Recipe<CraftingContainer>> recipe = server.m_129894_().m_44015_(RecipeType.f_44107_, grid, level);
        if (recipe.isEmpty()) {
            out.add("no crafting recipe matches the grid");
            returnToInventory(grid);
            return;
        }
        // The result and the remainders are both computed before any cell is consumed, so the
        // recipe sees the full grid.
        ItemStack result = recipe.get().m_5874_(grid, level.m_9598_());
        NonNullList<ItemStack> remaining = recipe.get().m_7457_(grid);
        for (int slot = 0; slot < 9; slot++) {
            // One item leaves every cell; empty cells are unaffected.
            grid.m_7407_(slot, 1);
            ItemStack remainder = remaining.get(slot);
            if (remainder.m_41619_()) {
                continue;
            }
            // A remainder fills its emptied cell, merges with the cell's leftovers when item and
            // tags match, or otherwise goes straight to the player.
            if (grid.m_8020_(slot).m_41619_()) {
                grid.m_6836_(slot, remainder);
            } else if (ItemStack.m_150942_(grid.m_8020_(slot), remainder)) {
                grid.m_8020_(slot).m_41769_(remainder.m_41613_());
            } else {
                AbstractContainerMenu.returnToPlayer(current, remainder);
            }
        }
        out.add("crafted " + stack(result) + " by " + recipe.get().m_6423_());
        // The result goes to the player after the remainders are settled. The leftovers on the
        // grid are listed, then returned.
        AbstractContainerMenu.returnToPlayer(current, result);
        for (int slot = 0; slot < 9; slot++) {
            if (!grid.m_8020_(slot).m_41619_()) {
                out.add("put back " + stack(grid.m_8020_(slot)));
            }
        }
        returnToInventory(grid);
    }

    private void returnToInventory(CraftingContainer grid) {
        // Each cell's whole stack is removed and returned, so the grid ends empty whichever way
        // craft exits.
        for (int slot = 0; slot < grid.m_6643_(); slot++) {
            AbstractContainerMenu.returnToPlayer(current, grid.m_8016_(slot));
        }
    }

    /** Builds a creative tab's contents as the game does when the tab is shown: Forge's mod-bus event for that tab. */
    private void creativeTab(ResourceLocation tab, List<String> out) {
        // The key is built in the "creative_mode_tab" registry from the given id.
        ResourceKey<CreativeModeTab> key = ResourceKey.m_135785_(
                ResourceKey.createRegistryKey(new ResourceLocation("creative_mode_tab")), tab);
        // Only the entries added to this tab through the mod-bus event are listed, in the order
        // the listeners added them.
        List<ItemLike> entries = ModLoader.postModEvent(new BuildCreativeModeTabContentsEvent(key)).getEntries();
        out.add("creative tab " + tab + ": " + entries.size() + " entries");
        entries.forEach(entry -> out.add("  " + ForgeRegistries.ITEMS.getKey(entry.m_5456_())));
    }

    /**
     * Forge's check when a world is loaded: the ids the world holds that REGISTRY lacks are posted
     * as MissingMappingsEvent, and each mapping is then what the listeners made of it.
     */
    private void missingMappings(ResourceLocation registryName, String[] ids, List<String> out) {
        // The registry is found by name among all Forge registries, and an unknown name throws.
        ForgeRegistry<?> registry = ForgeRegistries.all().stream().filter(candidate -> candidate.getRegistryName().equals(registryName))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no registry " + registryName));
        List<ResourceLocation> missing = new ArrayList<>();
        for (String id : ids) {
            ResourceLocation location = new ResourceLocation(id);
            // Ids the registry already has are reported and never posted, so the event carries
            // only the missing ones.
            if (registry.containsKey(location)) {
                out.add(location + " is in " + registryName);
            } else {
                missing.add(location);
            }
        }
        remap(registry, missing, out);
    }

    private <V> void remap(ForgeRegistry<V> registry, List<ResourceLocation> missing, List<String> out) {
        // The helper's type parameter lets each mapping's target be looked up in the same registry
        // to print its id.
        MissingMappingsEvent event = new MissingMappingsEvent(registry.getRegistryKey(), missing);
        MinecraftForge.EVENT_BUS.post(event);
        for (MissingMappingsEvent.Mapping<?> mapping : event.getAllMappings()) {
            @SuppressWarnings("unchecked")
            V target = (V) mapping.getTarget();
            // A mapping left without a target prints "stays missing", otherwise the id of what it
            // was remapped to.
            out.add(mapping.getKey() + (target == null ? " stays missing" : " -> " + registry.getKey(target)));
        }
    }

    /** Presses the left button at (X1, Y1), moves to (X2, Y2) and releases it there. */
    private void drag(double[] at, List<String> out) {
        // Exactly four numbers are used, and fewer throw.
        Screen screen = Objects.requireNonNull(minecraft.f_91080_, "no screen is open");
        screen.m_6375_(at[0], at[1], 0);
        // The whole move is one drag event whose delta is the full displacement: from 10 10 to 40
        // 30 gives a delta of 30, 20.
        screen.m_7979_(at[2], at[3], 0, at[2] - at[0], at[3] - at[1]);
        screen.m_6348_(at[2], at[3], 0);
        out.add(String.format(Locale.ROOT, "dragged from %.0f %.0f to %.0f %.0f", at[0], at[1], at[2], at[3]));
    }

    /** Saves the player to NBT, logs it out and back in from that NBT. */
    private void relog(List<String> out) {
        // The name is read first, because leave removes the player from the map.
        String name = name(current);
        CompoundTag saved = leave(current);
        out.add(name + " left the game");
        // The login passes the saved tag and takes the client, so the returning player is current
        // again, in the level the tag names.
        out.addAll(login(name, saved, true));
    }

    /** Saves the player to NBT, as the game does when a player leaves, and logs it out. */
    private CompoundTag leave(ServerPlayer player) {
        // The player is written to NBT before logging out, so the tag holds its state before the
        // logged-out listeners run.
        CompoundTag saved = player.m_20240_(new CompoundTag());
        logout(player);
        return saved;
    }

    /**
     * Quitting to the title and opening the same world again: the server stops as at the end of
     * input, its world saved; a new server starts as the host starts one and opens that save, its
     * levels coming back with their blocks, entities and saved data; then the players who were in
     * log back in from their saved NBT, the current one first with the client.
     */
    private void restart(List<String> out) {
        // The current player's name is kept because stop logs everyone out and leaves current
        // null.
        String returning = current == null ? null : name(current);
        Stopped stopped = stop();
        // Departures print in join order, as stop saved them.
        stopped.players().keySet().forEach(name -> out.add(name + " left the game"));
        out.add("the server stopped and the world was saved");
        // The client and the mod stay; only the server and level are replaced, with the same
        // reload listeners and commands.
        startServer(false);
        server.loadWorld(stopped.world());
        // Each reopened level lists its count of changed blocks and entities, then every entity
        // with its position, to show what the save brought back.
        for (ServerLevel opened : server.m_129785_()) {
            List<Entity> entities = new ArrayList<>();
            opened.m_8583_().forEach(entities::add);
            out.add("opened " + opened.m_46472_().m_135782_() + ": " + opened.changedBlocks().size() + " changed blocks, "
                    + entities.size() + " entities");
            entities.forEach(entity -> out.add("  " + describe(entity) + " at " + position(entity)));
        }
        // The returning current player logs in first with the client. The others join without it
        // and are added to that client's connection.
        if (returning != null) {
            out.addAll(login(returning, stopped.players().get(returning), true));
        }
        stopped.players().forEach((name, saved) -> {
            if (!name.equals(returning)) {
                out.addAll(login(name, saved, false));
            }
        });
    }

    /**
     * Kills the current player and respawns it as the game does: the dead player leaves the level
     * (its capabilities invalidated), a clone, then the respawn event.
     */
    private void die(List<String> out) {
        ServerPlayer old = current;
        // The maximum float amount from the generic source should kill; if the player is still
        // alive afterwards, nothing else changes.
        old.m_6469_(level.m_269111_().m_269264_(), Float.MAX_VALUE);
        if (old.m_6084_()) {
            out.add(name(old) + " did not die");
            return;
        }
        // Collecting before the player is removed keeps the death's packets and messages in order,
        // ahead of the respawn.
        collect(out);
        old.m_284548_().removePlayer(old);
        server.m_6846_().remove(old);
        // The new player always enters the host's level with the old profile, whatever level the
        // old one died in.
        ServerPlayer respawned = new ServerPlayer(server, level, old.m_36316_());
        respawned.f_8906_ = new ServerGamePacketListenerImpl(server, respawned);
        // Copying from the old player happens before the new one is added anywhere.
        respawned.restoreFrom(old, false);
        server.m_6846_().add(respawned);
        level.m_8834_(respawned);
        // The map entry is replaced under the same name, so the player keeps its place in join
        // order.
        players.put(name(old), respawned);
        current = respawned;
        minecraft.disconnect();
        joinClient(respawned);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned, false));
        out.add(name(respawned) + " respawned with " + respawned.m_21223_() + " health");
    }

    /** Drains both packet queues and prints the packets, sounds, chat and action-bar lines that resulted. */
    private void collect(List<String> out) {
        // Queued packets are delivered both ways before the sent list is read. Packets sent while
        // handling others are therefore included.
        NetworkLoopback.drainAll();
        NetworkLoopback.takeSent().forEach(sent -> out.add("[packet → " + sent.target() + "] " + sent.type()));
        minecraft.m_91106_().drainStarted().forEach(sound -> out.add("[sound] "
                + (sound instanceof SimpleSoundInstance simple ? simple.sound().m_11660_() : sound)));
        for (ServerPlayer player : players.values()) {
            // Messages shown as an overlay print as "bar", the rest as "chat", each tagged with
            // the receiving player.
            player.drainShownMessages().forEach(shown -> out.add(
                    "[" + (shown.overlay() ? "bar " : "chat ") + name(player) + "] " + shown.message().getString()));
        }
        // Animation changes are checked last, after packets have had their effect on the client.
        animations(out);
    }

    /** The optional mods' own start, for those the host was started with. */
    private static void startOptionalMods() {
        // Only mods named with --with are loaded. ParCool's HUD class is registered on the Forge
        // bus, so its handlers run on client events.
        if (ModList.get().isLoaded("parcool")) {
            MinecraftForge.EVENT_BUS.register(StaminaHUD.class);
        }
        if (ModList.get().isLoaded("simplysneak")) {
            // Simply Sneak ships its poses as Player Animator animations.
            for (String pose : List.of("hiding", "creepwalk", "backcreepwalk")) {
                // Each pose is registered under simplysneak with an animation named "simplysneak:"
                // plus the pose, the name animations() prints.
                PlayerAnimationRegistry.register(new ResourceLocation("simplysneak", pose), new KeyframeAnimation("simplysneak:" + pose));
            }
        }
    }

    /** DAC Extras' own play: PLAYER's DAC class gains POINTS of STAT. */
    private void dac(ServerPlayer player, String stat, double points, List<String> out) {
        // Without dacextras loaded, this throws an IllegalStateException that perform prints.
        requireLoaded("dacextras");
        // The points go to the host level's saved data, keyed by the player's UUID, which login
        // keeps stable across relogs.
        DacPlayerSavedData.get(level).addStat(player.m_20148_(), stat, points);
        out.add(name(player) + " gained " + points + " DAC " + stat);
    }

    /** A ParCool action of the current player spends AMOUNT of its stamina (a negative amount recovers). */
    private void stamina(int amount, List<String> out) {
        requireLoaded("parcool");
        Stamina stamina = Stamina.get(current);
        // The amount is passed as given, and the line shows the value and maximum after consuming.
        stamina.consume(amount);
        out.add(name(current) + "'s ParCool stamina: " + stamina.getValue() + " / " + stamina.getMaxValue());
    }

    private static void requireLoaded(String modId) {
        // The message tells how to start the host so the mod is present.
        if (!ModList.get().isLoaded(modId)) {
            throw new IllegalStateException(modId + " is not loaded; start the host with --with " + modId);
        }
    }

    /** One HUD frame: its text, the other mods' overlays drawn, and each image at its widest (how full a bar is). */
    private void hud(List<String> out) {
        // Draws left over from earlier are discarded first, so the listing covers only this frame.
        BufferUploader.takeDraws();
        GuiGraphics frame = minecraft.renderFrame(0.0F, -1, -1);
        frame.texts().forEach(text -> out.add(text.x() + "," + text.y() + ": " + text.text()));
        // Overlays in the minecraft namespace are left out, so only other mods' overlays are
        // listed.
        frame.overlays().stream().filter(id -> !id.m_135827_().equals("minecraft")).forEach(id -> out.add("[overlay] " + id));
        Map<ResourceLocation, Integer> widest = new LinkedHashMap<>();
        // Each texture keeps its widest draw. A bar drawn at 40 and at 182 wide prints 182.
        frame.images().forEach(image -> widest.merge(image.texture(), image.width(), Math::max));
        widest.forEach((texture, width) -> out.add("[image] " + texture + ", " + width + " wide"));
        drawn(out);
    }

    /**
     * One frame of the level from the current player's eyes, as the game's level renderer draws it;
     * then each render type and texture drawn, with its vertices and, below 1, their lowest alpha.
     */
    private void frame(List<String> out) {
        // Earlier draws are discarded so the listing covers only this level render.
        BufferUploader.takeDraws();
        minecraft.renderLevel(0.0F);
        drawn(out);
    }

    /** Takes the draws the buffer uploader kept, one line per render type and texture. */
    private static void drawn(List<String> out) {
        Map<String, Integer> vertices = new LinkedHashMap<>();
        Map<String, Float> lowestAlpha = new HashMap<>();
        for (BufferUploader.Draw draw : BufferUploader.takeDraws()) {
            // Draws are grouped by render type and texture, and the groups print in first-drawn
            // order.
            String drawn = draw.renderType() + " " + draw.texture();
            vertices.merge(drawn, draw.vertices(), Integer::sum);
            lowestAlpha.merge(drawn, draw.lowestAlpha(), Math::min);
        }
        vertices.forEach((drawn, count) -> out.add("[drawn] " + drawn + " " + count + " vertices"
                + (lowestAlpha.get(drawn) < 1.0F ? String.format(Locale.ROOT, ", lowest alpha %.2f", lowestAlpha.get(drawn)) : "")));
    }

    /** The current player lies down where it stands, as in a bed, or gets up. */
    private void sleep(boolean lieDown, List<String> out) {
        if (lieDown) {
            current.startSleeping();
        } else {
            current.stopSleeping();
        }
        // The line reports the state afterwards, so a refused lie-down still prints "is awake".
        out.add(name(current) + (current.m_5803_() ? " is asleep" : " is awake"));
    }

    /** With Simply Sneak: a client player's animation, the top layer of its stack, whenever it changes. */
    private void animations(List<String> out) {
        // Without simplysneak or a client level there are no animations to report.
        if (!ModList.get().isLoaded("simplysneak") || minecraft.f_91073_ == null) {
            return;
        }
        for (AbstractClientPlayer player : minecraft.f_91073_.m_6907_()) {
            IAnimation top = PlayerAnimationAccess.getPlayerAnimLayer(player).top();
            // Only a keyframe player at the top of the layer counts as an animation, and anything
            // else counts as "stopped".
            String shown = top instanceof KeyframeAnimationPlayer keyframes ? keyframes.getData().name() : "stopped";
            String previous = animations.put(player.m_36316_().getName(), shown);
            // A missing entry counts as "stopped", so a player who never animates prints nothing
            // and the first pose prints once.
            if (!shown.equals(previous == null ? "stopped" : previous)) {
                out.add("[animation " + player.m_36316_().getName() + "] " + shown);
            }
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    /** An entity of the current player's level by its id, or a player there by name. */
    private Entity entity(String id) {
        ServerLevel here = current.m_284548_();
        // A known player name is looked up by UUID, and anything else must parse as an entity id.
        // A player in another level, or an unknown id, gives "no entity".
        Entity entity = players.containsKey(id) ? here.m_8791_(players.get(id).m_20148_()) : here.m_6815_(Integer.parseInt(id));
        if (entity == null) {
            throw new IllegalArgumentException("no entity " + id);
        }
        return entity;
    }

    private static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        // An item whose fresh one-item stack is empty is treated as missing, so it cannot be
        // given, held or crafted.
        if (item == null || new ItemStack(item).m_41619_()) {
            throw new IllegalArgumentException("no item " + id);
        }
        return item;
    }

    private static BlockPos blockPos(String[] args, int from) {
        // Reads three integers starting at from, so "set ID X Y Z" passes 1 and "break X Y Z"
        // passes 0.
        return new BlockPos(Integer.parseInt(args[from]), Integer.parseInt(args[from + 1]), Integer.parseInt(args[from + 2]));
    }

    private static String name(ServerPlayer player) {
        return player.m_36316_().getName();
    }

    private static String stack(ItemStack stack) {
        return stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_());
    }

    private static String describe(Entity entity) {
        // The number after "#" is the entity id that entity() accepts.
        return ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()) + " #" + entity.m_19879_();
    }

    private static String position(Entity entity) {
        // Locale.ROOT keeps the decimal point a dot, with one place.
        return String.format(Locale.ROOT, "%.1f %.1f %.1f", entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
    }

    private static String health(Entity entity) {
        return entity instanceof LivingEntity living ? " (health " + living.m_21223_() + " / " + living.m_21233_() + ")" : "";
    }

    /** Starts the host and performs each line of standard input, printing what comes out. */
    public static void main(String[] args) throws IOException {
        // When relaunch reports that it started the host itself, this run ends.
        if (MixinLaunch.relaunch(ExampleHost.class, args)) {
            return;
        }
        PrintStream console = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        int with = List.of(args).indexOf("--with");
        if (with >= 0) {
            // "--with" takes the next argument as a comma-separated list of optional mod ids,
            // which must precede construction so ModList reports them.
            ModList.addOptional(List.of(args[with + 1].split(",")));
        }
        boolean gameTests = List.of(args).contains("--gametests");
        // Configs are read from and saved to the "config" directory relative to the working
        // directory.
        ExampleHost host = new ExampleHost(gameTests, Path.of("config"));
        if (gameTests) {
            // Game tests run instead of input; the process exits 1 when any test failed and 0
            // otherwise.
            int failed = GameTestRunner.run(host.server(), console);
            host.stop();
            System.exit(failed == 0 ? 0 : 1);
        }
        MarshalsCharge.LOGGER.info("Example host started");
        host.startup().forEach(console::println);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Each input line is echoed with "> " before its results, indented, so the output reads as
        // a transcript.
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            console.println("> " + line);
            host.perform(line).forEach(out -> console.println("  " + out));
        }
        host.stop();
        console.println("server stopped");
    }

    /**
     * At the end of input (and on restart) the server stops as when the game is closed: each player
     * is saved and leaves, then Forge's stopping event while the levels still stand, the world is
     * saved, and Forge's stopped event.
     */
    private Stopped stop() {
        Map<String, CompoundTag> saved = new LinkedHashMap<>();
        // A copy is iterated because each leave removes that player from players; the saved tags
        // keep join order.
        List.copyOf(players.values()).forEach(player -> saved.put(name(player), leave(player)));
        // The stopping event comes before the save, while the levels still stand; the stopped
        // event follows the save.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        byte[] world = server.saveWorld();
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
        return new Stopped(saved, world);
    }

    /** What a stopped server leaves: each player's saved NBT by name, and the world's save. */
    private record Stopped(Map<String, CompoundTag> players, byte[] world) {
    }
}
