// Stand-in for the Paper server API (see README): a scoreboard team.
package org.bukkit.scoreboard;

import org.bukkit.ChatColor;

public interface Team {

    String getName();

    ChatColor getColor();

    void setColor(ChatColor color);

    String getPrefix();

    void setPrefix(String prefix);

    void addEntry(String entry);

    boolean removeEntry(String entry);

    boolean hasEntry(String entry);
}
