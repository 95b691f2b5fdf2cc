// Stand-in for DataFixerUpper's RecordCodecBuilder.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder<O,F> {
}
