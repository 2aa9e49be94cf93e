// Stand-in for the Paper server API (see README): hands out the main scoreboard.
package org.bukkit.scoreboard;

public interface ScoreboardManager {

    Scoreboard getMainScoreboard();
}
