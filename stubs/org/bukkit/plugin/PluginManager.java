// Stand-in for the Paper server API (see README): listeners, events and enabled plug-ins.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {

    void registerEvents(Listener listener, Plugin plugin);

    /** Refuses (IllegalStateException) a synchronous event called off the primary thread. */
    void callEvent(Event event);

    Plugin getPlugin(String name);
}
