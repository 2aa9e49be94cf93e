package com.jalvarex.eventteams.events;

import java.util.UUID;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired when a player's team membership changes. Either team name may be null, and the values are
 * fixed at construction.
 */
public class TeamChangeEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final UUID playerUuid;
    private final String playerName;
    private final String oldTeam; // null if player had no team
    private final String newTeam; // null if player has no team now

    public TeamChangeEvent(UUID playerUuid, String playerName,
                           String oldTeam, String newTeam) {
        this.playerUuid = playerUuid;
        this.playerName = playerName;
        this.oldTeam = oldTeam;
        this.newTeam = newTeam;
    }

    public UUID playerUuid() {
        return playerUuid;
    }

    public String playerName() {
        return playerName;
    }

    /** Old team name — null if player was teamless before */
    @Nullable
    public String oldTeam() {
        return oldTeam;
    }

    /** New team name — null if player is now teamless */
    @Nullable
    public String newTeam() {
        return newTeam;
    }

    /** Convenience — true if player was assigned to a team */
    public boolean joinedTeam() {
        // This only checks the new team, so a switch between two teams also counts as joining.
        return newTeam != null;
    }

    /** Convenience — true if player was removed from all teams */
    public boolean leftTeam() {
        return oldTeam != null && newTeam == null;
    }

    /** Convenience — true if player switched from one team to another */
    public boolean switchedTeam() {
        // The name comparison is case-sensitive, and equal names do not count as a switch.
        return oldTeam != null && newTeam != null
                && !oldTeam.equals(newTeam);
    }

    @Override
    public @NotNull HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit looks up this static method to register listeners. It must return the same list as
     * getHandlers.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
