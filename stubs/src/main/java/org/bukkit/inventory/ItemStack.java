// Stand-in for the Bukkit API.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * No equals here, so stacks compare by identity; Bukkit's compare type, amount and meta.
 */
public class ItemStack {

    private final Material type;
    private int amount;
    private ItemMeta meta;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    // Like the real API, a copy: changes count once handed back through setItemMeta.
    public ItemMeta getItemMeta() {
        return meta != null ? meta.clone() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta != null ? meta.clone() : null;
        // Always true; Bukkit returns false when the meta does not suit the material.
        return true;
    }

    public short getDurability() {
        return (short) getItemMeta().getDamage();
    }

    public void setDurability(short durability) {
        ItemMeta changed = getItemMeta();
        changed.setDamage(durability);
        setItemMeta(changed);
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    public boolean containsEnchantment(Enchantment enchantment) {
        return enchantments.containsKey(enchantment);
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta != null ? " " + meta : "") + (enchantments.isEmpty() ? "" : " enchantments=" + enchantments);
    }
}
