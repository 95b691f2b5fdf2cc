// Stand-in for Forge's BuildCreativeModeTabContentsEvent: mod-bus event, once per creative tab, collecting its entries.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemLike> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public void accept(ItemLike item) {
        entries.add(item);
    }

    public void accept(Supplier<? extends ItemLike> item) {
        accept(item.get());
    }

    /** The tab's entries in the order they were accepted. */
    public List<ItemLike> getEntries() {
        return List.copyOf(entries);
    }
}
