// Stand-in for the Paper server API (see README): a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {

    String getName();

    void onDisable();
}
