// Stand-in for Minecraft 1.21.1 (Mojang names): only the members this project calls.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /**
     * Text is the raw key; real text is translated.
     */
    static MutableComponent translatable(String key) {
        return new MutableComponent(key);
    }
}
