// Stand-in for Epic Fight's HumanoidModelBaker: the transformer that bakes vanilla humanoid models.
package yesman.epicfight.api.client.model.transformer;

public class HumanoidModelBaker {
    public static final VanillaModelTransformer VANILLA_TRANSFORMER = new VanillaModelTransformer();

    private HumanoidModelBaker() {
    }
}
