// Stand-in for the game host (Minecraft 1.21.1): a translation key and its arguments, printed in the game's language.
package net.minecraft.network.chat.contents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public class TranslatableContents {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static final Object[] NO_ARGS = new Object[0];
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args == null ? NO_ARGS : args;
    }

    public String getKey() { return key; }

    /** The text in the game's language with %s and %1$s replaced by the arguments (the key itself if the text is malformed). */
    public String resolve() {
        String pattern = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int next = 0;
        int last = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            String type = m.group(2);
            if (type.equals("%")) {
                out.append('%');
                continue;
            }
            if (!type.equals("s")) return key;
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (index < 0 || index >= args.length) return key;
            Object a = args[index];
            out.append(a instanceof Component c ? c.getString() : String.valueOf(a));
        }
        out.append(pattern.substring(last));
        return out.toString();
    }
}
