/*
 * Holds the active RPG definitions of seven kinds, each in its own immutable map keyed by
 * identifier, behind one process-wide instance. Reload code calls a replace method per kind. That
 * method validates the whole incoming collection, builds a sorted copy and swaps it in with one
 * volatile write, so readers see either the previous map or the complete new one. Lookups, map
 * accessors and the RpgDefinitionLookup checks read those fields without locking. Quest
 * replacement also checks prerequisite references and rejects cycles before publishing.
 */
package com.alrinia.marshalscharge.rpg.definition;

import com.alrinia.marshalscharge.rpg.RpgDefinitionLookup;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;

/**
 * Published registry for fully validated RPG definitions.
 */
public final class RpgDefinitionRegistry implements RpgDefinitionLookup {
    /**
     * Created eagerly; the private constructor means every caller shares these same maps.
     */
    private static final RpgDefinitionRegistry INSTANCE = new RpgDefinitionRegistry();

    /**
     * Each field starts as an empty map, so lookups before the first reload find nothing rather
     * than failing. The fields are only ever reassigned whole and the maps they hold cannot be
     * modified; volatile makes each new map visible to other threads once assigned.
     */
    private volatile Map<ResourceLocation, RpgClassDefinition> classes = Map.of();
    private volatile Map<ResourceLocation, RpgResourceDefinition> resources = Map.of();
    private volatile Map<ResourceLocation, RpgStatDefinition> stats = Map.of();
    private volatile Map<ResourceLocation, RpgAbilityDefinition> abilities = Map.of();
    private volatile Map<ResourceLocation, RpgQuestDefinition> quests = Map.of();
    private volatile Map<ResourceLocation, RpgLevelCurveDefinition> levelCurves = Map.of();
    private volatile Map<ResourceLocation, RpgCollectionProfileDefinition> collectionProfiles = Map.of();

    private RpgDefinitionRegistry() {
    }

    /**
     * @return the process-wide active registry
     */
    public static RpgDefinitionRegistry instance() {
        return INSTANCE;
    }

    /**
     * Find a parsed class definition by ID.
     *
     * @param classId class identifier
     * @return matching immutable class definition
     */
    public Optional<RpgClassDefinition> findClass(final ResourceLocation classId) {
        // A null ID fails fast with a NullPointerException naming the argument; an unknown ID
        // gives an empty Optional.
        return Optional.ofNullable(this.classes.get(Objects.requireNonNull(classId, "classId")));
    }

    /**
     * @return immutable class map in deterministic identifier order
     */
    public Map<ResourceLocation, RpgClassDefinition> classes() {
        // Returns the published map itself, not a copy. A later replace swaps the field instead of
        // changing this map, so a caller holding it keeps a stable snapshot.
        return this.classes;
    }

    /**
     * Find a parsed resource definition by ID.
     *
     * @param resourceId resource identifier
     * @return matching immutable resource definition
     */
    public Optional<RpgResourceDefinition> findResource(final ResourceLocation resourceId) {
        return Optional.ofNullable(this.resources.get(Objects.requireNonNull(resourceId, "resourceId")));
    }

    /**
     * @return immutable resource map in deterministic identifier order
     */
    public Map<ResourceLocation, RpgResourceDefinition> resources() {
        return this.resources;
    }

    /**
     * Find a parsed stat definition by ID.
     *
     * @param statId stat identifier
     * @return matching immutable stat definition
     */
    public Optional<RpgStatDefinition> findStat(final ResourceLocation statId) {
        return Optional.ofNullable(this.stats.get(Objects.requireNonNull(statId, "statId")));
    }

    /**
     * @return immutable stat map in deterministic identifier order
     */
    public Map<ResourceLocation, RpgStatDefinition> stats() {
        return this.stats;
    }

