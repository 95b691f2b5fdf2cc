/*
 * Opens the marshals_charge:field_manual book through Patchouli when that mod is loaded, and
 * reports whether that worked. Callers fall back to ClassBookQuestScreen, or to a server request,
 * when it returns false. Patchouli is reached purely by reflection, so this class links without
 * it. Any reflective, linkage or runtime failure is caught, logged at most once per run through a
 * static flag, and turned into false.
 */
package com.alrinia.marshalscharge.client.classbook;

import com.alrinia.marshalscharge.MarshalsCharge;
import com.alrinia.marshalscharge.network.packet.ClientboundOpenClassBook;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

/**
 * Opens the Field Manual when Patchouli exposes its public API and safely falls back to the
 * owned quest screen.
 */
@OnlyIn(Dist.CLIENT)
public final class ClientClassBookHandler {
    private static final ResourceLocation FIELD_MANUAL_ID =
            ResourceLocation.fromNamespaceAndPath("marshals_charge", "field_manual");
    private static boolean warnedAboutPatchouliFailure;

    private ClientClassBookHandler() {
    }

    public static void open(ClientboundOpenClassBook message) {
        // A message's snapshot is used only when the Field Manual could not be opened.
        if (!openFieldManual()) {
            Minecraft.m_91087_().m_91152_(new ClassBookQuestScreen(message.snapshot()));
        }
    }

    public static boolean openFieldManual() {
        // Without Patchouli loaded, no reflection is attempted and no warning is logged.
        if (!ModList.get().isLoaded("patchouli")) {
            return false;
        }
        try {
            Class<?> apiClass = Class.forName("vazkii.patchouli.api.PatchouliAPI");
            Method get = apiClass.getMethod("get");
            // get is static, so it is invoked with a null receiver. The returned object is then
            // the target of the book-opening call.
            Object api = get.invoke(null);
            Method openBook = resolveOpenBookMethod(apiClass);
            openBook.invoke(api, FIELD_MANUAL_ID);
            return true;
        } catch (ReflectiveOperationException | LinkageError | RuntimeException exception) {
            // The static flag limits the warning to the first failure. Later failures return false
            // without logging.
            if (!warnedAboutPatchouliFailure) {
                warnedAboutPatchouliFailure = true;
                MarshalsCharge.LOGGER.warn("Patchouli is installed but the Field Manual could not open; using the owned fallback viewer", exception);
            }
            return false;
        }
    }

    /**
     * Looks up openBookGUI on the IPatchouliAPI type nested in apiClass. The nested type is loaded
     * with apiClass's own class loader and initialised on load.
     */
    static Method resolveOpenBookMethod(Class<?> apiClass) throws ReflectiveOperationException {
        Class<?> apiInterface = Class.forName(apiClass.getName() + "$IPatchouliAPI", true,
                apiClass.getClassLoader());
        return apiInterface.getMethod("openBookGUI", ResourceLocation.class);
    }
}
