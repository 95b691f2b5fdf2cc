// Stand-in for Minecraft's Resource: one file of a resource or data pack, opened on demand.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Resource {
    private final URL location;

    public Resource(URL location) {
        this.location = location;
    }

    /** open */
    public InputStream m_215507_() throws IOException {
        return location.openStream();
    }

    /** openAsReader: UTF-8 text. */
    public BufferedReader m_215508_() throws IOException {
        return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
