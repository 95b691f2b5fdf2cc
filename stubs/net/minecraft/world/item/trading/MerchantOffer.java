// Stand-in for Minecraft's MerchantOffer: one trade — costs, result, uses, and the price shifts (demand, special price) applied to the first cost.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemStack baseCostA;
    private final ItemStack costB;
    private final ItemStack result;
    private int uses;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;
    private int specialPriceDiff;
    private int demand;

    public MerchantOffer(ItemStack baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, ItemStack.f_41583_, result, maxUses, xp, priceMultiplier);
    }

    public MerchantOffer(ItemStack baseCostA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this(baseCostA, costB, result, 0, maxUses, xp, priceMultiplier, 0);
    }

    public MerchantOffer(ItemStack baseCostA, ItemStack costB, ItemStack result, int uses, int maxUses, int xp,
            float priceMultiplier, int demand) {
        this.baseCostA = baseCostA;
        this.costB = costB;
        this.result = result;
        this.uses = uses;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
        this.demand = demand;
    }

    /** getBaseCostA: the first cost before any price shift. */
    public ItemStack m_45352_() {
        return baseCostA;
    }

    /**
     * getCostA: the first cost as charged — base count, plus the demand surcharge
     * floor(count × demand × multiplier) when positive, plus the special price diff, kept within
     * 1..max stack size.
     */
    public ItemStack m_45358_() {
        int count = baseCostA.m_41613_();
        ItemStack cost = baseCostA.m_41777_();
        int demandDiff = Math.max(0, (int) Math.floor((float) (count * demand) * priceMultiplier));
        cost.m_41764_(Math.max(1, Math.min(count + demandDiff + specialPriceDiff, baseCostA.m_41741_())));
        return cost;
    }

    /** getResult */
    public ItemStack m_45368_() {
        return result;
    }

    /** assemble: a fresh copy of the result. */
    public ItemStack m_45354_() {
        return result.m_41777_();
    }

    /** getUses */
    public int m_45371_() {
        return uses;
    }

    /** getMaxUses */
    public int m_45373_() {
        return maxUses;
    }

    /** increaseUses */
    public void m_45374_() {
        uses++;
    }

    /** isOutOfStock */
    public boolean m_45380_() {
        return uses >= maxUses;
    }

    /** setToOutOfStock */
    public void m_45381_() {
        uses = maxUses;
    }

    /** getXp: villager experience the trade gives. */
    public int m_45379_() {
        return xp;
    }

    /** getSpecialPriceDiff */
    public int m_45377_() {
        return specialPriceDiff;
    }

    /** setSpecialPriceDiff */
    public void m_45359_(int diff) {
        this.specialPriceDiff = diff;
    }

    /** satisfiedBy: the offered stacks cover both costs. */
    public boolean m_45355_(ItemStack offeredA, ItemStack offeredB) {
        ItemStack costA = m_45358_();
        return isRequiredItem(offeredA, costA) && offeredA.m_41613_() >= costA.m_41613_()
                && isRequiredItem(offeredB, costB) && offeredB.m_41613_() >= costB.m_41613_();
    }

    /** take: pays both costs out of the offered stacks; false (nothing taken) when they fall short. */
    public boolean m_45361_(ItemStack offeredA, ItemStack offeredB) {
        if (!m_45355_(offeredA, offeredB)) {
            return false;
        }
        offeredA.m_41774_(m_45358_().m_41613_());
        if (!costB.m_41619_()) {
            offeredB.m_41774_(costB.m_41613_());
        }
        return true;
    }

    /** Same item, and every tag entry the cost names is present on the offered stack. */
    private static boolean isRequiredItem(ItemStack offered, ItemStack cost) {
        if (cost.m_41619_() && offered.m_41619_()) {
            return true;
        }
        if (!offered.m_150930_(cost.m_41720_())) {
            return false;
        }
        if (!cost.m_41782_()) {
            return true;
        }
        // Each tag key the cost names must hold an equal value on the offered stack. The game's
        // comparison goes deeper: it also accepts a nested compound or list on the offered stack
        // that only contains the cost's entries.
        return offered.m_41782_() && cost.m_41783_().m_128431_().stream()
                .allMatch(key -> cost.m_41783_().m_128423_(key).equals(offered.m_41783_().m_128423_(key)));
    }
}
