// Stand-in for Minecraft's SoundEvent: a sound by id (played sounds are not mixed here; the id is what a listener records).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** createVariableRangeEvent: a sound heard further the louder it plays. */
    public static SoundEvent m_262824_(ResourceLocation location) {
        // Unlike the game's SoundEvent, no range is kept and there is no getRange; only the id is
        // stored.
        return new SoundEvent(location);
    }

    /** getLocation */
    public ResourceLocation m_11660_() {
        return location;
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
