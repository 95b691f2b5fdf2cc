// Stand-in for blaze3d's InputConstants.
package com.mojang.blaze3d.platform;

public class InputConstants {

    public static enum Type {
        ;
    }
}
