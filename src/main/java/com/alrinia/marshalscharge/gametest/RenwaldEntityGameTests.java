/*
 * Runs game tests on the Renwald entity in the renwald_foundation structure. One test spawns him
 * and checks that he is in the level, can use his roaming goals, refuses damage, never despawns by
 * distance, and keeps fixed health, size and name. It also switches the rogue owner on, on again
 * and off, and checks that speed moves between 0.2 roaming and 0.3 companion values. The other
 * test checks that loading a tag turns an old no-AI, vulnerable Renwald into a roaming,
 * invulnerable one.
 */
package com.alrinia.marshalscharge.gametest;

import com.alrinia.marshalscharge.content.entity.ModEntities;
import com.alrinia.marshalscharge.content.entity.renwald.RenwaldEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.gametest.GameTestHolder;

/** Runtime proof for Renwald's bundled entity type and persistent invulnerable state. */
@GameTestHolder("marshals_charge")
public final class RenwaldEntityGameTests {
    private RenwaldEntityGameTests() {}

    @GameTest(m_177046_ = "empty", m_177043_ = "renwald_foundation", m_177042_ = 100)
    public static void renwaldFoundationIsSummonablePersistentRoamingAndInvincible(
            final GameTestHelper helper) {
        // Looking the entity up by UUID in the running level proves that it was actually added,
        // not just constructed.
        final RenwaldEntity renwald = helper.m_177176_(ModEntities.RENWALD.get(), new BlockPos(1, 2, 1));
        helper.m_246336_(
                helper.m_177100_().m_8791_(renwald.m_20148_()) == renwald,
                "Renwald did not enter the running level");
        helper.m_246336_(
                !renwald.m_21525_(),
                "Renwald cannot use his approved roaming goals");
        helper.m_246336_(
                renwald.m_20147_(), "Renwald is not marked invulnerable");
        // Health is captured before the hit, so the test checks both that the damage call returns
        // false and that health stays unchanged.
        final float health = renwald.m_21223_();
        helper.m_246336_(
                !renwald.m_6469_(
                        helper.m_177100_().m_269111_().m_269264_(), 5.0F),
                "Renwald accepted generic damage");
        helper.m_246336_(
                renwald.m_21223_() == health,
                "Renwald lost health despite his protection");
        // A distance of 10,000 tests the despawn rule at an extreme range, where it must still
        // answer no.
        helper.m_246336_(
                !renwald.m_6785_(10_000.0D),
                "Renwald is allowed to despawn with distance");
        // Attribute values are compared with exact equality, so 20.0 and 0.2 must be the exact
        // stored doubles.
        helper.m_246336_(
                renwald.m_21133_(Attributes.f_22276_) == 20.0D,
                "Renwald foundation health changed");
        helper.m_246336_(
                renwald.m_21133_(Attributes.f_22279_) == 0.2D,
                "Unleased Renwald no longer uses his approved Lodge roaming speed");
        // The double-set proves that repeated application does not accumulate
        // movement modifiers.
        final UUID owner = UUID.fromString("d2486e88-3d98-4869-9783-1f2199f12cd8");
        // Setting an owner must raise speed from 0.2 to 0.3. Setting the same owner again must
        // leave it at 0.3 rather than stacking another modifier.
        renwald.setRogueOwner(owner);
        helper.m_246336_(
                renwald.m_21133_(Attributes.f_22279_) == 0.3D,
                "Leased Renwald did not receive player-matching companion movement speed");
        renwald.setRogueOwner(owner);
        helper.m_246336_(
                renwald.m_21133_(Attributes.f_22279_) == 0.3D,
                "Idempotent owner refresh changed Renwald's companion movement speed");
        // Clearing the owner with null must drop the companion speed back to 0.2.
        renwald.setRogueOwner(null);
        helper.m_246336_(
                renwald.m_21133_(Attributes.f_22279_) == 0.2D,
                "Released Renwald did not restore his Lodge roaming speed");
        // Collision size is checked with a 0.0001 tolerance against a width of 0.75 and a height
        // of 0.85.
        helper.m_246336_(
                Math.abs(renwald.m_20205_() - 0.75F) < 0.0001F,
                "Renwald collision width no longer matches the inspected mesh");
        helper.m_246336_(
                Math.abs(renwald.m_20206_() - 0.85F) < 0.0001F,
                "Renwald collision height no longer contains the inspected mesh");
        helper.m_246336_(
                renwald.m_7770_() != null, "Renwald has no stable custom name");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177043_ = "renwald_foundation", m_177042_ = 100)
    public static void oldStaticRenwaldMigratesToRoamingAndInvulnerable(
            final GameTestHelper helper) {
        // Renwald is only constructed here, never added to the level, so nothing needs removing at
        // the end.
        final RenwaldEntity renwald = ModEntities.RENWALD.get().m_20615_(helper.m_177100_());
        helper.m_246336_(renwald != null, "Renwald factory returned null");
        // Sets up the old static state, with AI disabled and invulnerability off, and then loads
        // an empty tag. The load alone must restore both flags.
        renwald.m_21557_(true);
        renwald.m_20331_(false);
        renwald.m_7378_(new CompoundTag());
        helper.m_246336_(
                !renwald.m_21525_(),
                "Old static Renwald retained NoAI after migration");
        helper.m_246336_(
                renwald.m_20147_(),
                "Old Renwald did not gain invulnerability");
        helper.m_246336_(
                !renwald.m_6785_(10_000.0D),
                "Migrated Renwald is allowed to despawn with distance");
        helper.m_177412_();
    }
}
