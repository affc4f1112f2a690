// Stand-in for the host (Minecraft 1.20.1 / Forge / brigadier), not the host's code.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingException;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A config layout (sections, comments, values with defaults and checks) kept in a TOML file
 * through night-config. Before its file is loaded every value reads as its default.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private ModConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    /** Writes the file of the loaded config (and posts Reloading); does nothing while not loaded. */
    public void save() {
        if (config != null) {
            ConfigTracker.INSTANCE.save(config);
        }
    }

    /**
     * Stand-in internal: takes the values from TOML text (null when there is no file yet). Returns
     * true when anything was missing or invalid and was set to its default, so the file needs writing.
     */
    public boolean load(ModConfig owner, String text) {
        config = owner;
        CommentedConfig data = TomlFormat.newConfig();
        boolean corrected = text == null;
        if (text != null) {
            try {
                data = TomlFormat.instance().createParser().parse(text);
            } catch (ParsingException e) {
                System.err.println("[config] " + owner.getFileName() + " is not valid TOML, using defaults: " + e.getMessage());
                corrected = true;
            }
        }
        for (ConfigValue<?> value : values) {
            corrected |= !value.read(data.getRaw(value.path));
        }
        return corrected;
    }

    /** Stand-in internal: forgets the loaded values, so they read as defaults again. */
    public void unload() {
        config = null;
        values.forEach(v -> v.cached = null);
    }

    /** Stand-in internal: the current values as TOML, with the comments, in definition order. */
    public String toToml() {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            out.set(value.path, value.get());
            if (value.comment != null) {
                out.setComment(value.path, value.comment);
            }
        }
        sectionComments.forEach((path, comment) -> {
            if (out.contains(path)) {
                out.setComment(path, comment);
            }
        });
        return TomlFormat.instance().createWriter().writeToString(out);
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> section = new ArrayList<>();
        private String comment;

        /** The comment goes to the next value or section. */
        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            if (comment != null) {
                sectionComments.put(List.copyOf(section), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(), name, defaultValue, null, raw -> raw instanceof Boolean b ? b : null);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(), name, defaultValue, "Range: " + min + " ~ " + max, raw ->
                    (raw instanceof Integer || raw instanceof Long) && ((Number) raw).longValue() >= min
                            && ((Number) raw).longValue() <= max ? ((Number) raw).intValue() : null);
        }

        /** An integer written in the file for a double value is taken as that double. */
        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(), name, defaultValue, "Range: " + min + " ~ " + max, raw ->
                    raw instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }

        /** A list whose entries all pass the validator; an empty list is replaced by the default. */
        public <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                                                            Predicate<Object> elementValidator) {
            return defineList(name, defaultValue, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue,
                                                                      Predicate<Object> elementValidator) {
            return defineList(name, defaultValue, elementValidator, true);
        }

        @SuppressWarnings("unchecked")
        private <T> ConfigValue<List<? extends T>> defineList(String name, List<? extends T> defaultValue,
                                                             Predicate<Object> validator, boolean allowEmpty) {
            return add(new ConfigValue<>(), name, defaultValue, null, raw ->
                    raw instanceof List<?> list && (allowEmpty || !list.isEmpty()) && list.stream().allMatch(validator)
                            ? (List<? extends T>) List.copyOf(list) : null);
        }

        private <T, V extends ConfigValue<T>> V add(V value, String name, T defaultValue, String range,
                                                    Function<Object, T> check) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            value.path = List.copyOf(path);
            value.defaultValue = defaultValue;
            value.comment = comment == null ? range : range == null ? comment : comment + "\n" + range;
            value.check = check;
            comment = null;
            values.add(value);
            return value;
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> {
        ForgeConfigSpec spec;
        List<String> path;
        T defaultValue;
        String comment;
        Function<Object, T> check;
        T cached;

        public T get() {
            return cached != null ? cached : defaultValue;
        }

        public void set(T value) {
            cached = value;
        }

        /** Writes the whole file of this value's config. */
        public void save() {
            spec.save();
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Takes a value read from the file; false (and the default used) when missing or invalid. */
        boolean read(Object raw) {
            cached = raw == null ? null : check.apply(raw);
            return cached != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
    }

    public static class IntValue extends ConfigValue<Integer> {
    }

    public static class DoubleValue extends ConfigValue<Double> {
    }
}
