// Stand-in for ParCool's HUD events: RenderEvent is posted on the Forge bus before ParCool draws its HUD; cancelling it hides that HUD.
package com.alrex.parcool.api.client.gui;

import net.minecraftforge.eventbus.api.Event;

public class ParCoolHUDEvent extends Event {
    public static class RenderEvent extends ParCoolHUDEvent {
    }
}
