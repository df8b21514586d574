// Stand-in for the game host (Minecraft 1.21.1): the game's text in its language, read from assets/<modid>/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Language {
    public static final String DEFAULT = "en_us";
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/" + DEFAULT + "\\.json");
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

    /** Every en_us.json under assets/ on the classpath (folders and jars). */
    private static Map<String, String> loadDefault() {
        Map<String, String> map = new LinkedHashMap<>();
        try {
            Enumeration<URL> roots = Language.class.getClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    Path dir = Paths.get(root.toURI());
                    try (Stream<Path> files = Files.walk(dir, 3)) {
                        for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                            if (LANG_FILE.matcher("assets/" + dir.relativize(f).toString().replace('\\', '/')).matches()) {
                                try (InputStream in = Files.newInputStream(f)) {
                                    read(in, map);
                                }
                            }
                        }
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarURLConnection c = (JarURLConnection) root.openConnection();
                    c.setUseCaches(false);
                    try (JarFile jar = c.getJarFile()) {
                        for (JarEntry e : Collections.list(jar.entries())) {
                            if (LANG_FILE.matcher(e.getName()).matches()) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    read(in, map);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return map;
    }

    private static void read(InputStream in, Map<String, String> map) {
        JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) map.put(e.getKey(), e.getValue().getAsString());
    }
}
