// Stand-in for Minecraft's TooltipFlag: whether a tooltip is shown in its advanced (F3+H) form.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** isAdvanced */
    boolean m_7050_();
}
