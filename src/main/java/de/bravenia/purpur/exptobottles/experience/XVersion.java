/*
 * Gives the plugin one call for each operation whose Bukkit API differs by server version.
 * Materials and sounds are looked up by name, and missing methods or classes are caught as
 * NoSuchMethodError or NoClassDefFoundError so the older call runs instead. Bottle XP and owner
 * name are written to and read from the item's persistent data under keys the caller supplies.
 */
package de.bravenia.purpur.exptobottles.experience;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * What differs between server versions: the pre-1.9 or pre-1.13 members follow where newer ones are missing.
 */
public final class XVersion {

    private XVersion() {
    }

    // Looked up by name: EXPERIENCE_BOTTLE since 1.13, EXP_BOTTLE before.
    public static Material getExpBottleMaterial() {
        Material material = Material.getMaterial("EXPERIENCE_BOTTLE");
        // getMaterial gives null for an unknown name, which is what moves on to the older name.
        // The result is null if neither name exists.
        return material != null ? material : Material.getMaterial("EXP_BOTTLE");
    }

    public static boolean isExpBottleMaterial(Material material) {
        // Matching by name means neither constant has to exist. A null material gives false.
        return material != null && (material.name().equals("EXPERIENCE_BOTTLE") || material.name().equals("EXP_BOTTLE"));
    }

    // Keys are null on servers without NamespacedKey.
    public static void storeXp(ItemMeta meta, NamespacedKey xpKey, NamespacedKey ownerKey, int xp, String ownerName) {
        if (xpKey == null) return;
        meta.getPersistentDataContainer().set(xpKey, PersistentDataType.INTEGER, xp);
        if (ownerName != null) {
            // ownerKey is used only when an owner name is given. Without a name, the item keeps
            // just the XP.
            meta.getPersistentDataContainer().set(ownerKey, PersistentDataType.STRING, ownerName);
        }
    }

    public static int readXp(ItemStack item, NamespacedKey xpKey) {
        // A null key, a missing item, an item without meta, or an item without the key all read as
        // 0 XP.
        if (xpKey == null || item == null || !item.hasItemMeta()) return 0;
        Integer xp = item.getItemMeta().getPersistentDataContainer().get(xpKey, PersistentDataType.INTEGER);
        return xp != null ? xp : 0;
    }

    public static ItemStack getItemInHand(Player player) {
        try {
            return player.getInventory().getItemInMainHand();
        } catch (NoSuchMethodError e) {
            return player.getItemInHand();
        }
    }

    public static void setItemInHand(Player player, ItemStack item) {
        try {
            player.getInventory().setItemInMainHand(item);
        } catch (NoSuchMethodError e) {
            player.setItemInHand(item);
        }
    }

    public static void playSound(Player player, String... names) {
        // Tries the names in order and plays only the first one the Sound enum knows, at volume
        // and pitch 1. If no name is known, nothing plays.
        for (String name : names) {
            Sound sound;
            try {
                sound = Sound.valueOf(name);
            } catch (IllegalArgumentException unknown) {
                continue;
            }
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
            return;
        }
    }

    public static int getItemDamage(ItemStack item) {
        try {
            ItemMeta meta = item.getItemMeta();
            // Meta that is not Damageable, like a class that cannot be loaded, falls through to
            // getDurability below.
            if (meta instanceof Damageable) return ((Damageable) meta).getDamage();
        } catch (NoClassDefFoundError beforeDamageable) {
        }
        return item.getDurability();
    }

    public static void setItemDamage(ItemStack item, int damage) {
        try {
            ItemMeta meta = item.getItemMeta();
            if (meta instanceof Damageable) {
                ((Damageable) meta).setDamage(damage);
                // getItemMeta returns a copy, so the meta has to be set back on the item for the
                // damage to stick.
                item.setItemMeta(meta);
                return;
            }
        } catch (NoClassDefFoundError beforeDamageable) {
        }
        // The cast wraps any value outside the short range.
        item.setDurability((short) damage);
    }
}
