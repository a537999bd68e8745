/*
 * Turns config.yml into typed settings and ready-to-send text. The constructor puts the bundled
 * default file in place and loads it, and each getter then looks its key up again with a
 * hard-coded fallback. Message text comes from the messages.de or messages.en subtree, chosen by
 * the stored language, and callers pass it through parse or getPrefixedMessage to fill {name}
 * placeholders and convert & colour codes. loadConfig and setLanguage are the calls that change
 * what the getters see.
 */
package de.bravenia.purpur.exptobottles.config;

import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Settings and messages, read from the loaded config.yml on every call so a reload takes effect at once.
 */
public class ConfigManager {

    private final JavaPlugin plugin;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
        // saveDefaultConfig copies the bundled config.yml only when the data folder has none, so
        // an edited file is kept. loadConfig then reads whichever file is on disk.
        plugin.saveDefaultConfig();
        loadConfig();
    }

    public void loadConfig() {
        // reloadConfig reads config.yml from disk again and replaces the in-memory configuration,
        // so a value that was set but not saved is lost.
        plugin.reloadConfig();
    }

    private FileConfiguration config() {
        return plugin.getConfig();
    }

    // Pairs are key, value, ...; & colour codes become §.
    public String parse(String text, Object... pairs) {
        // Stepping by two while i + 1 < length drops a trailing key that has no value. For
        // example, parse("{xp} XP", "xp", 100) gives "100 XP", while parse("{xp}", "xp") leaves
        // "{xp}".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            text = text.replace("{" + pairs[i] + "}", String.valueOf(pairs[i + 1]));
        }
        // This runs after the placeholders, so & codes inside substituted values are converted
        // too. Only 0-9, a-f, k-o and r count, in either case, so "&a" becomes "§a" while "&z"
        // stays as it is.
        return text.replaceAll("&([0-9a-fk-orA-FK-OR])", "§$1");
    }

    public String getPrefixedMessage(String text, Object... pairs) {
        // The prefix is joined before parsing, so its own placeholders and & codes are handled
        // too. A missing prefix adds nothing.
        return parse(config().getString("prefix", "") + text, pairs);
    }

    public String getLanguage() {
        return config().getString("language", "de");
    }

    // Written back to config.yml so the language lasts past a restart.
    public void setLanguage(String language) {
        config().set("language", language);
        // saveConfig writes the whole in-memory configuration, not only the language key.
        plugin.saveConfig();
    }

    // Any language other than "de" reads the English messages.
    private String messagePath(String key) {
        // The comparison ignores case, so "DE" also selects German. For example, language "fr"
        // turns the key "usage" into "messages.en.usage".
        return "messages." + ("de".equalsIgnoreCase(getLanguage()) ? "de" : "en") + "." + key;
    }

    private String message(String key) {
        // A missing message falls back to its own key, so the player sees for example
        // "no-permission" rather than null.
        return config().getString(messagePath(key), key);
    }

    public String getUsage() {
        return message("usage");
    }

    public String getNoPermission() {
        return message("no-permission");
    }

    public String getReloaded() {
        return message("reloaded");
    }

    public String getLangChanged() {
        return message("lang-changed");
    }

    public String getVacuumEnabled() {
        return message("vacuum-enabled");
    }

    public String getVacuumDisabled() {
        return message("vacuum-disabled");
    }

    public String getXpSpawned() {
        return message("xp-spawned");
    }

    public String getMinXpError() {
        return message("min-xp");
    }

    public String getMaxXpError() {
        return message("max-xp");
    }

    public String getNotEnoughXp() {
        return message("not-enough-xp");
    }

    public String getNoBottle() {
        return message("no-bottle");
    }

    public String getBottledSuccess() {
        return message("bottled");
    }

    public String getBottledSuccessTax() {
        return message("bottled-tax");
    }

    public String getItemName() {
        return message("item-name");
    }

    public List<String> getItemLore() {
        // The lore uses the same language subtree as the messages. Bukkit's getStringList gives an
        // empty list, not null, when the path is absent.
        return config().getStringList(messagePath("item-lore"));
    }

    public int getMinXp() {
        return config().getInt("bottle.min-xp", 10);
    }

    public int getMaxXpPerBottle() {
        return config().getInt("bottle.max-xp-per-bottle", 0);
    }

    public double getTaxPercent() {
        return config().getDouble("bottle.tax-percent", 0.0);
    }

    public boolean isRequireEmptyBottle() {
        return config().getBoolean("bottle.require-empty-bottle", true);
    }

    public boolean isSoundsEnabled() {
        return config().getBoolean("sounds.enabled", true);
    }

    public String getSoundFill() {
        return config().getString("sounds.fill", "ENTITY_EXPERIENCE_ORB_PICKUP");
    }

    public String getSoundConsume() {
        return config().getString("sounds.consume", "ENTITY_PLAYER_LEVELUP");
    }

    public boolean isFastPickupEnabled() {
        return config().getBoolean("fast-pickup.enabled", true);
    }

    public int getIntervalTicks() {
        return config().getInt("fast-pickup.interval-ticks", 5);
    }

    public double getVacuumRadius() {
        return config().getDouble("fast-pickup.radius", 6.0);
    }

    public double getInstantPickupRadius() {
        return config().getDouble("fast-pickup.instant-radius", 1.5);
    }

    public int getMaxOrbsPerBatch() {
        return config().getInt("fast-pickup.max-orbs-per-batch", 20);
    }

    public boolean isPullEffect() {
        return config().getBoolean("fast-pickup.pull-effect", true);
    }

    public boolean isRepairMending() {
        return config().getBoolean("fast-pickup.repair-mending", true);
    }

    public boolean isPlaySoundOnPickup() {
        return config().getBoolean("fast-pickup.sound", true);
    }

    public boolean isParticlesOnPickup() {
        return config().getBoolean("fast-pickup.particles", true);
    }
}
