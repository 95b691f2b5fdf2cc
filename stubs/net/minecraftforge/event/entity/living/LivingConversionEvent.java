// Stand-in for Forge's LivingConversionEvent: a living entity turning into another (zombie villager and the like).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingConversionEvent extends LivingEvent {
    public LivingConversionEvent(LivingEntity entity) {
        super(entity);
    }

    /** Before the conversion: a cancelled one leaves the entity as it is. */
    public static class Pre extends LivingConversionEvent {
        /**
         * Forge's Pre also carries the outcome type and a conversion-timer setter, but here only
         * the entity is kept.
         */
        public Pre(LivingEntity entity) {
            super(entity);
        }
    }

    /** After the conversion: the entity is the original, the outcome what it became. */
    public static class Post extends LivingConversionEvent {
        private final LivingEntity outcome;

        public Post(LivingEntity entity, LivingEntity outcome) {
            super(entity);
            this.outcome = outcome;
        }

        @Override
        public boolean isCancelable() {
            return false;
        }

        public LivingEntity getOutcome() {
            return outcome;
        }
    }
}
