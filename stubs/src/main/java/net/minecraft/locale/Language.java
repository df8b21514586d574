// Stand-in for the game host (Minecraft 1.21.1): the game's text in its language, read from assets/<modid>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Language {
    public static final String DEFAULT = "en_us";
    private static volatile Language instance;
    private final Map<String, String> storage;

    protected Language(Map<String, String> storage) {
        this.storage = storage;
    }

    public static Language getInstance() {
        if (instance == null) {
            synchronized (Language.class) {
                if (instance == null) instance = new Language(Collections.unmodifiableMap(loadDefault()));
            }
        }
        return instance;
    }

    public String getOrDefault(String key) { return getOrDefault(key, key); }
    public String getOrDefault(String key, String fallback) { return storage.getOrDefault(key, fallback); }
    public boolean has(String key) { return storage.containsKey(key); }

    /** Every assets/<namespace>/lang/en_us.json on the classpath (folders and jars). */
    private static Map<String, String> loadDefault() {
        Map<String, String> map = new LinkedHashMap<>();
        // The game's default reads only the minecraft namespace's en_us.json; this merges every
        // namespace's file, and when a key repeats, the file read last wins.
        standin.DataFiles.read("assets", "lang").forEach((id, json) -> {
            if (id.getPath().equals(DEFAULT)) for (Map.Entry<String, JsonElement> e : json.entrySet()) map.put(e.getKey(), e.getValue().getAsString());
        });
        return map;
    }
}
