// Stand-in for blaze3d's NativeImage.
package com.mojang.blaze3d.platform;

public class NativeImage implements java.lang.AutoCloseable {
    @Override
    public void close() {
    }

}
