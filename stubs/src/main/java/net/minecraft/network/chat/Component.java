// Stand-in for the game host (Minecraft 1.21.1): a chat text.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message, FormattedText {
    /** The plain text, with its siblings. */
    @Override
    String getString();

    static MutableComponent literal(String text) { return new MutableComponent(text); }

    static MutableComponent empty() { return new MutableComponent(""); }

    /** A text in the game's language (assets/<modid>/lang/en_us.json), printed with its arguments put in. */
    static MutableComponent translatable(String key) { return new MutableComponent(new TranslatableContents(key, null, null)); }

    static MutableComponent translatable(String key, Object... args) { return new MutableComponent(new TranslatableContents(key, null, args)); }

    /** Components as JSON: {"text": ..., "color": ..., "bold": true}. */
    final class Serializer {
        private Serializer() {
        }

        public static String toJson(Component c, net.minecraft.core.HolderLookup.Provider registries) {
            com.google.gson.JsonObject o = new com.google.gson.JsonObject();
            o.addProperty("text", c.getString());
            if (c instanceof MutableComponent m) {
                for (net.minecraft.ChatFormatting f : m.getFormats()) {
                    if (f.isColor()) o.addProperty("color", f.name().toLowerCase());
                    else o.addProperty(f.name().toLowerCase(), true);
                }
            }
            return o.toString();
        }

        public static MutableComponent fromJson(String json, net.minecraft.core.HolderLookup.Provider registries) {
            com.google.gson.JsonElement e = com.google.gson.JsonParser.parseString(json);
            if (e.isJsonPrimitive()) return Component.literal(e.getAsString());
            if (!e.isJsonObject()) return null;
            com.google.gson.JsonObject o = e.getAsJsonObject();
            MutableComponent c = Component.literal(o.has("text") ? o.get("text").getAsString() : "");
            for (net.minecraft.ChatFormatting f : net.minecraft.ChatFormatting.values()) {
                String k = f.name().toLowerCase();
                if (f.isColor() ? o.has("color") && o.get("color").getAsString().equals(k) : o.has(k) && o.get(k).getAsBoolean()) c.withStyle(f);
            }
            return c;
        }
    }
    /** Its style (colour): none unless set. */
    default Style getStyle() { return Style.EMPTY; }

    /** The text laid out in display order. */
    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        String s = getString();
        return () -> s;
    }

    /** A copy that can be styled and appended to without changing this one. */
    default MutableComponent copy() { return Component.literal(getString()); }
}
