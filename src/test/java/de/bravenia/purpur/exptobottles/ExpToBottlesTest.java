/*
 * Runs the plugin through Server.load in a fresh temporary plugins folder for each test. Every
 * test starts with op player Steve at level 30 holding three glass bottles. run feeds console
 * lines and returns everything printed meanwhile, which tests match against German message text.
 * configure edits the saved config.yml and reloads it through the bottle command. Tests then check
 * inventories, stored bottle XP, experience totals and the entities left in the world.
 */
package de.bravenia.purpur.exptobottles;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bravenia.purpur.exptobottles.experience.ExperienceManager;
import de.bravenia.purpur.exptobottles.experience.XVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Runs the plugin as the stand-in server loads it, through the console lines a user types.
class ExpToBottlesTest {

    /**
     * JUnit makes a new folder for each test, so config edits and the saved language do not carry
     * over between tests.
     */
    @TempDir
    Path plugins;
    private final PrintStream systemOut = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    private ExpToBottlesPlugin plugin;
    private Player steve;

    @BeforeEach
    void start() throws Exception {
        // System.out is captured for the whole test, so run sees what the server and plugin print.
        // restore puts the real stream back.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        server = new Server();
        plugin = (ExpToBottlesPlugin) server.load(getClass().getClassLoader(), plugins.toFile());
        // Level 30 with no progress is 1395 XP, the base of the totals below. The three bottles
        // sit in slot 0.
        run("join Steve op", "level Steve 30", "give Steve GLASS_BOTTLE 3");
        steve = server.getPlayer("Steve");
    }

    @AfterEach
    void restore() {
        System.setOut(systemOut);
    }

    private String run(String... lines) {
        // Clearing the buffer first limits the returned text to these lines.
        out.reset();
        for (String line : lines) {
            server.console(line);
        }
        return new String(out.toByteArray(), UTF_8);
    }

    private String config() throws Exception {
        return new String(Files.readAllBytes(plugins.resolve("ExpToBottles/config.yml")), UTF_8);
    }

    // Edits the data folder's config.yml as an admin would, then reloads it.
    private void configure(String from, String to) throws Exception {
        Files.write(plugins.resolve("ExpToBottles/config.yml"), config().replace(from, to).getBytes(UTF_8));
        // Checking the German confirmation stops the test at once if the reload did not run.
        assertTrue(run("cmd console bottle reload").contains("Konfiguration neu geladen"));
    }

    private int stored(int slot) {
        // Slot 1 holds the first filled bottle, because slot 0 still holds the glass bottles.
        return plugin.getBottleManager().getStoredExp(steve.getInventory().getItem(slot));
    }

    private int orbsLeft() {
        // Counts every live entity, orbs and dropped items alike, since getEntities removes dead
        // ones first.
        return server.getWorld().getEntities().size();
    }

    @Test
    void enableBindsCommandAndTimerUntilDisable() {
        assertTrue(run("cmd Steve bottle").contains("Nutze"));
        run("orb Steve 5 1", "tick 5");
        // A 5 XP orb one block away is taken within 5 ticks: 1395 + 5 = 1400.
        assertEquals(1400, steve.getTotalExperience());
        server.stop();
        run("orb Steve 5 1", "tick 10");
        // The orb is still there 10 ticks after stop, so the pickup timer no longer runs.
        assertEquals(1, orbsLeft());
    }

    @Test
    void bottlesPoints() {
        assertTrue(run("cmd Steve bottle 100").matches("(?s).*ORB_PICKUP for Steve.*100 XP §aabgefüllt.*"));
        assertEquals(2, steve.getInventory().getItem(0).getAmount());
        assertEquals(100, stored(1));
        assertTrue(steve.getInventory().getItem(1).toString().matches(".*Erfahrungsflasche.*Abgefüllt von §bSteve.*bottle_owner=Steve.*"));
        // Bottling 100 points leaves 1395 − 100 = 1295, and one glass bottle leaves the stack of
        // three.
        assertEquals(1295, steve.getTotalExperience());
    }

