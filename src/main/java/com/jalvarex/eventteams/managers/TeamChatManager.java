/*
 * Rewrites the chat format for players who belong to a team, so their lines start with the team's
 * colour-translated prefix and their name shows in the team colour.
 */
package com.jalvarex.eventteams.managers;

import com.jalvarex.eventteams.EventTeams;
import com.jalvarex.eventteams.objects.EventTeam;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class TeamChatManager implements Listener {

    private final EventTeams plugin;

    public TeamChatManager(EventTeams plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {

        Player player = event.getPlayer();

        // Reads the in-memory reverse index rather than the config, because this chat event can
        // run off the main thread. Players with no team, or whose team no longer exists, keep the
        // default format.
        String teamName = plugin.getTeamManager().getPlayerTeamCached(player.getUniqueId());
        if (teamName == null) return;

        EventTeam team = plugin.getTeamManager().getTeam(teamName);
        if (team == null) return;

        // A '%' in the prefix is doubled so that the format shows it rather than reading it.
        String prefix = ChatColor.translateAlternateColorCodes('&', team.getPrefix())
                .replace("%", "%%");
        String playerColor = team.getColor().toString();

        // The two %s slots are filled with the sender's display name and the message, and the
        // message itself is reset to white.
        event.setFormat(prefix + " " + playerColor + "%s" + ChatColor.WHITE + ": %s");
    }
}
