// Stand-in for Forge's FMLEnvironment: the running dist. The stand-in is a client with its server in-process.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Always CLIENT here.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
