/*
 * Handles the /amr admin command and its tab completion. Every call first needs the admin
 * permission. The first argument picks a subcommand, and all but reload need a player sender.
 * Subcommands read and change mines through the plugin's MineManager, take new mine bounds from a
 * WorldEdit selection, hand renaming to ChatListener and open GUIManager screens. Most changes are
 * followed by saveMines. Tab completion suggests subcommands, mine names, block materials and a
 * trailing percent sign, all through one case-insensitive prefix filter.
 */
package com.fenvifen.autominereset.commands;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.regions.Region;
import com.fenvifen.autominereset.Mine;
import com.fenvifen.autominereset.SquidsAutoMineReset;
import com.fenvifen.autominereset.gui.GUIManager;
import com.fenvifen.autominereset.listeners.ChatListener;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class AMRCommand implements CommandExecutor, TabCompleter {
    private final SquidsAutoMineReset plugin;

    public AMRCommand(SquidsAutoMineReset plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Checked before help, so even the help list needs the permission. Returning true keeps
        // Bukkit from also printing the command's usage line.
        if (!sender.hasPermission("squidsautominereset.admin")) {
            sender.sendMessage("§cYou do not have permission to use this command.");
            return true;
        }

        // No arguments, or help, prints the list to any permitted sender, including the console.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender);
            return true;
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        // The console may run only reload. Every other subcommand is refused for non-players,
        // including unknown words that would otherwise fall through to help.
        boolean playerCommand = sender instanceof Player || sub.equals("reload");
        if (!playerCommand) {
            sender.sendMessage("§cOnly players can execute mine configuration commands.");
            return true;
        }

        // p is null only for a console reload, which is why that case uses sender. Every other
        // case reaches this point only with a player.
        Player p = sender instanceof Player player ? player : null;
        // Any exception thrown by a subcommand is caught below and reported to the sender and the
        // server log instead of propagating to Bukkit.
        try {

        // Arrow cases do not fall through. Each early return true also skips the saveMines call
        // that follows the change in that case.
        switch (sub) {
            case "list" -> {
                p.sendMessage("§e§l--- Registered Mines (Click to edit) ---");
                for (Mine mine : plugin.getMineManager().getMines()) {
                    TextComponent component = new TextComponent("§7- §a" + mine.getName());
                    // Clicking a line runs /amr editor <name> as the clicking player, so that
                    // player again passes through the permission check above.
                    component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/amr editor " + mine.getName()));
                    p.spigot().sendMessage(component);
                }
            }
            case "create" -> {
                if (args.length < 2) {
                    p.sendMessage("§cUsage: /amr create <name>");
                    return true;
                }
                String name = args[1];
                // Allows one or more ASCII letters, digits, underscores or hyphens, e.g.
                // north_mine-2 passes while north mine fails on the space.
                if (!name.matches("^[a-zA-Z0-9_-]+$")) {
                    p.sendMessage("§cMine names can only contain letters, numbers, underscores, and hyphens!");
                    return true;
                }
                // The duplicate check happens before the WorldEdit selection is read, so a taken
                // name is refused even without a selection.
                if (plugin.getMineManager().getMine(name) != null) {
                    p.sendMessage("§cA mine with that name already exists.");
                    return true;
                }
                WorldEditPlugin we = plugin.getWorldEdit();
                try {
                    // Reads the selection in the player's current world and throws
                    // IncompleteRegionException when it is unfinished. The mine takes the region's
                    // minimum and maximum corner points, i.e. its bounding box, whatever the
                    // region's shape.
                    Region sel = we.getSession(p).getSelection(BukkitAdapter.adapt(p.getWorld()));
                    Mine newMine = new Mine(name, p.getWorld(),
                            sel.getMinimumPoint().getBlockX(), sel.getMinimumPoint().getBlockY(), sel.getMinimumPoint().getBlockZ(),
                            sel.getMaximumPoint().getBlockX(), sel.getMaximumPoint().getBlockY(), sel.getMaximumPoint().getBlockZ());
                    plugin.getMineManager().addMine(newMine);
                    p.sendMessage("§aCreated mine '" + name + "' successfully!");
                } catch (IncompleteRegionException e) {
                    p.sendMessage("§cPlease make a complete WorldEdit region selection first.");
                }
            }
            case "delete" -> {
                if (args.length < 2) {
                    p.sendMessage("§cUsage: /amr delete <name>");
                    return true;
                }
                // deleteMine's boolean result alone decides between the success and not-found
                // messages.
                if (plugin.getMineManager().deleteMine(args[1])) {
                    p.sendMessage("§aMine deleted successfully.");
                } else {
                    p.sendMessage("§cMine not found.");
                }
            }
            case "rename" -> {
                if (args.length < 2) {
                    p.sendMessage("§cUsage: /amr rename <mine>");
                    return true;
                }
                Mine mine = plugin.getMineManager().getMine(args[1]);
                if (mine == null) {
                    p.sendMessage("§cMine not found.");
                    return true;
                }
                // The new name arrives later through chat, so nothing changes here yet. When
                // ChatListener runs the callback, it calls reindexMine for this mine and then
                // saveMines.
                ChatListener.awaitRenameInput(p, mine, () -> {
                    plugin.getMineManager().reindexMine(mine);
                    plugin.getMineManager().saveMines();
                });
            }
            case "set" -> {
                // Needs the mine, block and percentage arguments. The example line reuses the
                // typed mine name when one was given.
                if (args.length < 4) {
                    p.sendMessage("§cUsage: /amr set <mine> <block> <percentage>%");
                    p.sendMessage("§7Example: /amr set " + (args.length >= 2 ? args[1] : "mine") + " stone 25%");
                    return true;
                }
                Mine mine = plugin.getMineManager().getMine(args[1]);
                if (mine == null) {
                    p.sendMessage("§cMine not found.");
                    return true;
                }

                // matchMaterial accepts names such as stone or STONE. Materials that are not
                // blocks, such as items, are refused.
                Material mat = Material.matchMaterial(args[2]);
                if (mat == null || !mat.isBlock()) {
                    p.sendMessage("§cInvalid block type.");
                    p.sendMessage("§7Use TAB after the mine name to select a Minecraft block.");
                    return true;
                }

                if (!args[3].endsWith("%")) {
                    p.sendMessage("§cThe percentage must end with §f%");
                    p.sendMessage("§7Example: §f/amr set " + mine.getName() + " stone 25%");
                    return true;
                }

                // Strips the trailing % and parses the rest, e.g. 25% gives 25.0 and 12.5% gives
                // 12.5. A lone % leaves an empty string, which gets its own message instead of the
                // parse error.
                String percentageText = args[3].substring(0, args[3].length() - 1);
                if (percentageText.isEmpty()) {
                    p.sendMessage("§cPlease enter a percentage before the %.");
                    return true;
                }

                double pct;
                try {
                    pct = Double.parseDouble(percentageText);
                } catch (NumberFormatException e) {
                    p.sendMessage("§cInvalid percentage.");
                    return true;
                }
                // NaN needs its own test because NaN% parses and NaN fails neither comparison. The
                // accepted range 0 to 100 is inclusive at both ends.
                if (Double.isNaN(pct) || pct < 0D || pct > 100D) {
                    p.sendMessage("§cPercentage must be between 0% and 100%.");
                    return true;
                }
                // put replaces any earlier percentage for the same block. The confirmation echoes
                // the raw argument, e.g. 25.0%, not the parsed number.
                mine.getComposition().put(mat, pct);
                plugin.getMineManager().saveMines();
                p.sendMessage("§aSet " + mat.name() + " to " + args[3] + " in " + mine.getName());
            }
            case "unset" -> {
                if (args.length < 2) {
                    p.sendMessage("§cUsage: /amr unset <mine> <block>");
                    return true;
                }
                Mine mine = plugin.getMineManager().getMine(args[1]);
                if (mine == null) {
                    p.sendMessage("§cMine not found.");
                    return true;
                }

                // With only a mine name given, lists the configured blocks and their percentages
                // instead of removing anything.
                if (args.length < 3) {
                    p.sendMessage("§e§lBlocks currently configured in " + mine.getName() + ":");
                    if (mine.getComposition().isEmpty()) {
                        p.sendMessage("§7No blocks are configured.");
                    } else {
                        for (Map.Entry<Material, Double> entry : mine.getComposition().entrySet()) {
                            p.sendMessage("§7- §f" + entry.getKey().name() + " §e" + entry.getValue() + "%");
                        }
                    }
                    p.sendMessage("§7Use §f/amr unset " + mine.getName() + " <block>");
                    return true;
                }

                Material mat = Material.matchMaterial(args[2]);
                if (mat == null || !mat.isBlock()) {
                    p.sendMessage("§cInvalid block type.");
                    return true;
                }

                // For a block the mine does not use, prints the configured block names so the
                // player can choose a valid argument.
                if (!mine.getComposition().containsKey(mat)) {
                    p.sendMessage("§cThat block is not configured in this mine.");
                    p.sendMessage("§7Currently configured blocks:");
                    for (Material block : mine.getComposition().keySet()) {
                        p.sendMessage("§7- §f" + block.name());
                    }
                    return true;
                }

                mine.getComposition().remove(mat);
                plugin.getMineManager().saveMines();
                p.sendMessage("§aRemoved " + mat.name() + " from " + mine.getName());
            }
            case "reset" -> {
                if (args.length < 2) {
                    p.sendMessage("§cUsage: /amr reset <mine>");
                    return true;
                }
                Mine mine = plugin.getMineManager().getMine(args[1]);
                if (mine == null) {
                    p.sendMessage("§cMine not found.");
                    return true;
                }
                mine.reset();
                plugin.getMineManager().saveMines();
                p.sendMessage("§aReset mine " + mine.getName());
            }
            // Opens the all-mines screen starting at page 1.
            case "gui" -> GUIManager.openAllMinesGUI(p, 1);
            case "editor" -> {
                if (args.length < 2) {
                    p.sendMessage("§cUsage: /amr editor <mine>");
                    return true;
                }
                Mine mine = plugin.getMineManager().getMine(args[1]);
                if (mine != null) GUIManager.openMineEditorGUI(p, mine);
                else p.sendMessage("§cMine not found.");
            }
            case "reload" -> {
                // Rereads the plugin config and then calls loadMines. This is the one case the
                // console can reach.
                plugin.reloadConfig();
                plugin.getMineManager().loadMines();
                sender.sendMessage("§aConfiguration reloaded.");
            }
            case "info" -> {
                if (args.length < 2) {
                    p.sendMessage("§cUsage: /amr info <mine>");
                    return true;
                }
                Mine mine = plugin.getMineManager().getMine(args[1]);
                if (mine == null) {
                    p.sendMessage("§cMine not found.");
                    return true;
                }
                p.sendMessage("§e§l--- " + mine.getName() + " ---");
                p.sendMessage("§7World: §f" + mine.getWorldName());
                p.sendMessage("§7Volume: §f" + mine.getTotalVolume() + " blocks");
                p.sendMessage("§7Reset delay: §f" + mine.getResetDelaySeconds() + "s");
                p.sendMessage("§7Reset percentage: §f" + mine.getResetPercentage() + "%");
                p.sendMessage("§7Announce reset: §f" + mine.isAnnounceReset());
                p.sendMessage("§7Blocks:");
                for (Map.Entry<Material, Double> entry : mine.getComposition().entrySet()) {
                    p.sendMessage(" §8- §f" + entry.getKey().name() + " §7" + entry.getValue() + "%");
                }
            }
            default -> sendHelp(sender);
        }
        } catch (Exception e) {
            if (p != null) {
                p.sendMessage("§cAn error occurred: " + e.getMessage());
            } else {
                sender.sendMessage("§cAn error occurred: " + e.getMessage());
            }
            plugin.getLogger().warning("AMR command error: " + e.getMessage());
        }
        return true;
    }

    private void sendHelp(CommandSender s) {
        s.sendMessage("§e/amr list §7- List all registered mines.");
        s.sendMessage("§e/amr create <name> §7- Create a mine.");
        s.sendMessage("§e/amr delete <name> §7- Delete a mine.");
        s.sendMessage("§e/amr info <name> §7- Show mine information.");
        s.sendMessage("§e/amr rename <name> §7- Rename a mine.");
        s.sendMessage("§e/amr set <mine> <block> <percentage>% §7- Set a block percentage.");
        s.sendMessage("§e/amr unset <mine> <block> §7- Remove a block.");
        s.sendMessage("§e/amr reset <mine> §7- Reset a mine.");
        s.sendMessage("§e/amr gui §7- Open the mine GUI.");
        s.sendMessage("§e/amr editor <mine> §7- Open the mine editor.");
        s.sendMessage("§e/amr reload §7- Reload the configuration.");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-players get no suggestions, even for reload.
        if (!(sender instanceof Player)) return List.of();

        // The first argument completes against the subcommand names.
        if (args.length == 1) {
            return filter(Arrays.asList("list", "create", "delete", "info", "rename", "set", "unset", "reset", "gui", "editor", "reload"), args[0]);
        }

        String sub = args[0].toLowerCase(Locale.ROOT);
        // For subcommands that take a mine, the second argument completes mine names sorted
        // without regard to case.
        if (args.length == 2 && List.of("delete", "info", "rename", "set", "unset", "reset", "editor").contains(sub)) {
            List<String> names = plugin.getMineManager().getMines().stream()
                    .map(Mine::getName)
                    .sorted(String.CASE_INSENSITIVE_ORDER)
                    .collect(Collectors.toList());
            return filter(names, args[1]);
        }

        if (args.length == 3 && sub.equals("set")) {
            // Lists every block material by enum name in sorted order. The filter then keeps at
            // most 100 matches.
            List<String> blocks = Arrays.stream(Material.values())
                    .filter(Material::isBlock)
                    .map(Enum::name)
                    .sorted()
                    .collect(Collectors.toList());
            return filter(blocks, args[2]);
        }

        // Offers the typed text with % appended, e.g. 25 suggests 25%. Once the input already ends
        // in %, nothing is offered.
        if (args.length == 4 && sub.equals("set")) {
            String input = args[3];
            if (!input.endsWith("%")) {
                return List.of(input + "%");
            }
            return List.of();
        }

        // Completes only the blocks already configured in that mine. An unknown mine name gives no
        // suggestions.
        if (args.length == 3 && sub.equals("unset")) {
            Mine mine = plugin.getMineManager().getMine(args[1]);
            if (mine == null) return List.of();
            List<String> blocks = mine.getComposition().keySet().stream()
                    .map(Enum::name)
                    .sorted()
                    .collect(Collectors.toList());
            return filter(blocks, args[2]);
        }

        return List.of();
    }

    /**
     * Keeps values whose lowercase form starts with the lowercased input, in their given order and
     * capped at 100. For example, input dIa against DIAMOND_ORE and DIRT keeps only DIAMOND_ORE.
     * Empty input keeps the first 100 values.
     */
    private List<String> filter(List<String> values, String input) {
        String lower = input.toLowerCase(Locale.ROOT);
        return values.stream()
                .filter(value -> value.toLowerCase(Locale.ROOT).startsWith(lower))
                .limit(100)
                .collect(Collectors.toList());
    }
}
