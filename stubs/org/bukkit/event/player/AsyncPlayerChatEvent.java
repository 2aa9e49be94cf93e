// Stand-in for the Paper server API (see README): a chat line, fired off the main thread.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class AsyncPlayerChatEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final String message;
    private String format = "<%1$s> %2$s";

    public AsyncPlayerChatEvent(boolean async, Player player, String message) {
        super(async);
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Takes any format here, even null or malformed, unlike Bukkit, which tries it with
     * String.format first and throws.
     */
    public void setFormat(String format) {
        this.format = format;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
