// Stand-in for Minecraft's I18n: asks the loaded language table about translation keys.
package net.minecraft.client.resources.language;

import net.minecraft.locale.Language;

public final class I18n {
    private I18n() {
    }

    /** exists: whether the language table has a translation for the key. */
    public static boolean m_118936_(String key) {
        return Language.getInstance().has(key);
    }
}
