// Stand-in for Epic Fight's WearableItemLayer.
package yesman.epicfight.client.renderer.patched.layer;

public class WearableItemLayer {
}
