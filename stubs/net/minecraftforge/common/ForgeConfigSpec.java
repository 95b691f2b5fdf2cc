// Stand-in for Forge's ForgeConfigSpec: a tree of typed config values with defaults and ranges, loaded (defaults, or a small TOML file) by the host and saved back on request.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Forge fills the spec through its config tracker with a config object; here the host calls load
 * or loadDefaults itself.
 */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private boolean loaded;
    private Path file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = List.copyOf(values);
        this.sectionComments = Map.copyOf(sectionComments);
        for (ConfigValue<?> value : this.values) value.spec = this;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Puts every value back to its default and marks the spec loaded (no file). */
    public void loadDefaults() {
        for (ConfigValue<?> value : values) value.reset();
        file = null;
        loaded = true;
    }

    /**
     * Loads from the file when it exists; missing or invalid entries take their default and the
     * corrected file is written back, as the game does on first start.
     */
    public void load(Path configFile) {
        for (ConfigValue<?> value : values) value.reset();
        file = configFile;
        boolean corrected = false;
        if (Files.exists(configFile)) {
            Map<String, String> raw = readToml(configFile);
            for (ConfigValue<?> value : values) {
                String text = raw.get(String.join(".", value.path));
                if (text == null || !value.parseAndSet(text)) corrected = true;
            }
        } else {
            corrected = true;
        }
        loaded = true;
        if (corrected) save();
    }

    /** Writes the values to the loaded file; without a file (defaults loaded in memory) nothing is written. */
    public void save() {
        if (!loaded) throw new IllegalStateException("Cannot save config value without assigned Config object present");
        if (file == null) return;
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, toToml(), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private String toToml() {
        StringBuilder out = new StringBuilder();
        List<String> section = List.of();
        for (ConfigValue<?> value : values) {
            List<String> parent = value.path.subList(0, value.path.size() - 1);
            if (!parent.equals(section)) {
                section = parent;
                out.append('\n');
                String comment = sectionComments.get(parent);
                if (comment != null) out.append("#").append(comment.replace("\n", "\n#")).append('\n');
                out.append('[').append(String.join(".", parent)).append("]\n");
            }
            if (value.comment != null) out.append("\t#").append(value.comment.replace("\n", "\n\t#")).append('\n');
            out.append('\t').append(value.path.get(value.path.size() - 1)).append(" = ").append(value.format()).append('\n');
        }
        return out.toString().stripLeading();
    }

    /**
     * Reads far less than a full TOML parser: only [section] headers and key = value lines, with
     * quotes stripped but not unescaped, a trailing comment kept as part of the value (so a number
     * or boolean with one fails to parse and takes its default), and any other line skipped.
     */
    private static Map<String, String> readToml(Path configFile) {
        Map<String, String> values = new HashMap<>();
        String section = "";
        try {
            for (String line : Files.readAllLines(configFile, StandardCharsets.UTF_8)) {
                String trimmed = line.strip();
                if (trimmed.isEmpty() || trimmed.startsWith("#")) continue;
                if (trimmed.startsWith("[") && trimmed.endsWith("]")) {
                    section = trimmed.substring(1, trimmed.length() - 1).strip();
                    continue;
                }
                int equals = trimmed.indexOf('=');
                if (equals < 0) continue;
                String key = trimmed.substring(0, equals).strip();
                String value = trimmed.substring(equals + 1).strip();
                values.put(section.isEmpty() ? key : section + "." + key, value);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return values;
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String pendingComment;

        public Builder comment(String comment) {
            pendingComment = pendingComment == null ? comment : pendingComment + "\n" + comment;
            return this;
        }

        public Builder push(String path) {
            currentPath.add(path);
            if (pendingComment != null) {
                sectionComments.put(List.copyOf(currentPath), pendingComment);
                pendingComment = null;
            }
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("Attempted to pop when no section is pushed");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path(path), defaultValue));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(path(path), defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(path), defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            if (!currentPath.isEmpty()) throw new IllegalArgumentException("Missing pop() calls: " + currentPath);
            return new ForgeConfigSpec(values, sectionComments);
        }

        private List<String> path(String name) {
            List<String> full = new ArrayList<>(currentPath);
            for (String part : name.split("\\.")) full.add(part);
            for (ConfigValue<?> value : values) {
                if (value.path.equals(full)) throw new IllegalStateException("Config value " + String.join(".", full) + " defined twice");
            }
            return List.copyOf(full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            ((ConfigValue<?>) value).comment = pendingComment;
            pendingComment = null;
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        private ForgeConfigSpec spec;
        private String comment;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        /** Like the game: reading before the host loaded the config is an error. */
        public T get() {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            return value;
        }

        public void set(T newValue) {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException("Cannot set config value before config is loaded: " + String.join(".", path));
            }
            value = newValue;
        }

        void reset() {
            value = defaultValue;
        }

        /** Reads the text form; false (and the default kept) when it is not valid. */
        boolean parseAndSet(String text) {
            Object parsed = parse(text);
            if (parsed == null || !validator.test(parsed)) return false;
            @SuppressWarnings("unchecked")
            T typed = (T) parsed;
            value = typed;
            return true;
        }

        Object parse(String text) {
            if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) return text.substring(1, text.length() - 1);
            return text;
        }

        String format() {
            // Strings are written between quotes without escaping, unlike a TOML writer, so the
            // file may not be valid TOML for other readers.
            return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, candidate -> candidate instanceof Boolean);
        }

        @Override
        Object parse(String text) {
            return switch (text) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                default -> null;
            };
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, candidate -> candidate instanceof Integer number && number >= min && number <= max);
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException("Default out of range for " + path);
        }

        @Override
        Object parse(String text) {
            try {
                return Integer.parseInt(text);
            } catch (NumberFormatException exception) {
                return null;
            }
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, candidate -> candidate instanceof Double number && number >= min && number <= max);
            if (defaultValue < min || defaultValue > max) throw new IllegalArgumentException("Default out of range for " + path);
        }

        @Override
        Object parse(String text) {
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException exception) {
                return null;
            }
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> enumClass;

        EnumValue(List<String> path, T defaultValue) {
            super(path, defaultValue, candidate -> defaultValue.getDeclaringClass().isInstance(candidate));
            this.enumClass = defaultValue.getDeclaringClass();
        }

        @Override
        Object parse(String text) {
            String name = text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"") ? text.substring(1, text.length() - 1) : text;
            for (T constant : enumClass.getEnumConstants()) {
                if (constant.name().equals(name)) return constant;
            }
            return null;
        }

        @Override
        String format() {
            return "\"" + get().name() + "\"";
        }
    }
}
