// Stand-in for the Bukkit API.
package org.bukkit;

public enum Material {
    /**
     * Only these three materials exist in this stub, unlike Bukkit.
     */
    GLASS_BOTTLE, EXPERIENCE_BOTTLE, DIAMOND_PICKAXE;

    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
