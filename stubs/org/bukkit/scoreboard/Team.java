// Stand-in for the Paper server API (see README): a scoreboard team.
package org.bukkit.scoreboard;

import java.util.Set;

import org.bukkit.ChatColor;

public interface Team {

    String getName();

    ChatColor getColor();

    void setColor(ChatColor color);

    String getPrefix();

    void setPrefix(String prefix);

    Set<String> getEntries();

    void addEntry(String entry);

    boolean removeEntry(String entry);

    boolean hasEntry(String entry);
}
