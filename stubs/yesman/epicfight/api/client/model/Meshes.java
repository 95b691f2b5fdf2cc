// Stand-in for Epic Fight's Meshes.
package yesman.epicfight.api.client.model;

public class Meshes {
}
