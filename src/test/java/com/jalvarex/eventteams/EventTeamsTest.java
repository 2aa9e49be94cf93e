/*
 * Drives EventTeams end to end through StandInServer: start joins Alex and Sam, enables EventTeams
 * from plugin.yml, and then enables Recorder, a second plug-in that keeps every TeamChangeEvent it
 * hears. Tests act through TeamManager and the other managers. They then check what yaml() reads
 * back from the plug-in's data folder, the main scoreboard's teams, and what players received or
 * what chat and PlaceholderAPI produce. Each test gets a new temporary folder, so a test that
 * stops and restarts the server reads back only the files it saved itself.
 */
package com.jalvarex.eventteams;

import static org.junit.jupiter.api.Assertions.*;

import com.jalvarex.eventteams.events.TeamChangeEvent;
import com.jalvarex.eventteams.managers.EventCountdownManager;
import com.jalvarex.eventteams.managers.TeamManager;
import com.jalvarex.eventteams.objects.EventTeam;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.Team;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;
import standin.StandInServer.StandInPlayer;

/**
 * Each test runs on a fresh stand-in server that enables EventTeams from plugin.yml, with two
 * online players and a second plug-in that records every TeamChangeEvent.
 */
class EventTeamsTest {

    /** Another plug-in listening for team changes. */
    public static class Recorder extends JavaPlugin implements Listener {
        final List<TeamChangeEvent> events = new ArrayList<>();
        /**
         * Starts true and is ANDed with each event's thread check, so a single event fired off the
         * primary thread leaves it false for the rest of the test.
         */
        boolean allOnPrimaryThread = true;

        @Override
        public void onEnable() {
            Bukkit.getPluginManager().registerEvents(this, this);
        }

        @EventHandler
        public void onTeamChange(TeamChangeEvent event) {
            events.add(event);
            allOnPrimaryThread &= Bukkit.isPrimaryThread();
        }
    }

    @TempDir
    File dir;

    StandInServer server;
    EventTeams plugin;
    TeamManager teams;
    Recorder recorder;
    StandInPlayer alex, sam;

    @BeforeEach
    void start() throws Exception {
        start(true);
    }