    /**
     * Find a parsed ability definition by ID.
     *
     * @param abilityId ability identifier
     * @return matching immutable ability definition
     */
    public Optional<RpgAbilityDefinition> findAbility(final ResourceLocation abilityId) {
        return Optional.ofNullable(this.abilities.get(Objects.requireNonNull(abilityId, "abilityId")));
    }

    /**
     * @return immutable ability map in deterministic identifier order
     */
    public Map<ResourceLocation, RpgAbilityDefinition> abilities() {
        return this.abilities;
    }

    /**
     * Find a parsed quest definition by ID.
     *
     * @param questId quest identifier
     * @return matching immutable quest definition
     */
    public Optional<RpgQuestDefinition> findQuest(final ResourceLocation questId) {
        return Optional.ofNullable(this.quests.get(Objects.requireNonNull(questId, "questId")));
    }

    public Map<ResourceLocation, RpgQuestDefinition> quests() {
        return this.quests;
    }

    public Optional<RpgLevelCurveDefinition> findLevelCurve(ResourceLocation curveId) {
        return Optional.ofNullable(this.levelCurves.get(Objects.requireNonNull(curveId, "curveId")));
    }

    public Map<ResourceLocation, RpgLevelCurveDefinition> levelCurves() {
        return this.levelCurves;
    }

    public Optional<RpgCollectionProfileDefinition> findCollectionProfile(final ResourceLocation profileId) {
        return Optional.ofNullable(this.collectionProfiles.get(Objects.requireNonNull(profileId, "profileId")));
    }

    public Map<ResourceLocation, RpgCollectionProfileDefinition> collectionProfiles() {
        return this.collectionProfiles;
    }

    /**
     * Resolve an ability reference against its declaring class.
     *
     * @param classId declaring class identifier
     * @param abilityId ability identifier
     * @return resolved metadata only when both references exist and the class unlocks the ability
     */
    public Optional<ResolvedRpgAbilityMetadata> resolveAbilityForClass(
            final ResourceLocation classId,
            final ResourceLocation abilityId
    ) {
        // Both IDs are checked up front, so a null fails even while the maps are still empty.
        Objects.requireNonNull(classId, "classId");
        Objects.requireNonNull(abilityId, "abilityId");
        final RpgClassDefinition classDefinition = this.classes.get(classId);
        final RpgAbilityDefinition abilityDefinition = this.abilities.get(abilityId);
        // A missing class and a missing ability both give empty, without saying which one was
        // absent.
        if (classDefinition == null || abilityDefinition == null) {
            return Optional.empty();
        }
        // The class supplies the unlock level; if it reports none for this ability, the result is
        // empty even though both definitions exist. For example, a class reporting an unlock level
        // of 5 yields metadata carrying the class ID, 5 and the ability definition.
        final OptionalInt unlockLevel = classDefinition.unlockLevelFor(abilityId);
        return unlockLevel.isPresent()
                ? Optional.of(new ResolvedRpgAbilityMetadata(
                        classId,
                        unlockLevel.getAsInt(),
                        abilityDefinition
                ))
                : Optional.empty();
    }

    /**
     * Atomically replace all class definitions together.
     *
     * @param definitions complete list of parsed class definitions
     */
    public void replaceClasses(final Collection<RpgClassDefinition> definitions) {
        Objects.requireNonNull(definitions, "definitions");
        // TreeMap orders entries by identifier, and its put returns any prior value for the key,
        // which doubles as duplicate detection.
        final Map<ResourceLocation, RpgClassDefinition> sorted = new TreeMap<>();
        for (final RpgClassDefinition definition : definitions) {
            // A null element aborts the whole replacement with a NullPointerException.
            Objects.requireNonNull(definition, "definition");
            final RpgClassDefinition previous = sorted.put(definition.id(), definition);
            if (previous != null) {
                // Throwing here leaves the classes field untouched, so the previous definitions
                // stay published. An empty collection is accepted and publishes an empty map.
                throw new IllegalArgumentException("Duplicate RPG class ID " + definition.id());
            }
        }
        // Copying into a LinkedHashMap keeps the sorted iteration order the accessors promise.
        // This single assignment is the publish step.
        this.classes = Collections.unmodifiableMap(new LinkedHashMap<>(sorted));
    }

