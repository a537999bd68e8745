/*
 * Plugin entry point that creates one ConfigManager, BottleManager and XpVacuumManager on enable
 * and hands these same instances to the event listener and the "bottle" command. It also starts
 * the vacuum task on enable and stops it on disable. The ConfigManager is built first because both
 * managers, the listener and the command take it as a constructor argument. A reload through the
 * command therefore acts on the one configuration object that every part holds.
 */
package de.bravenia.purpur.exptobottles;

import de.bravenia.purpur.exptobottles.bottle.BottleManager;
import de.bravenia.purpur.exptobottles.commands.BottleCommand;
import de.bravenia.purpur.exptobottles.config.ConfigManager;
import de.bravenia.purpur.exptobottles.listeners.BottleListener;
import de.bravenia.purpur.exptobottles.vacuum.XpVacuumManager;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class ExpToBottlesPlugin extends JavaPlugin {

    private ConfigManager configManager;
    private BottleManager bottleManager;
    private XpVacuumManager vacuumManager;

    @Override
    public void onEnable() {
        // Initialize Config and Managers
        this.configManager = new ConfigManager(this);
        this.bottleManager = new BottleManager(this, configManager);
        this.vacuumManager = new XpVacuumManager(this, configManager);

        // Start vacuum scheduler
        vacuumManager.start();

        // Register Event Listeners
        getServer().getPluginManager().registerEvents(new BottleListener(this, bottleManager, configManager, vacuumManager), this);

        // Register Command and Tab Completer
        BottleCommand bottleCmd = new BottleCommand(bottleManager, configManager, vacuumManager);
        // Bukkit returns null here when "bottle" is not declared in plugin.yml; the plugin then
        // stays enabled with only the listener and vacuum task active.
        PluginCommand cmd = getCommand("bottle");
        if (cmd != null) {
            cmd.setExecutor(bottleCmd);
            cmd.setTabCompleter(bottleCmd);
        } else {
            getLogger().warning("Befehl 'bottle' konnte nicht registriert werden. Bitte plugin.yml prüfen.");
        }

        getLogger().info("=========================================");
        getLogger().info(" ExpToBottles v" + getDescription().getVersion() + " wurde erfolgreich aktiviert!");
        getLogger().info(" Multi-Version Support: Minecraft 1.8 - 1.21.4+");
        getLogger().info("=========================================");
    }

    @Override
    public void onDisable() {
        // The null check covers a disable that follows a failed enable, where the vacuum manager
        // was never assigned.
        if (vacuumManager != null) {
            vacuumManager.stop();
        }
        getLogger().info("ExpToBottles wurde deaktiviert.");
    }

    public ConfigManager getConfiguration() {
        return configManager;
    }

    public BottleManager getBottleManager() {
        return bottleManager;
    }

    public XpVacuumManager getVacuumManager() {
        return vacuumManager;
    }
}
