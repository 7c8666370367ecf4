// Stand-in for WorldEdit's Bukkit plug-in: a plug-in named WorldEdit that keeps a selection for each
// player, set with //pos1 x y z and //pos2 x y z in the player's current world.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.LocalSession;
import com.sk89q.worldedit.math.BlockVector3;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldEditPlugin extends JavaPlugin implements CommandExecutor {
    private final Map<UUID, LocalSession> sessions = new HashMap<>();

    @Override
    public void onEnable() {
        getCommand("/pos1").setExecutor(this);
        getCommand("/pos2").setExecutor(this);
    }

    public LocalSession getSession(Player player) {
        return sessions.computeIfAbsent(player.getUniqueId(), id -> new LocalSession());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        boolean first = command.getName().equals("/pos1");
        try {
            // Without exactly three coordinates this stub only prints its usage, unlike WorldEdit,
            // whose //pos1 and //pos2 with no arguments take the player's own position.
            if (!(sender instanceof Player player) || args.length != 3) throw new NumberFormatException();
            BlockVector3 position = new BlockVector3(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
            getSession(player).setCorner(first ? 0 : 1, BukkitAdapter.adapt(player.getWorld()), position);
            player.sendMessage((first ? "First" : "Second") + " position set to (" + args[0] + ", " + args[1] + ", " + args[2] + ").");
        } catch (NumberFormatException e) {
            sender.sendMessage("Usage (as a player): /" + label + " <x> <y> <z>");
        }
        return true;
    }
}
