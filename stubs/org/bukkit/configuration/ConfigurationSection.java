// Stand-in for the Paper server API (see README): values under dotted paths ("teams.Red.color").
package org.bukkit.configuration;

import java.util.List;
import java.util.Set;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    Object get(String path);

    /** A null value removes the key and what lies under it. */
    void set(String path, Object value);

    ConfigurationSection getConfigurationSection(String path);

    String getString(String path);

    String getString(String path, String def);

    double getDouble(String path);

    List<String> getStringList(String path);
}
