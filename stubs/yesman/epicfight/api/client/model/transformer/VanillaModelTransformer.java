// Stand-in for Epic Fight's VanillaModelTransformer.
package yesman.epicfight.api.client.model.transformer;

public class VanillaModelTransformer {

    public static class VanillaMeshPartDefinition extends yesman.epicfight.api.client.model.MeshPartDefinition {
    }
}
