// Stand-in for the Paper server API (see README): the sounds this plug-in plays.
package org.bukkit;

public enum Sound {
    BLOCK_BELL_USE, BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_PLING, ENTITY_PLAYER_LEVELUP,
    UI_TOAST_CHALLENGE_COMPLETE
}
