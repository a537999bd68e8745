/*
 * Collects nearby experience orbs for online players on a repeating server task and routes the
 * gained experience through Mending repair before giving the rest to the player. start schedules
 * processVacuumCycle, which filters players and calls processPlayerVacuum; that method removes
 * close orbs, pulls farther ones, and passes the summed value to applyCollectedXp.
 * applyCollectedXp spends points on damaged Mending gear first, then adds what remains and plays
 * optional sound and particle feedback. The opt-out set is shared between command handling and the
 * scheduled task.
 */
package de.bravenia.purpur.exptobottles.vacuum;

import de.bravenia.purpur.exptobottles.config.ConfigManager;
import de.bravenia.purpur.exptobottles.experience.ExperienceManager;
import de.bravenia.purpur.exptobottles.experience.XVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class XpVacuumManager {

    private final JavaPlugin plugin;
    private final ConfigManager config;
    /**
     * Holds the UUIDs of players who switched collection off; since it starts empty, every player
     * begins enabled.
     */
    private final Set<UUID> disabledPlayers = ConcurrentHashMap.newKeySet();
    /**
     * Null until start schedules a timer, and reset to null by stop.
     */
    private BukkitTask vacuumTask;

    // Mending enchantment, looked up by name
    private static final Enchantment MENDING_ENCH = Enchantment.getByName("MENDING");

    public XpVacuumManager(JavaPlugin plugin, ConfigManager config) {
        this.plugin = plugin;
        this.config = config;
    }

    public void start() {
        // Cancelling before the enabled check means a restart with fast pickup turned off still
        // stops the old timer.
        if (vacuumTask != null) vacuumTask.cancel();
        if (!config.isFastPickupEnabled()) return;

        // Clamped so a configured interval of zero or less becomes one tick; it serves as both the
        // initial delay and the period.
        int interval = Math.max(1, config.getIntervalTicks());
        vacuumTask = plugin.getServer().getScheduler().runTaskTimer(plugin, new Runnable() {
            @Override
            public void run() {
                processVacuumCycle();
            }
        }, interval, interval);
    }

    public void stop() {
        if (vacuumTask != null) {
            vacuumTask.cancel();
            vacuumTask = null;
        }
    }

    /**
     * Returns the state after toggling: true means collection is now on.
     */
    public boolean toggleVacuum(Player player) {
        UUID uuid = player.getUniqueId();
        if (disabledPlayers.contains(uuid)) {
            disabledPlayers.remove(uuid);
            return true; // Enabled
        } else {
            disabledPlayers.add(uuid);
            return false; // Disabled
        }
    }

    public boolean isVacuumEnabled(Player player) {
        // The permission is checked on every call, so revoking it stops collection from the next
        // cycle on.
        return config.isFastPickupEnabled() && !disabledPlayers.contains(player.getUniqueId()) && player.hasPermission("exptobottles.use");
    }

    private void processVacuumCycle() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (!isVacuumEnabled(player) || player.isDead() || player.getGameMode() == GameMode.SPECTATOR) {
                continue;
            }
            processPlayerVacuum(player);
        }
    }

    public void processPlayerVacuum(Player player) {
        double vacuumRadius = config.getVacuumRadius();
        double instantRadius = config.getInstantPickupRadius();
        // Squared so it can be compared with distanceSquared without a square root; a radius of
        // 1.5 gives 2.25.
        double instantRadiusSq = instantRadius * instantRadius;

        Location playerLoc = player.getLocation();
        // Look up nearby entities to find ExperienceOrbs
        Collection<Entity> nearby = player.getWorld().getNearbyEntities(playerLoc, vacuumRadius, vacuumRadius, vacuumRadius);
        int collectedXp = 0;
        int orbsCollected = 0;
        int maxOrbs = config.getMaxOrbsPerBatch();

        // Orbs are steered toward a point half a block above the player's feet.
        Vector playerCenter = playerLoc.clone().add(0, 0.5, 0).toVector();

        for (Entity entity : nearby) {
            if (!(entity instanceof ExperienceOrb)) continue;
            ExperienceOrb orb = (ExperienceOrb) entity;
            if (orb.isDead() || !orb.isValid()) continue;

            double distSq = orb.getLocation().distanceSquared(playerLoc);

            // 1. Instant pickup within the instant pickup radius
            if (distSq <= instantRadiusSq && orbsCollected < maxOrbs) {
                collectedXp += orb.getExperience();
                orb.remove();
                orbsCollected++;
                continue;
            }

            // 2. Move orb mildly toward player if pull effect enabled
            if (config.isPullEffect() && distSq <= (vacuumRadius * vacuumRadius)) {
                // Normalizing gives a unit direction, so every pulled orb gets the same speed of
                // 0.45 whatever its distance.
                Vector dir = playerCenter.clone().subtract(orb.getLocation().toVector())
                        .normalize()
                        .multiply(0.45); 
                orb.setVelocity(dir);
            }
        }

        // Experience is applied once per call, so the sound and particles fire at most once per
        // player per cycle.
        if (collectedXp > 0) {
            applyCollectedXp(player, collectedXp);
        }
    }

    public void applyCollectedXp(Player player, int xp) {
        int remainingXp = xp;

        // Handle Mending Enchantment
        if (config.isRepairMending()) {
            // Only the points Mending did not use go on to the player.
            remainingXp = repairMendingItems(player, xp);
        }

        if (remainingXp > 0) {
            ExperienceManager.addPlayerExp(player, remainingXp);
        }

        if (config.isPlaySoundOnPickup()) {
            XVersion.playSound(player, "ENTITY_EXPERIENCE_ORB_PICKUP", "ORB_PICKUP");
        }

        if (config.isParticlesOnPickup()) {
            // Spawn particles via reflection so servers without this API don't break
            try {
                Class<?> particleClass = Class.forName("org.bukkit.Particle");
                // The raw cast lets Enum.valueOf accept a class found at runtime.
                Object happyVillager = Enum.valueOf((Class) particleClass, "HAPPY_VILLAGER");
                Location loc = player.getLocation().add(0, 1, 0);
                // Spawns 4 particles with a spread of 0.3 on each axis and an extra value of 0.05.
                player.getWorld().getClass().getMethod("spawnParticle", particleClass, Location.class, int.class, double.class, double.class, double.class, double.class)
                        .invoke(player.getWorld(), happyVillager, loc, 4, 0.3, 0.3, 0.3, 0.05);
            } catch (Throwable ignored) {
                // Fails safely if the particle or method isn't supported
            }
        }
    }

    private int repairMendingItems(Player player, int xp) {
        // Without a resolved Mending enchantment nothing can be repaired, so all points are
        // returned.
        if (MENDING_ENCH == null) return xp;

        List<ItemStack> damagedMendingItems = new ArrayList<>();

        // Check armor
        if (player.getInventory().getArmorContents() != null) {
            for (ItemStack armor : player.getInventory().getArmorContents()) {
                if (isDamagedMending(armor)) {
                    damagedMendingItems.add(armor);
                }
            }
        }

        // Check main hand
        ItemStack mainHand = XVersion.getItemInHand(player);
        if (isDamagedMending(mainHand)) {
            damagedMendingItems.add(mainHand);
        }

        // Check off hand if the method is available
        try {
            ItemStack offHand = player.getInventory().getItemInOffHand();
            if (isDamagedMending(offHand)) {
                damagedMendingItems.add(offHand);
            }
        } catch (Throwable ignored) {
            // Ignore if off hand is unavailable
        }

        if (damagedMendingItems.isEmpty()) return xp;

        // Each pass picks a random item. With 5 points and damage 3, it needs 2, repairs 4, clamps
        // damage to 0, drops the item and leaves 3. With 3 points and damage 10, it needs 5,
        // spends 3, leaves damage 4 and ends the loop.
        while (xp > 0 && !damagedMendingItems.isEmpty()) {
            int index = ThreadLocalRandom.current().nextInt(damagedMendingItems.size());
            ItemStack item = damagedMendingItems.get(index);
            int damage = XVersion.getItemDamage(item);

            if (damage > 0) {
                // 1 XP point repairs 2 durability points
                int xpNeeded = (int) Math.ceil(damage / 2.0);
                int xpUsed = Math.min(xp, xpNeeded);
                int repaired = xpUsed * 2;

                int newDamage = Math.max(0, damage - repaired);
                XVersion.setItemDamage(item, newDamage);

                xp -= xpUsed;
                if (newDamage <= 0) {
                    damagedMendingItems.remove(index);
                }
            } else {
                // Removing items already at zero damage keeps the loop finite.
                damagedMendingItems.remove(index);
            }
        }

        return xp;
    }

    private boolean isDamagedMending(ItemStack item) {
        // Names ending in AIR cover every air material, which is treated as an empty slot.
        if (item == null || item.getType().name().endsWith("AIR")) return false;
        if (MENDING_ENCH != null && item.containsEnchantment(MENDING_ENCH)) {
            return XVersion.getItemDamage(item) > 0;
        }
        return false;
    }
}
