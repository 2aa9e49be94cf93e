package com.jalvarex.eventteams.listeners;

import com.jalvarex.eventteams.EventTeams;
import com.jalvarex.eventteams.events.TeamChangeEvent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/**
 * Keeps the scoreboard team of an online player in step with their event team.
 */
public class TeamChangeListener implements Listener {

    private final EventTeams plugin;

    public TeamChangeListener(EventTeams plugin) {
        this.plugin = plugin;
    }

    /**
     * MONITOR priority so all other listeners have already
     * done their work before we update the scoreboard.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onTeamChange(TeamChangeEvent event) {
        // Get the player from uuid and update their scoreboard team
        Player player =
                Bukkit.getPlayer(event.playerUuid());
        // The event can run a tick after the change, so the player may have logged off by then.
        // Offline players are skipped.
        if (player != null && player.isOnline()) {
            plugin.getTeamScoreboardManager().updatePlayer(player);
        }
    }
}
