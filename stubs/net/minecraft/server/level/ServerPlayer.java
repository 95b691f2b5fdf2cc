// Stand-in for Minecraft's ServerPlayer: connection, game mode, chat/action-bar messages, menus, recipes, respawn copy.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerRecipeBook;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection: set when the player logs in; null for a player that is not connected. */
    public ServerGamePacketListenerImpl f_8906_;
    private final ServerRecipeBook recipeBook = new ServerRecipeBook();
    private final List<ShownMessage> shownMessages = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;
    private int containerCounter;
    private SentOffers lastSentOffers;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /**
     * teleportTo(level, …): places the player; into another level it leaves the old one, is revived
     * (the same player goes on, its capabilities with it), joins the new one and Forge's
     * PlayerChangedDimensionEvent is posted, as a portal or a command moves it.
     */
    public void m_8999_(ServerLevel destination, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        m_7678_(x, y, z, yRot, xRot);
        if (destination == from) {
            // Within one level the game hands the move to the connection's teleport, so the client
            // is told of it; this stub only sets the position.
            return;
        }
        from.removePlayer(this);
        reviveCaps();
        setLevel(destination);
        destination.m_8834_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), destination.m_46472_()));
    }

    // ---- game mode ----

    /** setGameMode: false when it already was that mode. Creative and spectator fly and are invulnerable. */
    public boolean m_143403_(GameType gameMode) {
        if (this.gameMode == gameMode) {
            return false;
        }
        // Unlike Forge's ServerPlayer, no game-mode change event is posted, so no listener can
        // cancel or alter the change, and nothing is sent to the client.
        this.gameMode = gameMode;
        boolean creative = gameMode == GameType.CREATIVE;
        boolean spectator = gameMode == GameType.SPECTATOR;
        m_150110_().instabuild = creative;
        m_150110_().f_35934_ = creative || spectator;
        m_150110_().mayfly = creative || spectator;
        // The game also sets a spectator flying at once; this stub leaves a spectator's flight
        // state as it was.
        if (!m_150110_().mayfly) {
            m_150110_().f_35935_ = false;
        }
        m_150110_().mayBuild = gameMode == GameType.SURVIVAL || creative;
        return true;
    }

    @Override
    public boolean m_7500_() {
        return gameMode == GameType.CREATIVE;
    }

    @Override
    public boolean m_5833_() {
        return gameMode == GameType.SPECTATOR;
    }

    /** getPermissionLevel: the server's op level for this profile. */
    @Override
    public int permissionLevel() {
        return f_8924_.m_129944_(m_36316_());
    }

    // ---- messages ----

    /** sendSystemMessage: a chat line to this player. */
    @Override
    public void m_213846_(Component message) {
        showMessage(message, false);
    }

    /** sendSystemMessage(message, overlay): overlay lines go to the action bar. */
    public void showMessage(Component message, boolean overlay) {
        shownMessages.add(new ShownMessage(message, overlay));
    }

    /** displayClientMessage: action bar when {@code actionBar}, else chat. */
    @Override
    public void m_5661_(Component message, boolean actionBar) {
        showMessage(message, actionBar);
    }

    /** The chat and action-bar lines sent since the last drain, in order (the host prints them). */
    public List<ShownMessage> drainShownMessages() {
        List<ShownMessage> drained = new ArrayList<>(shownMessages);
        shownMessages.clear();
        return drained;
    }

    // ---- menus ----

    /**
     * openMenu: closes any open menu, builds the provider's menu under the next container id and
     * posts PlayerContainerEvent.Open; empty when the provider builds none.
     */
    @Override
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (f_36096_ != f_36095_) {
            m_6915_();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        f_36096_ = menu;
        MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(this, menu));
        return OptionalInt.of(containerCounter);
    }

    /** closeContainer: the open menu is removed and PlayerContainerEvent.Close posted. */
    @Override
    public void m_6915_() {
        AbstractContainerMenu closing = f_36096_;
        if (closing != f_36095_) {
            closing.m_6877_(this);
            MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Close(this, closing));
        }
        super.m_6915_();
    }

    @Override
    public void m_7662_(int containerId, MerchantOffers offers, int level, int xp, boolean showProgress,
            boolean canRestock) {
        lastSentOffers = new SentOffers(containerId, offers, level, xp, showProgress, canRestock);
    }

    /** The last merchant offers sent to this player's client (the host shows them), or null. */
    public SentOffers lastSentOffers() {
        return lastSentOffers;
    }

    // ---- recipes ----

    /** getRecipeBook */
    public ServerRecipeBook m_8952_() {
        return recipeBook;
    }

    /** awardRecipes: unlocks the recipes; the number that were new. */
    public int m_7281_(Collection<Recipe<?>> recipes) {
        return recipeBook.addRecipes(recipes);
    }

    /** resetRecipes: locks the recipes again; the number that were known. */
    public int m_7279_(Collection<Recipe<?>> recipes) {
        return recipeBook.removeRecipes(recipes);
    }

    // ---- ticking, death and respawn ----

    /** tick: also broadcasts the open menu's changes. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36096_ != null) {
            f_36096_.m_38946_();
        }
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        if (dead && f_36096_ != f_36095_) {
            m_6915_();
        }
    }

    /**
     * restoreFrom: a respawned (or returning) player takes over the old one's state — everything
     * when {@code keepEverything}, else only what survives death — and Forge's PlayerEvent.Clone
     * is posted with wasDeath = !keepEverything.
     */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        // When not keepEverything, this stub carries over no inventory or experience, even under
        // the keepInventory game rule or for a spectator, unlike the game, which keeps both then.
        if (keepEverything) {
            m_150109_().replaceWith(old.m_150109_());
            m_21153_(old.m_21223_());
            foodData = old.foodData;
        }
        m_143403_(old.gameMode);
        recipeBook.copyFrom(old.recipeBook);
        CompoundTag persisted = old.getPersistentData().m_128469_(PERSISTED_NBT_TAG);
        if (!persisted.m_128456_()) {
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, persisted.m_6426_());
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, old, !keepEverything));
    }

    // ---- saving ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", gameMode.ordinal());
        tag.m_128365_("recipeBook", recipeBook.save());
        // Where the player logs back in; the server that loads the player reads it.
        tag.m_128359_("Dimension", m_284548_().m_46472_().m_135782_().toString());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        int savedMode = tag.m_128451_("playerGameType");
        if (tag.m_128425_("playerGameType", Tag.TAG_ANY_NUMERIC)
                && savedMode >= 0 && savedMode < GameType.values().length) {
            m_143403_(GameType.values()[savedMode]);
        }
        if (tag.m_128425_("recipeBook", Tag.TAG_COMPOUND)) {
            recipeBook.load(tag.m_128469_("recipeBook"));
        }
    }

    /** A chat (overlay false) or action-bar (overlay true) line shown to the player. */
    public record ShownMessage(Component message, boolean overlay) {
    }

    /** Merchant offers sent for an open trade menu. */
    public record SentOffers(int containerId, MerchantOffers offers, int level, int xp, boolean showProgress,
            boolean canRestock) {
    }
}