    void start(boolean placeholderApi) throws Exception {
        server = new StandInServer(dir);
        // PlaceholderAPI must be enabled before EventTeams, because EventTeams.onEnable registers
        // its expansion only if it finds that plug-in.
        if (placeholderApi)
            server.enable("PlaceholderAPI", "1.0", PlaceholderAPIPlugin.class.getName());
        // The players join before EventTeams is enabled, so its managers find them already online
        // when they start.
        alex = server.join("Alex");
        sam = server.join("Sam");
        plugin = (EventTeams) server.enablePluginYml();
        teams = plugin.getTeamManager();
        // Recorder is enabled last, so it hears only the changes a test makes, not anything fired
        // while EventTeams starts.
        recorder = (Recorder) server.enable("Recorder", "1.0", Recorder.class.getName());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    YamlConfiguration yaml(String file) {
        // Reads the file fresh from disk, so assertions see what was saved rather than what the
        // plug-in holds in memory.
        return YamlConfiguration.loadConfiguration(new File(dir, "plugins/EventTeams/" + file));
    }

    Team scoreboardTeam(String name) {
        return Bukkit.getScoreboardManager().getMainScoreboard().getTeam(name);
    }

    Set<String> scoreboardTeamsOf(StandInPlayer player) {
        // Collects every main-scoreboard team holding the player's name, so comparing it with a
        // one-element set checks that the player is in that team and in no other.
        return Bukkit.getScoreboardManager().getMainScoreboard().getTeams().stream()
                .filter(t -> t.hasEntry(player.getName()))
                .map(Team::getName).collect(Collectors.toSet());
    }

    /** The recorded changes as "player:old->new". */
    List<String> changes() {
        // A missing team prints as "null" through string concatenation, e.g. "Alex:Red->null" for
        // leaving Red.
        return recorder.events.stream()
                .map(e -> e.playerName() + ":" + e.oldTeam() + "->" + e.newTeam()).toList();
    }

    void redWithAlex() {
        // The team is created as "red" but fetched as "Red", which relies on createTeam
        // capitalising the name; updateTeam then saves the colour and prefix before Alex joins.
        teams.createTeam("red");
        EventTeam red = teams.getTeam("Red");
        red.setColor(ChatColor.RED);
        red.setPrefix("&c[Red]");
        teams.updateTeam(red);
        teams.addPlayer(alex.getUniqueId(), "Red");
    }

    // ─── WHAT THE PLUG-IN DOES ──────────────────────────────────────────────

    @Test
    void startReadsSavedTeamsPlacesPlayersAndWorksWithoutPlaceholderApi() throws Exception {
        redWithAlex();
        server.stop();

        // Restarting over the same folder makes the second run load Red and Alex's membership from
        // the saved files.
        start(true);
        assertEquals("Red", teams.getPlayerTeam(alex.getUniqueId()));
        assertEquals("Red", teams.getPlayerTeamCached(alex.getUniqueId()));
        assertEquals(Set.of("event_red"), scoreboardTeamsOf(alex));
        assertEquals("§c[Red] §cAlex§f: hi", server.chat(alex, "hi"));
        assertEquals("Red", PlaceholderAPI.setPlaceholders(alex, "%eventteams_team%"));
        server.stop();

        // Without PlaceholderAPI the teams still load, and the placeholder comes back as literal
        // text because no expansion answers it.
        start(false);
        assertNotNull(teams.getTeam("Red"));
        assertEquals("%eventteams_team%", PlaceholderAPI.setPlaceholders(alex, "%eventteams_team%"));
    }

    @Test
    void createTeamCapitalisesAndIgnoresCaseVariants() {
        teams.createTeam("rED");
        teams.getTeam("Red").setPrefix("&c[R]");
        // A second create in another case variant leaves the existing team alone, which the kept
        // prefix "&c[R]" shows.
        teams.createTeam("RED");

        assertEquals(Set.of("Red"), teams.getTeams().keySet());
        assertEquals("&c[R]", teams.getTeam("red").getPrefix());
        YamlConfiguration saved = yaml("teams.yml");
        // The file still holds the new team's defaults, WHITE and "&f[" plus the name plus "]",
        // because the prefix was changed with setPrefix alone and never saved.
        assertEquals("WHITE", saved.getString("teams.Red.color"));
        assertEquals("&f[Red]", saved.getString("teams.Red.prefix"));
    }

    @Test
    void deleteTeamSavesAndTellsEachMember() {
        redWithAlex();
        // Drops Alex's join event from redWithAlex, so only the deletion's events remain.
        recorder.events.clear();

        assertTrue(teams.deleteTeam("RED"));
        assertFalse(teams.deleteTeam("Red"));
        assertNull(yaml("teams.yml").getConfigurationSection("teams.Red"));
        assertEquals(List.of("Alex:Red->null"), changes());
    }

    @Test
    void addPlayerMovesBetweenTeamsAndReportsTheOldOne() {
        teams.createTeam("Red");
        teams.createTeam("Blue");
        UUID id = alex.getUniqueId();

        assertTrue(teams.addPlayer(id, "Red"));
        assertTrue(teams.addPlayer(id, "blue"));
        // Joining the team Alex is already in returns true but fires no event, so three successful
        // calls give two changes.
        assertTrue(teams.addPlayer(id, "Blue"));
        assertFalse(teams.addPlayer(id, "Green"));

        assertEquals(List.of("Alex:null->Red", "Alex:Red->Blue"), changes());
        assertEquals("Blue", yaml("players.yml").getString("players." + id + ".team"));
        assertEquals(List.of(id.toString()), yaml("teams.yml").getStringList("teams.Blue.players"));
        // The move also rewrites Red's saved member list to empty.
        assertEquals(List.of(), yaml("teams.yml").getStringList("teams.Red.players"));
    }

    @Test
    void removePlayerClearsTheEntryAndIgnoresTeamless() {
        redWithAlex();
        // Sam has no team, so removing him fires no event.
        teams.removePlayer(sam.getUniqueId());
        teams.removePlayer(alex.getUniqueId());

        assertNull(yaml("players.yml").get("players." + alex.getUniqueId()));
        assertEquals(List.of(), yaml("teams.yml").getStringList("teams.Red.players"));
        assertEquals(List.of("Alex:null->Red", "Alex:Red->null"), changes());
    }

    @Test
    void editedTeamComesBackFromDisk() {
        redWithAlex();
        EventTeam red = teams.getTeam("Red");
        red.setColor(ChatColor.BLUE);
        red.setPrefix("&9[R]");
        red.setHexColor("#12abEF");
        red.setSpawn(new Location(Bukkit.getWorld("world"), 1, 2, 3, 90, 10));
        teams.updateTeam(red);

        teams.reloadTeams();
        EventTeam loaded = teams.getTeam("Red");
        // reloadTeams builds new EventTeam objects, so every value checked below was read from
        // teams.yml.
        assertNotSame(red, loaded);
        assertEquals(ChatColor.BLUE, loaded.getColor());
        assertEquals("&9[R]", loaded.getPrefix());
        assertEquals("#12abEF", loaded.getHexColor());
        assertEquals("world 1.0 2.0 3.0 90.0 10.0", loaded.getSpawn().toString());
        assertEquals(Set.of(alex.getUniqueId()), loaded.getPlayers());
    }

    @Test
    void playerTeamLookupsFromFileAndIndex() throws Exception {
        redWithAlex();
        String[] offThread = new String[1];
        // The one-element array carries the result out of the lambda, and join() makes that write
        // visible before the assertions read it.
        Thread reader = new Thread(() -> offThread[0] = teams.getPlayerTeamCached(alex.getUniqueId()));
        reader.start();
        reader.join();

        assertEquals("Red", offThread[0]);
        assertEquals("Red", teams.getPlayerTeam(alex.getUniqueId()));
        assertNull(teams.getPlayerTeam(sam.getUniqueId()));

        // deleteTeam leaves players.yml alone; the index follows the teams.
        teams.deleteTeam("Red");
        // The file lookup still answers Red after the deletion, while the cached lookup already
        // answers null.
        assertEquals("Red", teams.getPlayerTeam(alex.getUniqueId()));
        assertNull(teams.getPlayerTeamCached(alex.getUniqueId()));
    }

    @Test
    void teleportMovesMembersOrSaysThereIsNoSpawn() {
        redWithAlex();
        teams.createTeam("Blue");
        teams.addPlayer(sam.getUniqueId(), "Blue");
        // Only Red gets a spawn, so one call covers both cases: Alex is moved, and Sam stays at Y
        // 64 and is told Blue has none.
        teams.getTeam("Red").setSpawn(new Location(Bukkit.getWorld("world"), 5, 70, 5, 0, 0));

        teams.teleportAllTeams();

        assertEquals(5, alex.getLocation().getX());
        assertTrue(alex.received().contains("teleport world 5.0 70.0 5.0 0.0 0.0"));
        assertEquals(64, sam.getLocation().getY());
        assertTrue(sam.received().contains("message §cTeam Blue has no spawn set!"));
    }

    @Test
    void countdownRunsToTheStartThenCancelsAndRejects() {
        EventCountdownManager countdown = plugin.getEventCountdownManager();
        countdown.startCountdown(3);
        // At 20 ticks a second the countdown runs at ticks 1, 21 and 41, taking 3 down to 0; it is
        // still running, and the start is announced only on the next run.
        server.tick(41);
        assertEquals(0, countdown.getSecondsRemaining());
        assertTrue(countdown.isRunning());
        assertFalse(alex.received().contains("title EVENT STARTED / Good luck!"));

        server.tick(20);
        assertFalse(countdown.isRunning());
        assertTrue(alex.received().containsAll(List.of("title 3 / GET READY", "title 1 / GET READY",
                "title EVENT STARTED / Good luck!", "message §a§l══════ EVENT STARTED ══════",
                "sound UI_TOAST_CHALLENGE_COMPLETE 1.0", "sound ENTITY_PLAYER_LEVELUP 1.0")));
        assertEquals(2, server.createWorld("world").particles().size());

        // Stopping a running countdown sends the cancel message, and a start with 0 seconds is
        // refused; these must be the last two messages Sam received.
        countdown.startCountdown(100);
        countdown.stopCountdown();
        countdown.startCountdown(0);
        List<String> last = sam.received().subList(sam.received().size() - 2, sam.received().size());
        assertEquals(List.of("message Event countdown cancelled.", "message §cInvalid countdown time."), last);
    }

    @Test
    void chatShowsTeamPrefixAndColourOrTheDefault() throws Exception {
        redWithAlex();
        assertEquals("§c[Red] §cAlex§f: hello", server.chat(alex, "hello"));
        // Sam has no team, so his chat keeps the default "<name> message" format.
        assertEquals("<Sam> hello", server.chat(sam, "hello"));
    }

    @Test
    void scoreboardTeamFollowsTeamChanges() {
        redWithAlex();
        // The scoreboard team is named "eventteams_" plus the lower-case team name, and it carries
        // the translated prefix.
        Team team = scoreboardTeam("eventteams_red");
        assertEquals(Set.of("eventteams_red"), scoreboardTeamsOf(alex));
        assertEquals("§c[Red]", team.getPrefix());

        teams.getTeam("Red").setColor(ChatColor.GOLD);
        // Updating pushes the new colour onto the Team object fetched earlier, so that same object
        // now reports GOLD.
        plugin.getTeamScoreboardManager().updateAllPlayers();
        assertEquals(ChatColor.GOLD, team.getColor());

        teams.removePlayer(alex.getUniqueId());
        assertEquals(Set.of(), scoreboardTeamsOf(alex));
    }

    @Test
    void tabTeamsUseCutIdsAndColouredPrefix() {
        teams.createTeam("Mountaineers");
        teams.addPlayer(alex.getUniqueId(), "Mountaineers");
        // The tab team's prefix is the colour code, the bracketed name and a trailing space, e.g.
        // "§f" for the default WHITE.
        plugin.getTeamTabManager().updatePlayer(alex.getUniqueId());

        assertEquals(Set.of("event_mo39420073"), scoreboardTeamsOf(alex));
        assertEquals("§f[Mountaineers] ", scoreboardTeam("event_mo39420073").getPrefix());

        EventTeam team = teams.getTeam("Mountaineers");
        team.setColor(ChatColor.AQUA);
        // updateTeam rebuilds the prefix from the new colour, turning §f into §b for AQUA.
        plugin.getTeamTabManager().updateTeam(team);
        assertEquals("§b[Mountaineers] ", scoreboardTeam("event_mo39420073").getPrefix());
    }

    @Test
    void placeholdersAnswerForMembersAndTeamless() {
        redWithAlex();
        teams.getTeam("Red").setHexColor("#ff0000");
        String all = "%eventteams_team%|%eventteams_prefix%|%eventteams_color%|%eventteams_tabcolor%|"
                + "%eventteams_color_name%|%eventteams_team_color%|%eventteams_hexcolor%|%eventteams_size%";

        // For Alex, in order: team, translated prefix, colour code twice, colour name twice, hex
        // colour and a member count of 1. Sam has no team and gets "None" followed by seven empty
        // values.
        assertEquals("Red|§c[Red]|§c|§c|RED|RED|#ff0000|1", PlaceholderAPI.setPlaceholders(alex, all));
        assertEquals("None|||||||", PlaceholderAPI.setPlaceholders(sam, all));
    }

    @Test
    void otherPluginsGetTeamChangesOnTheMainThread() throws Exception {
        teams.createTeam("Red");
        teams.createTeam("Blue");
        teams.addPlayer(alex.getUniqueId(), "Red");
        // The move to Blue is made off the main thread. After join() only the first event has
        // arrived, and the switch event is delivered on the next server tick.
        Thread async = new Thread(() -> teams.addPlayer(alex.getUniqueId(), "Blue"));
        async.start();
        async.join();
        assertEquals(1, recorder.events.size());

        server.tick(1);
        teams.removePlayer(alex.getUniqueId());

        List<String> flags = recorder.events.stream()
                .map(e -> e.joinedTeam() + " " + e.switchedTeam() + " " + e.leftTeam()).toList();
        // The flags are joined, switched and left. Switching from Red to Blue also counts as
        // joining.
        assertEquals(List.of("true false false", "true true false", "false false true"), flags);
        assertTrue(recorder.allOnPrimaryThread);
        assertEquals(Set.of(), scoreboardTeamsOf(alex));
    }

    // ─── RULES AND BORDERS ──────────────────────────────────────────────────

    @Test
    void reloadSkipsBadValues() {
        redWithAlex();
        YamlConfiguration edited = yaml("teams.yml");
        edited.set("teams.Red.color", "PURPLEISH");
        edited.set("teams.Red.hexcolor", "#12345");
        // One valid UUID next to one that isn't shows that the bad entry is dropped without losing
        // the good one.
        edited.set("teams.Red.players", List.of(alex.getUniqueId().toString(), "not-a-uuid"));
        edited.set("teams.Red.spawn.world", "nether");
        assertDoesNotThrow(() -> edited.save(new File(dir, "plugins/EventTeams/teams.yml")));

        // Each bad value is skipped on its own: the unknown colour leaves the default WHITE, the
        // five-digit hex fails setHexColor's pattern, and the unknown world leaves no spawn.
        teams.reloadTeams();
        EventTeam red = teams.getTeam("Red");
        assertEquals(ChatColor.WHITE, red.getColor());
        assertFalse(red.hasHexColor());
        assertFalse(red.hasSpawn());
        assertEquals(Set.of(alex.getUniqueId()), red.getPlayers());
    }

    @Test
    void countdownPhasesChangeAtTheirBorders() {
        plugin.getEventCountdownManager().startCountdown(61);
        List<List<String>> shown = new ArrayList<>();
        for (int second = 61; second >= 1; second--) {
            int before = alex.received().size();
            // One tick reaches the first run and each later run comes 20 ticks after the last, so
            // each entry holds what one second's run sent.
            server.tick(second == 61 ? 1 : 20);
            shown.add(List.copyOf(alex.received().subList(before, alex.received().size())));
        }
        // shown.get(61 - t) is what was sent with t seconds left
        assertTrue(shown.get(0).contains("actionbar Event begins in 1m 1s"));
        // Above 60 seconds the action bar shows minutes and seconds; at 60 it switches to seconds
        // alone.
        assertTrue(shown.get(1).contains("actionbar Event begins in 60s"));
        assertTrue(shown.get(50).contains("message §6Event begins in §e11§6 seconds."));
        // Titles begin at 10 seconds, reading "Get ready" down to 6 and "GET READY" from 5.
        assertTrue(shown.get(51).contains("title 10 / Get ready"));
        assertTrue(shown.get(55).contains("title 6 / Get ready"));
        assertTrue(shown.get(56).contains("title 5 / GET READY"));
        assertTrue(shown.get(60).contains("title 1 / GET READY"));
        // No title is sent from 61 seconds down to 11.
        assertTrue(shown.subList(0, 51).stream().flatMap(List::stream).noneMatch(s -> s.startsWith("title")));

        // Starting again replaces the running countdown rather than adding a second timer.
        plugin.getEventCountdownManager().startCountdown(30);
        server.tick(21);
        // The new countdown runs at ticks 1 and 21, so 30 - 2 = 28.
        assertEquals(28, plugin.getEventCountdownManager().getSecondsRemaining());
    }
}
