// Stand-in for Epic Fight's RenderEpicFightPlayerEvent.
package yesman.epicfight.api.client.forgeevent;

public class RenderEpicFightPlayerEvent extends net.minecraftforge.eventbus.api.Event {
}
