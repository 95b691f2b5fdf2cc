/*
 * Maps each Dordrict voice cue to a sound event id in the marshals_charge namespace, built once
 * when the enum initializes; DordrictVoiceService sends that id to a player's client.
 */
package com.alrinia.marshalscharge.content.entity.dordrict;

import java.util.Objects;

import net.minecraft.resources.ResourceLocation;

/**
 * Dordrict's voice cues and their sound event ids.
 */
public enum DordrictVoiceCue {
    GREETING("dordrict.q0d10"),
    TRADE_OPEN("dordrict.q0d1"),
    PURCHASE("dordrict.q0d2"),
    TRADE_CLOSE("dordrict.q0d3");

    private final ResourceLocation soundEvent;

    /**
     * requireNonNull makes a bad id fail while the enum initializes instead of on first use.
     */
    DordrictVoiceCue(String path) {
        this.soundEvent = Objects.requireNonNull(ResourceLocation.m_214293_("marshals_charge", path));
    }

    public ResourceLocation soundEvent() {
        return soundEvent;
    }
}
