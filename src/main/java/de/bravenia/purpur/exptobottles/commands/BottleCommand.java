/*
 * Handles /bottle by reading the first argument as an admin action or as a player action, and
 * hands all bottling to BottleManager. Admin actions are reload, language switch and orb spawning.
 * Player actions are toggling the vacuum, bottling everything, bottling down to a level, bottling
 * a number of levels, or bottling a raw point count. The order of the checks matters. Reload and
 * lang are handled before the player-only check so the console can use them. The plain-number
 * branch runs last, so keywords and level suffixes are tried first. Tab completion offers most of
 * these keywords, filtered by prefix and permission.
 */
package de.bravenia.purpur.exptobottles.commands;

import de.bravenia.purpur.exptobottles.bottle.BottleManager;
import de.bravenia.purpur.exptobottles.config.ConfigManager;
import de.bravenia.purpur.exptobottles.experience.ExperienceManager;
import de.bravenia.purpur.exptobottles.vacuum.XpVacuumManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;

public class BottleCommand implements CommandExecutor, TabCompleter {

    private final BottleManager bottleManager;
    private final ConfigManager config;
    private final XpVacuumManager vacuumManager;

    public BottleCommand(BottleManager bottleManager, ConfigManager config, XpVacuumManager vacuumManager) {
        this.bottleManager = bottleManager;
        this.config = config;
        this.vacuumManager = vacuumManager;
    }

