package com.jalvarex.eventteams.managers;

import com.jalvarex.eventteams.EventTeams;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds teams.yml and players.yml from the data folder. TeamManager edits the loaded
 * configurations and asks for them to be written back.
 */
public class StorageManager {

    private final EventTeams plugin;

    private final File teamsFile;
    private final File playersFile;

    private FileConfiguration teamsConfig;
    private final FileConfiguration playersConfig;

    public StorageManager(EventTeams plugin) {
        this.plugin = plugin;

        teamsFile = new File(plugin.getDataFolder(), "teams.yml");
        playersFile = new File(plugin.getDataFolder(), "players.yml");

        // A missing file loads as an empty configuration and is created on the first save.
        teamsConfig = YamlConfiguration.loadConfiguration(teamsFile);
        playersConfig = YamlConfiguration.loadConfiguration(playersFile);
    }

    // ─── ACCESS ─────────────────────────────────────────────────────────────

    public FileConfiguration getTeamsConfig() {
        return teamsConfig;
    }

    public FileConfiguration getPlayersConfig() {
        return playersConfig;
    }

    // ─── SAVE ───────────────────────────────────────────────────────────────

    public void saveTeams() {
        save(teamsConfig, teamsFile);
    }

    public void savePlayers() {
        save(playersConfig, playersFile);
    }

    /**
     * Replaces the loaded teams.yml with what is on disk now, so edits made to the file are seen.
     */
    public void reloadTeams() {
        teamsConfig = YamlConfiguration.loadConfiguration(teamsFile);
    }

    private void save(FileConfiguration config, File file) {

        // A failed write is logged rather than thrown, so the change stays in memory and the
        // caller carries on.
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + file.getName() + ": " + e.getMessage());
        }
    }
}
