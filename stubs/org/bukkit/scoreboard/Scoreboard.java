// Stand-in for the Paper server API (see README): teams by name.
package org.bukkit.scoreboard;

import java.util.Set;

public interface Scoreboard {

    Team getTeam(String name);

    /** Refuses (IllegalArgumentException) a name already in use. */
    Team registerNewTeam(String name);

    Set<Team> getTeams();
}
