/*
 * Game tests for the Lodge and its four role NPCs: Thargus, Chandra, Dordrict and Renwald. Several
 * tests place marker blocks or a template, then run the resolution or relink calls in
 * LodgeNpcMarkerService and count NPCs whose saved home equals the expected marker position.
 * Others check that role identity recorded in LodgeWorldData decides which copy survives when
 * copies enter in different orders. Others check that wing and front-approach placement change
 * nothing when blocked. The rest cover entity save and load, Chandra's quest-tiered shop and
 * trading reservation, dialogue session tokens, and class-gated or dialogue-free NPC clicks. Homes
 * are computed by offset() from one origin, and NPC searches use a box around
 * LodgePlacementProfile.wideTemplateOrigin(origin).
 */
package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.compat.epicfight.ChandraEpicFightPatch;
import com.alrinia.marshalscharge.compat.epicfight.ThargusEpicFightPatch;
import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.content.entity.chandra.ChandraEntity;
import com.alrinia.marshalscharge.content.entity.chandra.ChandraMerchantService;
import com.alrinia.marshalscharge.content.entity.dordrict.DordrictEntity;
import com.alrinia.marshalscharge.content.entity.renwald.RenwaldEntity;
import com.alrinia.marshalscharge.content.entity.thargus.ThargusEntity;
import com.alrinia.marshalscharge.content.entity.thargus.ThargusInteractionService;
import com.alrinia.marshalscharge.content.item.ModItems;
import com.alrinia.marshalscharge.content.structure.LodgeNpcMarkerService;
import com.alrinia.marshalscharge.content.structure.LodgePlacementProfile;
import com.alrinia.marshalscharge.content.structure.LodgePlacementService;
import com.alrinia.marshalscharge.content.structure.LodgeWorldData;
import com.alrinia.marshalscharge.dialogue.DialogueChoiceCatalog;
import com.alrinia.marshalscharge.dialogue.DialogueChoiceService;
import com.alrinia.marshalscharge.dialogue.DialogueChoiceSessionService;
import com.alrinia.marshalscharge.dialogue.DialogueCompletionService;
import com.alrinia.marshalscharge.dialogue.DialogueSceneCatalog;
import com.alrinia.marshalscharge.dialogue.DialogueSceneDefinition;
import com.alrinia.marshalscharge.dialogue.DialogueSessionService;
import com.alrinia.marshalscharge.network.packet.ServerboundChooseDialogueOption;
import com.alrinia.marshalscharge.network.packet.ServerboundDialogueFinished;
import com.alrinia.marshalscharge.rpg.PlayerRpgData;
import com.alrinia.marshalscharge.rpg.QuestProgress;
import com.alrinia.marshalscharge.rpg.capability.ModCapabilities;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;

import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/**
 * Registers the tests under the marshals_charge namespace, the same namespace that id() uses to
 * build quest, class and dialogue resource locations.
 */
@GameTestHolder("marshals_charge")
public final class LodgeNpcGameTests {
    /**
     * Everything here is static and reached through the annotations, so the class is never
     * instantiated.
     */
    private LodgeNpcGameTests() {
    }

