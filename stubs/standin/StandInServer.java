// Stand-in for the Paper server (see README): the host side that a real server would be. It
// holds the server's state, loads plug-ins from plugin.yml, advances ticks when asked, lets
// players join and chat, and prints what players are sent. main() starts EventTeams on it.
package standin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.kyori.adventure.title.Title;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.ScoreboardManager;
import org.bukkit.scoreboard.Team;
import org.yaml.snakeyaml.Yaml;

public class StandInServer {

    private final Thread primaryThread = Thread.currentThread();
    private final File folder;
    private final List<StandInPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<String, StandInWorld> worlds = new ConcurrentHashMap<>();
    private final StandInScoreboard scoreboard = new StandInScoreboard();
    private final Plugins pluginManager = new Plugins();
    private final Scheduler scheduler = new Scheduler();

    /** Starts a server in folder on the calling thread, which becomes the primary thread. */
    public StandInServer(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        createWorld("world");
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("target/stand-in-server"));
        server.enable("PlaceholderAPI", "1.0", PlaceholderAPIPlugin.class.getName());
        server.enablePluginYml();
        server.stop();
    }

    // ─── HOST SIDE ──────────────────────────────────────────────────────────

    public StandInWorld createWorld(String name) {
        return worlds.computeIfAbsent(name, StandInWorld::new);
    }

    /** An online player at the spawn of "world", with an offline-mode UUID from the name. */
    public StandInPlayer join(String name) {
        // No PlayerJoinEvent is fired here, unlike a join on Paper; quit likewise fires no
        // PlayerQuitEvent.
        StandInPlayer player = new StandInPlayer(name,
                new Location(worlds.get("world"), 0, 64, 0, 0, 0));
        players.add(player);
        return player;
    }

    public void quit(StandInPlayer player) {
        players.remove(player);
        player.online = false;
    }

    /** Loads the plug-in that plugin.yml on the class path names, and enables it. */
    public JavaPlugin enablePluginYml() throws Exception {
        Map<String, Object> yml;
        try (InputStream in = getClass().getResourceAsStream("/plugin.yml")) {
            yml = new Yaml().load(in);
        }
        return enable((String) yml.get("name"), String.valueOf(yml.get("version")),
                (String) yml.get("main"));
    }

    public JavaPlugin enable(String name, String version, String main) throws Exception {
        log("[" + name + "] Enabling " + name + " v" + version);
        JavaPlugin plugin = (JavaPlugin) Class.forName(main).getDeclaredConstructor().newInstance();
        plugin.init(new PluginDescriptionFile(name, version),
                new File(folder, "plugins/" + name));
        plugin.onEnable();
        pluginManager.enabled.put(name, plugin);
        return plugin;
    }

    /** Disables the plug-ins, last enabled first, with their tasks and listeners. */
    public void stop() {
        List<Plugin> plugins = new ArrayList<>(pluginManager.enabled.values());
        Collections.reverse(plugins);
        for (Plugin plugin : plugins) {
            log("[" + plugin.getName() + "] Disabling " + plugin.getName());
            plugin.onDisable();
            scheduler.tasks.removeIf(task -> task.plugin == plugin);
            HandlerList.unregisterAll(plugin);
            pluginManager.enabled.remove(plugin.getName());
        }
    }

    /** Advances the server by this many ticks (20 make a second), running what falls due. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.currentTick++;
            for (Task task : scheduler.tasks) {
                if (task.cancelled || task.due > scheduler.currentTick)
                    continue;
                // A period of zero or less runs the task once here, while Paper's runTaskTimer
                // treats a period of 0 as 1 and repeats the task every tick.
                if (task.period <= 0)
                    task.cancelled = true;
                else
                    task.due = scheduler.currentTick + task.period;
                task.runnable.run();
            }
            scheduler.tasks.removeIf(task -> task.cancelled);
        }
    }

    /**
     * The player says a line: AsyncPlayerChatEvent is fired off the primary thread, as the server
     * does, and the line is formatted with the format the listeners left.
     */
    public String chat(Player player, String message) throws InterruptedException {
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message);
        Thread chatThread = new Thread(() -> pluginManager.callEvent(event));
        chatThread.start();
        chatThread.join();
        String line = String.format(event.getFormat(), player.getName(), event.getMessage());
        log(line);
        return line;
    }

    // ─── API SIDE, called through Bukkit ────────────────────────────────────

    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    public Player getPlayer(UUID id) {
        return players.stream().filter(p -> p.id.equals(id)).findFirst().orElse(null);
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ScoreboardManager getScoreboardManager() {
        return () -> scoreboard;
    }

    public int broadcast(Component message) {
        log("[Broadcast] " + plain(message));
        players.forEach(p -> p.sendMessage(message));
        return players.size();
    }

    private static void log(String line) {
        System.out.println(line);
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    // ─── PLAYERS AND WORLDS ─────────────────────────────────────────────────

    public static class StandInPlayer implements Player {

        private final String name;
        private final UUID id;
        private Location location;
        private volatile boolean online = true;
        private final List<String> received = new CopyOnWriteArrayList<>();

        StandInPlayer(String name, Location location) {
            this.name = name;
            this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
            this.location = location;
        }

        /** What the player was sent, oldest first: "message ...", "title ...", "sound ..." and so on. */
        public List<String> received() {
            return received;
        }

        private void receive(String line) {
            received.add(line);
            log("[to " + name + "] " + line);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public boolean isOnline() {
            return online;
        }

        @Override
        public Location getLocation() {
            return location.clone();
        }

        @Override
        public World getWorld() {
            return location.getWorld();
        }

        @Override
        public boolean teleport(Location to) {
            // The move always succeeds and fires no PlayerTeleportEvent, unlike Paper, where a
            // listener can cancel or change it.
            location = to.clone();
            receive("teleport " + to);
            return true;
        }

        @Override
        public void playSound(Location at, Sound sound, float volume, float pitch) {
            // Only the sound and pitch are recorded; the location and volume are ignored, unlike
            // Paper, which plays the sound at that spot and loudness.
            receive("sound " + sound + " " + pitch);
        }

        @Override
        public void sendMessage(Component message) {
            receive("message " + plain(message));
        }

        @Override
        public void sendActionBar(Component message) {
            receive("actionbar " + plain(message));
        }

        @Override
        public void showTitle(Title title) {
            receive("title " + plain(title.title()) + " / " + plain(title.subtitle()));
        }
    }

    public static class StandInWorld implements World {

        private final String name;
        private final List<String> particles = new CopyOnWriteArrayList<>();

        StandInWorld(String name) {
            this.name = name;
        }

        /** The particles spawned here, oldest first. */
        public List<String> particles() {
            return particles;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void spawnParticle(Particle particle, Location location, int count,
                                  double offsetX, double offsetY, double offsetZ, double extra) {
            // The offsets and extra value are ignored here and only recorded nowhere, unlike
            // Paper, which spreads the particles by them.
            String line = particle + " x" + count + " at " + location;
            particles.add(line);
            log("[" + name + "] particle " + line);
        }
    }

    // ─── SCOREBOARD ─────────────────────────────────────────────────────────

    private static class StandInScoreboard implements Scoreboard {

        private final Map<String, Team> teams = new ConcurrentHashMap<>();

        @Override
        public Team getTeam(String name) {
            return teams.get(name);
        }

        @Override
        public Team registerNewTeam(String name) {
            Team team = new StandInTeam(name);
            if (teams.putIfAbsent(name, team) != null)
                throw new IllegalArgumentException("Team name '" + name + "' is already in use");
            return team;
        }

        @Override
        public Set<Team> getTeams() {
            return Set.copyOf(teams.values());
        }
    }

    private static class StandInTeam implements Team {

        private final String name;
        private final Set<String> entries = ConcurrentHashMap.newKeySet();
        private ChatColor color = ChatColor.RESET;
        private String prefix = "";

        StandInTeam(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public ChatColor getColor() {
            return color;
        }

        public void setColor(ChatColor color) {
            this.color = color;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public void addEntry(String entry) {
            entries.add(entry);
        }

        public boolean removeEntry(String entry) {
            return entries.remove(entry);
        }

        public boolean hasEntry(String entry) {
            return entries.contains(entry);
        }
    }

    // ─── PLUG-INS AND EVENTS ────────────────────────────────────────────────

    private final class Plugins implements PluginManager {

        private final Map<String, Plugin> enabled = new LinkedHashMap<>();

        @Override
        public void registerEvents(Listener listener, Plugin plugin) {
            // Only public methods are searched, so a non-public @EventHandler method is skipped;
            // Bukkit also takes the listener class's own declared methods.
            for (Method method : listener.getClass().getMethods()) {
                EventHandler handler = method.getAnnotation(EventHandler.class);
                if (handler == null || method.getParameterCount() != 1)
                    continue;
                HandlerList list;
                try {
                    list = (HandlerList) method.getParameterTypes()[0]
                            .getMethod("getHandlerList").invoke(null);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("No getHandlerList() for " + method, e);
                }
                list.register(handler.priority(), plugin, event -> {
                    // As on the server, a failing handler is logged and the others still run.
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        System.err.println("Could not pass " + event.getEventName() + " to "
                                + plugin.getName() + ": " + e.getCause());
                    }
                });
            }
        }

        @Override
        public void callEvent(Event event) {
            // Only the synchronous rule is checked; Bukkit also refuses an asynchronous event
            // called on the primary thread.
            if (!event.isAsynchronous() && !isPrimaryThread())
                throw new IllegalStateException(event.getEventName()
                        + " may only be triggered synchronously.");
            event.getHandlers().call(event);
        }

        @Override
        public Plugin getPlugin(String name) {
            return enabled.get(name);
        }
    }

    // ─── SCHEDULER ──────────────────────────────────────────────────────────

    private static final class Task implements BukkitTask {

        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private volatile long due;
        private volatile boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }

        public void cancel() {
            cancelled = true;
        }
    }

    private static final class Scheduler implements BukkitScheduler {

        private final List<Task> tasks = new CopyOnWriteArrayList<>();
        private volatile long currentTick;

        @Override
        public BukkitTask runTask(Plugin plugin, Runnable runnable) {
            return runTaskTimer(plugin, runnable, 0, 0);
        }

        @Override
        public BukkitTask runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
            // tick() runs a task once currentTick reaches its due tick, so delays of 0 and 1 both
            // mean the next tick.
            Task task = new Task(plugin, runnable, currentTick + Math.max(delay, 1), period);
            // Any plug-in, even one that is not enabled, may add a task here; Paper refuses a task
            // from a disabled plug-in with IllegalPluginAccessException.
            tasks.add(task);
            return task;
        }
    }
}
