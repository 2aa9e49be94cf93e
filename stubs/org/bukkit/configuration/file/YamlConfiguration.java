// Stand-in for the Paper server API (see README): a YAML file, read and written by snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Comments and a header are neither read nor written in this stub, unlike Paper's
 * YamlConfiguration, which keeps them; an empty configuration saves as "" in both.
 */
public class YamlConfiguration extends FileConfiguration {

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.exists())
            return config;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            if (new Yaml().load(reader) instanceof Map<?, ?> root)
                config.fill("", root);
        } catch (Exception e) {
            System.err.println("Cannot load " + file + ": " + e);
        }
        return config;
    }

    private void fill(String prefix, Map<?, ?> values) {
        values.forEach((key, value) -> {
            if (value instanceof Map<?, ?> child) {
                set(prefix + key, new MemorySection());
                fill(prefix + key + ".", child);
            } else {
                set(prefix + key, value);
            }
        });
    }

    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Map<String, Object> tree = toTree(this);
        return tree.isEmpty() ? "" : new Yaml(options).dump(tree);
    }

    private static Map<String, Object> toTree(MemorySection section) {
        Map<String, Object> tree = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            tree.put(key, value instanceof MemorySection child ? toTree(child) : value);
        }
        return tree;
    }
}
