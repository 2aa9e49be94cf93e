// Stand-in for the Paper server API (see README): a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}
