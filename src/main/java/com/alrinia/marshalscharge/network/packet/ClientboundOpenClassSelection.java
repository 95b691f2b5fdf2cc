/*
 * Sends the class-selection screen's snapshot to the client: a token and a list of class options.
 * Each option has text keys, an icon, a resource description, starting gear, weapon families, an
 * optional signature ability and a list of ability previews. encode writes these in a fixed order,
 * and decode reads them in that same order into new snapshot objects. writeAbilityPreview and
 * readAbilityPreview serve both the signature and the preview list. Counts read on the client go
 * through boundedCount against the snapshot's MAX_ constants: options must number at least one,
 * while gear, weapon and preview lists may be empty.
 */
package com.alrinia.marshalscharge.network.packet;

import com.alrinia.marshalscharge.rpg.classselection.ClassSelectionSnapshot;
import com.alrinia.marshalscharge.rpg.definition.RpgClassDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Opens the Class Selection screen from a server-owned snapshot.
 *
 * <p>Decoding bounds string lengths and row counts so a malformed payload
 * cannot allocate unbounded strings, gear rows, or ability-preview rows.
 */
public record ClientboundOpenClassSelection(ClassSelectionSnapshot snapshot) {
    /**
     * This limit is passed to every string write and read here, so both sides use the same bound
     * for every key.
     */
    private static final int MAX_KEY_LENGTH = 256;

    public ClientboundOpenClassSelection {
        snapshot = Objects.requireNonNull(snapshot, "snapshot");
    }

    public static void encode(
            ClientboundOpenClassSelection message,
            FriendlyByteBuf buffer
    ) {
        ClassSelectionSnapshot snapshot = message.snapshot();
        // decode reads the token first and passes it straight to the ClassSelectionSnapshot
        // constructor.
        buffer.m_130130_(snapshot.token());
        buffer.m_130130_(snapshot.options().size());
        for (ClassSelectionSnapshot.Option option : snapshot.options()) {
            buffer.m_130085_(option.classId());
            buffer.m_130072_(option.nameKey(), MAX_KEY_LENGTH);
            buffer.m_130072_(option.descriptionKey(), MAX_KEY_LENGTH);
            buffer.m_130085_(option.icon());
            // The resource's five fields are written inline with no count or flag; decode rebuilds
            // them in the same order: id, name key, description key, starting amount, maximum
            // amount.
            buffer.m_130085_(option.resource().id());
            buffer.m_130072_(option.resource().nameKey(), MAX_KEY_LENGTH);
            buffer.m_130072_(option.resource().descriptionKey(), MAX_KEY_LENGTH);
            buffer.m_130130_(option.resource().startingAmount());
            buffer.m_130130_(option.resource().maximumAmount());
            buffer.m_130130_(option.startingGear().size());
            for (ClassSelectionSnapshot.StartingGear gear : option.startingGear()) {
                buffer.m_130068_(gear.slot());
                buffer.m_130085_(gear.itemId());
                buffer.m_130130_(gear.count());
            }
            buffer.m_130130_(option.weaponFamilies().size());
            option.weaponFamilies().forEach(buffer::m_130085_);
            // The presence flag precedes the signature ability, so decode knows whether one
            // preview block comes before the preview count.
            buffer.writeBoolean(option.signatureAbility().isPresent());
            option.signatureAbility().ifPresent(
                    ability -> writeAbilityPreview(buffer, ability)
            );
            buffer.m_130130_(option.abilityPreviews().size());
            option.abilityPreviews().forEach(
                    ability -> writeAbilityPreview(buffer, ability)
            );
        }
    }