    /**
     * Places the four marker blocks at their profile homes and resolves them twice. After the
     * first pass, each role must have exactly one NPC bound to its home, every marker must be
     * gone, and Thargus and Chandra must carry their fixed equipment and 20-joint Epic Fight
     * armatures. The second pass must still report all roles resolved and must add no copies.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "lodge_marker_resolution", m_177042_ = 100)
    public static void lodgeMarkersSpawnEquippedPersistentNpcsExactlyOnce(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // The test-local point (1, 2, 1), mapped to world coordinates, becomes the Lodge origin;
        // each home below is this origin plus a profile offset.
        BlockPos origin = helper.m_177449_(new BlockPos(1, 2, 1));
        // Thargus and Chandra take their offsets from the LEGACY profile's marker records, while
        // Dordrict and Renwald use the standalone marker constants. Every test that computes homes
        // repeats this split.
        BlockPos thargusHome = offset(origin, LodgePlacementProfile.LEGACY.thargusMarker().offset());
        BlockPos chandraHome = offset(origin, LodgePlacementProfile.LEGACY.chandraMarker().offset());
        BlockPos dordrictHome = offset(origin, LodgePlacementProfile.DORDRICT_MARKER.offset());
        BlockPos renwaldHome = offset(origin, LodgePlacementProfile.RENWALD_MARKER.offset());
        // Each role has its own marker block type, and these are the same block constants the
        // template test expects at the four marker positions. resolveMarkers has to recognise each
        // one at its exact home.
        level.m_46597_(thargusHome, Blocks.f_50375_.m_49966_());
        level.m_46597_(chandraHome, Blocks.f_50330_.m_49966_());
        level.m_46597_(dordrictHome, Blocks.f_50134_.m_49966_());
        level.m_46597_(renwaldHome, Blocks.f_50268_.m_49966_());

        // Resolution works from the origin alone: it finds the markers from the profile offsets,
        // so the homes computed above must agree with what the service derives.
        LodgeNpcMarkerService.Resolution first = LodgeNpcMarkerService.resolveMarkers(level, origin);
        helper.m_246336_(first.allResolved(), "All four Lodge NPC markers should resolve");
        // Consuming a marker means the home position must read back as air; a leftover marker
        // would fail here even if the NPC spawned.
        helper.m_246336_(level.m_8055_(thargusHome).m_60795_(), "Thargus marker was not removed");
        helper.m_246336_(level.m_8055_(chandraHome).m_60795_(), "Chandra marker was not removed");
        helper.m_246336_(level.m_8055_(dordrictHome).m_60795_(), "Dordrict marker was not removed");
        helper.m_246336_(level.m_8055_(renwaldHome).m_60795_(), "Renwald marker was not removed");

        // The search box runs from the wide template origin to 21, 26 and 38 blocks beyond it,
        // which is one block past the 20 x 25 x 37 template size asserted later, then grows by 16
        // on every side. For a wide origin at (0, 0, 0) it spans x -16..37, y -16..42 and z
        // -16..54.
        AABB bounds = new AABB(LodgePlacementProfile.wideTemplateOrigin(origin),
                LodgePlacementProfile.wideTemplateOrigin(origin).m_7918_(21, 26, 38)).m_82400_(16.0);
        // Filtering on an exact home match means any NPC of the same type in range but bound
        // elsewhere, or unbound, is not counted toward the role.
        List<ThargusEntity> thargus = level.m_6443_(ThargusEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(thargusHome::equals).isPresent());
        List<ChandraEntity> chandra = level.m_6443_(ChandraEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(chandraHome::equals).isPresent());
        List<DordrictEntity> dordrict = level.m_6443_(DordrictEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(dordrictHome::equals).isPresent());
        List<RenwaldEntity> renwald = level.m_6443_(RenwaldEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(renwaldHome::equals).isPresent());
        // The size checks come before the get(0) calls below, which assume exactly one bound NPC
        // per role.
        helper.m_246336_(thargus.size() == 1, "Lodge should contain exactly one Thargus");
        helper.m_246336_(chandra.size() == 1, "Lodge should contain exactly one Chandra");
        helper.m_246336_(dordrict.size() == 1, "Lodge should contain exactly one Dordrict");
        helper.m_246336_(renwald.size() == 1, "Lodge should contain exactly one Renwald");
        helper.m_246336_(thargus.get(0).getLodgeHome().orElseThrow().equals(thargusHome), "Thargus home was not assigned");
        helper.m_246336_(chandra.get(0).getLodgeHome().orElseThrow().equals(chandraHome), "Chandra home was not assigned");
        // Equipment is compared by item, not by stack, so the count and any extra stack data play
        // no part in passing.
        helper.m_246336_(thargus.get(0).m_6844_(EquipmentSlot.CHEST)
                        .m_150930_(ModItems.MARSHAL_STRIDE_CHESTPLATE.get()),
                "Thargus is not wearing Marshal's Stride");
        helper.m_246336_(thargus.get(0).m_6844_(EquipmentSlot.HEAD)
                        .m_150930_(ModItems.MARSHAL_STRIDE_HELMET.get()),
                "Thargus's hood no longer preserves the existing Stride helmet slot/icon");
        // Both hands must be empty. The halberd is expected to exist only as a visual attachment,
        // so any held item here would count as real server equipment.
        helper.m_246336_(thargus.get(0).m_21205_().m_41619_() && thargus.get(0).m_21206_().m_41619_(),
                "Thargus's back-mounted halberd must not alter server equipment or guard damage");
        helper.m_246336_(thargus.get(0).m_20147_(), "Story-critical Thargus should not be killable");
        // The patch is fetched by its concrete class. The null check must come first, because the
        // armature lookups on the next lines call through the patch.
        ThargusEpicFightPatch thargusPatch = EpicFightCapabilities.getEntityPatch(
                thargus.get(0), ThargusEpicFightPatch.class);
        helper.m_246336_(thargusPatch != null, "Thargus has no Epic Fight entity patch");
        helper.m_246336_(thargusPatch.getArmature() != null, "Thargus has no Epic Fight armature");
        helper.m_246336_(thargusPatch.getArmature().getJointNumber() == 20,
                "Thargus is not using Epic Fight's full 20-joint biped armature");
        helper.m_246336_(chandra.get(0).m_6844_(EquipmentSlot.CHEST)
                        .m_150930_(ModItems.CHANDRA_CHESTPIECE.get()),
                "Chandra is not wearing her recovered outfit");
        helper.m_246336_(chandra.get(0).m_6844_(EquipmentSlot.HEAD)
                        .m_150930_(ModItems.CHANDRA_HEADPIECE.get()),
                "Chandra is not wearing her headpiece");
        helper.m_246336_(chandra.get(0).m_6844_(EquipmentSlot.LEGS)
                        .m_150930_(ModItems.CHANDRA_LEGGINGS.get()),
                "Chandra is not wearing her leggings");
        helper.m_246336_(chandra.get(0).m_6844_(EquipmentSlot.FEET)
                        .m_150930_(ModItems.CHANDRA_BOOTS.get()),
                "Chandra is not wearing her boots");
        ChandraEpicFightPatch chandraPatch = EpicFightCapabilities.getEntityPatch(
                chandra.get(0), ChandraEpicFightPatch.class);
        helper.m_246336_(chandraPatch != null, "Chandra has no Epic Fight entity patch");
        helper.m_246336_(chandraPatch.getArmature() != null, "Chandra has no Epic Fight armature");
        helper.m_246336_(chandraPatch.getArmature().getJointNumber() == 20,
                "Chandra is not using Epic Fight's full 20-joint biped armature");

        // The markers are already air on this pass, so a resolved result has to come from the
        // surviving home-bound NPCs rather than from fresh spawns.
        LodgeNpcMarkerService.Resolution second = LodgeNpcMarkerService.resolveMarkers(level, origin);
        helper.m_246336_(second.allResolved(), "Consumed markers with surviving role-bound NPCs should resolve idempotently");
        helper.m_246336_(level.m_6443_(ThargusEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(thargusHome::equals).isPresent()).size() == 1,
                "Second marker pass duplicated Thargus");
        helper.m_246336_(level.m_6443_(ChandraEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(chandraHome::equals).isPresent()).size() == 1,
                "Second marker pass duplicated Chandra");
        // Cleanup runs on the lists gathered after the first pass. The second pass was shown to
        // add nothing, so these hold every NPC this test created.
        thargus.forEach(Entity::m_146870_);
        chandra.forEach(Entity::m_146870_);
        dordrict.forEach(Entity::m_146870_);
        renwald.forEach(Entity::m_146870_);
        helper.m_177412_();
    }

    /**
     * Checks that lodge homes and the fixed stats and flags survive a save into a CompoundTag
     * followed by a load into a separate fresh entity of the same type. The NPCs are never added
     * to the level.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void npcHomesAndRecoveredBehaviorSurviveSerialization(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos thargusHome = helper.m_177449_(new BlockPos(2, 2, 2));
        BlockPos chandraHome = helper.m_177449_(new BlockPos(4, 3, 4));
        BlockPos dordrictHome = helper.m_177449_(new BlockPos(6, 2, 6));
        BlockPos renwaldHome = helper.m_177449_(new BlockPos(8, 2, 8));
        // Each factory call creates a detached entity, and the null check below guards every later
        // dereference.
        ThargusEntity thargus = ModEntities.THARGUS.get().m_20615_(level);
        ChandraEntity chandra = ModEntities.CHANDRA.get().m_20615_(level);
        DordrictEntity dordrict = ModEntities.DORDRICT.get().m_20615_(level);
        RenwaldEntity renwald = ModEntities.RENWALD.get().m_20615_(level);
        helper.m_246336_(thargus != null && chandra != null && dordrict != null && renwald != null,
                "NPC entity factories returned null");
        // The four homes are deliberately different, and Chandra's has a different y, so an
        // identical default value could not satisfy all four checks.
        thargus.setLodgeHome(thargusHome);
        chandra.setLodgeHome(chandraHome);
        dordrict.setLodgeHome(dordrictHome);
        renwald.setLodgeHome(renwaldHome);

        CompoundTag thargusData = new CompoundTag();
        CompoundTag chandraData = new CompoundTag();
        CompoundTag dordrictData = new CompoundTag();
        CompoundTag renwaldData = new CompoundTag();
        // Each NPC writes into its own tag, and only the matching fresh entity reads that tag, so
        // a home can only come from its own saved data.
        thargus.m_7380_(thargusData);
        chandra.m_7380_(chandraData);
        dordrict.m_7380_(dordrictData);
        renwald.m_7380_(renwaldData);

        // A second set of fresh instances ensures that whatever the reads below produce comes only
        // from the tags, not from the originals' in-memory state.
        ThargusEntity loadedThargus = ModEntities.THARGUS.get().m_20615_(level);
        ChandraEntity loadedChandra = ModEntities.CHANDRA.get().m_20615_(level);
        DordrictEntity loadedDordrict = ModEntities.DORDRICT.get().m_20615_(level);
        RenwaldEntity loadedRenwald = ModEntities.RENWALD.get().m_20615_(level);
        helper.m_246336_(loadedThargus != null && loadedChandra != null && loadedDordrict != null
                && loadedRenwald != null, "Reload NPC factories returned null");
        // Loading into a brand-new entity also checks that the stats and flags come back, not only
        // the home.
        loadedThargus.m_7378_(thargusData);
        loadedChandra.m_7378_(chandraData);
        loadedDordrict.m_7378_(dordrictData);
        loadedRenwald.m_7378_(renwaldData);

        helper.m_246336_(loadedThargus.getLodgeHome().orElseThrow().equals(thargusHome),
                "Thargus clean home data did not survive serialization");
        helper.m_246336_(loadedChandra.getLodgeHome().orElseThrow().equals(chandraHome),
                "Chandra clean home data did not survive serialization");
        helper.m_246336_(loadedDordrict.getLodgeHome().orElseThrow().equals(dordrictHome),
                "Dordrict clean home data did not survive serialization");
        helper.m_246336_(loadedRenwald.getLodgeHome().orElseThrow().equals(renwaldHome),
                "Renwald clean home data did not survive serialization");
        // The exact double comparisons hold because the expected values are whole numbers the
        // entities are meant to restore unchanged: 100 health and 20 armor for Thargus, 40 health
        // for Chandra.
        helper.m_246336_(loadedThargus.m_21133_(Attributes.f_22276_) == 100.0,
                "Thargus recovered health changed");
        helper.m_246336_(loadedThargus.m_21133_(Attributes.f_22284_) == 20.0,
                "Thargus recovered armor changed");
        helper.m_246336_(loadedThargus.m_20147_(),
                "Thargus did not restore his story-critical invulnerability");
        helper.m_246336_(loadedChandra.m_21133_(Attributes.f_22276_) == 40.0,
                "Chandra recovered health changed");
        // Chandra has to come back both non-attackable and with her hover flag set, so load must
        // not reset either to the defaults of a freshly built entity.
        helper.m_246336_(!loadedChandra.m_6097_(), "Chandra should remain non-attackable");
        helper.m_246336_(loadedChandra.m_20068_(), "Chandra should retain her hover behavior");
        helper.m_177412_();
    }

    /**
     * Feeds tags that hold only the older home key layout: three integer keys named with a prefix
     * followed by X, Y or Z. Thargus must accept the MarshalHome prefix and Chandra the
     * ChandraHome prefix.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void legacyNpcHomeKeysStillLoad(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ThargusEntity thargus = ModEntities.THARGUS.get().m_20615_(level);
        ChandraEntity chandra = ModEntities.CHANDRA.get().m_20615_(level);
        helper.m_246336_(thargus != null && chandra != null, "NPC entity factories returned null");

        // For example, legacyHome("MarshalHome", 11, 22, 33) yields MarshalHomeX = 11,
        // MarshalHomeY = 22 and MarshalHomeZ = 33, which must load as BlockPos(11, 22, 33).
        CompoundTag oldThargus = legacyHome("MarshalHome", 11, 22, 33);
        CompoundTag oldChandra = legacyHome("ChandraHome", 44, 55, 66);
        // The tags contain nothing but the three legacy keys, so the load has to succeed with
        // every other saved field absent.
        thargus.m_7378_(oldThargus);
        chandra.m_7378_(oldChandra);

        helper.m_246336_(thargus.getLodgeHome().orElseThrow().equals(new BlockPos(11, 22, 33)),
                "Legacy Thargus home keys no longer load");
        helper.m_246336_(chandra.getLodgeHome().orElseThrow().equals(new BlockPos(44, 55, 66)),
                "Legacy Chandra home keys no longer load");
        helper.m_177412_();
    }

    /**
     * Runs ensureNpcs, the two-argument form, on a Lodge with no markers. Two runs in a row must
     * leave exactly one Thargus and one Chandra anywhere in the search box. After Thargus is
     * removed, another run must restore a single invulnerable Thargus.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "lodge_markerless_relink", m_177042_ = 100)
    public static void relinkingMarkerlessLodgeRemainsDuplicateSafe(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = helper.m_177449_(new BlockPos(1, 2, 1));
        BlockPos wideOrigin = LodgePlacementProfile.wideTemplateOrigin(origin);
        AABB bounds = new AABB(wideOrigin, wideOrigin.m_7918_(21, 26, 38)).m_82400_(16.0);

        // Both calls must report all roles resolved; the second one has to find the existing NPCs
        // instead of spawning more.
        helper.m_246336_(LodgeNpcMarkerService.ensureNpcs(level, origin).allResolved(),
                "Markerless Lodge relink should create both NPCs");
        helper.m_246336_(LodgeNpcMarkerService.ensureNpcs(level, origin).allResolved(),
                "Repeated markerless Lodge relink should still resolve");
        // These queries have no home filter, so any extra copy of either type in range counts as a
        // duplicate, bound or not.
        List<ThargusEntity> thargus = level.m_45976_(ThargusEntity.class, bounds);
        List<ChandraEntity> chandra = level.m_45976_(ChandraEntity.class, bounds);
        helper.m_246336_(thargus.size() == 1, "Repeated relink duplicated Thargus");
        helper.m_246336_(chandra.size() == 1, "Repeated relink duplicated Chandra");

        // Removing the only Thargus puts the Lodge in a state where a role is missing, which the
        // next ensureNpcs must repair.
        thargus.get(0).m_146870_();
        helper.m_246336_(LodgeNpcMarkerService.ensureNpcs(level, origin).allResolved(),
                "Markerless Lodge repair should restore a missing Thargus");
        // The list is queried again because the earlier one still holds the removed instance.
        thargus = level.m_45976_(ThargusEntity.class, bounds);
        helper.m_246336_(thargus.size() == 1 && thargus.get(0).m_20147_(),
                "Markerless repair did not restore one protected Thargus");
        thargus.forEach(Entity::m_146870_);
        chandra.forEach(Entity::m_146870_);
        helper.m_177412_();
    }

    /**
     * Runs wide relink, the three-argument form with true, against several duplicate and unrelated
     * copies. An unbound Dordrict near the origin must not be adopted. A second Dordrict bound to
     * the same home must be reduced to one. An exact-home Renwald copy and an unbound Renwald must
     * be removed in favour of the Renwald recorded first. Renwald admission then depends on
     * arrival order, checked through reconcileRenwaldLoad.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "lodge_four_role_relink", m_177042_ = 100)
    public static void wideRelinkUsesExactHomesAndRepairsAllFourRoles(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = helper.m_177449_(new BlockPos(20, 4, 20));
        BlockPos wideOrigin = LodgePlacementProfile.wideTemplateOrigin(origin);
        AABB bounds = new AABB(wideOrigin, wideOrigin.m_7918_(21, 26, 38)).m_82400_(16.0);
        BlockPos dordrictHome = offset(origin, LodgePlacementProfile.DORDRICT_MARKER.offset());
        BlockPos renwaldHome = offset(origin, LodgePlacementProfile.RENWALD_MARKER.offset());

        // This Dordrict is placed into the level before any relink and is never given a home, so
        // it checks that relink creates its own role NPC instead of taking over one that is
        // already there.
        DordrictEntity unrelatedDordrict = ModEntities.DORDRICT.get().m_20615_(level);
        helper.m_246336_(unrelatedDordrict != null, "Dordrict factory returned null");
        // The +1.5 offsets put it at the centre of the block one step from the origin in x and z,
        // well inside the search box.
        unrelatedDordrict.m_6027_(origin.m_123341_() + 1.5, origin.m_123342_(), origin.m_123343_() + 1.5);
        helper.m_246336_(level.m_7967_(unrelatedDordrict),
                "Unrelated comparison Dordrict could not enter the level");

        // Running twice checks that the second wide relink recognises the roles the first one
        // created.
        helper.m_246336_(LodgeNpcMarkerService.ensureNpcs(level, origin, true).allResolved(),
                "Wide Lodge relink did not resolve all four roles");
        helper.m_246336_(LodgeNpcMarkerService.ensureNpcs(level, origin, true).allResolved(),
                "Repeated wide Lodge relink did not remain resolved");

        List<DordrictEntity> roleDordricts = level.m_6443_(DordrictEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(dordrictHome::equals).isPresent());
        List<RenwaldEntity> roleRenwalds = level.m_6443_(RenwaldEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(renwaldHome::equals).isPresent());
        helper.m_246336_(roleDordricts.size() == 1 && roleRenwalds.size() == 1,
                "Wide relink did not create exactly one home-bound wing role");
        // The unrelated Dordrict keeping an empty home shows that relink bound a new NPC rather
        // than writing a home into an existing one.
        helper.m_246336_(unrelatedDordrict.getLodgeHome().isEmpty(),
                "Wide relink silently adopted an unrelated Dordrict");

        // This copy is bound to the same home as the role Dordrict and placed on it, so two NPCs
        // now claim one role.
        DordrictEntity duplicateRole = ModEntities.DORDRICT.get().m_20615_(level);
        helper.m_246336_(duplicateRole != null, "Duplicate-role fixture could not be created");
        duplicateRole.setLodgeHome(dordrictHome);
        duplicateRole.m_6027_(dordrictHome.m_123341_() + 0.5, dordrictHome.m_123342_(), dordrictHome.m_123343_() + 0.5);
        helper.m_246336_(level.m_7967_(duplicateRole),
                "Duplicate-role fixture could not enter the level");
        // After reconciling, the home-filtered count must drop back to one. The test does not
        // check which of the two survives.
        helper.m_246336_(LodgeNpcMarkerService.ensureNpcs(level, origin, true).allResolved(),
                "Wide relink did not reconcile a duplicate exact role");
        helper.m_246336_(level.m_6443_(DordrictEntity.class, bounds,
                        npc -> npc.getLodgeHome().filter(dordrictHome::equals).isPresent()).size() == 1,
                "Wide relink retained duplicate exact Dordrict roles");

        // Two more Renwalds are added: one bound to the exact home one block off-centre, and one
        // unbound near the origin.
        RenwaldEntity duplicateRenwald = ModEntities.RENWALD.get().m_20615_(level);
        helper.m_246336_(duplicateRenwald != null, "Duplicate Renwald fixture could not be created");
        duplicateRenwald.setLodgeHome(renwaldHome);
        duplicateRenwald.m_6027_(renwaldHome.m_123341_() + 1.5, renwaldHome.m_123342_(), renwaldHome.m_123343_() + 0.5);
        helper.m_246336_(level.m_7967_(duplicateRenwald),
                "Duplicate Renwald fixture could not enter the level");
        // Along with the exact-home copy above, this gives both kinds of extra Renwald the next
        // relink must clear.
        RenwaldEntity oldUnboundRenwald = ModEntities.RENWALD.get().m_20615_(level);
        helper.m_246336_(oldUnboundRenwald != null, "Old unbound Renwald fixture could not be created");
        oldUnboundRenwald.m_6027_(origin.m_123341_() + 2.5, origin.m_123342_(), origin.m_123343_() + 1.5);
        helper.m_246336_(level.m_7967_(oldUnboundRenwald),
                "Old unbound Renwald fixture could not enter the level");
        // The UUID of the Renwald created by the first relink is captured before reconciling, so
        // the check below can prove that this instance, not a newer copy, is the one kept.
        UUID canonicalRenwaldId = roleRenwalds.get(0).m_20148_();
        helper.m_246336_(LodgeNpcMarkerService.ensureNpcs(level, origin, true).allResolved(),
                "Wide relink did not reconcile loaded Renwald duplicates");
        // The predicate accepts every Renwald, so both the exact-home duplicate and the unbound
        // copy must be gone, not just unbound from the role.
        roleRenwalds = level.m_6443_(RenwaldEntity.class, bounds, npc -> true);
        helper.m_246336_(roleRenwalds.size() == 1
                        && canonicalRenwaldId.equals(roleRenwalds.get(0).m_20148_()),
                "Wide relink did not preserve the tracked Renwald while removing exact-home and unbound copies");
        // Removing the tracked Renwald leaves no live copy, so the late-load sequence below starts
        // from an empty role with the identity still recorded.
        roleRenwalds.get(0).m_146870_();

        // Two stale copies enter the level before the saved canonical Renwald loads.
        RenwaldEntity staleFirst = ModEntities.RENWALD.get().m_20615_(level);
        // Three fresh instances are created: the first two get random UUIDs and no home, and the
        // third is given the recorded UUID below.
        RenwaldEntity staleSecond = ModEntities.RENWALD.get().m_20615_(level);
        RenwaldEntity lateCanonical = ModEntities.RENWALD.get().m_20615_(level);
        helper.m_246336_(staleFirst != null && staleSecond != null && lateCanonical != null,
                "Late-load Renwald fixtures could not be created");
        // The stale copies sit one block either side of the home centre in x. Both must enter the
        // level, since no canonical copy is present yet to reject them.
        staleFirst.m_6027_(renwaldHome.m_123341_() + 1.5, renwaldHome.m_123342_(), renwaldHome.m_123343_() + 0.5);
        staleSecond.m_6027_(renwaldHome.m_123341_() - 0.5, renwaldHome.m_123342_(), renwaldHome.m_123343_() + 0.5);
        helper.m_246336_(level.m_7967_(staleFirst) && level.m_7967_(staleSecond),
                "Late-load stale Renwald fixtures could not enter the level");

        // Giving this instance the captured UUID and the Renwald home makes it carry the identity
        // recorded by the earlier relink.
        lateCanonical.m_20084_(canonicalRenwaldId);
        lateCanonical.setLodgeHome(renwaldHome);
        lateCanonical.m_6027_(renwaldHome.m_123341_() + 0.5, renwaldHome.m_123342_(), renwaldHome.m_123343_() + 0.5);
        // reconcileRenwaldLoad is called before the entity is added. A false result means accept
        // and true means reject, so this copy with the saved identity must come back false.
        helper.m_246336_(!LodgeNpcMarkerService.reconcileRenwaldLoad(lateCanonical),
                "The saved canonical Renwald was rejected when it loaded late");
        helper.m_246336_(level.m_7967_(lateCanonical),
                "The saved canonical Renwald could not enter the level after stale copies");
        // Only one Renwald may remain after the saved identity enters, so both stale copies
        // admitted earlier must have been removed.
        helper.m_246336_(level.m_6443_(RenwaldEntity.class, bounds, npc -> true).size() == 1,
                "Loading the saved canonical Renwald did not purge every earlier copy");

        // This copy keeps its random UUID and is neither positioned nor added. Once the canonical
        // identity is live, reconcileRenwaldLoad alone must return true and reject it.
        RenwaldEntity laterStale = ModEntities.RENWALD.get().m_20615_(level);
        helper.m_246336_(laterStale != null, "Post-canonical stale Renwald fixture could not be created");
        helper.m_246336_(LodgeNpcMarkerService.reconcileRenwaldLoad(laterStale),
                "A stale Renwald loading after the canonical identity was not rejected");

        // Cleanup uses unfiltered queries because relink spawned NPCs this test never held
        // references to.
        level.m_45976_(ThargusEntity.class, bounds).forEach(Entity::m_146870_);
        level.m_45976_(ChandraEntity.class, bounds).forEach(Entity::m_146870_);
        level.m_45976_(DordrictEntity.class, bounds).forEach(Entity::m_146870_);
        level.m_45976_(RenwaldEntity.class, bounds).forEach(Entity::m_146870_);
        helper.m_177412_();
    }

    /**
     * Fills the wing volume with air, then puts one obstructing block inside it and a sentinel
     * block inside the legacy Lodge volume. Preflight must fail at that exact block without
     * touching either block. Once the obstruction is cleared, preflight must pass and wing
     * placement must succeed, leave the sentinel alone, consume both wing markers, and bind
     * exactly one Dordrict and one Renwald to their homes.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "lodge_wing_migration", m_177042_ = 200)
    public static void wingMigrationFailsClosedThenPlacesOnlyTheAddition(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = helper.m_177449_(new BlockPos(60, 6, 60));
        BlockPos wideOrigin = LodgePlacementProfile.wideTemplateOrigin(origin);
        // The obstruction sits at (3, 2, 3) from the wide origin, and the sentinel at (2, 1, 2)
        // from the plain origin.
        BlockPos obstruction = wideOrigin.m_7918_(3, 2, 3);
        BlockPos legacySentinel = origin.m_7918_(2, 1, 2);

        // The box is inclusive at both ends, so subtracting 1 from each dimension covers exactly
        // WING_DIMENSIONS blocks. For a width of 8, x runs from the wide origin's x through x + 7.
        BlockPos.m_121940_(wideOrigin, wideOrigin.m_7918_(
                        LodgePlacementProfile.WING_DIMENSIONS.width() - 1,
                        LodgePlacementProfile.WING_DIMENSIONS.height() - 1,
                        LodgePlacementProfile.WING_DIMENSIONS.depth() - 1))
                .forEach(position -> level.m_46597_(position, Blocks.f_50016_.m_49966_()));
        // The obstruction is placed after the volume is cleared, so it is the only non-air block
        // the wing preflight can meet in that volume.
        level.m_46597_(obstruction, Blocks.f_50090_.m_49966_());
        level.m_46597_(legacySentinel, Blocks.f_50074_.m_49966_());

        // Preflight only reads the world. The checks after it confirm that a blocked result leaves
        // both blocks as they were.
        LodgePlacementService.WingPreflightResult blocked =
                LodgePlacementService.preflightLegacyWing(level, origin);
        // All three parts must hold: not clear, the WING_OBSTRUCTED status, and the obstruction
        // position equal to the placed block. A different obstruction position or a different
        // status fails the check.
        helper.m_246336_(!blocked.clear()
                        && blocked.status() == LodgePlacementService.PlacementStatus.WING_OBSTRUCTED
                        && obstruction.equals(blocked.obstructionPos()),
                "Unknown wing obstruction did not fail closed at the exact block");
        helper.m_246336_(level.m_8055_(obstruction).m_60713_(Blocks.f_50090_)
                        && level.m_8055_(legacySentinel).m_60713_(Blocks.f_50074_),
                "Failed preflight mutated the wing or legacy Lodge volume");

        // Putting air back at the obstruction position is the only change between the failing and
        // the passing preflight.
        level.m_46597_(obstruction, Blocks.f_50016_.m_49966_());
        helper.m_246336_(LodgePlacementService.preflightLegacyWing(level, origin).clear(),
                "Cleared natural/air wing volume did not pass preflight");
        // placeLegacyWing is called right after a clear preflight on an unchanged world, and its
        // status is printed if it fails.
        LodgePlacementService.PlacementResult placement =
                LodgePlacementService.placeLegacyWing(level, origin);
        helper.m_246336_(placement.successful(),
                "Preflighted additive wing did not place: " + placement.status());

        // The sentinel sits at the plain origin rather than the wide origin, so a wing placement
        // that wrote outside its own volume into the legacy Lodge would replace it.
        helper.m_246336_(level.m_8055_(legacySentinel).m_60713_(Blocks.f_50074_),
                "Additive wing placement changed the legacy Lodge volume");
        // The wing markers must be air after placement, so the wing placement is expected to
        // resolve them into NPCs in the same call.
        helper.m_246336_(level.m_8055_(offset(origin, LodgePlacementProfile.DORDRICT_MARKER.offset())).m_60795_(),
                "Migrated wing retained Dordrict's marker");
        helper.m_246336_(level.m_8055_(offset(origin, LodgePlacementProfile.RENWALD_MARKER.offset())).m_60795_(),
                "Migrated wing retained Renwald's marker");

        // The same search box is used as in the other tests, because wing placement spawns
        // Dordrict and Renwald inside the wide template area.
        AABB bounds = new AABB(wideOrigin, wideOrigin.m_7918_(21, 26, 38)).m_82400_(16.0);
        BlockPos dordrictHome = offset(origin, LodgePlacementProfile.DORDRICT_MARKER.offset());
        BlockPos renwaldHome = offset(origin, LodgePlacementProfile.RENWALD_MARKER.offset());
        List<DordrictEntity> dordricts = level.m_6443_(DordrictEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(dordrictHome::equals).isPresent());
        List<RenwaldEntity> renwalds = level.m_6443_(RenwaldEntity.class, bounds,
                npc -> npc.getLodgeHome().filter(renwaldHome::equals).isPresent());
        helper.m_246336_(dordricts.size() == 1, "Migrated wing did not create exactly one Dordrict");
        helper.m_246336_(renwalds.size() == 1, "Migrated wing did not create exactly one Renwald");
        dordricts.forEach(Entity::m_146870_);
        renwalds.forEach(Entity::m_146870_);
        helper.m_177412_();
    }

    /**
     * Loads the bundled Lodge template by LODGE_ID and checks its size and the template-space
     * position of each NPC marker block. Each marker type must occur exactly once.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void bundledLodgeTemplateRetainsDimensionsAndNpcMarkers(GameTestHelper helper) {
        // The template comes from the level's structure template manager, so this test depends
        // only on the bundled resource and not on any placed world blocks.
        StructureTemplate template = helper.m_177100_().m_215082_()
                .m_230359_(LodgePlacementService.LODGE_ID);
        // The size 20 x 25 x 37 is the extent the 21, 26, 38 search-box corner in the other tests
        // is built from.
        helper.m_246336_(template.m_163801_().equals(new Vec3i(20, 25, 37)),
                "Bundled Lodge dimensions changed");
        StructurePlaceSettings settings = new StructurePlaceSettings();
        // Filtering with a zero origin and default settings keeps positions in template-local
        // coordinates with no rotation or mirroring, so they can be compared with fixed BlockPos
        // values.
        List<StructureTemplate.StructureBlockInfo> barrierMarkers =
                template.m_74603_(BlockPos.f_121853_, settings, Blocks.f_50375_);
        List<StructureTemplate.StructureBlockInfo> redstoneMarkers =
                template.m_74603_(BlockPos.f_121853_, settings, Blocks.f_50330_);
        List<StructureTemplate.StructureBlockInfo> netherrackMarkers =
                template.m_74603_(BlockPos.f_121853_, settings, Blocks.f_50134_);
        List<StructureTemplate.StructureBlockInfo> emeraldMarkers =
                template.m_74603_(BlockPos.f_121853_, settings, Blocks.f_50268_);
        // Requiring exactly one match per block type means a second copy of any marker block
        // anywhere in the template fails, even if the expected position is still right.
        helper.m_246336_(barrierMarkers.size() == 1
                        && barrierMarkers.get(0).f_74675_().equals(new BlockPos(12, 2, 26)),
                "Thargus marker changed or is missing");
        helper.m_246336_(redstoneMarkers.size() == 1
                        && redstoneMarkers.get(0).f_74675_().equals(new BlockPos(14, 6, 20)),
                "Chandra marker changed or is missing");
        helper.m_246336_(netherrackMarkers.size() == 1
                        && netherrackMarkers.get(0).f_74675_().equals(new BlockPos(7, 1, 9)),
                "Dordrict marker changed or is missing");
        helper.m_246336_(emeraldMarkers.size() == 1
                        && emeraldMarkers.get(0).f_74675_().equals(new BlockPos(7, 1, 11)),
                "Renwald marker changed or is missing");
        helper.m_177412_();
    }

    /**
     * Builds an artificial slope in front of the Lodge's front edge and checks that front approach
     * placement plans four steps. It must fail without partial writes when an obstruction is
     * added, build each planned step with two blocks of headroom once cleared, leave the template
     * footprint alone, and succeed again when repeated.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "lodge_front_access", m_177042_ = 200)
    public static void frontApproachFailsClosedThenBuildsOnlyOutsideTheTemplate(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos horizontalAnchor = helper.m_177449_(new BlockPos(20, 0, 20));
        // The heightmap gives the first free y above the surface, so subtracting 1 gives the top
        // natural block at the anchor column.
        int naturalSurface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                horizontalAnchor.m_123341_(), horizontalAnchor.m_123343_()) - 1;
        // The origin is raised 10 blocks above that surface, so the front edge and the approach
        // below it sit clear of the terrain this test does not rebuild.
        BlockPos origin = new BlockPos(horizontalAnchor.m_123341_(), naturalSurface + 10, horizontalAnchor.m_123343_());
        BlockPos wideOrigin = LodgePlacementProfile.wideTemplateOrigin(origin);
        // The edge is the front approach position from the profile, measured from the wide origin,
        // and steps are built outward from it toward lower x.
        BlockPos edge = wideOrigin.m_7918_(LodgePlacementProfile.FRONT_APPROACH_EDGE.x(),
                LodgePlacementProfile.FRONT_APPROACH_EDGE.y(),
                LodgePlacementProfile.FRONT_APPROACH_EDGE.z());
        // A block placed at the edge itself marks a position inside the Lodge footprint. Neither a
        // failed nor a successful approach may replace it.
        BlockPos templateSentinel = edge;
        level.m_46597_(templateSentinel, Blocks.f_50074_.m_49966_());

        // Clear the columns in front of the edge and lay a lower ground block in each.
        for (int distance = 1; distance <= 6; distance++) {
            // The cleared area is three blocks wide (z offsets -1 to 1) and six blocks long
            // (distances 1 to 6) in front of the edge.
            for (int width = -1; width <= 1; width++) {
                int x = edge.m_123341_() - distance;
                int z = edge.m_123343_() + width;
                // Clearing runs from 9 below the edge up to whichever is higher: 3 above the edge,
                // or one past the column's heightmap top. This leaves no terrain above the new
                // profile.
                int clearCeiling = Math.max(edge.m_123342_() + 3,
                        level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z) + 1);
                for (int y = edge.m_123342_() - 9; y <= clearCeiling; y++) {
                    level.m_46597_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_());
                }
                // Distances 1 to 4 get ground 8 below the edge, and distances 5 and 6 get ground 5
                // below. With the edge at y = E, step d sits at E - d, so the ground at distance 5
                // is already at E - 5. The preflight is expected to plan four steps for this
                // profile.
                int groundY = distance >= 5
                        ? edge.m_123342_() - 5
                        : edge.m_123342_() - 8;
                level.m_46597_(new BlockPos(x, groundY, z), Blocks.f_50493_.m_49966_());
            }
        }

        // The four-step plan is the first result taken from this terrain, and that step count is
        // passed to both placement calls below.
        LodgePlacementService.ApproachPreflightResult plan =
                LodgePlacementService.preflightFrontApproach(level, origin);
        helper.m_246336_(plan.clear() && plan.steps() == 4,
                "Front approach should plan four exterior steps, got " + plan);

        // The obstruction sits at distance 2 and one below the edge, at E - 1. Step 2's top is at
        // E - 2, so this block is in step 2's headroom, in the centre column.
        BlockPos obstruction = edge.m_7918_(-2, -1, 0);
        level.m_46597_(obstruction, Blocks.f_50090_.m_49966_());
        // Placement is given a plan made before the obstruction existed, so it must recheck the
        // volume itself and report APPROACH_OBSTRUCTED.
        LodgePlacementService.PlacementResult blocked =
                LodgePlacementService.placeFrontApproach(level, origin, plan.steps());
        helper.m_246336_(!blocked.successful()
                        && blocked.status() == LodgePlacementService.PlacementStatus.APPROACH_OBSTRUCTED,
                "Unknown approach obstruction should fail closed");
        // Step 1's top at distance 1, E - 1, must still be air. A placement that built steps in
        // order before finding the obstruction would have written here.
        helper.m_246336_(level.m_8055_(edge.m_7918_(-1, -1, 0)).m_60795_(),
                "Failed approach preflight partially changed an earlier step");
        helper.m_246336_(level.m_8055_(templateSentinel).m_60713_(Blocks.f_50074_),
                "Failed approach preflight changed the Lodge footprint");

        // Only the obstruction is removed, and the same step count is reused for the successful
        // placement.
        level.m_46597_(obstruction, Blocks.f_50016_.m_49966_());
        LodgePlacementService.PlacementResult placed =
                LodgePlacementService.placeFrontApproach(level, origin, plan.steps());
        helper.m_246336_(placed.successful(),
                "Preflighted front approach did not place: " + placed.status());
        // Step d's top must be at E - d in all three width columns, so the approach descends one
        // block per block of distance from the edge.
        for (int distance = 1; distance <= plan.steps(); distance++) {
            int expectedY = edge.m_123342_() - distance;
            for (int width = -1; width <= 1; width++) {
                BlockPos top = new BlockPos(edge.m_123341_() - distance, expectedY, edge.m_123343_() + width);
                helper.m_246336_(level.m_8055_(top).m_60713_(Blocks.f_50440_),
                        "Approach step top is missing at " + top);
                // Headroom is checked one and two blocks above each step top, which must both be
                // air.
                helper.m_246336_(level.m_8055_(top.m_7494_()).m_60795_()
                                && level.m_8055_(top.m_6630_(2)).m_60795_(),
                        "Approach step lacks two-block headroom at " + top);
            }
        }
        // Checked after a successful build as well, because the first step is directly beside the
        // edge block.
        helper.m_246336_(level.m_8055_(templateSentinel).m_60713_(Blocks.f_50074_),
                "Successful approach changed a block inside the Lodge footprint");
        // A third placement on an already built approach must still report success rather than
        // treating its own steps as obstructions.
        helper.m_246336_(LodgePlacementService.placeFrontApproach(level, origin, plan.steps()).successful(),
                "Repeated front approach repair was not idempotent");
        helper.m_177412_();
    }

    /**
     * Checks that Chandra's generated shop grows with each completed armor commission quest, with
     * no tier replacing an earlier one. The rogue quest ids must reach the same offer counts as
     * the marshal tiers. Generated offers must stay out of her saved data, and a second player
     * must not take over or release her active trading session.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void chandraDailyStockGrowsCumulativelyThroughArmorCommissions(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ChandraEntity chandra = ModEntities.CHANDRA.get().m_20615_(level);
        helper.m_246336_(chandra != null, "Chandra entity factory returned null");
        // A fixed UUID gives this Chandra the same identity on every run, and the fake players
        // below also use fixed profiles.
        chandra.m_20084_(UUID.fromString("20af2661-a660-465f-b18b-98f680c440a1"));

        FakePlayer player = FakePlayerFactory.get(level,
                new GameProfile(UUID.fromString("f5bcacfd-f1ac-42d0-9c56-9c09e5ad082a"), "ChandraStock"));
        // Stock tiers are read from the player's RPG capability. A missing capability stops the
        // test with an AssertionError before any quest can be completed.
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Persistent RPG capability was not attached"));

        // The first stock is built with no completed quests and becomes the base count later tiers
        // are compared against. The check below requires more than 2 offers.
        MerchantOffers baseStock = ChandraMerchantService.buildDailyOffers(chandra, player);
        assertSaneMerchantStock(helper, baseStock, "base");
        int baseOffers = baseStock.size();
        helper.m_246336_(baseOffers > 2,
                "Chandra's base level-2 shop collapsed to one exact tier's offers");

        // Wearing Regal armor is not itself a commission and must not advance stock.
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(ModItems.MARSHAL_REGAL_CHESTPLATE.get()));
        // With only the chestplate worn and no quest completed, the count must still equal the
        // base, so armor on its own is not a commission.
        MerchantOffers wornOnlyStock = ChandraMerchantService.buildDailyOffers(chandra, player);
        helper.m_246336_(wornOnlyStock.size() == baseOffers,
                "Wearing Regal armor advanced Chandra without completing its commission");

        // Marking the quest COMPLETED on the player's data is the only input that changes between
        // these builds. Each stage must have strictly more offers than the one before, showing
        // earlier tiers are kept.
        data.getOrCreateQuest(ThargusInteractionService.STRIDE_ARMOR_QUEST_ID)
                .orElseThrow().setStatus(QuestProgress.Status.COMPLETED);
        MerchantOffers strideStock = ChandraMerchantService.buildDailyOffers(chandra, player);
        assertSaneMerchantStock(helper, strideStock, "Stride-tier");
        int strideOffers = strideStock.size();
        helper.m_246336_(strideOffers > baseOffers,
                "Stride completion did not retain levels 1-2 and add level 3");

        // The Order and Regal stages follow the same pattern: one more quest completed and a
        // strictly larger count required.
        data.getOrCreateQuest(ThargusInteractionService.ORDER_ARMOR_QUEST_ID)
                .orElseThrow().setStatus(QuestProgress.Status.COMPLETED);
        MerchantOffers orderStock = ChandraMerchantService.buildDailyOffers(chandra, player);
        assertSaneMerchantStock(helper, orderStock, "Order-tier");
        int orderOffers = orderStock.size();
        helper.m_246336_(orderOffers > strideOffers,
                "Order completion did not retain levels 1-3 and add level 4");

        data.getOrCreateQuest(ThargusInteractionService.REGAL_ARMOR_QUEST_ID)
                .orElseThrow().setStatus(QuestProgress.Status.COMPLETED);
        MerchantOffers regalStock = ChandraMerchantService.buildDailyOffers(chandra, player);
        assertSaneMerchantStock(helper, regalStock, "Regal-tier");
        int regalOffers = regalStock.size();
        helper.m_246336_(regalOffers > orderOffers,
                "Regal completion did not retain levels 1-4 and add level 5");

        // A second fake player, with no quest completed, must see exactly the base count. Its
        // rogue quests must then reach the same three counts as the marshal tiers.
        FakePlayer roguePlayer = FakePlayerFactory.get(level,
                new GameProfile(UUID.fromString("115a26ae-23b6-4c42-9ae9-e73e5586793d"), "RogueChandraStock"));
        PlayerRpgData rogueData = roguePlayer.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve()
                .orElseThrow(() -> new AssertionError("Rogue RPG capability was not attached"));
        // The expected counts are the exact values recorded on the first player's path: base,
        // Stride, Order and Regal.
        helper.m_246336_(ChandraMerchantService.buildDailyOffers(chandra, roguePlayer).size() == baseOffers,
                "Rogue base stock differs from shared level-2 stock");

        // Each rogue quest is paired with one marshal tier: iron_armor with Stride, diamond_armor
        // with Order, and netherite_armor with Regal. Equal counts show both paths reach the same
        // tier.
        rogueData.getOrCreateQuest(id("rogue/iron_armor"))
                .orElseThrow().setStatus(QuestProgress.Status.COMPLETED);
        helper.m_246336_(ChandraMerchantService.buildDailyOffers(chandra, roguePlayer).size() == strideOffers,
                "Rogue Iron armor commission did not unlock shared level 3");
        rogueData.getOrCreateQuest(id("rogue/diamond_armor"))
                .orElseThrow().setStatus(QuestProgress.Status.COMPLETED);
        helper.m_246336_(ChandraMerchantService.buildDailyOffers(chandra, roguePlayer).size() == orderOffers,
                "Rogue Diamond armor commission did not unlock shared level 4");
        rogueData.getOrCreateQuest(id("rogue/netherite_armor"))
                .orElseThrow().setStatus(QuestProgress.Status.COMPLETED);
        helper.m_246336_(ChandraMerchantService.buildDailyOffers(chandra, roguePlayer).size() == regalOffers,
                "Rogue Netherite armor commission did not unlock shared level 5");

        // The offers are first set on Chandra and then saved, so the missing "Offers" key shows
        // generated stock is left out of her entity data on purpose.
        chandra.m_6255_(ChandraMerchantService.buildDailyOffers(chandra, player));
        CompoundTag saved = new CompoundTag();
        chandra.m_7380_(saved);
        helper.m_246336_(!saved.m_128441_("Offers"),
                "Generated daily stock leaked into Chandra's persistent entity data");

        FakePlayer secondPlayer = FakePlayerFactory.get(level,
                new GameProfile(UUID.fromString("d5d55d87-6140-40ad-bca4-62b49784d718"), "ChandraSecond"));
        // Setting the first player as trader reserves Chandra, and the offer count is captured so
        // the rejected attempt can be checked for changing the shop.
        chandra.m_7189_(player);
        int lockedOfferCount = chandra.m_6616_().size();
        // open() must return false for a different player, and both the trading player and the
        // offer count must stay as they were.
        helper.m_246336_(!ChandraMerchantService.open(chandra, secondPlayer),
                "A second player displaced Chandra's active trading player");
        helper.m_246336_(chandra.m_7962_() == player && chandra.m_6616_().size() == lockedOfferCount,
                "A rejected second player changed Chandra's active shop");
        // releaseOwnTradingSession only releases when called by the reserving player. Called by
        // someone else it returns false and keeps the reservation.
        helper.m_246336_(!chandra.releaseOwnTradingSession(secondPlayer)
                        && chandra.m_7962_() == player,
                "A second player released Chandra's active trading reservation");
        chandra.m_7189_(null);
        helper.m_177412_();
    }

    /**
     * Checks that dialogue completions and choices are honoured only for the exact live server
     * session token. Forged or replayed tokens must be refused, a speaker too far away must be
     * refused, and scenes with no server action must report NO_ACTION. A failed trade presentation
     * must not leave Chandra reserved or a merchant menu open.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void dialogueCompletionRequiresExactLiveServerSession(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ChandraEntity chandra = ModEntities.CHANDRA.get().m_20615_(level);
        helper.m_246336_(chandra != null, "Chandra entity factory returned null");
        BlockPos meetingPoint = helper.m_177449_(new BlockPos(2, 2, 2));
        chandra.m_6027_(meetingPoint.m_123341_() + 0.5, meetingPoint.m_123342_(), meetingPoint.m_123343_() + 0.5);
        helper.m_246336_(level.m_7967_(chandra),
                "Test Chandra could not enter the level");

        FakePlayer player = FakePlayerFactory.get(level,
                new GameProfile(UUID.fromString("32cc3592-c2d3-426e-993c-f78f9c635239"), "DialogueSession"));
        player.m_6034_(meetingPoint.m_123341_() + 1.0, meetingPoint.m_123342_(), meetingPoint.m_123343_() + 0.5);
        DialogueSceneDefinition intro = DialogueSceneCatalog.find(id("chandra/intro")).orElseThrow();

        // The session is bound to the player, the scene and Chandra's entity id, and the returned
        // token is what a valid completion must echo back.
        int token = DialogueSessionService.begin(player, intro, chandra.m_19879_());
        // The forged token is always different from the real one: token 1 becomes 2, and any other
        // token t becomes t - 1. For example, 5 is forged as 4.
        DialogueCompletionService.CompletionStatus forged = DialogueCompletionService.complete(
                player, new ServerboundDialogueFinished(intro.id(), chandra.m_19879_(),
                        token == 1 ? 2 : token - 1));
        // A refused completion must also leave the player without the intro-seen tag.
        helper.m_246336_(forged == DialogueCompletionService.CompletionStatus.UNAUTHORIZED_SESSION,
                "Forged dialogue token was accepted");
        helper.m_246336_(!player.m_19880_().contains("marshals_charge.chandra_intro_seen"),
                "Forged dialogue token changed player state");

        DialogueCompletionService.CompletionStatus applied = DialogueCompletionService.complete(player,
                new ServerboundDialogueFinished(intro.id(), chandra.m_19879_(), token));
        helper.m_246336_(applied == DialogueCompletionService.CompletionStatus.APPLIED,
                "Exact dialogue session did not apply its server-owned action");
        helper.m_246336_(player.m_19880_().contains("marshals_charge.chandra_intro_seen"),
                "Valid Chandra introduction did not persist its seen state");
        // Sending the same valid token again must fail, so a successful completion uses up its
        // session.
        helper.m_246336_(DialogueCompletionService.complete(player,
                        new ServerboundDialogueFinished(intro.id(), chandra.m_19879_(), token))
                == DialogueCompletionService.CompletionStatus.UNAUTHORIZED_SESSION,
                "Consumed dialogue session was replayable");

        // Removing the tag resets the player so the distant attempt below can be checked for not
        // adding it again.
        player.m_20137_("marshals_charge.chandra_intro_seen");
        int distantToken = DialogueSessionService.begin(player, intro, chandra.m_19879_());
        // The player is moved 20 blocks away after the session begins, so the token is valid but
        // the live speaker check must fail.
        player.m_6034_(meetingPoint.m_123341_() + 20.0, meetingPoint.m_123342_(), meetingPoint.m_123343_() + 0.5);
        DialogueCompletionService.CompletionStatus distant = DialogueCompletionService.complete(player,
                new ServerboundDialogueFinished(intro.id(), chandra.m_19879_(), distantToken));
        helper.m_246336_(distant == DialogueCompletionService.CompletionStatus.INVALID_SPEAKER_CONTEXT,
                "Dialogue completion ignored the live NPC distance check");
        helper.m_246336_(!player.m_19880_().contains("marshals_charge.chandra_intro_seen"),
                "Invalid speaker context changed player state");

        // Presentation-only scenes have no server action to complete.
        DialogueCompletionService.CompletionStatus noAction = DialogueCompletionService.complete(player,
                new ServerboundDialogueFinished(id("thargus/idle/active_idle_one"),
                        chandra.m_19879_(), 1));
        // Token 1 is arbitrary and the player is still 20 blocks away. The result must still be
        // NO_ACTION, so a scene with no server action is reported as such ahead of the session and
        // distance outcomes.
        helper.m_246336_(noAction == DialogueCompletionService.CompletionStatus.NO_ACTION,
                "Presentation-only dialogue accepted a completion action");

        // The player moves back to one block from Chandra before the choice tests, so distance
        // plays no part in their results.
        player.m_6034_(meetingPoint.m_123341_() + 1.0, meetingPoint.m_123342_(), meetingPoint.m_123343_() + 0.5);
        // Choice sessions have their own token, forged with the same rule as dialogue tokens.
        int choiceToken = DialogueChoiceSessionService.begin(
                player, DialogueChoiceCatalog.CHANDRA_ROOT, chandra.m_19879_());
        DialogueChoiceService.ChoiceStatus forgedChoice = DialogueChoiceService.choose(player,
                new ServerboundChooseDialogueOption(DialogueChoiceCatalog.CHANDRA_ROOT,
                        chandra.m_19879_(), DialogueChoiceCatalog.CHANDRA_TRADES,
                        choiceToken == 1 ? 2 : choiceToken - 1));
        helper.m_246336_(forgedChoice == DialogueChoiceService.ChoiceStatus.UNAUTHORIZED_SESSION,
                "Forged dialogue choice token was accepted");

        // With the real token, choosing the trades option reaches the presentation step, which is
        // expected to fail for this fake player.
        DialogueChoiceService.ChoiceStatus validChoice = DialogueChoiceService.choose(player,
                new ServerboundChooseDialogueOption(DialogueChoiceCatalog.CHANDRA_ROOT,
                        chandra.m_19879_(), DialogueChoiceCatalog.CHANDRA_TRADES, choiceToken));
        // The failed presentation must also leave Chandra with no trading player, so a refused
        // shop does not keep her reserved.
        helper.m_246336_(
                validChoice == DialogueChoiceService.ChoiceStatus.PRESENTATION_UNAVAILABLE
                        && chandra.m_7962_() == null,
                "Synthetic merchant presentation did not fail closed without stranding Chandra");
        helper.m_246336_(DialogueChoiceService.choose(player,
                        new ServerboundChooseDialogueOption(DialogueChoiceCatalog.CHANDRA_ROOT,
                                chandra.m_19879_(), DialogueChoiceCatalog.CHANDRA_TRADES, choiceToken))
                == DialogueChoiceService.ChoiceStatus.UNAUTHORIZED_SESSION,
                "Consumed dialogue choice was replayable");
        // The player's container is closed so the next check starts without a leftover menu.
        player.m_6915_();

        // Reserve Chandra for the player, then check that a failed presentation releases her.
        chandra.m_7189_(player);
        // Chandra was reserved for this player just before this new choice session, so the test
        // covers failure with an existing reservation already in place.
        int recoveryToken = DialogueChoiceSessionService.begin(
                player, DialogueChoiceCatalog.CHANDRA_ROOT, chandra.m_19879_());
        DialogueChoiceService.ChoiceStatus recoveredChoice = DialogueChoiceService.choose(player,
                new ServerboundChooseDialogueOption(DialogueChoiceCatalog.CHANDRA_ROOT,
                        chandra.m_19879_(), DialogueChoiceCatalog.CHANDRA_TRADES, recoveryToken));
        // After the failure, both the reservation and any merchant menu must be gone.
        helper.m_246336_(
                recoveredChoice == DialogueChoiceService.ChoiceStatus.PRESENTATION_UNAVAILABLE
                        && chandra.m_7962_() == null && !(player.f_36096_ instanceof MerchantMenu),
                "Chandra did not release the player's stranded reservation after presentation failed");
        // The reservation and both session services are cleared for this player, and Chandra is
        // removed, so nothing from this test stays behind.
        chandra.m_7189_(null);
        DialogueSessionService.clear(player);
        DialogueChoiceSessionService.clear(player);
        chandra.m_146870_();
        helper.m_177412_();
    }

    /**
     * Gives a fake player the rogue class and has it interact with Thargus. No Marshal quest, and
     * no quest of any kind, may appear in its data.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "class_owned_npc_dialogue", m_177042_ = 100)
    public static void rogueCannotStartMarshalQuestByTalkingToThargus(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        ThargusEntity thargus = ModEntities.THARGUS.get().m_20615_(level);
        helper.m_246336_(thargus != null, "Thargus entity factory returned null");
        BlockPos meetingPoint = helper.m_177449_(new BlockPos(2, 2, 2));
        thargus.m_6027_(meetingPoint.m_123341_() + 0.5, meetingPoint.m_123342_(), meetingPoint.m_123343_() + 0.5);
        helper.m_246336_(level.m_7967_(thargus), "Thargus could not enter the level");

        FakePlayer rogue = FakePlayerFactory.get(level,
                new GameProfile(UUID.fromString("be700000-0000-0000-0000-000000000001"), "CrossClassRogue"));
        PlayerRpgData data = rogue.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();
        // The class is set before the interaction, and Thargus's interaction service has to check
        // it to refuse the quest.
        data.setClassId(id("rogue"));

        // The final true argument is passed unchanged. The test only checks the quest data that
        // results from the call.
        ThargusInteractionService.interact(rogue, thargus.m_19879_(), true);
        helper.m_246336_(data.quest(ThargusInteractionService.IRON_SPEAR_QUEST_ID).isEmpty(),
                "Rogue interaction with Thargus created Marshal quest state");
        // An empty quest collection rules out any quest record being created, not just the iron
        // spear quest.
        helper.m_246336_(data.quests().isEmpty(),
                "Cross-class NPC dialogue created an unrelated quest receipt");
        thargus.m_146870_();
        helper.m_177412_();
    }

    /**
     * Records a Lodge origin and layout in LodgeWorldData, then adds a canonical NPC and a stale
     * copy for Thargus, Chandra and Dordrict. The canonical NPC must enter and have its UUID bound
     * in the data; the stale copy with the same home must then be refused entry.
     */
    public static void lateLoadingDuplicateFixedNpcsAreRejectedBySavedRoleIdentity(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = helper.m_177449_(new BlockPos(20, 4, 20));
        BlockPos thargusHome = offset(origin, LodgePlacementProfile.LEGACY.thargusMarker().offset());
        BlockPos chandraHome = offset(origin, LodgePlacementProfile.LEGACY.chandraMarker().offset());
        BlockPos dordrictHome = offset(origin, LodgePlacementProfile.DORDRICT_MARKER.offset());
        // LodgeWorldData comes from the server. The origin and layout are recorded before any NPC
        // enters, and admission of the NPCs below is checked against that state.
        LodgeWorldData data = LodgeWorldData.get(level.m_7654_());
        data.adoptPlacedOrigin(origin);
        data.markCurrentLayout();

        ThargusEntity thargus = ModEntities.THARGUS.get().m_20615_(level);
        ThargusEntity staleThargus = ModEntities.THARGUS.get().m_20615_(level);
        ChandraEntity chandra = ModEntities.CHANDRA.get().m_20615_(level);
        ChandraEntity staleChandra = ModEntities.CHANDRA.get().m_20615_(level);
        DordrictEntity dordrict = ModEntities.DORDRICT.get().m_20615_(level);
        DordrictEntity staleDordrict = ModEntities.DORDRICT.get().m_20615_(level);
        helper.m_246336_(thargus != null && staleThargus != null
                        && chandra != null && staleChandra != null
                        && dordrict != null && staleDordrict != null,
                "Fixed Lodge NPC entity factories returned null");

        thargus.setLodgeHome(thargusHome);
        thargus.m_6027_(thargusHome.m_123341_() + 0.5, thargusHome.m_123342_(), thargusHome.m_123343_() + 0.5);
        // Adding the canonical NPC alone must bind its UUID in the Lodge data; the test never
        // calls a bind method here.
        helper.m_246336_(level.m_7967_(thargus), "Canonical Thargus could not enter the level");
        helper.m_246336_(data.thargusEntityId().filter(thargus.m_20148_()::equals).isPresent(),
                "Canonical Thargus UUID was not bound to Lodge data");
        staleThargus.setLodgeHome(thargusHome);
        staleThargus.m_6027_(thargusHome.m_123341_() + 1.5, thargusHome.m_123342_(), thargusHome.m_123343_() + 0.5);
        // The stale copy has the same home and stands one block away, and adding it to the level
        // must return false.
        helper.m_246336_(!level.m_7967_(staleThargus),
                "Late-loading stale Thargus copy was not rejected");

        chandra.setLodgeHome(chandraHome);
        chandra.m_6027_(chandraHome.m_123341_() + 0.5, chandraHome.m_123342_() + 0.5, chandraHome.m_123343_() + 0.5);
        helper.m_246336_(level.m_7967_(chandra), "Canonical Chandra could not enter the level");
        helper.m_246336_(data.chandraEntityId().filter(chandra.m_20148_()::equals).isPresent(),
                "Canonical Chandra UUID was not bound to Lodge data");
        staleChandra.setLodgeHome(chandraHome);
        staleChandra.m_6027_(chandraHome.m_123341_() + 1.5, chandraHome.m_123342_() + 0.5,
                chandraHome.m_123343_() + 0.5);
        helper.m_246336_(!level.m_7967_(staleChandra),
                "Late-loading stale Chandra copy was not rejected");

        dordrict.setLodgeHome(dordrictHome);
        dordrict.m_6027_(dordrictHome.m_123341_() + 0.5, dordrictHome.m_123342_(),
                dordrictHome.m_123343_() + 0.5);
        helper.m_246336_(level.m_7967_(dordrict), "Canonical Dordrict could not enter the level");
        helper.m_246336_(data.dordrictEntityId().filter(dordrict.m_20148_()::equals).isPresent(),
                "Canonical Dordrict UUID was not bound to Lodge data");
        staleDordrict.setLodgeHome(dordrictHome);
        staleDordrict.m_6027_(dordrictHome.m_123341_() + 1.5, dordrictHome.m_123342_(),
                dordrictHome.m_123343_() + 0.5);
        helper.m_246336_(!level.m_7967_(staleDordrict),
                "Late-loading stale Dordrict copy was not rejected");

        // The home-filtered search around each home must find one NPC, matching the refused
        // additions above.
        helper.m_246336_(level.m_6443_(ThargusEntity.class,
                        new AABB(thargusHome).m_82400_(16.0),
                        npc -> npc.getLodgeHome().filter(thargusHome::equals).isPresent()).size() == 1,
                "Saved Lodge role retained more than one Thargus");
        helper.m_246336_(level.m_6443_(ChandraEntity.class,
                        new AABB(chandraHome).m_82400_(16.0),
                        npc -> npc.getLodgeHome().filter(chandraHome::equals).isPresent()).size() == 1,
                "Saved Lodge role retained more than one Chandra");
        helper.m_246336_(level.m_6443_(DordrictEntity.class,
                        new AABB(dordrictHome).m_82400_(16.0),
                        npc -> npc.getLodgeHome().filter(dordrictHome::equals).isPresent()).size() == 1,
                "Saved Lodge role retained more than one Dordrict");
        thargus.m_146870_();
        chandra.m_146870_();
        dordrict.m_146870_();
        helper.m_177412_();
    }

