package de.bravenia.purpur.exptobottles.listeners;

import de.bravenia.purpur.exptobottles.bottle.BottleManager;
import de.bravenia.purpur.exptobottles.config.ConfigManager;
import de.bravenia.purpur.exptobottles.experience.ExperienceManager;
import de.bravenia.purpur.exptobottles.experience.XVersion;
import de.bravenia.purpur.exptobottles.vacuum.XpVacuumManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Drinking a filled bottle: a right-click gives back its stored XP instead of throwing it.
 */
public class BottleListener implements Listener {

    private final BottleManager bottleManager;

    public BottleListener(JavaPlugin plugin, BottleManager bottleManager, ConfigManager config, XpVacuumManager vacuumManager) {
        this.bottleManager = bottleManager;
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        Player player = event.getPlayer();
        ItemStack item = XVersion.getItemInHand(player);
        // A vanilla bottle stores no XP and is thrown.
        if (!bottleManager.isExpBottle(item)) return;

        event.setCancelled(true);
        int xp = bottleManager.getStoredExp(item);
        // One bottle is taken as removeGlassBottle takes a glass bottle.
        item.setAmount(item.getAmount() - 1);
        XVersion.setItemInHand(player, item.getAmount() <= 0 ? null : item);
        ExperienceManager.addPlayerExp(player, xp);
        bottleManager.playConsumeEffects(player);
    }
}
