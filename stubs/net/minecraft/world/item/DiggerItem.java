// Stand-in for Minecraft's DiggerItem (pickaxes, axes, shovels, hoes): a tiered tool that suits the blocks of one block tag.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * No mining-speed override here, so matching blocks are not mined at the tier's speed as they are
 * in Minecraft.
 */
public class DiggerItem extends Item {
    private static final ResourceKey<Registry<Block>> BLOCK_REGISTRY = ResourceKey.createRegistryKey(new ResourceLocation("block"));
    /** Blocks that drop nothing unless mined with a tool of at least this tier level (3, 2, 1). */
    private static final TagKey<Block> NEEDS_DIAMOND_TOOL = blockTag("needs_diamond_tool");
    private static final TagKey<Block> NEEDS_IRON_TOOL = blockTag("needs_iron_tool");
    private static final TagKey<Block> NEEDS_STONE_TOOL = blockTag("needs_stone_tool");

    private final Tier tier;
    private final TagKey<Block> blocks;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public DiggerItem(float attackDamage, float attackSpeed, Tier tier, TagKey<Block> blocks, Properties properties) {
        super(properties.m_41499_(tier.m_6609_()));
        this.tier = tier;
        this.blocks = blocks;
        float damage = attackDamage + tier.m_6631_();
        this.modifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(SwordItem.BASE_ATTACK_DAMAGE_UUID, "Tool modifier", damage,
                        AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(SwordItem.BASE_ATTACK_SPEED_UUID, "Tool modifier", attackSpeed,
                        AttributeModifier.Operation.ADDITION));
    }

    /** The tag of blocks a tool of this kind suits, e.g. "mineable/pickaxe". */
    static TagKey<Block> blockTag(String path) {
        return TagKey.m_203882_(BLOCK_REGISTRY, new ResourceLocation(path));
    }

    @Override
    public boolean m_8096_(BlockState state) {
        if (!state.m_204336_(blocks)) {
            return false;
        }
        // Forge's tier-sorting registry is not consulted; only the numeric level decides, as in
        // vanilla.
        int level = tier.m_6604_();
        if (state.m_204336_(NEEDS_DIAMOND_TOOL)) {
            return level >= 3;
        }
        if (state.m_204336_(NEEDS_IRON_TOOL)) {
            return level >= 2;
        }
        return !state.m_204336_(NEEDS_STONE_TOOL) || level >= 1;
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // A tool used as a weapon wears twice as fast as a sword.
        stack.m_41622_(2, attacker, broken -> { });
        return true;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? modifiers : super.m_7167_(slot);
    }

    static UUID fixedUuid(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }
}
