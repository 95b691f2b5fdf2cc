// Stand-in for Minecraft's ComponentContents: what a text component shows before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    ComponentContents EMPTY = new ComponentContents() {
        @Override
        public String resolve() {
            return "";
        }

        @Override
        public String toString() {
            return "empty";
        }
    };

    /** The plain text shown, translations resolved. */
    String resolve();
}
