/*
 * Keeps only the newest stat catalogue received from the server. accept replaces it, reset clears
 * it, and current wraps it in an Optional that is empty before the first message or after a reset,
 * with every method synchronized on the class.
 */
package com.alrinia.marshalscharge.client.stat;

import com.alrinia.marshalscharge.network.packet.ClientboundStatCatalog;

import java.util.Optional;

/** Latest stat catalogue received from the server. */
public final class ClientStatCatalogState {

    private static ClientboundStatCatalog catalogue;

    private ClientStatCatalogState() {
    }

    public static synchronized void accept(ClientboundStatCatalog message) {
        catalogue = message;
    }

    public static synchronized Optional<ClientboundStatCatalog> current() {
        return Optional.ofNullable(catalogue);
    }

    public static synchronized void reset() {
        catalogue = null;
    }
}
