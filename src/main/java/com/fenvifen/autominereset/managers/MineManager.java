/*
 * Keeps the plugin's mines in memory, keyed by lowercased name, and mirrors them to mines.yml in
 * the data folder. loadMines sets the file and config and fills the map. saveMines rewrites the
 * whole "mines" section from the map. addMine and deleteMine save at once, but reindexMine only
 * changes the map. tickMines asks each mine to check its automatic reset.
 */
package com.fenvifen.autominereset.managers;

import com.fenvifen.autominereset.Mine;
import com.fenvifen.autominereset.SquidsAutoMineReset;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

public class MineManager {

    private final SquidsAutoMineReset plugin;
    /**
     * Keys are names lowercased with Locale.ROOT, so "Gold" and "gold" share one slot and the
     * later put replaces the earlier mine.
     */
    private final Map<String, Mine> mines = new HashMap<>();
    private File file;
    private YamlConfiguration config;

    public MineManager(SquidsAutoMineReset plugin) {
        this.plugin = plugin;
    }

    public void loadMines() {
        file = new File(plugin.getDataFolder(), "mines.yml");
        if (!file.exists()) {
            // With replace set to false, the bundled default is copied only when no file exists
            // yet.
            plugin.saveResource("mines.yml", false);
        }
        config = YamlConfiguration.loadConfiguration(file);
        // Clearing first means a reload drops mines no longer in the file.
        mines.clear();

        if (!config.isConfigurationSection("mines")) {
            return;
        }

        for (String key : config.getConfigurationSection("mines").getKeys(false)) {
            try {
                String path = "mines." + key;
                String name = config.getString(path + ".name");
                String world = config.getString(path + ".world");
                if (name == null || world == null) {
                    plugin.getLogger().warning("Skipping invalid mine '" + key + "'.");
                    continue;
                }
                Map<String, Object> values = config.getConfigurationSection(path).getValues(false);
                Mine mine = Mine.deserialize(values);
                // The map key comes from the deserialized mine's name, not from the YAML key it
                // was read under.
                mines.put(mine.getName().toLowerCase(Locale.ROOT), mine);
            } catch (Exception ex) {
                // Catching per entry lets one broken mine be skipped while the rest still load.
                plugin.getLogger().warning("Could not load mine '" + key + "': " + ex.getMessage());
            }
        }
    }

    public void saveMines() {
        if (config == null) {
            config = new YamlConfiguration();
        }
        // Wiping the section before writing removes entries for deleted mines.
        config.set("mines", null);
        for (Mine mine : mines.values()) {
            config.set("mines." + mine.getName().toLowerCase(Locale.ROOT), mine.serialize());
        }
        try {
            if (file == null) {
                file = new File(plugin.getDataFolder(), "mines.yml");
            }
            if (!plugin.getDataFolder().exists()) {
                plugin.getDataFolder().mkdirs();
            }
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save mines.yml: " + e.getMessage());
        }
    }

    public void addMine(Mine mine) {
        mines.put(mine.getName().toLowerCase(Locale.ROOT), mine);
        saveMines();
    }

    /**
     * Removes a mine from the manager and persists the change. Returns true if a
     * mine with that name existed and was removed.
     */
    public boolean deleteMine(String name) {
        if (name == null) return false;
        String key = name.toLowerCase(Locale.ROOT);
        Mine removed = mines.remove(key);
        if (removed == null) {
            return false;
        }
        saveMines();
        // The mine was just removed under this key, so this returns true.
        return !mines.containsKey(key);
    }

    public Mine getMine(String name) {
        if (name == null) return null;
        return mines.get(name.toLowerCase(Locale.ROOT));
    }

    public List<Mine> getMines() {
        // A copy, so callers can't add or remove entries in the map.
        return new ArrayList<>(mines.values());
    }

    /**
     * Re-register a mine under the key derived from its current name.
     */
    public void reindexMine(Mine mine) {
        if (mine == null) return;
        // Matching by identity drops the entry under the old name. For example, renaming "Gold" to
        // "Iron" removes key "gold" and adds "iron".
        mines.values().removeIf(m -> m == mine);
        mines.put(mine.getName().toLowerCase(Locale.ROOT), mine);
    }

    public void tickMines() {
        for (Mine mine : mines.values()) {
            mine.checkAutoReset();
        }
    }
}
