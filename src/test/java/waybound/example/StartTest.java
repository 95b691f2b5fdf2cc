/*
 * Checks what the mod sets up at start: the counts of its own items, entity types and particle
 * types, the maximum health of two NPCs, the loot modifier, the recipe serializer, the player
 * capabilities, the network channel's message ids and the two command roots. It then follows Dev,
 * the player the host logs in at start, from the class offer through choosing Marshal to the
 * starter kit. Finally it checks that a stack held before choosing is kept in the inventory. ours
 * limits the registry counts to the marshals_charge namespace.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.run;

import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.content.loot.ModLootModifiers;
import com.alrinia.marshalscharge.content.recipe.ModRecipeSerializers;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;

import java.util.List;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** The start: what the mod registers, and the first minutes of a new player. */
class StartTest {
    private final ExampleHost host = ExampleHost.get();

    @Test
    void startRegistersTheModsContentNetworkAndCommands() {
        // 71, 5 and 4 are exact counts, so any item, entity type or particle type added or removed
        // changes them.
        assertEquals(71, ForgeRegistries.ITEMS.getValues().stream().filter(StartTest::ours).count());
        assertEquals(5, ForgeRegistries.ENTITY_TYPES.getValues().stream().filter(StartTest::ours).count());
        // Thargus and Dordrict are made from their entity types in the server's level only so
        // their maximum health can be read: 100 and 40.
        LivingEntity thargus = ModEntities.THARGUS.get().m_20615_(host.server().m_129783_());
        assertEquals(100.0F, thargus.m_21233_());
        assertEquals(40.0F, ModEntities.DORDRICT.get().m_20615_(host.server().m_129783_()).m_21233_());
        assertTrue(ModLootModifiers.ROGUE_LOOT_MONGER.isPresent());
        assertEquals(ModRecipeSerializers.COUNTED_SHAPED.get(),
                ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation("marshals_charge", "counted_shaped")));
        assertEquals(4, ForgeRegistries.PARTICLE_TYPES.getValues().stream().filter(StartTest::ours).count());
        assertTrue(host.current().getCapability(ModCapabilities.PLAYER_RPG_DATA).isPresent());
        assertTrue(host.current().getCapability(ModCapabilities.PLAYER_COMBAT_STATE).isPresent());
        SimpleChannel channel = NetworkRegistry.channel(new ResourceLocation("marshals_charge", "main"));
        // Ids 0 to 34 must each have a direction and id 35 none, so the channel holds exactly 35
        // messages numbered without gaps.
        for (int id = 0; id < 35; id++) {
            assertNotNull(channel.direction(id), "message " + id);
        }
        assertNull(channel.direction(35));
        var root = host.server().m_129892_().m_82094_().getRoot();
        assertNotNull(root.getChild("waybound"));
        assertNotNull(root.getChild("marshalscharge"));
    }

    @Test
    void devIsOfferedTheClassesAndTheClassCommandGivesTheKit() {
        // Dev is the player the host logs in at the start; no other test uses it.
        assertTrue(host.startup().contains("[packet → Dev] ClientboundOpenClassSelection"), host.startup().toString());
        // Other tests may have moved the client to their players: `as` brings it back to Dev, and the
        // relog's login sends the class offer again.
        host.perform("as Dev");
        host.perform("relog");
        host.perform("tick 40");
        String screen = String.join("\n", host.perform("screen"));
        assertTrue(screen.contains("screen ClassSelectionScreen"), screen);
        for (String card : List.of("select_marshal", "select_rogue", "select_druid")) {
            assertTrue(screen.contains(card), card + " in\n" + screen);
        }
        host.perform("op Dev");
        // Selecting a class returns a command result of 1.
        assertTrue(host.perform("/waybound class select marshal").contains("-> 1"));
        List<String> inventory = host.perform("inv");
        // The kit puts the stone spear in slot 0 and the recruit hood on the head.
        assertTrue(inventory.contains("slot 0: 1 marshals_charge:marshal_starter_stone_spear"), inventory.toString());
        assertTrue(inventory.contains("head: marshals_charge:marshal_recruit_hood"), inventory.toString());
        String inspect = String.join("\n", host.perform("/waybound progression inspect Dev"));
        assertTrue(inspect.contains("class=marshals_charge:marshal") && inspect.contains("level=1,")
                && inspect.contains("abilities=[marshals_charge:aura_of_order]"), inspect);
        // One tick after the choice, the selection screen has closed.
        host.perform("tick 1");
        List<String> after = host.perform("screen");
        assertTrue(after.contains("no screen is open"), after.toString());
    }

    @Test
    void theKitLeavesAStackHeldBeforeTheChoiceInTheInventory() {
        // The class lock keeps the inventory as its first tick found it: here with the stack held.
        run("login StartHolder", "as StartHolder", "op StartHolder", "give minecraft:cobblestone 10", "tick 1");
        run("/waybound class select marshal");
        List<String> inventory = run("inv");
        // The spear takes slot 0 and the ten cobblestone held before the choice end up in slot 1,
        // not dropped or lost.
        assertTrue(inventory.containsAll(List.of("slot 0: 1 marshals_charge:marshal_starter_stone_spear",
                "slot 1: 10 minecraft:cobblestone")), inventory.toString());
    }

    /**
     * Looks up the entry's id in the registry that matches its type. Anything that is neither an
     * Item nor an EntityType is cast to ParticleType, so only values from those three registries
     * may be passed. An id that is not found is null and counts as not ours.
     */
    private static boolean ours(Object entry) {
        ResourceLocation id = entry instanceof Item item ? ForgeRegistries.ITEMS.getKey(item)
                : entry instanceof EntityType<?> type ? ForgeRegistries.ENTITY_TYPES.getKey(type)
                : ForgeRegistries.PARTICLE_TYPES.getKey((ParticleType<?>) entry);
        return id != null && id.m_135827_().equals("marshals_charge");
    }
}
