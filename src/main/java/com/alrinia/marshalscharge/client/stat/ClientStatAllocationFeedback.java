package com.alrinia.marshalscharge.client.stat;

import com.alrinia.marshalscharge.network.packet.ClientboundStatAllocationResult;

import java.util.Optional;

/** Latest server response to the local player's allocation requests. */
public final class ClientStatAllocationFeedback {

    private static long sequence;
    private static ClientboundStatAllocationResult latest;

    private ClientStatAllocationFeedback() {
    }

    /**
     * The sequence grows even when the result equals the previous one, so a repeated response
     * still shows up as new.
     */
    public static synchronized void accept(ClientboundStatAllocationResult result) {
        latest = result;
        sequence += 1;
    }

    public static synchronized Snapshot snapshot() {
        return new Snapshot(sequence, Optional.ofNullable(latest));
    }

    /**
     * Sequence numbers restart from zero, so a snapshot taken before a reset can match a later one
     * by number.
     */
    public static synchronized void reset() {
        sequence = 0;
        latest = null;
    }

    /** The sequence grows with every accepted result, so equal payloads stay distinguishable. */
    public record Snapshot(
            long sequence,
            Optional<ClientboundStatAllocationResult> result
    ) {
    }
}
