// Stand-in for the Paper server API (see README): a class holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