    /**
     * Binds each role's canonical UUID before any entity enters, then adds an early stale copy,
     * the canonical NPC and a late stale copy in that order. The early copy is let in but must not
     * rebind the identity. It must be removed once the canonical NPC arrives, and the late copy
     * must be refused. An integrity tick over healthy roles must then leave their facing and
     * Dordrict's moved position unchanged.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "lodge_fixed_role_identity", m_177042_ = 100)
    public static void savedFixedNpcIdentityWinsWhenStaleCopiesLoadFirst(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        BlockPos origin = helper.m_177449_(new BlockPos(20, 4, 20));
        BlockPos thargusHome = offset(origin, LodgePlacementProfile.LEGACY.thargusMarker().offset());
        BlockPos chandraHome = offset(origin, LodgePlacementProfile.LEGACY.chandraMarker().offset());
        BlockPos dordrictHome = offset(origin, LodgePlacementProfile.DORDRICT_MARKER.offset());
        LodgeWorldData data = LodgeWorldData.get(level.m_7654_());
        // Same world-data setup as the previous test, applied before any NPC exists.
        data.adoptPlacedOrigin(origin);
        data.markCurrentLayout();

        ThargusEntity canonicalThargus = ModEntities.THARGUS.get().m_20615_(level);
        ThargusEntity earlyThargus = ModEntities.THARGUS.get().m_20615_(level);
        ThargusEntity lateThargus = ModEntities.THARGUS.get().m_20615_(level);
        ChandraEntity canonicalChandra = ModEntities.CHANDRA.get().m_20615_(level);
        ChandraEntity earlyChandra = ModEntities.CHANDRA.get().m_20615_(level);
        ChandraEntity lateChandra = ModEntities.CHANDRA.get().m_20615_(level);
        DordrictEntity canonicalDordrict = ModEntities.DORDRICT.get().m_20615_(level);
        DordrictEntity earlyDordrict = ModEntities.DORDRICT.get().m_20615_(level);
        DordrictEntity lateDordrict = ModEntities.DORDRICT.get().m_20615_(level);
        helper.m_246336_(canonicalThargus != null && earlyThargus != null && lateThargus != null
                        && canonicalChandra != null && earlyChandra != null && lateChandra != null
                        && canonicalDordrict != null && earlyDordrict != null && lateDordrict != null,
                "Fixed Lodge NPC load-order factories returned null");
        canonicalThargus.setLodgeHome(thargusHome);
        earlyThargus.setLodgeHome(thargusHome);
        lateThargus.setLodgeHome(thargusHome);
        canonicalThargus.m_6027_(thargusHome.m_123341_() + 0.5, thargusHome.m_123342_(), thargusHome.m_123343_() + 0.5);
        earlyThargus.m_6027_(thargusHome.m_123341_() + 1.5, thargusHome.m_123342_(), thargusHome.m_123343_() + 0.5);
        lateThargus.m_6027_(thargusHome.m_123341_() - 0.5, thargusHome.m_123342_(), thargusHome.m_123343_() + 0.5);
        // Binding the canonical UUID before the stale copy enters gives the admission check an
        // identity to compare against, even though the matching entity has not arrived yet.
        data.bindThargus(canonicalThargus.m_20148_());
        // With no live canonical copy, the early stale NPC is let in for now, and the recorded
        // identity must stay on the canonical UUID.
        helper.m_246336_(level.m_7967_(earlyThargus),
                "Early stale Thargus was not temporarily admitted");
        helper.m_246336_(data.thargusEntityId().filter(canonicalThargus.m_20148_()::equals).isPresent(),
                "Early stale Thargus rebound the saved identity");
        helper.m_246336_(level.m_7967_(canonicalThargus),
                "Late canonical Thargus could not enter the level");
        // Adding the canonical NPC must mark the earlier stale copy as removed.
        helper.m_246336_(earlyThargus.m_213877_(),
                "Late canonical Thargus did not purge the early stale copy");
        // Once the canonical NPC is live, a later copy with the same home is refused outright.
        helper.m_246336_(!level.m_7967_(lateThargus),
                "Post-canonical stale Thargus was not rejected");

        canonicalChandra.setLodgeHome(chandraHome);
        earlyChandra.setLodgeHome(chandraHome);
        lateChandra.setLodgeHome(chandraHome);
        canonicalChandra.m_6027_(chandraHome.m_123341_() + 0.5, chandraHome.m_123342_() + 0.5, chandraHome.m_123343_() + 0.5);
        earlyChandra.m_6027_(chandraHome.m_123341_() + 1.5, chandraHome.m_123342_() + 0.5, chandraHome.m_123343_() + 0.5);
        lateChandra.m_6027_(chandraHome.m_123341_() - 0.5, chandraHome.m_123342_() + 0.5, chandraHome.m_123343_() + 0.5);
        data.bindChandra(canonicalChandra.m_20148_());
        helper.m_246336_(level.m_7967_(earlyChandra),
                "Early stale Chandra was not temporarily admitted");
        helper.m_246336_(data.chandraEntityId().filter(canonicalChandra.m_20148_()::equals).isPresent(),
                "Early stale Chandra rebound the saved identity");
        helper.m_246336_(level.m_7967_(canonicalChandra),
                "Late canonical Chandra could not enter the level");
        helper.m_246336_(earlyChandra.m_213877_(),
                "Late canonical Chandra did not purge the early stale copy");
        helper.m_246336_(!level.m_7967_(lateChandra),
                "Post-canonical stale Chandra was not rejected");

        canonicalDordrict.setLodgeHome(dordrictHome);
        earlyDordrict.setLodgeHome(dordrictHome);
        lateDordrict.setLodgeHome(dordrictHome);
        canonicalDordrict.m_6027_(dordrictHome.m_123341_() + 0.5, dordrictHome.m_123342_(), dordrictHome.m_123343_() + 0.5);
        earlyDordrict.m_6027_(dordrictHome.m_123341_() + 1.5, dordrictHome.m_123342_(), dordrictHome.m_123343_() + 0.5);
        lateDordrict.m_6027_(dordrictHome.m_123341_() - 0.5, dordrictHome.m_123342_(), dordrictHome.m_123343_() + 0.5);
        data.bindDordrict(canonicalDordrict.m_20148_());
        helper.m_246336_(level.m_7967_(earlyDordrict),
                "Early stale Dordrict was not temporarily admitted");
        helper.m_246336_(data.dordrictEntityId().filter(canonicalDordrict.m_20148_()::equals).isPresent(),
                "Early stale Dordrict rebound the saved identity");
        helper.m_246336_(level.m_7967_(canonicalDordrict),
                "Late canonical Dordrict could not enter the level");
        helper.m_246336_(earlyDordrict.m_213877_(),
                "Late canonical Dordrict did not purge the early stale copy");
        helper.m_246336_(!level.m_7967_(lateDordrict),
                "Post-canonical stale Dordrict was not rejected");

        // Removed entities are filtered out explicitly, so the count covers only live copies. On
        // failure the message lists the UUIDs that remain.
        List<ThargusEntity> remainingThargus = level.m_6443_(ThargusEntity.class,
                        new AABB(thargusHome).m_82400_(16.0),
                        npc -> !npc.m_213877_() && npc.getLodgeHome().filter(thargusHome::equals).isPresent());
        helper.m_246336_(remainingThargus.size() == 1,
                "Load-order repair retained " + remainingThargus.size()
                        + " Thargus entities: " + remainingThargus.stream()
                        .map(npc -> npc.m_20148_().toString()).toList());
        helper.m_246336_(level.m_6443_(ChandraEntity.class,
                        new AABB(chandraHome).m_82400_(16.0),
                        npc -> !npc.m_213877_() && npc.getLodgeHome().filter(chandraHome::equals).isPresent()).size() == 1,
                "Load-order repair retained more than one Chandra");
        helper.m_246336_(level.m_6443_(DordrictEntity.class,
                        new AABB(dordrictHome).m_82400_(16.0),
                        npc -> !npc.m_213877_() && npc.getLodgeHome().filter(dordrictHome::equals).isPresent()).size() == 1,
                "Load-order repair retained more than one Dordrict");
        // Distinct angles are set (23 and 37, 41 and 53, 67 and 79) so any reset by the integrity
        // tick shows up in an exact comparison.
        canonicalThargus.m_146922_(23.0F);
        canonicalThargus.m_5616_(37.0F);
        canonicalChandra.m_146922_(41.0F);
        canonicalChandra.m_5616_(53.0F);
        // Dordrict is moved 4 blocks from his home centre in x, 4.5 in place of 0.5, so a tick
        // that pulls him back to his home would change the recorded coordinates.
        canonicalDordrict.m_7678_(dordrictHome.m_123341_() + 4.5, dordrictHome.m_123342_(),
                dordrictHome.m_123343_() + 0.5, 67.0F, 0.0F);
        canonicalDordrict.m_5616_(79.0F);
        double dordrictXBeforeIntegrityTick = canonicalDordrict.m_20185_();
        double dordrictYBeforeIntegrityTick = canonicalDordrict.m_20186_();
        double dordrictZBeforeIntegrityTick = canonicalDordrict.m_20189_();

        // The tick runs over the whole server's fixed roles. All three NPCs here are healthy,
        // single, canonical copies.
        LodgeNpcMarkerService.tickFixedRoleIntegrity(level.m_7654_());
        helper.m_246336_(canonicalThargus.m_146908_() == 23.0F && canonicalThargus.m_6080_() == 37.0F,
                "Healthy-role integrity tick changed Thargus's facing");
        helper.m_246336_(canonicalChandra.m_146908_() == 41.0F && canonicalChandra.m_6080_() == 53.0F,
                "Healthy-role integrity tick changed Chandra's facing");
        // The exact float and double comparisons require the tick to leave position and facing
        // completely untouched, not merely close.
        helper.m_246336_(canonicalDordrict.m_20185_() == dordrictXBeforeIntegrityTick
                        && canonicalDordrict.m_20186_() == dordrictYBeforeIntegrityTick
                        && canonicalDordrict.m_20189_() == dordrictZBeforeIntegrityTick,
                "Healthy-role integrity tick pulled Dordrict back to his spawn point");
        helper.m_246336_(canonicalDordrict.m_146908_() == 67.0F && canonicalDordrict.m_6080_() == 79.0F,
                "Healthy-role integrity tick changed Dordrict's facing");

        canonicalThargus.m_146870_();
        canonicalChandra.m_146870_();
        canonicalDordrict.m_146870_();
        helper.m_177412_();
    }

    /**
     * Clicking Renwald with the main hand must consume the interaction without opening a pending
     * dialogue session or changing the player's quests.
     */
    @GameTest(m_177046_ = "empty", m_177043_ = "renwald_interaction_chitter", m_177042_ = 100)
    public static void renwaldClickConsumesInteractionWithoutOpeningDialogueOrQuest(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        RenwaldEntity renwald = ModEntities.RENWALD.get().m_20615_(level);
        helper.m_246336_(renwald != null, "Renwald entity factory returned null");
        BlockPos meetingPoint = helper.m_177449_(new BlockPos(2, 2, 2));
        renwald.m_6027_(meetingPoint.m_123341_() + 0.5, meetingPoint.m_123342_(), meetingPoint.m_123343_() + 0.5);
        helper.m_246336_(level.m_7967_(renwald), "Renwald could not enter the level");

        FakePlayer player = FakePlayerFactory.get(level,
                new GameProfile(UUID.fromString("be700000-0000-0000-0000-000000000002"), "RenwaldListener"));
        // Pending dialogue state for this player is cleared first, so the check afterwards
        // reflects only this click.
        DialogueSessionService.clear(player);
        PlayerRpgData data = player.getCapability(ModCapabilities.PLAYER_RPG_DATA).resolve().orElseThrow();

        // The click goes straight to the entity's interaction handler with no dialogue or quest
        // service in between, so any session or quest would have to come from Renwald's own
        // handling.
        InteractionResult result = renwald.m_6096_(player, InteractionHand.MAIN_HAND);
        helper.m_246336_(result.m_19077_(), "Renwald main-hand click was not consumed");
        // Consuming the click is required, but it must not start a completion session.
        helper.m_246336_(!DialogueSessionService.hasPending(player),
                "Renwald chitter click opened a dialogue completion session");
        helper.m_246336_(data.quests().isEmpty(), "Renwald chitter click changed quest state");
        renwald.m_146870_();
        helper.m_177412_();
    }

