/*
 * Turns a player's experience into a bottle item that stores the point amount and the filler's
 * name, and recognises such bottles later by reading that amount back. bottleExp checks the
 * request against the configured minimum and maximum and the player's total, and can require a
 * glass bottle, which it then consumes. It applies a percentage tax, deducts the full request,
 * then gives the bottle and plays a sound, dropping the bottle on the ground if the inventory is
 * full. Writing and reading the stored data go through XVersion, using the two keys built in the
 * constructor.
 */
package de.bravenia.purpur.exptobottles.bottle;

import de.bravenia.purpur.exptobottles.config.ConfigManager;
import de.bravenia.purpur.exptobottles.experience.ExperienceManager;
import de.bravenia.purpur.exptobottles.experience.XVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class BottleManager {

    private final JavaPlugin plugin;
    private final ConfigManager config;
    private NamespacedKey xpKey;
    private NamespacedKey ownerKey;

    public BottleManager(JavaPlugin plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
        // If building the keys throws anything, including linkage errors on server versions
        // without NamespacedKey, both keys stay null and are passed to XVersion as null.
        try {
            this.xpKey = new NamespacedKey(plugin, "stored_xp");
            this.ownerKey = new NamespacedKey(plugin, "bottle_owner");
        } catch (Throwable ignored) {
            this.xpKey = null;
            this.ownerKey = null;
        }
    }

    public NamespacedKey getXpKey() {
        return xpKey;
    }

    public NamespacedKey getOwnerKey() {
        return ownerKey;
    }

    /**
     * A matching material alone is not enough: the item also needs meta and a positive stored
     * amount, so a bottle whose stored amount reads as zero is rejected.
     */
    public boolean isExpBottle(ItemStack item) {
        if (item == null || !XVersion.isExpBottleMaterial(item.getType()) || !item.hasItemMeta()) {
            return false;
        }
        return getStoredExp(item) > 0;
    }

    public int getStoredExp(ItemStack item) {
        return XVersion.readXp(item, xpKey);
    }

    public ItemStack createExpBottle(int xp, String ownerName) {
        ItemStack item = new ItemStack(XVersion.getExpBottleMaterial(), 1);
        ItemMeta meta = item.getItemMeta();
        // Without meta, a plain bottle is returned that carries no stored XP, name or lore.
        if (meta == null) return item;

        XVersion.storeXp(meta, xpKey, ownerKey, xp, ownerName);

        // Display Name & Lore
        int approxLevels = ExperienceManager.getLevelFromExp(xp);
        // The level placeholder is computed from the stored points and used only for display; a
        // null owner is shown as "Unbekannt" in both name and lore.
        meta.setDisplayName(config.parse(config.getItemName(), "xp", xp, "levels", approxLevels, "player", ownerName != null ? ownerName : "Unbekannt"));

        List<String> loreList = new ArrayList<>();
        for (String line : config.getItemLore()) {
            loreList.add(config.parse(line, "xp", xp, "levels", approxLevels, "player", ownerName != null ? ownerName : "Unbekannt"));
        }
        meta.setLore(loreList);

        item.setItemMeta(meta);
        return item;
    }

    /**
     * Checks run in the order minimum, maximum, available XP, glass bottle; each failure sends one
     * message and returns false before anything is taken from the player. A maximum of 0 or less
     * disables the upper limit.
     */
    public boolean bottleExp(Player player, int requestedXp) {
        int playerTotalExp = ExperienceManager.getPlayerTotalExp(player);

        // Check min limits
        if (requestedXp < config.getMinXp()) {
            player.sendMessage(config.getPrefixedMessage(config.getMinXpError(), "min", config.getMinXp()));
            return false;
        }

        // Check max limits
        if (config.getMaxXpPerBottle() > 0 && requestedXp > config.getMaxXpPerBottle()) {
            player.sendMessage(config.getPrefixedMessage(config.getMaxXpError(), "max", config.getMaxXpPerBottle()));
            return false;
        }

        // Check if sufficient XP
        if (playerTotalExp < requestedXp) {
            player.sendMessage(config.getPrefixedMessage(config.getNotEnoughXp(), "xp", playerTotalExp));
            return false;
        }

        // Check if player has glass bottle (if configured)
        if (config.isRequireEmptyBottle()) {
            if (!hasGlassBottle(player)) {
                player.sendMessage(config.getPrefixedMessage(config.getNoBottle()));
                return false;
            }
            // The glass bottle is taken only after all XP checks have passed, so a rejected
            // request never consumes one.
            removeGlassBottle(player);
        }

        // Calculate tax from the configured percentage
        int tax = 0;
        if (config.getTaxPercent() > 0.0) {
            // Example: 1000 requested at 12.5% tax gives round(125.0) = 125 tax, and the bottle
            // stores 875.
            tax = (int) Math.round(requestedXp * (config.getTaxPercent() / 100.0));
        }
        // The floor of 1 keeps the bottle non-empty when the tax rounds up to the whole request,
        // e.g. at 100%.
        int actualStoredXp = Math.max(1, requestedXp - tax);

        // Deduct XP from player
        ExperienceManager.removePlayerExp(player, requestedXp);

        // Create bottle item
        ItemStack bottle = createExpBottle(actualStoredXp, player.getName());

        // Add bottle to inventory or drop it
        HashMap<Integer, ItemStack> overflow = player.getInventory().addItem(bottle);
        // addItem returns the stacks it could not place; dropping them at the player's position
        // keeps the bottled XP from being lost.
        if (!overflow.isEmpty()) {
            for (ItemStack leftover : overflow.values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
        }

        // Apply effects
        playFillEffects(player);

        // Confirm
        if (tax > 0) {
            player.sendMessage(config.getPrefixedMessage(config.getBottledSuccessTax(), "xp", actualStoredXp, "tax", tax));
        } else {
            player.sendMessage(config.getPrefixedMessage(config.getBottledSuccess(), "xp", actualStoredXp));
        }

        return true;
    }

    /**
     * The off-hand lookup is wrapped because getItemInOffHand does not exist before 1.9; any throw
     * there falls through to the inventory-wide contains check.
     */
    public boolean hasGlassBottle(Player player) {
        ItemStack inHand = XVersion.getItemInHand(player);
        if (inHand != null && inHand.getType() == Material.GLASS_BOTTLE) {
            return true;
        }
        try {
            // Off-hand support (1.9+)
            ItemStack off = player.getInventory().getItemInOffHand();
            if (off != null && off.getType() == Material.GLASS_BOTTLE) {
                return true;
            }
        } catch (Throwable ignored) {}
        // Check rest of inventory
        return player.getInventory().contains(Material.GLASS_BOTTLE);
    }

    /**
     * Takes exactly one glass bottle, in the same priority as hasGlassBottle: main hand, then off
     * hand, then the first inventory slot holding one. A stack that reaches zero is replaced with
     * null.
     */
    public void removeGlassBottle(Player player) {
        ItemStack inHand = XVersion.getItemInHand(player);
        if (inHand != null && inHand.getType() == Material.GLASS_BOTTLE) {
            inHand.setAmount(inHand.getAmount() - 1);
            XVersion.setItemInHand(player, inHand.getAmount() <= 0 ? null : inHand);
            return;
        }
        
        try {
            ItemStack off = player.getInventory().getItemInOffHand();
            if (off != null && off.getType() == Material.GLASS_BOTTLE) {
                off.setAmount(off.getAmount() - 1);
                player.getInventory().setItemInOffHand(off.getAmount() <= 0 ? null : off);
                return;
            }
        } catch (Throwable ignored) {}

        // Fallback search
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item != null && item.getType() == Material.GLASS_BOTTLE) {
                item.setAmount(item.getAmount() - 1);
                if (item.getAmount() <= 0) {
                    player.getInventory().setItem(i, null);
                }
                return;
            }
        }
    }

    public void playFillEffects(Player player) {
        // XVersion.playSound receives the configured sound name together with two fixed sound
        // names; nothing plays when sounds are disabled in the config.
        if (config.isSoundsEnabled()) {
            XVersion.playSound(player, config.getSoundFill(), "ENTITY_EXPERIENCE_ORB_PICKUP", "ORB_PICKUP");
        }
    }

    public void playConsumeEffects(Player player) {
        if (config.isSoundsEnabled()) {
            XVersion.playSound(player, config.getSoundConsume(), "ENTITY_PLAYER_LEVELUP", "LEVEL_UP");
        }
    }
}