    @Test
    void bottlesLevels() {
        run("cmd Steve bottle 5lvl");
        // Level 25 totals 2.5·625 − 1012.5 + 360 = 910, so five levels down from 30 bottles 1395 −
        // 910 = 485.
        assertEquals(485, stored(1));
        assertEquals(910, steve.getTotalExperience());
        // At level 3 there are fewer than 5 levels to give, so the command refuses.
        assertTrue(run("level Steve 3", "cmd Steve bottle 5l").contains("Nicht genug"));
    }

    @Test
    void bottlesAll() {
        run("level Steve 17", "cmd Steve bottle all");
        // Level 17 with no progress totals 394, all of which goes into the bottle.
        assertEquals(394, stored(1));
        assertEquals(0, steve.getLevel());
    }

    @Test
    void bottlesDownToLevel() {
        run("cmd Steve bottle until 20");
        // Down to level 20 takes 1395 − 550 = 845.
        assertEquals(845, stored(1));
        assertEquals(20, steve.getLevel());
    }

    @Test
    void togglesOwnFastPickup() {
        assertTrue(run("cmd Steve bottle vacuum", "orb Steve 5 1", "tick 5").contains("Aufsammeln deaktiviert"));
        // With fast pickup switched off, the orb is still there after the 5 ticks.
        assertEquals(1, orbsLeft());
        assertTrue(run("cmd Steve bottle fast").contains("Aufsammeln aktiviert"));
    }

    @Test
    void adminSpawnsOrb() {
        run("cmd Steve bottle spawn 50");
        // The spawned orb is the world's only entity, so index 0 is that orb.
        assertEquals(50, ((ExperienceOrb) server.getWorld().getEntities().get(0)).getExperience());
    }

    @Test
    void reloadReadsConfigAndRestartsTimer() throws Exception {
        configure("interval-ticks: 5", "interval-ticks: 40");
        run("orb Steve 5 1", "tick 20");
        // At a 40-tick interval the orb is still there at tick 20 and gone by tick 40, so the
        // reload restarted the timer with the new value.
        assertEquals(1, orbsLeft());
        run("tick 20");
        assertEquals(0, orbsLeft());
    }

    @Test
    void switchesLanguageAndKeepsIt() throws Exception {
        assertTrue(run("cmd console bottle lang").contains("Deutsch"));
        assertTrue(run("cmd console bottle lang en", "cmd Steve bottle").matches("(?s).*English.*Use §b.*"));
        assertTrue(run("cmd console bottle lang fr").contains("Invalid"));
        // The chosen language is saved to config.yml, not only held in memory.
        assertTrue(config().contains("language: en"));
    }

    @Test
    void completesAdminOptionsOnlyForAdmins() {
        assertTrue(run("tab Steve bottle u").contains("[until]"));
        assertTrue(run("tab Steve bottle re").contains("[reload]"));
        // Alex is not op, so the admin option reload is not offered.
        assertTrue(run("join Alex", "tab Alex bottle re").contains("[]"));
    }

    @Test
    void drinksFilledBottleAndLeavesVanillaOne() {
        run("join Alex", "give Alex GLASS_BOTTLE 1", "level Alex 10", "cmd Alex bottle 100");
        assertTrue(run("use Alex").contains("LEVELUP for Alex\nuse by Alex: cancelled"));
        // A vanilla experience bottle stores no XP, so its use is not cancelled and is left to the
        // game.
        assertTrue(run("use Alex", "give Alex EXPERIENCE_BOTTLE 1", "use Alex").endsWith("not cancelled\n"));
        // Level 10 is 160 XP, and bottling 100 and then drinking it back leaves that total
        // unchanged.
        assertEquals(160, server.getPlayer("Alex").getTotalExperience());
    }

    @Test
    void vacuumCollectsNearOrbsAndPullsFarOnes() {
        assertTrue(run("orb Steve 30 1", "orb Steve 30 6", "tick 5").contains("ORB_PICKUP for Steve\nparticle"));
        // The near orb is taken at once: 1395 + 30 = 1425.
        assertEquals(1425, steve.getTotalExperience());
        run("tick 15");
        // The orb six blocks away is pulled in and collected by tick 20: 1425 + 30 = 1455.
        assertEquals(1455, steve.getTotalExperience());
    }

