package com.jalvarex.eventteams.managers;

import com.jalvarex.eventteams.EventTeams;
import com.jalvarex.eventteams.objects.EventTeam;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Team;

/**
 * Keeps a second set of main-scoreboard teams, with ids of "event_" plus the lower-case team name;
 * an id longer than 16 characters keeps its first 8 and adds its hash.
 */
public class TeamTabManager {

    private final EventTeams plugin;

    public TeamTabManager(EventTeams plugin) {

        this.plugin = plugin;

        // Team data must already be loaded, because the constructor reads the teams and places
        // every online player.
        setupTeams();

        for (Player p : Bukkit.getOnlinePlayers()) {
            updatePlayer(p.getUniqueId());
        }
    }

    private void setupTeams() {

        for (EventTeam team : plugin.getTeamManager().getTeams().values()) {
            createScoreboardTeam(team);
        }
    }

    private void createScoreboardTeam(EventTeam eventTeam) {

        String id = "event_" + eventTeam.getName().toLowerCase();

        // For example, "Mountaineers" gives "event_mountaineers" (18 characters), which becomes
        // "event_mo" plus 8 hex digits of its hash, so names that share their first letters still
        // get teams of their own.
        if (id.length() > 16) {
            id = id.substring(0, 8) + String.format("%08x", id.hashCode());
        }

        Team team = Bukkit.getScoreboardManager()
                .getMainScoreboard()
                .getTeam(id);

        if (team == null) {
            team = Bukkit.getScoreboardManager()
                    .getMainScoreboard()
                    .registerNewTeam(id);
        }

        // ChatColor's string form is its colour code, so the "[Name] " prefix shows in the team
        // colour.
        team.setPrefix(eventTeam.getColor() + "[" + eventTeam.getName() + "] ");
        team.setColor(eventTeam.getColor());
    }

    public void updatePlayer(UUID uuid) {

        Player player = Bukkit.getPlayer(uuid);
        // Offline players are skipped.
        if (player == null) return;

        // This removes the player from every team on the main scoreboard, including those set up
        // by TeamScoreboardManager.
        removeFromTeams(player);

        String teamName = plugin.getTeamManager().getPlayerTeamCached(uuid);
        if (teamName == null) return;

        EventTeam eventTeam = plugin.getTeamManager().getTeam(teamName);
        if (eventTeam == null) return;

        // Reapplied on every update so colour or name changes reach the prefix.
        createScoreboardTeam(eventTeam);

        // same id as createScoreboardTeam, including the cut and hash
        String id = "event_" + eventTeam.getName().toLowerCase();

        if (id.length() > 16) {
            id = id.substring(0, 8) + String.format("%08x", id.hashCode());
        }

        Team team = Bukkit.getScoreboardManager()
                .getMainScoreboard()
                .getTeam(id);

        if (team != null) {
            team.addEntry(player.getName());
        }
    }

    /**
     * Refreshes the team's display, then re-places each member who is online.
     */
    public void updateTeam(EventTeam eventTeam) {

        createScoreboardTeam(eventTeam);

        for (UUID uuid : eventTeam.getPlayers()) {
            updatePlayer(uuid);
        }
    }

    private void removeFromTeams(Player player) {

        for (Team t : Bukkit.getScoreboardManager().getMainScoreboard().getTeams()) {
            if (t.hasEntry(player.getName())) {
                t.removeEntry(player.getName());
            }
        }
    }
}
