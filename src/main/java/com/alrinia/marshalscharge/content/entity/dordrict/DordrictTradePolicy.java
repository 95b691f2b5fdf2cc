/*
 * Picks Dordrict's four daily stock items as a pure function of the in-game day and his UUID's low
 * bits, so any caller recomputing the stock for the same day gets the same items. select draws
 * each slot through index, which mixes the day, the rotated UUID bits and a per-slot salt with
 * mix64, then reduces the result to the pool size. The second flower is drawn from one fewer
 * choice and shifted past the first, so the two flowers always differ.
 */
package com.alrinia.marshalscharge.content.entity.dordrict;

import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Deterministic daily stock rules for Dordrict:
 * one land meat, one fish, and two distinct flowers.
 */
public final class DordrictTradePolicy {

    /**
     * Items the player gives per trade; the merchant service also requires exactly this many
     * offers before it opens the shop.
     */
    public static final int INPUT_COUNT = 4;
    public static final int EMERALD_COUNT = 1;
    /**
     * Per-player daily purchase cap for each offer, applied both when replaying stored uses and
     * when recording a trade.
     */
    public static final int MAX_USES_PER_OFFER = 5;

    public static final List<ResourceLocation> LAND_MEATS = List.of(
            id("beef"),
            id("porkchop"),
            id("chicken"),
            id("mutton"),
            id("rabbit")
    );

    public static final List<ResourceLocation> FISH = List.of(
            id("cod"),
            id("salmon"),
            id("tropical_fish"),
            id("pufferfish")
    );

    public static final List<ResourceLocation> FLOWERS = List.of(
            id("dandelion"),
            id("poppy"),
            id("blue_orchid"),
            id("allium"),
            id("azure_bluet"),
            id("red_tulip"),
            id("orange_tulip"),
            id("white_tulip"),
            id("pink_tulip"),
            id("oxeye_daisy"),
            id("cornflower"),
            id("lily_of_the_valley"),
            id("sunflower"),
            id("lilac"),
            id("rose_bush"),
            id("peony")
    );

    /**
     * Distinct salts give each slot its own index stream from the same day and UUID.
     */
    private static final long LAND_SALT = 5494759075932357953L;
    private static final long FISH_SALT = 5064670826256682831L;
    private static final long FLOWER_ONE_SALT = 5065510917128740657L;
    private static final long FLOWER_TWO_SALT = 5065510917128740658L;

    private DordrictTradePolicy() {
    }

    /**
     * Selects the four stable items for a single in-game day.
     */
    public static DailySelection select(long day, long dordrictUuidLeastBits) {
        final ResourceLocation landMeat = LAND_MEATS.get(
                index(day, dordrictUuidLeastBits, LAND_SALT, LAND_MEATS.size())
        );
        final ResourceLocation fish = FISH.get(
                index(day, dordrictUuidLeastBits, FISH_SALT, FISH.size())
        );

        final int firstFlowerIndex = index(
                day,
                dordrictUuidLeastBits,
                FLOWER_ONE_SALT,
                FLOWERS.size()
        );
        // Draws from one fewer index, then skips over the first: with 16 flowers and a first index
        // of 5, a draw of 7 becomes 8 while a draw of 3 stays 3, so the result covers the other 15
        // indexes and never equals 5.
        int secondFlowerIndex = index(
                day,
                dordrictUuidLeastBits,
                FLOWER_TWO_SALT,
                FLOWERS.size() - 1
        );
        if (secondFlowerIndex >= firstFlowerIndex) {
            secondFlowerIndex++;
        }

        return new DailySelection(
                landMeat,
                fish,
                FLOWERS.get(firstFlowerIndex),
                FLOWERS.get(secondFlowerIndex)
        );
    }

    /**
     * Throws for an empty pool. The UUID bits are rotated left 21 places so they do not line up
     * with the low bits that change from day to day, and floorMod keeps the result between 0 and
     * size minus 1 even when the mixed value is negative.
     */
    private static int index(long day, long uuidLeastBits, long salt, int size) {
        if (size < 1) throw new IllegalArgumentException("Daily offer pool cannot be empty");

        final long mixed = mix64(day ^ Long.rotateLeft(uuidLeastBits, 21) ^ salt);
        return Math.floorMod(mixed, size);
    }

    /**
     * Alternating xor-shifts and multiplications spread each input bit over the whole result, so
     * consecutive days give unrelated indexes.
     */
    private static long mix64(long value) {
        value ^= value >>> 30;
        value *= 0xbf58476d1ce4e5b9L;
        value ^= value >>> 27;
        value *= 0x94d049bb133111ebL;
        value ^= value >>> 31;
        return value;
    }

    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_("minecraft", path));
    }

    /**
     * orderedItems fixes the offer order as meat, fish, first flower, second flower; List.of
     * rejects null entries.
     */
    public record DailySelection(
            ResourceLocation landMeat,
            ResourceLocation fish,
            ResourceLocation firstFlower,
            ResourceLocation secondFlower
    ) {
        public List<ResourceLocation> orderedItems() {
            return List.of(landMeat, fish, firstFlower, secondFlower);
        }
    }
}
