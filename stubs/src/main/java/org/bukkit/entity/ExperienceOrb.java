// Stand-in for the Bukkit API.
package org.bukkit.entity;

/**
 * Here a class; Bukkit's is an interface.
 */
public class ExperienceOrb extends Entity {

    private int experience;

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    @Override
    public String toString() {
        return "ExperienceOrb " + experience + " XP";
    }
}