    /**
     * Atomically replace all resource definitions together.
     *
     * @param definitions complete list of parsed resource definitions
     */
    public void replaceResources(final Collection<RpgResourceDefinition> definitions) {
        // Same validate-then-publish steps as replaceClasses: nothing is assigned until every
        // element has passed.
        Objects.requireNonNull(definitions, "definitions");
        final Map<ResourceLocation, RpgResourceDefinition> sorted = new TreeMap<>();
        for (final RpgResourceDefinition definition : definitions) {
            Objects.requireNonNull(definition, "definition");
            final RpgResourceDefinition previous = sorted.put(definition.id(), definition);
            if (previous != null) {
                throw new IllegalArgumentException(
                        "Duplicate RPG resource ID " + definition.id()
                );
            }
        }
        this.resources = Collections.unmodifiableMap(new LinkedHashMap<>(sorted));
    }

    /**
     * Atomically replace all stat definitions together.
     *
     * @param definitions complete list of parsed stat definitions
     */
    public void replaceStats(final Collection<RpgStatDefinition> definitions) {
        Objects.requireNonNull(definitions, "definitions");
        final Map<ResourceLocation, RpgStatDefinition> sorted = new TreeMap<>();
        for (final RpgStatDefinition definition : definitions) {
            Objects.requireNonNull(definition, "definition");
            final RpgStatDefinition previous = sorted.put(definition.id(), definition);
            if (previous != null) {
                throw new IllegalArgumentException("Duplicate RPG stat ID " + definition.id());
            }
        }
        this.stats = Collections.unmodifiableMap(new LinkedHashMap<>(sorted));
    }

    /**
     * Atomically replace all ability definitions together.
     *
     * @param definitions complete list of parsed ability definitions
     */
    public void replaceAbilities(final Collection<RpgAbilityDefinition> definitions) {
        Objects.requireNonNull(definitions, "definitions");
        final Map<ResourceLocation, RpgAbilityDefinition> sorted = new TreeMap<>();
        for (final RpgAbilityDefinition definition : definitions) {
            Objects.requireNonNull(definition, "definition");
            final RpgAbilityDefinition previous = sorted.put(definition.id(), definition);
            if (previous != null) {
                throw new IllegalArgumentException("Duplicate RPG ability ID " + definition.id());
            }
        }
        this.abilities = Collections.unmodifiableMap(new LinkedHashMap<>(sorted));
    }

    public void replaceLevelCurves(final Collection<RpgLevelCurveDefinition> definitions) {
        Objects.requireNonNull(definitions, "definitions");
        final Map<ResourceLocation, RpgLevelCurveDefinition> sorted = new TreeMap<>();
        for (final RpgLevelCurveDefinition definition : definitions) {
            Objects.requireNonNull(definition, "definition");
            final RpgLevelCurveDefinition previous = sorted.put(definition.id(), definition);
            if (previous != null) {
                throw new IllegalArgumentException(
                        "Duplicate RPG level curve ID " + definition.id()
                );
            }
        }
        this.levelCurves = Collections.unmodifiableMap(new LinkedHashMap<>(sorted));
    }

    public void replaceCollectionProfiles(
            final Collection<RpgCollectionProfileDefinition> definitions
    ) {
        Objects.requireNonNull(definitions, "definitions");
        final Map<ResourceLocation, RpgCollectionProfileDefinition> sorted = new TreeMap<>();
        for (final RpgCollectionProfileDefinition definition : definitions) {
            Objects.requireNonNull(definition, "definition");
            // A non-null return from put means this ID was already seen in the batch.
            if (sorted.put(definition.id(), definition) != null) {
                throw new IllegalArgumentException(
                        "Duplicate RPG collection profile ID " + definition.id()
                );
            }
        }
        this.collectionProfiles =
                Collections.unmodifiableMap(new LinkedHashMap<>(sorted));
    }

