// Stand-in for a Minecraft server: runs one plugin, driven by console lines (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ExperienceOrb;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final World world = new World();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final PluginManager pluginManager = new PluginManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public boolean hasPermission(String name) {
            return true;
        }

        @Override
        public void sendMessage(String message) {
            System.out.println("message to console: " + message);
        }
    };
    private JavaPlugin plugin;

    // Takes the plugin jar's path; its data folder lies in a plugins folder beside the jar.
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        File jar = new File(args[0]).getAbsoluteFile();
        Server server = new Server();
        server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()), new File(jar.getParentFile(), "plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            System.out.println("> " + line);
            try {
                server.console(line);
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        server.stop();
    }

    // Reads plugin.yml from the loader, declares its commands and permissions, and enables its main class.
    @SuppressWarnings("unchecked")
    public JavaPlugin load(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        Map<String, Object> declared = (Map<String, Object>) yml.getOrDefault("commands", new HashMap<>());
        for (String name : declared.keySet()) {
            commands.put(name, new PluginCommand());
        }
        Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) yml.getOrDefault("permissions", new HashMap<>());
        for (Map.Entry<String, Map<String, Object>> permission : permissions.entrySet()) {
            // Only a default of true is kept here, while Bukkit also grants permissions whose
            // default is op or not op.
            if ("true".equals(String.valueOf(permission.getValue().get("default")))) {
                defaultPermissions.add(permission.getKey());
            }
        }
        PluginDescriptionFile description = new PluginDescriptionFile((String) yml.get("name"), String.valueOf(yml.get("version")), (String) yml.get("main"));
        plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        plugin.onEnable();
        return plugin;
    }

    /**
     * This only calls onDisable, while Bukkit's plugin disabling also cancels the plugin's tasks
     * and unregisters its listeners.
     */
    public void stop() {
        plugin.onDisable();
    }

    public boolean isDefaultPermission(String permission) {
        return defaultPermissions.contains(permission);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    /**
     * This is an exact name lookup, unlike Bukkit's getPlayer, which also matches a name prefix
     * without regard to case.
     */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    public World getWorld() {
        return world;
    }

    /**
     * An unknown command throws a NullPointerException here, where Bukkit's dispatchCommand
     * returns false.
     */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        return commands.get(parts[0]).execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        return commands.get(parts[0]).tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public void tick() {
        scheduler.tick();
        world.tick();
    }

    // One console line, as listed in the README.
    public void console(String line) {
        String[] words = line.trim().split(" ");
        String[] parts = line.split(" ", 3);
        String rest = parts.length > 2 ? parts[2] : "";
        Player player = words.length > 1 ? players.get(words[1]) : null;
        CommandSender sender = words.length > 1 && words[1].equals("console") ? console : player;
        switch (words[0]) {
            case "join":
                player = new Player(this, words[1]);
                player.teleport(new Location(world, 0, 64, 0));
                player.setOp(words.length > 2 && words[2].equals("op"));
                players.put(words[1], player);
                break;
            case "level":
                player.setLevel(Integer.parseInt(words[2]));
                player.setExp(0);
                break;
            case "give":
                ItemStack item = new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3]));
                if (words.length > 5 && words[4].equals("mending")) {
                    item.addUnsafeEnchantment(Enchantment.MENDING, 1);
                    item.setDurability(Short.parseShort(words[5]));
                }
                player.getInventory().setItem(player.getInventory().firstEmpty(), item);
                break;
            case "perm":
                player.setPermission(words[2], Boolean.parseBoolean(words[3]));
                break;
            case "cmd":
                dispatchCommand(sender, rest);
                break;
            case "tab":
                System.out.println("completions: " + tabComplete(sender, rest));
                break;
            case "use":
                PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR);
                pluginManager.callEvent(event);
                System.out.println("use by " + player.getName() + (event.isCancelled() ? ": cancelled" : ": not cancelled"));
                break;
            case "orb":
                world.spawn(player.getLocation().add(Double.parseDouble(words[3]), 0, 0), ExperienceOrb.class).setExperience(Integer.parseInt(words[2]));
                break;
            case "tick":
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    tick();
                }
                break;
            case "look":
                look(player);
                break;
            default:
                System.out.println("Unknown console line: " + line);
        }
    }

    private void look(Player player) {
        System.out.printf("%s: level %d, progress %.3f, total XP %d%n", player.getName(), player.getLevel(), player.getExp(), player.getTotalExperience());
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                System.out.println("  slot " + slot + ": " + inventory.getItem(slot));
            }
        }
        for (Entity entity : world.getEntities()) {
            System.out.printf("  %s, %.2f blocks away%n", entity, Math.sqrt(entity.getLocation().distanceSquared(player.getLocation())));
        }
    }
}
