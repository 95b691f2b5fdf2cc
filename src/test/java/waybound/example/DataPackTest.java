/*
 * Checks that the data pack loaded whole and that its references resolve: the registry's count for
 * each definition kind, the mob scaling profiles, every recipe a quest reward unlocks, and two
 * item tags. A second test drives a player through commands, keys and screens and requires that no
 * printed line holds an untranslated key.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alrinia.marshalscharge.compat.epicfight.EpicFightCombatAdapter;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.rpg.definition.RpgDefinitionRegistry;
import com.alrinia.marshalscharge.rpg.definition.RpgQuestDefinition;
import com.alrinia.marshalscharge.rpg.mob.RpgMobScalingProfiles;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The data pack loads whole, its cross references resolve, and a player's progression checks out. */
class DataPackTest {
    private final ExampleHost host = ExampleHost.get();

    @Test
    void everyLoaderInstallsItsSetAndTheRecipesAndTagsLoad() {
        RpgDefinitionRegistry registry = RpgDefinitionRegistry.instance();
        // These counts pin the pack's contents, so adding or removing a definition means changing
        // the number here.
        assertEquals(3, registry.classes().size());
        assertEquals(3, registry.resources().size());
        assertEquals(6, registry.stats().size());
        assertEquals(21, registry.abilities().size());
        assertEquals(1, registry.levelCurves().size());
        assertEquals(1, registry.collectionProfiles().size());
        assertEquals(27, registry.quests().size());
        assertTrue(RpgMobScalingProfiles.instance().defaultProfile().isPresent());
        // The wither must resolve to the vanilla_bosses profile. An empty result fails through
        // orElse(false).
        assertTrue(RpgMobScalingProfiles.instance().resolve(new ResourceLocation("minecraft", "wither"))
                .map(profile -> profile.id().equals(new ResourceLocation("marshals_charge", "vanilla_bosses"))).orElse(false));
        // Only UNLOCK_RECIPE rewards are checked, each against the recipes the server loaded, and
        // a failure names the missing id.
        for (RpgQuestDefinition quest : registry.quests().values()) {
            for (RpgQuestDefinition.Reward reward : quest.rewards()) {
                if (reward.type() == RpgQuestDefinition.RewardType.UNLOCK_RECIPE) {
                    assertTrue(host.server().m_129894_().m_44043_(reward.targetId()).isPresent(), reward.targetId().toString());
                }
            }
        }
        TagKey<Item> daggers =
                TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("marshals_charge", "rogue_daggers"));
        assertTrue(new ItemStack(ModItems.ROGUE_RECRUIT_STONE_DAGGER.get()).m_204117_(daggers));
        assertTrue(new ItemStack(ModItems.MARSHAL_RECRUIT_HALBERD.get()).m_204117_(EpicFightCombatAdapter.SPEAR_STYLE_WEAPONS));
    }

    @Test
    void aSelectedPlayerValidatesAndNoPrintedTextIsARawKey() {
        // These steps call host.perform directly so that every printed line is collected into one
        // list.
        host.perform("login Checker");
        host.perform("as Checker");
        host.perform("op Checker");
        List<String> printed = new ArrayList<>();
        for (String action : List.of("/waybound class select druid", "/waybound progression grant_xp Checker 2000",
                "/waybound progression validate Checker", "key key.marshals_charge.ability_slot_1", "tick 2", "hud",
                "key key.marshals_charge.open_class_book", "screen", "press esc", "/waybound party create")) {
            printed.addAll(host.perform(action));
        }
        assertTrue(printed.contains("[chat Checker] Checker progression is internally consistent"), printed.toString());
        for (String line : printed) {
            // A line fails when it holds a dotted lower-case key whose second part is
            // marshals_charge, such as key.marshals_charge.ability_slot_1 left untranslated.
            assertTrue(!line.matches(".*\\b[a-z_]+\\.marshals_charge\\.[a-z_.]+.*"), "raw key in: " + line);
        }
    }
}
