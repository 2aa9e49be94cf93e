// Stand-in for the Paper server API (see README): a loaded plug-in.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {

    String getName();

    PluginDescriptionFile getDescription();

    File getDataFolder();

    Logger getLogger();

    void onEnable();

    void onDisable();
}