    public static ClientboundOpenClassSelection decode(FriendlyByteBuf buffer) {
        int token = buffer.m_130242_();
        // allowZero is false only here, so a snapshot with zero options is rejected: a count of 0
        // throws, while 1 up to MAX_OPTIONS passes.
        int optionCount = boundedCount(buffer, ClassSelectionSnapshot.MAX_OPTIONS, "option", false);
        List<ClassSelectionSnapshot.Option> options = new ArrayList<>(optionCount);
        for (int optionIndex = 0; optionIndex < optionCount; optionIndex++) {
            ResourceLocation classId = buffer.m_130281_();
            String nameKey = buffer.m_130136_(MAX_KEY_LENGTH);
            String descriptionKey = buffer.m_130136_(MAX_KEY_LENGTH);
            ResourceLocation icon = buffer.m_130281_();
            // Constructor arguments are evaluated left to right, so these five reads consume the
            // resource fields in the order encode wrote them.
            ClassSelectionSnapshot.Resource resource =
                    new ClassSelectionSnapshot.Resource(
                            buffer.m_130281_(),
                            buffer.m_130136_(MAX_KEY_LENGTH),
                            buffer.m_130136_(MAX_KEY_LENGTH),
                            buffer.m_130242_(),
                            buffer.m_130242_()
                    );
            int gearCount = boundedCount(
                    buffer, ClassSelectionSnapshot.MAX_STARTING_GEAR, "starting-gear", true);
            List<ClassSelectionSnapshot.StartingGear> startingGear =
                    new ArrayList<>(gearCount);
            for (int gearIndex = 0; gearIndex < gearCount; gearIndex++) {
                startingGear.add(new ClassSelectionSnapshot.StartingGear(
                        buffer.m_130066_(RpgClassDefinition.StartingGearSlot.class),
                        buffer.m_130281_(),
                        buffer.m_130242_()
                ));
            }
            int weaponCount = boundedCount(
                    buffer, ClassSelectionSnapshot.MAX_WEAPON_FAMILIES, "weapon-family", true);
            List<ResourceLocation> weaponFamilies = new ArrayList<>(weaponCount);
            for (int weaponIndex = 0; weaponIndex < weaponCount; weaponIndex++) {
                weaponFamilies.add(buffer.m_130281_());
            }
            // The flag must be read before the preview count, mirroring encode; otherwise the
            // count would be taken from the flag byte.
            Optional<ClassSelectionSnapshot.AbilityPreview> signatureAbility =
                    buffer.readBoolean()
                            ? Optional.of(readAbilityPreview(buffer))
                            : Optional.empty();
            int previewCount = boundedCount(
                    buffer, ClassSelectionSnapshot.MAX_ABILITY_PREVIEWS, "ability-preview", true);
            List<ClassSelectionSnapshot.AbilityPreview> abilityPreviews =
                    new ArrayList<>(previewCount);
            for (int previewIndex = 0; previewIndex < previewCount; previewIndex++) {
                abilityPreviews.add(readAbilityPreview(buffer));
            }
            options.add(new ClassSelectionSnapshot.Option(
                classId,
                nameKey,
                descriptionKey,
                icon,
                resource,
                startingGear,
                weaponFamilies,
                signatureAbility,
                abilityPreviews
            ));
        }
        return new ClientboundOpenClassSelection(
                new ClassSelectionSnapshot(token, options)
        );
    }

    private static void writeAbilityPreview(
            FriendlyByteBuf buffer,
            ClassSelectionSnapshot.AbilityPreview preview
    ) {
        buffer.m_130085_(preview.abilityId());
        buffer.m_130072_(preview.nameKey(), MAX_KEY_LENGTH);
        buffer.m_130072_(preview.descriptionKey(), MAX_KEY_LENGTH);
        buffer.m_130072_(preview.previewDescriptionKey(), MAX_KEY_LENGTH);
        buffer.m_130085_(preview.icon());
        // The slot travels as one byte: writeByte keeps its low eight bits, and readByte returns
        // them as a signed byte.
        buffer.writeByte(preview.slot());
    }

    private static ClassSelectionSnapshot.AbilityPreview readAbilityPreview(
            FriendlyByteBuf buffer
    ) {
        // Reads in the exact order writeAbilityPreview writes: id, three keys, icon, then the slot
        // byte.
        return new ClassSelectionSnapshot.AbilityPreview(
                buffer.m_130281_(),
                buffer.m_130136_(MAX_KEY_LENGTH),
                buffer.m_130136_(MAX_KEY_LENGTH),
                buffer.m_130136_(MAX_KEY_LENGTH),
                buffer.m_130281_(),
                buffer.readByte()
        );
    }

    /**
     * Reads a count and checks it against a range whose floor is 0 or 1, depending on allowZero.
     * For example, with maximum 8 and allowZero false, 0 and 9 throw, while 1 through 8 are
     * returned unchanged.
     */
    private static int boundedCount(
            FriendlyByteBuf buffer,
            int maximum,
            String kind,
            boolean allowZero
    ) {
        int count = buffer.m_130242_();
        int minimum = allowZero ? 0 : 1;
        if (count < minimum || count > maximum) {
            throw new IllegalArgumentException(
                    "Invalid class-selection " + kind + " count " + count
            );
        }
        return count;
    }
}
