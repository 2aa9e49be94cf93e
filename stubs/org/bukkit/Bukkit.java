// Stand-in for the Paper server API (see README): the static front of the stand-in server.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;
import standin.StandInServer;

public final class Bukkit {

    private static StandInServer server;

    private Bukkit() {
    }

    /**
     * Replaces any earlier server, so each test can install its own; Bukkit's own setServer throws
     * once a server is set.
     */
    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    public static boolean isPrimaryThread() {
        return server.isPrimaryThread();
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static ScoreboardManager getScoreboardManager() {
        return server.getScoreboardManager();
    }

    public static int broadcastMessage(String message) {
        return server.broadcast(Component.text(message));
    }

    public static int broadcast(Component message) {
        return server.broadcast(message);
    }
}