    /**
     * Checks basic shop integrity for one generated stock and names the stock and offer index in
     * each failure message. An empty stock fails before the loop.
     */
    private static void assertSaneMerchantStock(GameTestHelper helper, MerchantOffers offers, String stockName) {
        // A stock with no offers fails here, so the loop below never runs over an empty set.
        helper.m_246336_(!offers.isEmpty(), "Chandra's " + stockName + " stock generated no offers");
        for (int index = 0; index < offers.size(); index++) {
            MerchantOffer offer = offers.get(index);
            // The primary price must be a non-empty stack with a count above zero; the result is
            // checked the same way next.
            helper.m_246336_(!offer.m_45358_().m_41619_()
                            && offer.m_45358_().m_41613_() > 0,
                    "Chandra's " + stockName + " offer " + index + " has no primary price");
            helper.m_246336_(!offer.m_45368_().m_41619_()
                            && offer.m_45368_().m_41613_() > 0,
                    "Chandra's " + stockName + " offer " + index + " has no result");
            // The purchase limit must be above zero, or the offer exists but can never be bought.
            helper.m_246336_(offer.m_45373_() > 0,
                    "Chandra's " + stockName + " offer " + index + " cannot be purchased");
            // Price and result counts must not exceed their items' own stack limits. A count of 65
            // on an item that stacks to 64 fails.
            helper.m_246336_(offer.m_45358_().m_41613_() <= offer.m_45358_().m_41741_(),
                    "Chandra's " + stockName + " offer " + index
                            + " exceeds its price stack limit");
            helper.m_246336_(offer.m_45368_().m_41613_() <= offer.m_45368_().m_41741_(),
                    "Chandra's " + stockName + " offer " + index
                            + " exceeds its result stack limit");
        }
    }

