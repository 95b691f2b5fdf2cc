// Stand-in for Epic Fight's Mesh.
package yesman.epicfight.api.client.model;

public class Mesh {

    public static interface DrawingFunction {
    }
}
