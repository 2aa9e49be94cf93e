// Stand-in for the Paper server API (see README): a loaded world.
package org.bukkit;

public interface World {

    String getName();

    void spawnParticle(Particle particle, Location location, int count,
                       double offsetX, double offsetY, double offsetZ, double extra);
}