    @Test
    void gatesConsoleNonAdminsAndBadArguments() {
        assertTrue(run("cmd console bottle 100").contains("nur von Spielern"));
        assertTrue(run("join Alex", "cmd Alex bottle reload", "cmd Alex bottle spawn 5").matches("(?s).*Berechtigung.*Berechtigung.*"));
        assertTrue(run("cmd Steve bottle abc").contains("Nutze"));
    }

    @Test
    void curveBendsThereAndBack() {
        // Levels on both sides of each curve switch are checked both ways, including one point
        // below each total.
        int[] levels = {15, 16, 17, 30, 31, 32};
        int[] totals = {315, 352, 394, 1395, 1507, 1628};
        for (int i = 0; i < levels.length; i++) {
            assertEquals(totals[i], ExperienceManager.getTotalExpAtLevel(levels[i]));
            assertEquals(levels[i], ExperienceManager.getLevelFromExp(totals[i]));
            assertEquals(levels[i] - 1, ExperienceManager.getLevelFromExp(totals[i] - 1));
        }
    }

    @Test
    void taxRoundsLeavingAtLeastOneXpAndChecksRunInOrder() throws Exception {
        configure("tax-percent: 0.0", "tax-percent: 12.5");
        assertTrue(run("cmd Steve bottle 100").contains("Steuer: §e13 XP"));
        // 12.5% of 100 is 12.5, reported as 13, so the bottle stores 87.
        assertEquals(87, stored(1));
        configure("tax-percent: 12.5", "tax-percent: 100");
        run("cmd Steve bottle 100");
        assertEquals(1, stored(2));
        // At 100% tax the bottle still keeps 1 XP while the player pays the full 100: 1295 − 100 =
        // 1195.
        assertEquals(1195, steve.getTotalExperience());
        configure("max-xp-per-bottle: 0", "max-xp-per-bottle: 50");
        // At level 0 with a cap of 50, the value 5 is under the minimum, 60 is over the cap and 20
        // is more than the player has, reported in that order.
        assertTrue(run("level Steve 0", "cmd Steve bottle 5", "cmd Steve bottle 60", "cmd Steve bottle 20")
                .matches("(?s).*Mindestens.*Höchstens.*Nicht genug.*"));
        // None of the three refusals used a glass bottle, so one remains after the two filled
        // earlier.
        assertEquals(1, steve.getInventory().getItem(0).getAmount());
        // Alex has no glass bottle, so bottling is refused and his level stays at 30.
        assertTrue(run("join Alex", "level Alex 30", "cmd Alex bottle 20").contains("Glasflasche"));
        assertEquals(30, server.getPlayer("Alex").getLevel());
    }

    @Test
    void fullInventoryDropsBottle() {
        // The 35 extra stacks fill the inventory, so the filled bottle is dropped as an item
        // entity.
        for (int i = 1; i < 36; i++) {
            run("give Steve GLASS_BOTTLE 64");
        }
        run("cmd Steve bottle 100");
        assertEquals(100, plugin.getBottleManager().getStoredExp(((Item) server.getWorld().getEntities().get(0)).getItemStack()));
    }

    @Test
    void mendingTakesXpFirstAndBatchLimitLeavesOrbsToPull() throws Exception {
        configure("max-orbs-per-batch: 20", "max-orbs-per-batch: 1");
        // Steve switches his own pickup off so only Alex collects, and a batch limit of 1 takes
        // one orb per run.
        run("cmd Steve bottle vacuum", "join Alex", "give Alex DIAMOND_PICKAXE 1 mending 40", "orb Alex 30 1", "orb Alex 30 1", "tick 5");
        Player alex = server.getPlayer("Alex");
        assertEquals(0, XVersion.getItemDamage(alex.getInventory().getItem(0)));
        // Repairing 40 damage costs 20 of the first orb's 30 XP, 2 durability per point, which
        // leaves Alex 10 XP.
        assertEquals(10, alex.getTotalExperience());
        assertEquals(1, orbsLeft());
        // The orb left at Alex's x + 1 is pulled toward him, so its x velocity is negative.
        assertTrue(server.getWorld().getEntities().get(0).getVelocity().getX() < 0);
    }
}