    /**
     * Every path returns true, so Bukkit never prints the plugin.yml usage text; usage is sent
     * through the configured message instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Handle Reload
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("exptobottles.admin")) {
                sender.sendMessage(config.getPrefixedMessage(config.getNoPermission()));
                return true;
            }
            // After the config is re-read, start() is called on the vacuum manager again; the null
            // check allows a command built without one.
            config.loadConfig();
            if (vacuumManager != null) {
                vacuumManager.start();
            }
            sender.sendMessage(config.getPrefixedMessage(config.getReloaded()));
            return true;
        }

        // Handle Language Switch
        if (args.length > 0 && (args[0].equalsIgnoreCase("lang") || args[0].equalsIgnoreCase("language"))) {
            if (!sender.hasPermission("exptobottles.admin")) {
                sender.sendMessage(config.getPrefixedMessage(config.getNoPermission()));
                return true;
            }
            if (args.length < 2) {
                // With no second argument the current language is reported in German when it is
                // "de" and in English for any other value.
                boolean isDe = "de".equalsIgnoreCase(config.getLanguage());
                sender.sendMessage(config.getPrefixedMessage(isDe ? "&eAktuelle Sprache: &bDeutsch&e. Nutze &b/bottle lang <de|en>&e." : "&eCurrent language: &bEnglish&e. Use &b/bottle lang <de|en>&e."));
                return true;
            }
            // Lowercasing with Locale.ROOT accepts "DE" or "En"; only "de" and "en" pass, and
            // anything else is echoed back in the error.
            String target = args[1].toLowerCase(Locale.ROOT);
            if (!target.equals("de") && !target.equals("en")) {
                sender.sendMessage(config.getPrefixedMessage("&cInvalid language / Ungültige Sprache: &e" + target + " &7(de / en)"));
                return true;
            }
            config.setLanguage(target);
            sender.sendMessage(config.getPrefixedMessage(config.getLangChanged()));
            return true;
        }

        // Everything below needs a Player; the console gets a hardcoded German message.
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cDieser Befehl kann nur von Spielern ausgeführt werden.");
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("exptobottles.use")) {
            player.sendMessage(config.getPrefixedMessage(config.getNoPermission()));
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(config.getPrefixedMessage(config.getUsage()));
            return true;
        }

        String sub = args[0].toLowerCase(Locale.ROOT);

        // Vacuum command
        if (sub.equals("vacuum") || sub.equals("pickup") || sub.equals("fast")) {
            boolean active = vacuumManager.toggleVacuum(player);
            if (active) {
                player.sendMessage(config.getPrefixedMessage(config.getVacuumEnabled()));
            } else {
                player.sendMessage(config.getPrefixedMessage(config.getVacuumDisabled()));
            }
            return true;
        }

        // Spawn XP points command (Admin only)
        if ((sub.equals("spawn") || sub.equals("generate")) && args.length >= 2) {
            if (!player.hasPermission("exptobottles.admin")) {
                player.sendMessage(config.getPrefixedMessage(config.getNoPermission()));
                return true;
            }
            try {
                int amount = Integer.parseInt(args[1]);
                if (amount <= 0) return true;
                // A single orb at the player's position carries the whole amount.
                ExperienceOrb orb = player.getWorld().spawn(player.getLocation(), ExperienceOrb.class);
                orb.setExperience(amount);
                player.sendMessage(config.getPrefixedMessage(config.getXpSpawned(), "xp", amount));
                return true;
            } catch (NumberFormatException ignored) {}
        }

        // Select All Experience
        if (sub.equals("all") || sub.equals("max")) {
            // "all" and "max" request the entire total, so bottleExp's maximum check rejects the
            // request outright rather than capping it when the total exceeds a configured maximum.
            int total = ExperienceManager.getPlayerTotalExp(player);
            if (total <= 0) {
                player.sendMessage(config.getPrefixedMessage(config.getNotEnoughXp(), "xp", 0));
                return true;
            }
            bottleManager.bottleExp(player, total);
            return true;
        }

        // Bottle up until reaching a level
        if (sub.equals("until") && args.length >= 2) {
            try {
                int targetLevel = Integer.parseInt(args[1]);
                int currentLevel = player.getLevel();
                // A target at or above the current level is refused with the not-enough-XP
                // message.
                if (targetLevel >= currentLevel) {
                    player.sendMessage(config.getPrefixedMessage(config.getNotEnoughXp(), "xp", ExperienceManager.getPlayerTotalExp(player)));
                    return true;
                }
                int targetExp = ExperienceManager.getTotalExpAtLevel(targetLevel);
                int currentExp = ExperienceManager.getPlayerTotalExp(player);
                // diff is the current total minus getTotalExpAtLevel(targetLevel); when it is zero
                // or less nothing is bottled and no message is sent.
                int diff = currentExp - targetExp;
                if (diff > 0) {
                    bottleManager.bottleExp(player, diff);
                }
                return true;
            } catch (NumberFormatException e) {
                player.sendMessage(config.getPrefixedMessage(config.getUsage()));
                return true;
            }
        }

        // Bottle up Levels (e.g. 5l, 10l, 10lvl, 10levels)
        if (sub.endsWith("l") || sub.endsWith("lvl") || sub.endsWith("levels")) {
            try {
                String clean = sub.replace("levels", "").replace("lvl", "").replace("l", "");
                int levels = Integer.parseInt(clean);
                if (levels <= 0) return true;

                // The point amount comes from getExpForLevelsDown; a result of zero or less is
                // reported as not enough XP.
                int expNeeded = ExperienceManager.getExpForLevelsDown(player, levels);
                if (expNeeded <= 0) {
                    player.sendMessage(config.getPrefixedMessage(config.getNotEnoughXp(), "xp", ExperienceManager.getPlayerTotalExp(player)));
                    return true;
                }
                bottleManager.bottleExp(player, expNeeded);
                return true;
            } catch (NumberFormatException ignored) {}
        }

        // Amount of direct experience points
        try {
            // This is the last resort: the argument is read as a point count with no sign check
            // here, so bottleExp's minimum check is what turns away small or negative values.
            int amount = Integer.parseInt(sub);
            bottleManager.bottleExp(player, amount);
            return true;
        } catch (NumberFormatException e) {
            player.sendMessage(config.getPrefixedMessage(config.getUsage()));
            return true;
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            String input = args[0].toLowerCase(Locale.ROOT);
            List<String> options = new ArrayList<>();
            options.add("all");
            options.add("until");
            options.add("vacuum");
            options.add("1l");
            options.add("5l");
            options.add("10l");
            options.add("30l");
            options.add("100");
            options.add("500");
            options.add("1000");
            if (sender.hasPermission("exptobottles.admin")) {
                options.add("reload");
                options.add("lang");
                options.add("language");
                options.add("spawn");
                options.add("generate");
            }

            for (String opt : options) {
                // Options are matched by case-insensitive prefix, so an empty argument lists every
                // option the sender may use.
                if (opt.toLowerCase(Locale.ROOT).startsWith(input)) {
                    completions.add(opt);
                }
            }
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("lang") || args[0].equalsIgnoreCase("language"))) {
            // Language and spawn suggestions are shown only to admins, while until levels are
            // offered to anyone.
            if (sender.hasPermission("exptobottles.admin")) {
                String input = args[1].toLowerCase(Locale.ROOT);
                List<String> langs = Arrays.asList("de", "en");
                for (String l : langs) {
                    if (l.startsWith(input)) {
                        completions.add(l);
                    }
                }
            }
        } else if (args.length == 2 && args[0].equalsIgnoreCase("until")) {
            String input = args[1].toLowerCase(Locale.ROOT);
            List<String> levels = Arrays.asList("0", "15", "30", "50");
            for (String lvl : levels) {
                if (lvl.startsWith(input)) {
                    completions.add(lvl);
                }
            }
        } else if (args.length == 2 && (args[0].equalsIgnoreCase("spawn") || args[0].equalsIgnoreCase("generate")) && sender.hasPermission("exptobottles.admin")) {
            String input = args[1].toLowerCase(Locale.ROOT);
            List<String> amounts = Arrays.asList("100", "500", "1000", "5000", "10000");
            for (String amt : amounts) {
                if (amt.startsWith(input)) {
                    completions.add(amt);
                }
            }
        }
        // For every other position an empty list is returned, which gives no suggestions instead
        // of Bukkit's player-name fallback for null.
        return completions;
    }
}
