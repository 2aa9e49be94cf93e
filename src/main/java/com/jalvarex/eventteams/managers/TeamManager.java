/*
 * Holds the in-memory team registry, saves it to the teams and players configurations, and
 * announces membership changes with TeamChangeEvent. Mutating methods run under this object's
 * monitor and end by calling saveTeams. saveTeams writes every team to config, then rebuilds
 * uuidToTeam, a player-to-team map replaced whole so that readers on other threads, such as chat,
 * can use it without locking. Name lookups ignore case, while the registry map is keyed by the
 * stored name. Events are raised after the save, so listeners see the updated index.
 */
package com.jalvarex.eventteams.managers;

import com.jalvarex.eventteams.EventTeams;
import com.jalvarex.eventteams.events.TeamChangeEvent;
import com.jalvarex.eventteams.objects.EventTeam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class TeamManager {

    private final EventTeams plugin;

    /**
     * Registry keyed by each team's stored name, guarded by this object's monitor; getTeams hands
     * out a copy rather than this map.
     */
    private final Map<String, EventTeam> teams = new HashMap<>();

    /**
     * Reverse index from member to team name. It is never edited in place, only replaced by
     * rebuildReverseIndex, and it is volatile so other threads see a new map at once.
     */
    private volatile Map<UUID, String> uuidToTeam = new ConcurrentHashMap<>();


    public TeamManager(EventTeams plugin) {
        this.plugin = plugin;
    }

    // ─── LOAD ───────────────────────────────────────────────────────────────

    public void loadTeams() {

        // The clear, the refill and the index rebuild happen under one lock, so the other
        // synchronized methods never see a half-loaded registry.
        synchronized (this) {

            teams.clear();

            ConfigurationSection section = plugin.getStorageManager()
                    .getTeamsConfig()
                    .getConfigurationSection("teams");

            // With no teams section the registry stays empty, and the index is rebuilt empty to
            // match.
            if (section == null) {
                rebuildReverseIndex();
                return;
            }

            for (String key : section.getKeys(false)) {

                // deserializeTeam reads paths relative to the teams section, so key serves as both
                // the config key and the team name.
                EventTeam team = deserializeTeam(key, section);

                if (team != null)
                    teams.put(team.getName(), team);
            }

            rebuildReverseIndex();
        }
    }

    // ─── CREATE ─────────────────────────────────────────────────────────────

    public synchronized void createTeam(String name) {

        // Names are normalised to a capital first letter with the rest lower case, so "bLUE" is
        // stored as "Blue". If a team with that exact stored name exists, the call does nothing.
        name = formatName(name);

        if (teams.containsKey(name))
            return;

        EventTeam team = new EventTeam(name);

        team.setColor(ChatColor.WHITE);
        // The default prefix uses '&' colour codes, which the chat and scoreboard code translate.
        team.setPrefix("&f[" + name + "]");

        teams.put(name, team);

        saveTeams();
    }

    // ─── DELETE ─────────────────────────────────────────────────────────────

    public synchronized boolean deleteTeam(String name) {

        EventTeam team = getTeam(name);
        if (team == null)
            return false;

        // Members are copied before the team is removed, so events can still be fired for them
        // once it is gone.
        ArrayList<UUID> members = new ArrayList<>(team.getPlayers());

        teams.remove(team.getName());

        saveTeams();

        // fired after the index no longer lists the members
        for (UUID uuid : members) {

            Player player = Bukkit.getPlayer(uuid);
            String playerName = (player != null) ? player.getName() : uuid.toString();

            // Each former member gets an event with the deleted team as the old team and no new
            // team; offline players are named by their UUID string.
            fireTeamChangeEvent(uuid, playerName, team.getName(), null);
        }

        return true;
    }

    // ─── SAVE ───────────────────────────────────────────────────────────────

    public synchronized void saveTeams() {

        FileConfiguration config = plugin.getStorageManager().getTeamsConfig();

        // Clearing the whole section first drops teams that are no longer in the registry; every
        // remaining team is then written back in full.
        config.set("teams", null);

        for (EventTeam team : teams.values()) {

            String path = "teams." + team.getName();

            config.set(path + ".name", team.getName());
            config.set(path + ".prefix", team.getPrefix());
            config.set(path + ".color", team.getColor().name());
            config.set(path + ".hexcolor", team.getHexColor());
            config.set(path + ".players",
                    team.getPlayers().stream()
                            .map(UUID::toString)
                            .toList());

            // Spawn keys are only written when a spawn exists, so a team without one has no spawn
            // subsection after the save.
            if (team.hasSpawn()) {

                Location loc = team.getSpawn();

                config.set(path + ".spawn.world", loc.getWorld().getName());
                config.set(path + ".spawn.x", loc.getX());
                config.set(path + ".spawn.y", loc.getY());
                config.set(path + ".spawn.z", loc.getZ());
                config.set(path + ".spawn.yaw", loc.getYaw());
                config.set(path + ".spawn.pitch", loc.getPitch());
            }
        }

        // The config is written to storage before the index is rebuilt, so both reflect the same
        // registry.
        plugin.getStorageManager().saveTeams();

        rebuildReverseIndex();
    }


    // ─── DESERIALIZE ────────────────────────────────────────────────────────

    private EventTeam deserializeTeam(String name,
                                      ConfigurationSection section) {

        EventTeam team = new EventTeam(name);

        // Each field has a fallback: a missing prefix becomes "&f[name]", a missing or unknown
        // colour name is ignored and leaves the team's own colour, and a rejected hex value is
        // skipped.
        team.setPrefix(section.getString(name + ".prefix", "&f[" + name + "]"));

        try {
            team.setColor(ChatColor.valueOf(section.getString(name + ".color", "WHITE")));
        } catch (Exception ignored) {
        }

        String hex = section.getString(name + ".hexcolor");
        if (hex != null && !hex.isBlank()) {
            try {
                team.setHexColor(hex);
            } catch (Exception ignored) {
            }
        }

        String worldName = section.getString(name + ".spawn.world");

        // A spawn is only restored when its world is loaded at read time. Otherwise the team loads
        // without a spawn, and the next saveTeams writes no spawn keys for it.
        if (worldName != null && Bukkit.getWorld(worldName) != null) {

            Location loc = new Location(
                    Bukkit.getWorld(worldName),
                    section.getDouble(name + ".spawn.x"),
                    section.getDouble(name + ".spawn.y"),
                    section.getDouble(name + ".spawn.z"),
                    (float) section.getDouble(name + ".spawn.yaw"),
                    (float) section.getDouble(name + ".spawn.pitch")
            );

            team.setSpawn(loc);
        }

        // Entries that are not valid UUID strings are skipped rather than failing the whole team.
        for (String uuidString : section.getStringList(name + ".players")) {

            try {
                team.addPlayer(UUID.fromString(uuidString));
            } catch (Exception ignored) {
            }
        }

        return team;
    }

    /**
     * Storage is reloaded from disk first, so loadTeams rebuilds the registry from the fresh file.
     */
    public void reloadTeams() {
        plugin.getStorageManager().reloadTeams();
        loadTeams();
    }

    // ─── GETTERS ────────────────────────────────────────────────────────────

    public EventTeam getTeam(String name) {

        // A null name matches nothing; otherwise this is a case-insensitive linear scan, so "blue"
        // finds "Blue".
        if (name == null)
            return null;

        synchronized (this) {

            for (EventTeam team : teams.values()) {

                if (team.getName().equalsIgnoreCase(name))
                    return team;
            }
        }

        return null;
    }

    public Map<String, EventTeam> getTeams() {

        synchronized (this) {
            // Returns a shallow copy, so callers can iterate it without the lock but still share
            // the EventTeam objects.
            return new HashMap<>(teams);
        }
    }

    // ─── PLAYER HANDLING ────────────────────────────────────────────────────

    public synchronized boolean addPlayer(UUID uuid, String teamName) {

        // getTeam takes the same monitor again, which Java allows because intrinsic locks are
        // reentrant.
        EventTeam newTeam = getTeam(teamName);

        if (newTeam == null)
            return false;

        String oldTeamName = null;

        // remove from all other teams
        for (EventTeam team : teams.values()) {

            if (!team.getPlayers().contains(uuid))
                continue;

            // When the loop reaches the team the player already belongs to, the call returns true
            // without saving or firing an event.
            if (team.getName().equals(newTeam.getName()))
                return true;

            oldTeamName = team.getName();

            // Otherwise the player leaves that team, and the last such team becomes the event's
            // old team.
            team.removePlayer(uuid);
        }

        newTeam.addPlayer(uuid);

        // The players config records only the current team name, under players.<uuid>.team, which
        // is what getPlayerTeam reads.
        plugin.getStorageManager()
                .getPlayersConfig()
                .set("players." + uuid + ".team", newTeam.getName());

        plugin.getStorageManager().savePlayers();

        // saveTeams also rebuilds the index, so listeners of the event below get the new team from
        // getPlayerTeamCached.
        saveTeams();

        Player player = Bukkit.getPlayer(uuid);

        String playerName =
                player != null ? player.getName() : uuid.toString();

        fireTeamChangeEvent(uuid,
                playerName,
                oldTeamName,
                newTeam.getName());

        return true;
    }

    public synchronized void removePlayer(UUID uuid) {

        String oldTeamName = null;

        for (EventTeam team : teams.values()) {

            if (team.getPlayers().contains(uuid)) {

                oldTeamName = team.getName();

                team.removePlayer(uuid);
            }
        }

        // When the player was in no team, nothing is saved and no event fires.
        if (oldTeamName == null)
            return;

        // The player's whole config entry is removed, not only the team key.
        plugin.getStorageManager()
                .getPlayersConfig()
                .set("players." + uuid, null);

        plugin.getStorageManager().savePlayers();

        saveTeams();

        Player player = Bukkit.getPlayer(uuid);

        String playerName =
                player != null ? player.getName() : uuid.toString();

        fireTeamChangeEvent(uuid,
                playerName,
                oldTeamName,
                null);
    }

    // ─── UPDATE ─────────────────────────────────────────────────────────────

    public synchronized void updateTeam(EventTeam team) {
        saveTeams();
    }

    /**
     * Reads the stored players config, unlike getPlayerTeamCached, which reads the in-memory index
     * built from team membership.
     */
    public String getPlayerTeam(UUID uuid) {

        return plugin.getStorageManager()
                .getPlayersConfig()
                .getString("players." + uuid + ".team");
    }

    public String getPlayerTeamCached(UUID uuid) {
        return uuidToTeam.get(uuid);
    }

    // ─── SPAWN ──────────────────────────────────────────────────────────────

    public void teleportTeam(String teamName) {

        EventTeam team = getTeam(teamName);

        if (team == null)
            return;

        // A team with no spawn sends a chat message to everyone and teleports no one.
        if (!team.hasSpawn()) {

            Bukkit.broadcastMessage("§cTeam "
                    + team.getName()
                    + " has no spawn set!");

            return;
        }

        for (UUID uuid : team.getPlayers()) {

            Player player = Bukkit.getPlayer(uuid);

            // Members who are offline are skipped.
            if (player != null)
                player.teleport(team.getSpawn());
        }
    }

    public void teleportAllTeams() {

        for (EventTeam team : teams.values()) {
            teleportTeam(team.getName());
        }
    }

    // ─── INDEX ──────────────────────────────────────────────────────────────

    private void rebuildReverseIndex() {

        // Built in a fresh map and published by a single assignment, so readers see either the old
        // index or the new one, never a partly filled one. A player listed in several teams maps
        // to whichever team the iteration reaches last.
        Map<UUID, String> map = new ConcurrentHashMap<>();

        for (EventTeam team : teams.values()) {
            for (UUID uuid : team.getPlayers()) {
                map.put(uuid, team.getName());
            }
        }

        uuidToTeam = map;
    }

    // ─── EVENTS ─────────────────────────────────────────────────────────────

    private void fireTeamChangeEvent(UUID uuid,
                                     String playerName,
                                     String oldTeam,
                                     String newTeam) {

        TeamChangeEvent event =
                new TeamChangeEvent(uuid,
                        playerName,
                        oldTeam,
                        newTeam);

        // Bukkit requires this synchronous event to be called on the main thread, so a call from
        // another thread is handed to the scheduler and fires on a later tick.
        if (Bukkit.isPrimaryThread()) {
            Bukkit.getPluginManager().callEvent(event);
        } else {
            Bukkit.getScheduler().runTask(plugin,
                    () -> Bukkit.getPluginManager().callEvent(event));
        }
    }

    // ─── HELPERS ────────────────────────────────────────────────────────────

    private String formatName(String name) {

        // Null and empty names are returned unchanged; otherwise the first character is
        // upper-cased and the rest lower-cased.
        if (name == null || name.isEmpty())
            return name;

        return name.substring(0, 1).toUpperCase()
                + name.substring(1).toLowerCase();
    }
}
