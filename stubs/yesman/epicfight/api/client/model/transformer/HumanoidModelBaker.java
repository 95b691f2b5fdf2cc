// Stand-in for Epic Fight's HumanoidModelBaker.
package yesman.epicfight.api.client.model.transformer;

public class HumanoidModelBaker {
}
