// Stand-in for PlaceholderAPI (see README): enabled as the plug-in named PlaceholderAPI.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

public class PlaceholderAPIPlugin extends JavaPlugin {

    @Override
    public void onDisable() {
        PlaceholderAPI.EXPANSIONS.clear();
    }
}
