// Stand-in for Epic Fight's MeshPartDefinition: the name of one part of a mesh.
package yesman.epicfight.api.client.model;

import java.util.Objects;

public abstract class MeshPartDefinition {
    private final String partName;

    protected MeshPartDefinition(String partName) {
        this.partName = partName;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof MeshPartDefinition part && partName.equals(part.partName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(partName);
    }

    @Override
    public String toString() {
        return partName;
    }
}
