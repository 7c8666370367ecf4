/*
 * Starts and stops the mine-reset plugin. On enable it stores a static instance, writes the
 * default config if none exists, and refuses to run without WorldEdit. Only after that check does
 * it build the MineManager, load mines, bind one shared AMRCommand to three command names,
 * register the GUI and chat listeners, and start a repeating tick. On disable it saves mines. That
 * save is guarded because the manager stays null when enable stopped early for lack of WorldEdit.
 */
package com.fenvifen.autominereset;

import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.fenvifen.autominereset.commands.AMRCommand;
import com.fenvifen.autominereset.listeners.ChatListener;
import com.fenvifen.autominereset.listeners.GUIListener;
import com.fenvifen.autominereset.managers.MineManager;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class SquidsAutoMineReset extends JavaPlugin {
    private static SquidsAutoMineReset instance;
    private MineManager mineManager;
    private WorldEditPlugin worldEdit;

    @Override
    public void onEnable() {
        instance = this;
        saveDefaultConfig();

        // The instanceof test fails both when no plugin by that name exists (null) and when one
        // exists but is not a WorldEditPlugin, so the cast below cannot throw.
        Plugin worldEditPlugin = Bukkit.getPluginManager().getPlugin("WorldEdit");
        if (!(worldEditPlugin instanceof WorldEditPlugin)) {
            getLogger().severe("WorldEdit is required but was not found. Disabling.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        this.worldEdit = (WorldEditPlugin) worldEditPlugin;
        this.mineManager = new MineManager(this);
        mineManager.loadMines();

        AMRCommand command = new AMRCommand(this);
        registerCommand("amr", command);
        registerCommand("squidsautominereset", command);
        registerCommand("autominereset", command);

        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        getServer().getPluginManager().registerEvents(new ChatListener(), this);

        // First runs after 20 ticks and then every 20 ticks, which is about once per second at the
        // normal rate of 20 ticks per second.
        Bukkit.getScheduler().runTaskTimer(this, () -> mineManager.tickMines(), 20L, 20L);
        getLogger().info("Squid's AutoMineReset enabled.");
    }

    /**
     * A command missing from the plugin descriptor makes getCommand return null; this only logs a
     * warning, so the remaining aliases still get registered.
     */
    private void registerCommand(String name, AMRCommand command) {
        PluginCommand pluginCommand = getCommand(name);
        if (pluginCommand == null) {
            getLogger().warning("Command '" + name + "' was not found in plugin.yml!");
            return;
        }

        pluginCommand.setExecutor(command);
        pluginCommand.setTabCompleter(command);
    }

    @Override
    public void onDisable() {
        if (mineManager != null) {
            mineManager.saveMines();
        }
        instance = null;
    }

    public static SquidsAutoMineReset getInstance() {
        return instance;
    }

    public MineManager getMineManager() {
        return mineManager;
    }

    public WorldEditPlugin getWorldEdit() {
        return worldEdit;
    }
}
