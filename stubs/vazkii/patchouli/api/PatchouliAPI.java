// Stand-in for Patchouli's API entry point: get() and IPatchouliAPI.openBookGUI for the books mods declare in their data.
package vazkii.patchouli.api;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.Resource;
import vazkii.patchouli.client.BookLandingScreen;

public final class PatchouliAPI {
    private static final IPatchouliAPI INSTANCE = PatchouliAPI::openBook;

    private PatchouliAPI() {
    }

    public static IPatchouliAPI get() {
        return INSTANCE;
    }

    /**
     * A book exists when a mod ships data/NAMESPACE/patchouli_books/PATH/book.json; since 1.20 one
     * without use_resource_pack is skipped as Patchouli's loader does.
     */
    private static void openBook(ResourceLocation book) {
        Resource file = new ClassPathResourceManager("data")
                .m_213713_(new ResourceLocation(book.m_135827_(), "patchouli_books/" + book.m_135815_() + "/book.json"))
                .orElseThrow(() -> new IllegalArgumentException("Book " + book + " does not exist"));
        JsonObject json;
        try (Reader reader = file.m_215508_()) {
            json = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        if (!json.has("use_resource_pack") || !json.get("use_resource_pack").getAsBoolean()) {
            throw new IllegalArgumentException("Book " + book + " was skipped: use_resource_pack is not set");
        }
        Minecraft.m_91087_().m_91152_(new BookLandingScreen(json.get("name").getAsString(),
                json.get("landing_text").getAsString()));
    }

    public interface IPatchouliAPI {
        void openBookGUI(ResourceLocation book);
    }
}
