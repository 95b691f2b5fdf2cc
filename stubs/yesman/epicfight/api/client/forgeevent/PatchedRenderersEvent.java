// Stand-in for Epic Fight's PatchedRenderersEvent.
package yesman.epicfight.api.client.forgeevent;

public class PatchedRenderersEvent extends net.minecraftforge.eventbus.api.Event {

    public static class Add extends yesman.epicfight.api.client.forgeevent.PatchedRenderersEvent {
    }
}
