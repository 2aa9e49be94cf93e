// Stand-in for the Paper server API (see README): the particles this plug-in shows.
package org.bukkit;

public enum Particle {
    END_ROD
}
