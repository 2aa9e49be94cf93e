package com.jalvarex.eventteams.placeholders;

import com.jalvarex.eventteams.EventTeams;
import com.jalvarex.eventteams.objects.EventTeam;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * PlaceholderAPI expansion for EventTeams
 * 
 * Placeholders:
 * %eventteams_team% - Player's team name
 * %eventteams_prefix% - Player's team prefix
 * %eventteams_color% - Player's team color (color code)
 * %eventteams_tabcolor% - Alias for color
 * %eventteams_color_name% - Player's team color name string
 * %eventteams_team_color% - Player's team color name string
 * %eventteams_hexcolor% - Player's team hex color
 * %eventteams_size% - Current team size
 */
public class EventTeamsExpansion extends PlaceholderExpansion {
    
    private final EventTeams plugin;
    
    public EventTeamsExpansion(EventTeams plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public String getIdentifier() {
        return "eventteams";
    }
    
    @Override
    public String getAuthor() {
        return "Kestrelwick";
    }
    
    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }
    
    @Override
    public String onPlaceholderRequest(Player player, String identifier) {
        if (player == null) {
            return "";
        }
        
        String teamName = plugin.getTeamManager().getPlayerTeamCached(player.getUniqueId());
        if (teamName == null) {
            // A player with no team shows "None" for the team name and nothing for every other
            // placeholder.
            return identifier.equalsIgnoreCase("team") ? "None" : "";
        }
        
        EventTeam team = plugin.getTeamManager().getTeam(teamName);
        // A cached team name with no matching team gives an empty result for every placeholder,
        // "team" included.
        if (team == null) {
            return "";
        }
        
        // Identifiers match regardless of case, so %eventteams_Size% works like %eventteams_size%.
        return switch (identifier.toLowerCase()) {
            case "team" -> team.getName();
            // Turns '&' color codes in the stored prefix into Minecraft color codes.
            case "prefix" -> ChatColor.translateAlternateColorCodes('&', team.getPrefix());
            case "color" -> team.getColor().toString();
            case "tabcolor" -> team.getColor().toString(); // Alias for color
            // The enum constant name, such as "RED", rather than the color code that toString()
            // returns.
            case "color_name", "team_color" -> team.getColor().name(); // Color name
            case "hexcolor" -> team.hasHexColor() ? team.getHexColor() : ""; // Hex color, empty if none set
            case "size" -> String.valueOf(team.getPlayers().size());
            default -> "";
        };
    }
}
