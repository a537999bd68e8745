/*
 * Converts between a player's level plus progress bar and one total of XP points, using the
 * piecewise level curve. addPlayerExp and removePlayerExp read the total with getPlayerTotalExp,
 * shift it, and hand it to setPlayerTotalExp, which clamps it at zero and splits it back into
 * level and progress.
 */
package de.bravenia.purpur.exptobottles.experience;

import org.bukkit.entity.Player;

/**
 * XP points on the game's level curve, counted from level and progress: getTotalExperience lags behind.
 */
public final class ExperienceManager {

    private ExperienceManager() {
    }

    // Points needed to go from this level to the next.
    private static int getExpToNextLevel(int level) {
        if (level <= 15) return 2 * level + 7;
        if (level <= 30) return 5 * level - 38;
        return 9 * level - 158;
    }

    public static int getTotalExpAtLevel(int level) {
        // The branches switch at 16 and 31 here but at 15 and 30 in getExpToNextLevel, because
        // this sums the steps below the level. For example, level 17 gives 2.5·289 − 688.5 + 360 =
        // 394.
        if (level <= 16) return level * level + 6 * level;
        if (level <= 31) return (int) (2.5 * level * level - 40.5 * level + 360);
        return (int) (4.5 * level * level - 162.5 * level + 2220);
    }

    public static int getLevelFromExp(int xp) {
        int level = 0;
        // Climbs one level at a time from 0. For example, 394 XP stops at level 17, because level
        // 18 needs 2.5·324 − 729 + 360 = 441.
        while (getTotalExpAtLevel(level + 1) <= xp) {
            level++;
        }
        return level;
    }

    public static int getPlayerTotalExp(Player player) {
        int level = player.getLevel();
        // Progress is a fraction of the current level's step, rounded to whole points. For
        // example, level 30 at 0.5 gives 1395 + round(0.5·112) = 1451.
        return getTotalExpAtLevel(level) + Math.round(player.getExp() * getExpToNextLevel(level));
    }

    public static void addPlayerExp(Player player, int amount) {
        setPlayerTotalExp(player, getPlayerTotalExp(player) + amount);
    }

    public static void removePlayerExp(Player player, int amount) {
        setPlayerTotalExp(player, getPlayerTotalExp(player) - amount);
    }

    private static void setPlayerTotalExp(Player player, int total) {
        total = Math.max(0, total);
        int level = getLevelFromExp(total);
        player.setLevel(level);
        player.setExp((total - getTotalExpAtLevel(level)) / (float) getExpToNextLevel(level));
        player.setTotalExperience(total);
    }

    // 0 when the player has fewer levels.
    public static int getExpForLevelsDown(Player player, int levels) {
        if (player.getLevel() < levels) return 0;
        // Takes the current total minus the total at the lower level, so partial progress goes
        // too. For example, level 30 with no progress, 10 levels down, gives 1395 − 550 = 845.
        return getPlayerTotalExp(player) - getTotalExpAtLevel(player.getLevel() - levels);
    }
}
