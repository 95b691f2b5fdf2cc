// Stand-in for Epic Fight's EpicFightRenderTypes.
package yesman.epicfight.client.renderer;

public class EpicFightRenderTypes {
}
