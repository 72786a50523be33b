// Stand-in for the Paper server API, written for Wuhc's build and tests.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/** The root section, backed by YAML. I/O failures are thrown as UncheckedIOException. */
public class FileConfiguration extends ConfigurationSection {
    private final FileConfigurationOptions options = new FileConfigurationOptions();

    public FileConfiguration() {
        super();
    }

    public FileConfigurationOptions options() { return options; }

    /** Parses the defaults; a null stream means no defaults. The stream is not closed. */
    public void setDefaults(InputStream yaml) {
        defaults = yaml == null ? new LinkedHashMap<>() : tree(reader().load(yaml));
    }

    /** Replaces the values with the file's contents; a missing or empty file gives no values. */
    public void load(Path file) {
        try {
            values = Files.exists(file) ? tree(reader().load(Files.readString(file))) : new LinkedHashMap<>();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the values as block-style YAML, first merging in missing defaults if copyDefaults is set. */
    public void save(Path file) {
        if (options.copyDefaults()) merge(defaults, values);
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dump.setIndent(2);
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.writeString(file, new Yaml(dump).dump(values));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Yaml reader() { return new Yaml(new SafeConstructor(new LoaderOptions())); }

    private static Map<String, Object> tree(Object loaded) {
        return loaded instanceof Map<?, ?> map ? toTree(map) : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> from, Map<String, Object> into) {
        from.forEach((key, value) -> {
            Object existing = into.get(key);
            if (existing == null) into.put(key, value instanceof Map<?, ?> map ? toTree(map) : value);
            else if (existing instanceof Map && value instanceof Map)
                merge((Map<String, Object>) value, (Map<String, Object>) existing);
        });
    }
}
