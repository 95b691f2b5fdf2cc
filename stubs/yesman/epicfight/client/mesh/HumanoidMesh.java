// Stand-in for Epic Fight's HumanoidMesh: a skinned mesh of a biped body.
package yesman.epicfight.client.mesh;

import yesman.epicfight.api.client.model.SkinnedMesh;

public class HumanoidMesh extends SkinnedMesh {

    public HumanoidMesh(SkinnedMesh mesh) {
        super(mesh);
    }
}