    /**
     * Places the reserved Lodge at fixed world coordinates, checks that placement succeeds, then
     * checks that it resolved exactly one NPC per role and left no marker blocks behind.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 200)
    public static void preservedLodgePlacesAndResolvesItsNpcMarkers(GameTestHelper helper) {
        ServerLevel level = helper.m_177100_();
        // These are absolute world coordinates, not positions relative to the test area, so the
        // Lodge is built away from the test structure.
        int x = 1_000;
        int z = 1_000;
        // The origin y is the first free block above the column's surface at (1000, 1000).
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos origin = new BlockPos(x, y, z);
        // On failure the message includes the placement status.
        LodgePlacementService.PlacementResult placement =
                LodgePlacementService.placeReserved(level, origin);
        helper.m_246336_(placement.successful(),
                "Preserved Lodge failed to place: " + placement.status());

        BlockPos wideOrigin = LodgePlacementProfile.wideTemplateOrigin(origin);
        AABB bounds = new AABB(wideOrigin, wideOrigin.m_7918_(21, 26, 38)).m_82400_(16.0);
        // Counts use unfiltered queries, so any extra NPC of a type in range fails the check,
        // bound or not.
        helper.m_246336_(level.m_45976_(ThargusEntity.class, bounds).size() == 1,
                "Placed Lodge did not resolve exactly one Thargus");
        helper.m_246336_(level.m_45976_(ChandraEntity.class, bounds).size() == 1,
                "Placed Lodge did not resolve exactly one Chandra");
        helper.m_246336_(level.m_45976_(DordrictEntity.class, bounds).size() == 1,
                "Placed Lodge did not resolve exactly one Dordrict");
        helper.m_246336_(level.m_45976_(RenwaldEntity.class, bounds).size() == 1,
                "Placed Lodge did not resolve exactly one Renwald");
        helper.m_246336_(level.m_8055_(offset(origin, LodgePlacementProfile.LEGACY.thargusMarker().offset())).m_60795_(),
                "Placed Lodge retained its Thargus marker");
        helper.m_246336_(level.m_8055_(offset(origin, LodgePlacementProfile.LEGACY.chandraMarker().offset())).m_60795_(),
                "Placed Lodge retained its Chandra marker");
        helper.m_246336_(level.m_8055_(offset(origin, LodgePlacementProfile.DORDRICT_MARKER.offset())).m_60795_(),
                "Placed Lodge retained its Dordrict marker");
        helper.m_246336_(level.m_8055_(offset(origin, LodgePlacementProfile.RENWALD_MARKER.offset())).m_60795_(),
                "Placed Lodge retained its Renwald marker");
        helper.m_177412_();
    }

    /**
     * Builds a tag holding only three integer keys, made from the prefix followed by X, Y and Z,
     * like the home data the legacy test loads.
     */
    private static CompoundTag legacyHome(String prefix, int x, int y, int z) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_(prefix + "X", x);
        tag.m_128405_(prefix + "Y", y);
        tag.m_128405_(prefix + "Z", z);
        return tag;
    }

    /**
     * Every id here uses the marshals_charge namespace. requireNonNull turns a null result into an
     * immediate NullPointerException instead of a failure later on.
     */
    private static ResourceLocation id(String path) {
        return Objects.requireNonNull(ResourceLocation.m_214293_(
                "marshals_charge", path));
    }

    /**
     * Adds a profile offset to an origin component by component. For example, origin (10, 64, 10)
     * with offset (2, 1, 3) gives (12, 65, 13).
     */
    private static BlockPos offset(BlockPos origin, LodgePlacementProfile.Offset offset) {
        return origin.m_7918_(offset.x(), offset.y(), offset.z());
    }
}
