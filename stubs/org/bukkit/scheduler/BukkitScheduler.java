// Stand-in for the Paper server API (see README): runs tasks on server ticks (20 a second).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    /** Runs the task on the primary thread at the next tick; any thread may call it. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs the task after delay ticks, then every period ticks until it is cancelled. */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);
}
