package com.jalvarex.eventteams;

import com.jalvarex.eventteams.listeners.TeamChangeListener;
import com.jalvarex.eventteams.managers.EventCountdownManager;
import com.jalvarex.eventteams.managers.StorageManager;
import com.jalvarex.eventteams.managers.TeamChatManager;
import com.jalvarex.eventteams.managers.TeamManager;
import com.jalvarex.eventteams.managers.TeamScoreboardManager;
import com.jalvarex.eventteams.managers.TeamTabManager;
import com.jalvarex.eventteams.placeholders.EventTeamsExpansion;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's start. Other plug-ins reach the managers through the getters.
 */
public class EventTeams extends JavaPlugin {

    private StorageManager storageManager;
    private TeamManager teamManager;
    private TeamScoreboardManager teamScoreboardManager;
    private TeamTabManager teamTabManager;
    private EventCountdownManager eventCountdownManager;

    @Override
    public void onEnable() {

        // The order matters: the team manager reads the storage, and the tab manager's
        // constructor reads the loaded teams and places the online players.
        storageManager = new StorageManager(this);

        teamManager = new TeamManager(this);
        teamManager.loadTeams();

        teamScoreboardManager = new TeamScoreboardManager(this);
        teamTabManager = new TeamTabManager(this);
        eventCountdownManager = new EventCountdownManager(this);

        Bukkit.getPluginManager().registerEvents(new TeamChangeListener(this), this);
        Bukkit.getPluginManager().registerEvents(new TeamChatManager(this), this);

        // PlaceholderAPI is optional: without it the placeholders are simply not offered.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new EventTeamsExpansion(this).register();
        }
    }

    // ─── GETTERS ────────────────────────────────────────────────────────────

    public StorageManager getStorageManager() {
        return storageManager;
    }

    public TeamManager getTeamManager() {
        return teamManager;
    }

    public TeamScoreboardManager getTeamScoreboardManager() {
        return teamScoreboardManager;
    }

    public TeamTabManager getTeamTabManager() {
        return teamTabManager;
    }

    public EventCountdownManager getEventCountdownManager() {
        return eventCountdownManager;
    }
}
