// Stand-in for blaze3d's VertexFormat: a named list of vertex elements and the primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, List<String> elements) {
        this.name = name;
        this.elements = List.copyOf(elements);
    }

    @Override
    public String toString() {
        return "VertexFormat[" + name + "]" + elements;
    }

    /**
     * Real Mode also has line, strip and fan modes.
     */
    public static enum Mode {
        TRIANGLES,
        QUADS
    }
}
