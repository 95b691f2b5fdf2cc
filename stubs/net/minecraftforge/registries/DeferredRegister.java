// Stand-in for Forge's DeferredRegister.
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
