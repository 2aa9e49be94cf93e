// Stand-in for the Paper server API (see README): the handlers registered for one event class.
package org.bukkit.event;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public class HandlerList {

    private record Handler(EventPriority priority, Plugin plugin, Consumer<Event> call) {
    }

    // Every list, so a disabled plug-in's handlers can be taken out of all of them.
    private static final List<HandlerList> ALL = new CopyOnWriteArrayList<>();

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public HandlerList() {
        ALL.add(this);
    }

    public void register(EventPriority priority, Plugin plugin, Consumer<Event> call) {
        handlers.add(new Handler(priority, plugin, call));
    }

    /** Runs the handlers LOWEST first and MONITOR last, in registration order within a priority. */
    public void call(Event event) {
        handlers.stream()
                .sorted(Comparator.comparing(Handler::priority))
                .forEach(h -> h.call().accept(event));
    }

    public static void unregisterAll(Plugin plugin) {
        for (HandlerList list : ALL)
            list.handlers.removeIf(h -> h.plugin() == plugin);
    }
}
