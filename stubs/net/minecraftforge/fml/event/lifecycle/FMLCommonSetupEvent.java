// Stand-in for Forge's FMLCommonSetupEvent: mod-bus setup after registration, on both sides.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
