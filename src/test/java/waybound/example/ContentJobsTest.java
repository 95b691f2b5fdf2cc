/*
 * Tests server-side content against live game objects. Entities spawned through HostSteps are
 * fetched so their state can be read directly, items are built as ItemStacks from ModItems, and
 * Epic Fight's capabilities are queried for the patches and weapon data the mod registers. Host
 * commands cover the work that needs the game loop: attacks, crafting, creative tabs, missing-id
 * remapping and request limits. Each test uses its own player and place, so effects such as snares
 * and poison stay apart.
 */
package waybound.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static waybound.example.HostSteps.entity;
import static waybound.example.HostSteps.join;
import static waybound.example.HostSteps.run;
import static waybound.example.HostSteps.spawn;

import com.alrinia.marshalscharge.compat.epicfight.ChandraEpicFightPatch;
import com.alrinia.marshalscharge.compat.epicfight.DordrictEpicFightPatch;
import com.alrinia.marshalscharge.compat.epicfight.EpicFightCombatAdapter;
import com.alrinia.marshalscharge.compat.epicfight.ThargusEpicFightPatch;
import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.content.item.ModItems;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.item.CapabilityItem;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;

/** The content, compatibility and network jobs: items, recipes, entities, loot, migration, Epic Fight, limits. */
class ContentJobsTest {
    private final ExampleHost host = ExampleHost.get();