    /**
     * Atomically replace all quest definitions together.
     *
     * @param definitions complete list of parsed quest definitions
     */
    public void replaceQuests(final Collection<RpgQuestDefinition> definitions) {
        Objects.requireNonNull(definitions, "definitions");
        final Map<ResourceLocation, RpgQuestDefinition> sorted = new TreeMap<>();
        for (final RpgQuestDefinition definition : definitions) {
            Objects.requireNonNull(definition, "definition");
            final RpgQuestDefinition previous = sorted.put(definition.id(), definition);
            if (previous != null) {
                throw new IllegalArgumentException("Duplicate RPG quest ID " + definition.id());
            }
        }
        // Runs only after the batch is fully collected, so a prerequisite may appear later in the
        // input than the quest that needs it. Self-references get their own message here, ahead of
        // the general cycle check.
        for (final RpgQuestDefinition definition : sorted.values()) {
            for (final ResourceLocation prerequisiteId :
                    definition.prerequisites().completedQuestIds()) {
                if (definition.id().equals(prerequisiteId)) {
                    throw new IllegalArgumentException(
                            "RPG quest " + definition.id() + " requires itself"
                    );
                }
                // Every prerequisite must name a quest in this same batch; the previously
                // published quests are not consulted.
                if (!sorted.containsKey(prerequisiteId)) {
                    throw new IllegalArgumentException(
                            "RPG quest " + definition.id()
                                    + " references missing prerequisite " + prerequisiteId
                    );
                }
            }
        }
        // Visit state per quest: absent or 0 is unvisited, 1 is on the current search path, 2 is
        // fully checked. Sharing one map across all start points means each quest's prerequisites
        // are walked at most once overall.
        final Map<ResourceLocation, Integer> visitState = new HashMap<>();
        for (final ResourceLocation questId : sorted.keySet()) {
            // Runs only after the reference checks above, which guarantees that definitions.get
            // inside validateAcyclic never returns null.
            validateAcyclic(questId, sorted, visitState);
        }
        // Any failure above throws before this line, leaving the previous quest map active.
        this.quests = Collections.unmodifiableMap(new LinkedHashMap<>(sorted));
    }

    /**
     * Depth-first walk along prerequisite edges; reaching a quest still marked 1 means the path
     * has looped back. For example, with A requiring B and B requiring A, visiting A marks it 1,
     * recursion marks B 1, then B's prerequisite A is found at state 1, so the error names A.
     * Recursion depth grows with the longest prerequisite chain.
     */
    private static void validateAcyclic(
            final ResourceLocation questId,
            final Map<ResourceLocation, RpgQuestDefinition> definitions,
            final Map<ResourceLocation, Integer> visitState
    ) {
        final int state = visitState.getOrDefault(questId, 0);
        if (state == 1) {
            throw new IllegalArgumentException(
                    "RPG quest prerequisite cycle includes " + questId
            );
        }
        if (state == 2) {
            return;
        }
        visitState.put(questId, 1);
        for (final ResourceLocation prerequisite :
                definitions.get(questId).prerequisites().completedQuestIds()) {
            validateAcyclic(prerequisite, definitions, visitState);
        }
        // Marked done only after every prerequisite returns, so later visits from other quests
        // skip this subtree.
        visitState.put(questId, 2);
    }

    @Override
    public boolean hasClass(final ResourceLocation classId) {
        return this.classes.containsKey(classId);
    }

    @Override
    public boolean hasAbility(final ResourceLocation abilityId) {
        Objects.requireNonNull(abilityId, "abilityId");
        // True when the ability map holds a definition for it, whether or not any loaded class
        // lists the ability.
        return this.abilities.containsKey(abilityId);
    }

    @Override
    public boolean hasQuest(final ResourceLocation questId) {
        Objects.requireNonNull(questId, "questId");
        return this.quests.containsKey(questId);
    }
}
