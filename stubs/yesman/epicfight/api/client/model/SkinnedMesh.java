// Stand-in for Epic Fight's SkinnedMesh.
package yesman.epicfight.api.client.model;

public class SkinnedMesh extends yesman.epicfight.api.client.model.Mesh {
}