    @Test
    void weaponsSnareAndPoisonOnHitAndDruidArmourRefusesThorns() {
        join("ConHit", 3000, "rogue");
        // A rogue wields the marshal polearm here, so the snare asserted below is tied to the
        // weapon rather than to the wielder's class.
        run("hold marshals_charge:marshal_diamond_polearm");
        LivingEntity snared = entity(spawn("minecraft:zombie"));
        run("attack " + snared.m_19879_());
        MobEffectInstance slowness = snared.m_21124_(MobEffects.f_19597_);
        assertEquals(1, slowness.m_19564_());
        assertEquals(80, slowness.m_19557_());

        run("hold marshals_charge:rogue_iron_dagger", "tick 20");
        // The dagger's poison is checked on a hostile zombie and then on a cow, which must lose
        // health yet carry no effect.
        LivingEntity zombie = entity(spawn("minecraft:zombie"));
        LivingEntity cow = entity(spawn("minecraft:cow"));
        run("attack " + zombie.m_19879_());
        assertEquals(80, zombie.m_21124_(MobEffects.f_19613_).m_19557_());
        run("tick 20", "attack " + cow.m_19879_());
        assertTrue(cow.m_21223_() < cow.m_21233_(), "the cow was hit");
        assertNull(cow.m_21124_(MobEffects.f_19613_), "no poison for a creature that is not hostile");

        // Thorns is refused on the druid tunic both at the enchanting table and from a book, while
        // the rogue chestpiece still accepts the same book.
        ItemStack druidTunic = new ItemStack(ModItems.DRUID_IRON_TUNIC.get());
        ItemStack thornsBook = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "book")));
        thornsBook.m_41663_(Enchantments.f_44972_, 1);
        assertFalse(druidTunic.m_41720_().canApplyAtEnchantingTable(druidTunic, Enchantments.f_44972_));
        assertFalse(druidTunic.m_41720_().isBookEnchantable(druidTunic, thornsBook));
        ItemStack rogueTunic = new ItemStack(ModItems.ROGUE_IRON_CHESTPIECE.get());
        assertTrue(rogueTunic.m_41720_().isBookEnchantable(rogueTunic, thornsBook));
    }

    @Test
    void theCraftingGridNeedsTheCountedNuggetsAndPutsBackTheExcess() {
        join("ConCraft", 3100, "rogue");
        run("give minecraft:iron_nugget 5", "give minecraft:stick");
        // Nine cells with - for empty: the nugget stack is the third cell and the stick the fifth,
        // and String.format fills in the nugget count.
        String grid = "craft - - minecraft:iron_nugget*%d - minecraft:stick - - - -";
        // Three nuggets match nothing, while five craft the dagger and hand one back, so the
        // recipe takes four: 5 - 4 = 1.
        assertEquals(List.of("no crafting recipe matches the grid"), run(String.format(grid, 3)), "three nuggets are one short");
        assertEquals(List.of("crafted 1 marshals_charge:rogue_iron_dagger by marshals_charge:rogue_iron_dagger",
                "put back 1 minecraft:iron_nugget"), run(String.format(grid, 5)));
        Inventory inventory = host.current().m_150109_();
        // The three inventory counts read after crafting are the dagger and the two vanilla items,
        // expected at 1, 1 and 0.
        assertEquals(List.of(1, 1, 0), List.of(inventory.m_18947_(ModItems.ROGUE_IRON_DAGGER.get()),
                inventory.m_18947_(Items.f_42749_), inventory.m_18947_(Items.f_42398_)));
    }

    @Test
    void theCombatTabListsTheModsWeaponsAndArmourAndNoOtherTabIsFilled() {
        List<String> combat = run("creative minecraft:combat");
        // The first line states the tab's size, and the listed items follow it, each indented by
        // two spaces.
        assertEquals("creative tab minecraft:combat: 66 entries", combat.get(0));
        assertTrue(combat.containsAll(List.of("  marshals_charge:rogue_iron_dagger", "  marshals_charge:marshal_iron_spear",
                "  marshals_charge:druid_iron_staff", "  marshals_charge:marshal_regal_helmet")), combat.toString());
        // A tab the mod adds nothing to prints only its header, with 0 entries.
        assertEquals(List.of("creative tab minecraft:building_blocks: 0 entries"), run("creative minecraft:building_blocks"));
    }

    @Test
    void npcsSpawnWithTheirAttributesAndEpicFightPatches() {
        join("ConNpc", 3200, "marshal");
        LivingEntity thargus = entity(spawn("marshals_charge:thargus"));
        // Thargus is checked against three attribute values (20, 8 and 8), and Dordrict against
        // two float values within 1.0E-6.
        assertEquals(20.0D, thargus.m_21133_(Attributes.f_22284_));
        assertEquals(8.0D, thargus.m_21133_(Attributes.f_22285_));
        assertEquals(8.0D, thargus.m_21133_(Attributes.f_22281_));
        LivingEntity dordrict = entity(spawn("marshals_charge:dordrict"));
        assertEquals(0.69F, dordrict.m_20205_(), 1.0E-6F);
        assertEquals(2.07F, dordrict.m_20206_(), 1.0E-6F);
        Entity mote = entity(spawn("marshals_charge:growth_mote"));
        // The mote is only an Entity, so only its type is compared, by identity, with the one
        // ModEntities registered.
        assertSame(ModEntities.GROWTH_MOTE.get(), mote.m_6095_());
        LivingEntity chandra = entity(spawn("marshals_charge:chandra"));
        // Each NPC must carry its own patch class: a null from getEntityPatch fails assertNotNull,
        // and every armature must have 20 joints.
        for (LivingEntityPatch<?> patch : List.<LivingEntityPatch<?>>of(
                EpicFightCapabilities.getEntityPatch(thargus, ThargusEpicFightPatch.class),
                EpicFightCapabilities.getEntityPatch(chandra, ChandraEpicFightPatch.class),
                EpicFightCapabilities.getEntityPatch(dordrict, DordrictEpicFightPatch.class))) {
            assertNotNull(patch);
            assertEquals(20, patch.getArmature().getJointNumber());
        }
    }

    @Test
    void epicFightSeesTheWeaponFamiliesAndTwoDaggersAsTwoHanded() {
        join("ConEpic", 3300, "rogue");
        var patch = EpicFightCapabilities.getServerPlayerPatch(host.current());
        // A dagger in both hands is what makes the contract report TWO_HAND for the main-hand
        // dagger.
        run("hold marshals_charge:rogue_iron_dagger", "hold marshals_charge:rogue_iron_dagger offhand");
        // runtimeContract takes the held stack and the player's patch and gives category, style
        // and readiness; orElseThrow fails the test if it gives nothing.
        var dagger = EpicFightCombatAdapter.runtimeContract(host.current().m_21205_(), patch).orElseThrow();
        assertEquals(CapabilityItem.WeaponCategories.DAGGER, dagger.category());
        assertEquals(CapabilityItem.Styles.TWO_HAND, dagger.style());
        assertTrue(dagger.combatReady());
        ItemStack spear = new ItemStack(ModItems.MARSHAL_IRON_SPEAR.get());
        ItemStack longsword = new ItemStack(ModItems.MARSHAL_IRON_LONGSWORD.get());
        ItemStack sword = new ItemStack(ModItems.ROGUE_IRON_SWORD.get());
        // category needs only the stack, so these weapons are checked without being held.
        assertEquals(CapabilityItem.WeaponCategories.SPEAR, EpicFightCombatAdapter.category(spear).orElseThrow());
        assertEquals(CapabilityItem.WeaponCategories.LONGSWORD, EpicFightCombatAdapter.category(longsword).orElseThrow());
        assertEquals(CapabilityItem.WeaponCategories.SWORD, EpicFightCombatAdapter.category(sword).orElseThrow());
        assertTrue(EpicFightCombatAdapter.supportsTrip(spear));
        assertFalse(EpicFightCombatAdapter.supportsTrip(longsword), "only spear-style weapons trip");
    }

    @Test
    void legacyIdsAreRemappedAndUnknownOnesLeftAlone() {
        // Only known ids under marshall_armor are remapped, and the new path need not echo the old
        // one: marshall_helmet becomes marshal_regal_helmet. The same path under another namespace
        // stays missing.
        assertEquals(List.of("marshall_armor:marshall_stride_helmet -> marshals_charge:marshal_stride_helmet",
                "marshall_armor:marshall_helmet -> marshals_charge:marshal_regal_helmet",
                "marshall_armor:chandra_boots -> marshals_charge:chandra_boots",
                "marshall_armor:unknown stays missing", "other_mod:marshall_helmet stays missing"),
                run("missing minecraft:item marshall_armor:marshall_stride_helmet marshall_armor:marshall_helmet"
                        + " marshall_armor:chandra_boots marshall_armor:unknown other_mod:marshall_helmet"));
        // Entity types are remapped in the same way as items.
        assertEquals(List.of("marshall_armor:thargus -> marshals_charge:thargus"),
                run("missing minecraft:entity_type marshall_armor:thargus"));
    }

    @Test
    void withDacAbsentOnlyAMarkedCharacterIsRefusedAClass() {
        // The rest of the test assumes this mod is absent, so it fails here first if the mod is
        // loaded.
        assertFalse(ModList.get().isLoaded("dacextras"));
        run("login ConDac", "as ConDac", "op ConDac", "tp -13500 65 -10000");
        // The dacextras.class_id key in persistent data marks the character: with it the select
        // command reports -> 0 and names the class stats, and once the key is gone it reports ->
        // 1.
        host.current().getPersistentData().m_128359_("dacextras.class_id", "warrior");
        List<String> refused = run("/waybound class select marshal");
        assertTrue(refused.contains("-> 0") && String.join("\n", refused).contains("DAC Extras class stats"), refused.toString());
        host.current().getPersistentData().m_128473_("dacextras.class_id");
        assertTrue(run("/waybound class select marshal").contains("-> 1"));
    }

    @Test
    void classBookRequestsAreLimitedToTwoPerSecond() {
        join("ConLimit", 3600, "marshal");
        String reply = "[packet → ConLimit] ClientboundOpenClassBook";
        // Each open is followed by Esc, so the next press asks for a new book instead of closing
        // the open one.
        assertTrue(run("key key.marshals_charge.open_class_book", "press esc").contains(reply));
        assertTrue(run("key key.marshals_charge.open_class_book", "press esc").contains(reply));
        List<String> third = run("key key.marshals_charge.open_class_book");
        // The third request within the window still leaves the client but gets no reply; after
        // twenty ticks a new window admits requests again.
        assertTrue(third.contains("[packet → server] ServerboundOpenClassBook") && !third.contains(reply), third.toString());
        run("tick 20");
        assertTrue(run("key key.marshals_charge.open_class_book", "press esc").contains(reply), "a new window opens");
    }
}
