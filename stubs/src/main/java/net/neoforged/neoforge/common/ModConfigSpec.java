/*
 * Stand-in for NeoForge's ModConfigSpec: sections
 * and values with comments and translation keys, kept in a TOML file through night-config.
 */
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.IConfigSpec;

public final class ModConfigSpec implements IConfigSpec {
    /** A section (value null) or a value, in the order they were defined. */
    public record Entry(List<String> path, String comment, String translation, ConfigValue<?> value) {
    }

    private final List<Entry> entries;
    private CommentedFileConfig config;

    private ModConfigSpec(List<Entry> entries) {
        this.entries = entries;
        entries.forEach(e -> {
            if (e.value() != null) {
                e.value().spec = this;
            }
        });
    }

    public List<Entry> entries() {
        return entries;
    }

    public boolean isLoaded() {
        return config != null;
    }

    @Override
    public void load(Path file) {
        CommentedFileConfig loaded = CommentedFileConfig.builder(file).preserveInsertionOrder().sync().build();
        loaded.load();
        for (Entry e : entries) {
            if (e.value() != null) {
                loaded.set(e.path(), e.value().correct(loaded.get(e.path())));
            }
            if (e.comment() != null) {
                loaded.setComment(e.path(), e.comment());
            }
        }
        loaded.save();
        config = loaded;
    }

    @Override
    public void unload() {
        config = null;
    }

    public static class Builder {
        private final List<Entry> entries = new ArrayList<>();
        private final List<String> path = new ArrayList<>();
        private String comment;
        private String translation;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder translation(String key) {
            translation = key;
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            add(null);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return define(name, new EnumValue<>(defaultValue));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return define(name, new BooleanValue(defaultValue));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(entries);
        }

        private <V extends ConfigValue<?>> V define(String name, V value) {
            path.add(name);
            value.path = List.copyOf(path);
            add(value);
            path.remove(path.size() - 1);
            return value;
        }

        private void add(ConfigValue<?> value) {
            entries.add(new Entry(List.copyOf(path), comment, translation, value));
            comment = null;
            translation = null;
        }
    }

    public abstract static class ConfigValue<T> {
        ModConfigSpec spec;
        List<String> path;
        public final T defaultValue;

        ConfigValue(T defaultValue) {
            this.defaultValue = defaultValue;
        }

        /** The value that the file holds, or null when it holds none of this type. */
        abstract T convert(Object stored);

        Object store(T value) {
            return value;
        }

        /** What the file keeps: its own value where it holds one of this type, else the default. */
        Object correct(Object stored) {
            T value = convert(stored);
            return store(value != null ? value : defaultValue);
        }

        public T get() {
            // Before load or after unload, config is null and this throws NullPointerException,
            // where NeoForge throws IllegalStateException.
            T value = convert(spec.config.get(path));
            return value != null ? value : defaultValue;
        }

        public void set(T value) {
            // Writes and saves the file at once, where NeoForge's set changes the value only in
            // memory until save is called.
            spec.config.set(path, store(value));
            spec.config.save();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue);
        }

        @Override
        Boolean convert(Object stored) {
            return stored instanceof Boolean b ? b : null;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(T defaultValue) {
            super(defaultValue);
        }

        @Override
        T convert(Object stored) {
            for (T constant : defaultValue.getDeclaringClass().getEnumConstants()) {
                // Names match case-sensitively here, while NeoForge's defineEnum accepts any case
                // by default.
                if (constant.name().equals(String.valueOf(stored))) {
                    return constant;
                }
            }
            return null;
        }

        @Override
        Object store(T value) {
            return value.name();
        }
    }
}
