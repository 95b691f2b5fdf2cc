package com.alrinia.marshalscharge.content.entity.chandra;

import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Chandra voice categories and their sound keys. */
public enum ChandraVoiceCue {
  /**
   * Every cue lists at least one key, so select never draws from an empty range.
   */
  INTERACTION(List.of("chandra.q0d5", "chandra.q0d10")),
  TRADE_OPEN(List.of("chandra.q0d11")),
  PURCHASE(List.of("chandra.q0d6", "chandra.q0d7", "chandra.q0d8", "chandra.q0d9")),
  TRADE_CLOSE(List.of("chandra.q0d12"));

  private final List<String> soundKeys;

  ChandraVoiceCue(final List<String> soundKeys) {
    this.soundKeys = soundKeys;
  }

  /** Returns this cue's sound keys in declaration order. */
  public List<String> soundKeys() {
    return soundKeys;
  }

  /** Returns the sound key at {@code index}. */
  public String keyAt(final int index) {
    // An index outside the list throws IndexOutOfBoundsException.
    return soundKeys.get(index);
  }

  /** Selects this cue's sound for the supplied random source. */
  public ResourceLocation select(final RandomSource random) {
    Objects.requireNonNull(random, "random");
    // The index is drawn from [0, size). The key is turned into a marshals_charge resource
    // location on each call.
    return Objects.requireNonNull(ResourceLocation.m_214293_(
        "marshals_charge", soundKeys.get(random.m_188503_(soundKeys.size()))));
  }
}
