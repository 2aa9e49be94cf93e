// Stand-in for the Paper server API (see README): an online player.
package org.bukkit.entity;

import java.util.UUID;

import net.kyori.adventure.audience.Audience;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;

public interface Player extends Audience {

    String getName();

    UUID getUniqueId();

    boolean isOnline();

    Location getLocation();

    World getWorld();

    boolean teleport(Location location);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
