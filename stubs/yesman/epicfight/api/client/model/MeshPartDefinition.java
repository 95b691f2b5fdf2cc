// Stand-in for Epic Fight's MeshPartDefinition.
package yesman.epicfight.api.client.model;

public class MeshPartDefinition {
}
