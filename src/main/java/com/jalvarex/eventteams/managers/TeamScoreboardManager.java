/*
 * Mirrors each player's event team onto the server's main scoreboard, so their name shows the team
 * colour and prefix. There is one scoreboard team per event team, named eventteams_ plus the
 * lower-case team name. updatePlayer is called by the team change listener and by
 * updateAllPlayers.
 */
package com.jalvarex.eventteams.managers;

import com.jalvarex.eventteams.EventTeams;
import com.jalvarex.eventteams.objects.EventTeam;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class TeamScoreboardManager {

    private final EventTeams plugin;
    private final Scoreboard scoreboard;

    public TeamScoreboardManager(EventTeams plugin) {
        this.plugin = plugin;
        this.scoreboard = Bukkit.getScoreboardManager().getMainScoreboard();
    }

    public void updatePlayer(Player player) {

        // The player's entry is removed from every main-scoreboard team first, so they end up in
        // at most one, and a player with no team is left in none.
        removeFromTeams(player);

        String teamName = plugin.getTeamManager().getPlayerTeamCached(player.getUniqueId());
        if (teamName == null) return;

        EventTeam eventTeam = plugin.getTeamManager().getTeam(teamName);
        if (eventTeam == null) return;

        // Team "Blue" maps to "eventteams_blue"; an existing scoreboard team is reused, and its
        // colour and prefix are refreshed on each call.
        String scoreboardName = "eventteams_" + eventTeam.getName().toLowerCase();

        Team team = scoreboard.getTeam(scoreboardName);
        if (team == null) {
            team = scoreboard.registerNewTeam(scoreboardName);
        }

        team.setColor(eventTeam.getColor());
        team.setPrefix(ChatColor.translateAlternateColorCodes('&', eventTeam.getPrefix()));

        team.addEntry(player.getName());
    }

    public void removeFromTeams(Player player) {

        for (Team team : scoreboard.getTeams()) {

            if (team.hasEntry(player.getName())) {
                team.removeEntry(player.getName());
            }
        }
    }

    public void updateAllPlayers() {

        for (Player player : Bukkit.getOnlinePlayers()) {
            updatePlayer(player);
        }
    }
}
