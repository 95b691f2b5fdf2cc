// Stand-in for Mojang logging's LogUtils.
package com.mojang.logging;

public class LogUtils {
}
