/*
 * Runs a once-per-second event countdown that is shown to every online player. startCountdown arms
 * a repeating scheduler task, and each run calls tick. tick picks a presentation phase from the
 * shared secondsRemaining value and then decrements it. The phases escalate from action bar text
 * with occasional chat lines above a minute, to titles with rising sound pitch in the last ten
 * seconds, to a start title, sounds and particles at zero, after which the task cancels itself.
 * Starting again or calling stopCountdown cancels the current task.
 */
package com.jalvarex.eventteams.managers;

import com.jalvarex.eventteams.EventTeams;

import java.time.Duration;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.title.Title;

import org.bukkit.Bukkit;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class EventCountdownManager {

    private final EventTeams plugin;
    /**
     * Current repeating task, or null when no countdown is running; isRunning depends on it being
     * set back to null when the countdown ends or is stopped.
     */
    private BukkitRunnable  countdownTask;
    /**
     * Seconds still to show; tick reads and decrements it on each run, and startCountdown sets it
     * fresh.
     */
    private int             secondsRemaining;

    public EventCountdownManager(EventTeams plugin) {
        this.plugin = plugin;
    }

    /**
     * Start a countdown. Cancels any existing countdown first.
     * @param seconds total countdown duration in seconds
     */
    public void startCountdown(int seconds) {
        // Zero or negative durations are refused with a chat message, and any countdown already
        // running is left untouched.
        if (seconds <= 0) {
            Bukkit.broadcastMessage("§cInvalid countdown time.");
            return;
        }

        // Cancelling first matters because a second timer would share secondsRemaining with the
        // first, and both would decrement it each second.
        if (countdownTask != null) {
            countdownTask.cancel();
        }

        secondsRemaining = seconds;
        countdownTask    = new BukkitRunnable() {
            @Override
            public void run() {
                tick();
            }
        };
        // A delay of 0 runs the first tick at once, showing the full value, then repeats every 20
        // server ticks, one second at the normal rate; startCountdown(3) shows 3, 2 and 1, and the
        // start phase comes on the fourth run.
        countdownTask.runTaskTimer(plugin, 0L, 20L); // every second
    }

    /** Cancel the running countdown. */
    public void stopCountdown() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
            // The cancel message is only sent when a countdown was running; secondsRemaining keeps
            // its last value.
            Bukkit.broadcast(Component.text("Event countdown cancelled.",
                    NamedTextColor.RED));
        }
    }

    public boolean isRunning() {
        return countdownTask != null;
    }

    public int getSecondsRemaining() {
        return secondsRemaining;
    }

    // ── Core tick ─────────────────────────────────────────────────────────

    private void tick() {
        // On reaching zero the start phase is shown once, then the task is cancelled and cleared
        // so no further runs happen and isRunning returns false.
        if (secondsRemaining <= 0) {
            phaseStart();
            if (countdownTask != null) { countdownTask.cancel(); countdownTask = null; }
            return;
        }

        // The thresholds are checked from the lowest up, so each value lands in exactly one phase:
        // 5 to 1 is final, 10 to 6 dramatic, 60 to 11 building, and above 60 calm; 60 itself is in
        // the building phase.
        if (secondsRemaining <= 5)       phaseFinal(secondsRemaining);
        else if (secondsRemaining <= 10) phaseDramatic(secondsRemaining);
        else if (secondsRemaining <= 60) phaseBuilding(secondsRemaining);
        else                             phaseCalm(secondsRemaining);

        // The decrement comes after the phase call, so each run shows the value stored before it.
        secondsRemaining--;
    }

    // ── Phases ────────────────────────────────────────────────────────────

    /** Above 60s — quiet, just informative broadcast every 60s, action bar the rest */
    private void phaseCalm(int t) {
        actionBarAll(Component.text("Event begins in ", NamedTextColor.GRAY)
                .append(Component.text(formatTime(t), NamedTextColor.WHITE)));

        // Broadcast once per minute to reduce spam
        if (t % 60 == 0) {
            // Because 60 belongs to the building phase, this chat line fires at 120, 180 and so on
            // but never at 60; at 125 seconds only the action bar text "2m 5s" appears.
            broadcast("§7Event begins in §f" + formatTime(t) + "§7.");
            playSoundAll(Sound.BLOCK_NOTE_BLOCK_BASS, 0.6f);
        }
    }

    /** 60s → 11s — building, broadcast at key times, subtle sounds */
    private void phaseBuilding(int t) {
        // The seconds are gold from 60 down to 31 and yellow from 30 down.
        NamedTextColor color = t <= 30 ? NamedTextColor.YELLOW : NamedTextColor.GOLD;

        actionBarAll(Component.text("Event begins in ", NamedTextColor.GRAY)
                .append(Component.text(t + "s", color)));

        // Chat message at 30, 20, 15, 11
        if (t == 30 || t == 20 || t == 15 || t == 11) {
            broadcast("§6Event begins in §e" + t + "§6 seconds.");
            playSoundAll(Sound.BLOCK_NOTE_BLOCK_BASS, 0.9f);
        } else if (t <= 30) {
            // Below 30, every second without a chat line gets a softer bass tick; above 30 those
            // seconds only update the action bar.
            playSoundAll(Sound.BLOCK_NOTE_BLOCK_BASS, 0.7f);
        }
    }

    /** 10s → 6s — dramatic title slam each second */
    private void phaseDramatic(int t) {
        // The pitch rises by 0.1 each second: 10 gives 0.7 and 6 gives 1.1.
        float pitch     = 0.6f + (11 - t) * 0.1f; // gets more intense
        NamedTextColor color = t <= 7 ? NamedTextColor.GOLD : NamedTextColor.YELLOW;

        // Times are in ticks: no fade in, 15 ticks on screen and 5 to fade, 20 in all, so each
        // number is gone by the next run a second later.
        titleAll(
                Component.text(String.valueOf(t), color, TextDecoration.BOLD),
                Component.text("Get ready", NamedTextColor.GRAY),
                0, 15, 5
        );

        actionBarAll(Component.text("Event begins in ", NamedTextColor.GRAY)
                .append(Component.text(t + "s", NamedTextColor.GOLD)));

        playSoundAll(Sound.BLOCK_NOTE_BLOCK_PLING, pitch);
        playSoundAll(Sound.BLOCK_NOTE_BLOCK_BASS,  pitch * 0.8f);
    }

    /** 5s → 1s — maximum hype */
    private void phaseFinal(int t) {
        float pitch = 1.0f + (5 - t) * 0.2f; // 5=1.0, 4=1.2, 3=1.4, 2=1.6, 1=1.8

        // Big red number as the title
        Component number = Component.text(String.valueOf(t), NamedTextColor.RED, TextDecoration.BOLD);
        Component sub    = Component.text("GET READY", NamedTextColor.YELLOW, TextDecoration.BOLD);

        titleAll(number, sub, 0, 15, 5);

        actionBarAll(Component.text("⚡ START IN " + t + " ⚡", NamedTextColor.RED, TextDecoration.BOLD));

        playSoundAll(Sound.BLOCK_NOTE_BLOCK_PLING,  pitch);
        // The bell plays at 0.7 of the pling pitch, while the bass stays fixed at 0.6 beneath
        // both.
        playSoundAll(Sound.BLOCK_BELL_USE,           pitch * 0.7f);
        playSoundAll(Sound.BLOCK_NOTE_BLOCK_BASS,    0.6f);
    }

    /** 0s — the big reveal */
    private void phaseStart() {
        // Title blast
        titleAll(
                Component.text("EVENT STARTED", NamedTextColor.GREEN, TextDecoration.BOLD),
                Component.text("Good luck!", NamedTextColor.WHITE),
                10, 70, 20
        );

        broadcast("§a§l══════ EVENT STARTED ══════");

        // The title above fades in over 10 ticks, stays for 70 and fades out over 20, 3.5 seconds
        // in full view. Each player then gets two sounds and 30 end-rod particles centred one
        // block above the feet, spread 0.5, 1 and 0.5 blocks.
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.playSound(player.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP,       0.7f, 1.0f);
            player.getWorld().spawnParticle(Particle.END_ROD,
                    player.getLocation().add(0, 1, 0), 30, 0.5, 1, 0.5, 0.1);
        }
    }

    // ── Helpers ───────────────────────────────────────────────────────────

    private void actionBarAll(Component message) {
        for (Player player : Bukkit.getOnlinePlayers())
            player.sendActionBar(message);
    }

    private void titleAll(Component title, Component subtitle, int fadeIn, int stay, int fadeOut) {
        // Each argument is converted from server ticks to milliseconds at 50 ms per tick, so 15
        // becomes 750 ms.
        for (Player player : Bukkit.getOnlinePlayers())
            player.showTitle(Title.title(title, subtitle,
                    Title.Times.times(
                            Duration.ofMillis(fadeIn  * 50L),
                            Duration.ofMillis(stay    * 50L),
                            Duration.ofMillis(fadeOut * 50L)
                    )));
    }

    private void broadcast(String legacyMessage) {
        Bukkit.broadcastMessage(legacyMessage);
    }

    /**
     * Volume is fixed at 1.0 and the sound plays at each player's own location, so every player
     * hears it at full level.
     */
    private void playSoundAll(Sound sound, float pitch) {
        for (Player player : Bukkit.getOnlinePlayers())
            player.playSound(player.getLocation(), sound, 1.0f, pitch);
    }

    /**
     * Only minutes and seconds: 125 gives "2m 5s", 120 gives "2m", and values under 60, such as
     * 45, give "45s".
     */
    private String formatTime(int totalSeconds) {
        if (totalSeconds >= 60) {
            int m = totalSeconds / 60;
            int s = totalSeconds % 60;
            return s == 0 ? m + "m" : m + "m " + s + "s";
        }
        return totalSeconds + "s";
    }
}
