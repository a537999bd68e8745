// Stand-in for the Bukkit API.
package org.bukkit.enchantments;

public enum Enchantment {
    MENDING;

    public static Enchantment getByName(String name) {
        return MENDING.name().equals(name) ? MENDING : null;
    }
}
