// Stand-in for the game host (NeoForge 21.1): a mod's config specification: the values, their defaults, ranges and comments.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig data;
    private ModConfig config;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    /** The file this spec is registered with (set when the mod registers it). */
    public void setConfig(ModConfig config) { this.config = config; }

    @Override public boolean isLoaded() { return data != null; }

    /** Takes each value from the file, putting the default back where it is missing or invalid, and the comments. */
    @Override public void acceptConfig(CommentedConfig read) {
        for (ConfigValue<?> v : values) {
            Object raw = read.get(v.path);
            Object fixed = v.correct(raw);
            if (fixed != raw) read.set(v.path, fixed);
            if (v.comment != null) read.setComment(v.path, v.comment);
            v.cached = null;
        }
        sectionComments.forEach((path, c) -> { if (read.get(path) instanceof Config) read.setComment(path, c); });
        data = read;
    }

    /** Writes the current values to the config file. */
    public void save() {
        if (config == null || data == null) throw new IllegalStateException("Cannot save config value without assigned Config object present");
        config.save();
    }

    public List<ConfigValue<?>> getValues() { return values; }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * Ignores the key in this stub, unlike NeoForge, which keeps it as the translation key of
         * the next value or section for its config screen.
         */
        public Builder translation(String key) { return this; }

        public Builder push(String path) { return push(split(path)); }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment != null) sectionComments.put(List.copyOf(currentPath), comment);
            comment = null;
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when only " + currentPath.size() + " exist");
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            v.comment = comment;
            comment = null;
            values.add(v);
            return v;
        }

        private List<String> full(List<String> path) {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(path);
            return List.copyOf(p);
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) { return define(split(path), defaultValue); }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            Class<?> c = defaultValue.getClass();
            return define(path, () -> defaultValue, o -> o != null && c.isAssignableFrom(o.getClass()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(split(path), () -> defaultValue, validator);
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return define(split(path), defaultSupplier, validator);
        }

        public <T> ConfigValue<T> define(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(new ConfigValue<>(full(path), defaultSupplier, validator));
        }

        public BooleanValue define(String path, boolean defaultValue) { return define(split(path), defaultValue); }

        public BooleanValue define(List<String> path, boolean defaultValue) {
            return add(new BooleanValue(full(path), () -> defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) { return defineInRange(split(path), defaultValue, min, max); }

        public IntValue defineInRange(List<String> path, int defaultValue, int min, int max) {
            return add(new IntValue(full(path), () -> defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(full(split(path)), () -> defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) { return defineInRange(split(path), defaultValue, min, max); }

        public DoubleValue defineInRange(List<String> path, double defaultValue, double min, double max) {
            return add(new DoubleValue(full(path), () -> defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Supplier<T> newElement, Predicate<Object> elementValidator) {
            return defineList(split(path), () -> defaultValue, newElement, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineList(split(path), () -> defaultValue, () -> null, elementValidator);
        }

        /**
         * newElement is dropped here, unlike NeoForge, which keeps it to create new entries when a
         * list is edited in its config screen.
         */
        public <T> ConfigValue<List<? extends T>> defineList(List<String> path, Supplier<List<? extends T>> defaultSupplier, Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ListValue<>(full(path), defaultSupplier, elementValidator, false));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Supplier<T> newElement, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(split(path), () -> defaultValue, newElement, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier, Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ListValue<>(full(path), defaultSupplier, elementValidator, true));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) { return defineEnum(split(path), defaultValue); }

        public <V extends Enum<V>> EnumValue<V> defineEnum(List<String> path, V defaultValue) {
            return add(new EnumValue<>(full(path), defaultValue));
        }

        public ModConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalStateException("Missing pop(): still in " + currentPath);
            return new ModConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
        }

        private static List<String> split(String path) { return Arrays.asList(path.split("\\.")); }
    }

    /** One value of the file: read, set in memory, saved with {@link #save()}. */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        String comment;
        ModConfigSpec spec;
        T cached;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        public List<String> getPath() { return path; }
        public T getDefault() { return defaultSupplier.get(); }

        /** The value held in the file (or its default when the file holds an invalid one), once the config is loaded. */
        @Override public T get() {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot get config value before config is loaded (" + String.join(".", path) + ")");
            if (cached == null) cached = convert(spec.data.get(path));
            return cached;
        }

        /** Changes the value in memory; {@link #save()} writes it to the file. */
        public void set(T value) {
            if (spec == null || !spec.isLoaded()) throw new IllegalStateException("Cannot set config value before config is loaded (" + String.join(".", path) + ")");
            spec.data.set(path, store(value));
            cached = null;
        }

        public void save() {
            if (spec == null) throw new IllegalStateException("Cannot save config value without assigned Config object present");
            spec.save();
        }

        /** The value to keep in the file for what was read: itself when valid, the default otherwise. */
        Object correct(Object raw) { return raw != null && validator.test(raw) ? raw : store(getDefault()); }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        Object store(T value) { return value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Supplier<Boolean> def) { super(path, def, o -> o instanceof Boolean); }

        public boolean getAsBoolean() { return get(); }
        public boolean isTrue() { return get(); }
        public boolean isFalse() { return !get(); }
    }

    /** A number between two bounds. */
    abstract static class NumberValue<N extends Number & Comparable<N>> extends ConfigValue<N> {
        private final N min;
        private final N max;

        NumberValue(List<String> path, Supplier<N> def, N min, N max) {
            super(path, def, null);
            this.min = min;
            this.max = max;
        }

        abstract N of(Number n);

        /**
         * An out-of-range number falls back to the default in this stub, unlike NeoForge, whose
         * range correction clamps it to the nearer bound; with 1..10, a read 15 becomes the
         * default here but 10 in NeoForge.
         */
        @Override Object correct(Object raw) {
            if (raw instanceof Number n) {
                N v = of(n);
                if (v.compareTo(min) >= 0 && v.compareTo(max) <= 0) return v.equals(raw) ? raw : v;
            }
            return getDefault();
        }

        @Override N convert(Object raw) { return of((Number) raw); }
    }

    public static class IntValue extends NumberValue<Integer> {
        IntValue(List<String> path, Supplier<Integer> def, int min, int max) { super(path, def, min, max); }

        @Override Integer of(Number n) { return n.intValue(); }
        public int getAsInt() { return get(); }
    }

    public static class LongValue extends NumberValue<Long> {
        LongValue(List<String> path, Supplier<Long> def, long min, long max) { super(path, def, min, max); }

        @Override Long of(Number n) { return n.longValue(); }
        public long getAsLong() { return get(); }
    }

    public static class DoubleValue extends NumberValue<Double> {
        DoubleValue(List<String> path, Supplier<Double> def, double min, double max) { super(path, def, min, max); }

        @Override Double of(Number n) { return n.doubleValue(); }
        public double getAsDouble() { return get(); }
    }

    /** A list whose entries each pass a check: the others are dropped; an empty list takes the default unless allowed. */
    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Predicate<Object> elementValidator;
        private final boolean allowEmpty;

        ListValue(List<String> path, Supplier<List<? extends T>> def, Predicate<Object> elementValidator, boolean allowEmpty) {
            super(path, def, null);
            this.elementValidator = elementValidator;
            this.allowEmpty = allowEmpty;
        }

        @Override Object correct(Object raw) {
            if (raw instanceof Collection<?> c) {
                List<Object> kept = new ArrayList<>();
                for (Object o : c) if (elementValidator.test(o)) kept.add(o);
                if (!kept.isEmpty() || allowEmpty && c.isEmpty()) return kept.size() == c.size() ? raw : kept;
            }
            return new ArrayList<>(getDefault());
        }

        @Override Object store(List<? extends T> value) { return new ArrayList<>(value); }

        @SuppressWarnings("unchecked")
        @Override List<? extends T> convert(Object raw) { return List.copyOf((Collection<? extends T>) raw); }
    }

    /** An enum constant, kept in the file by its name. */
    public static class EnumValue<V extends Enum<V>> extends ConfigValue<V> {
        private final Class<V> type;

        EnumValue(List<String> path, V def) {
            super(path, () -> def, null);
            this.type = def.getDeclaringClass();
        }

        private V parse(Object raw) {
            if (type.isInstance(raw)) return type.cast(raw);
            if (raw instanceof String s) {
                for (V v : type.getEnumConstants()) if (v.name().equalsIgnoreCase(s)) return v;
            }
            return null;
        }

        @Override Object correct(Object raw) {
            V v = parse(raw);
            return v != null ? v.name() : getDefault().name();
        }

        @Override V convert(Object raw) { return parse(raw); }
        @Override Object store(V value) { return value.name(); }
    }

    @Override public String toString() { return "ModConfigSpec" + values.stream().map(v -> String.join(".", v.path)).toList(); }
}
