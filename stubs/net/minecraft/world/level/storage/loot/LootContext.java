// Stand-in for Minecraft's LootContext: the parameters (entity, killer, damage) and the random of one loot roll.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final Map<LootContextParam<?>, Object> params;
    private final RandomSource random;

    public LootContext(Map<LootContextParam<?>, Object> params, RandomSource random) {
        this.params = new HashMap<>(params);
        this.random = random;
    }

    /** getParamOrNull */
    public <T> T m_78953_(LootContextParam<T> param) {
        @SuppressWarnings("unchecked")
        T value = (T) params.get(param);
        return value;
    }

    /** getRandom */
    public RandomSource m_230907_() {
        return random;
    }
}
