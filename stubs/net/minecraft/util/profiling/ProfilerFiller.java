// Stand-in for Minecraft's ProfilerFiller: profiling sections are not recorded here.
package net.minecraft.util.profiling;

/**
 * Lacks Minecraft's push/pop methods.
 */
public interface ProfilerFiller {
    /** A profiler that records nothing (the game's inactive profiler). */
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };
}
