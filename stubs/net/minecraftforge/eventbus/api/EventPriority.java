// Stand-in for Forge's EventPriority: listener order on a bus, HIGHEST first.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST,
    NORMAL,
    LOW,
    LOWEST
}
