package com.jalvarex.eventteams.objects;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Location;

/**
 * One event team. The name is its key in TeamManager and never changes; everything else is edited
 * in place and persisted by TeamManager.saveTeams.
 */
public class EventTeam {

    private static final Pattern HEX_COLOR = Pattern.compile("#[0-9a-fA-F]{6}");

    private final String name;

    // Chat and placeholders read the members off the main thread.
    private final Set<UUID> players = ConcurrentHashMap.newKeySet();

    private String prefix;
    // WHITE until set, so a team whose saved colour is unknown still has one.
    private ChatColor color = ChatColor.WHITE;
    private String hexColor;
    private Location spawn;

    public EventTeam(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public ChatColor getColor() {
        return color;
    }

    public void setColor(ChatColor color) {
        this.color = color;
    }

    public String getHexColor() {
        return hexColor;
    }

    /**
     * Accepts "#" plus six hex digits only; loading relies on the exception to skip a bad value.
     */
    public void setHexColor(String hexColor) {
        if (hexColor == null || !HEX_COLOR.matcher(hexColor).matches())
            throw new IllegalArgumentException("Not a hex colour: " + hexColor);

        this.hexColor = hexColor;
    }

    public boolean hasHexColor() {
        return hexColor != null;
    }

    /**
     * The live set, not a copy: TeamManager copies it itself where the members must outlive the
     * team.
     */
    public Set<UUID> getPlayers() {
        return players;
    }

    public void addPlayer(UUID uuid) {
        players.add(uuid);
    }

    public void removePlayer(UUID uuid) {
        players.remove(uuid);
    }

    public Location getSpawn() {
        return spawn;
    }

    public void setSpawn(Location spawn) {
        this.spawn = spawn;
    }

    public boolean hasSpawn() {
        return spawn != null;
    }
}
