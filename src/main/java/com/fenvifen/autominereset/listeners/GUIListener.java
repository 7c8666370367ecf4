/*
 * Handles clicks in the mine-administration menus by matching the open view's title against fixed
 * strings, prefixes and suffixes, and then acting on the raw slot that was clicked. Branches are
 * tried in order and the first match wins. Each branch cancels the click, takes the mine name back
 * out of the title, looks the mine up through the plugin's mine manager, and changes its
 * composition or flags. It then calls saveMines and reopens a GUIManager screen so the player sees
 * the new values. The current page of the all-mines list is not stored anywhere; it is read back
 * from the item in slot 48.
 */
package com.fenvifen.autominereset.listeners;

import com.fenvifen.autominereset.Mine;
import com.fenvifen.autominereset.SquidsAutoMineReset;
import com.fenvifen.autominereset.gui.GUIManager;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GUIListener implements Listener {
    /**
     * Used only to reach the mine manager for lookups, renames, deletes and saves.
     */
    private final SquidsAutoMineReset plugin;

    public GUIListener(SquidsAutoMineReset plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        if (e.getWhoClicked() instanceof Player) {
            Player p = (Player) e.getWhoClicked();
            // The permission check comes before any title matching, so clicks by players without
            // the permission are never cancelled, even inside these menus.
            if (!p.hasPermission("squidsautominereset.admin")) return;
            // Clicks outside the window have a negative raw slot and are ignored entirely.
            if (e.getRawSlot() >= 0) {
                String title = e.getView().getTitle();

                if (title.equals("Squid's MineReset GUI")) {
                    // The click is cancelled before any slot is examined, so items cannot be taken
                    // from any slot, including slots with no action.
                    e.setCancelled(true);
                    int slot = e.getRawSlot();
                    if (slot == 45) {
                        // If slot 48 reads "Page: 2/5", slot 45 opens page 1 and slot 53 opens
                        // page 3. From page 1, this line passes 0, and range handling is left to
                        // openAllMinesGUI.
                        GUIManager.openAllMinesGUI(p, getCurrentPage(e) - 1);
                        return;
                    } else if (slot == 48) {
                        // Slot 48 holds the page indicator that getCurrentPage reads, so clicking
                        // it does nothing.
                        return;
                    } else if (slot == 50) {
                        p.closeInventory();
                        return;
                    } else if (slot == 53) {
                        GUIManager.openAllMinesGUI(p, getCurrentPage(e) + 1);
                        return;
                    } else if (slot >= 36 && slot <= 44) {
                        return;
                    } else if (slot >= 0 && slot <= 35) {
                        // Mine icons fill slots 0 to 35. The icon's display name, with colour
                        // codes removed, is used as the lookup key, so it must match the mine name
                        // exactly. Empty slots and items without a name are ignored.
                        if (e.getCurrentItem() != null && e.getCurrentItem().getType() != Material.AIR &&
                            e.getCurrentItem().getItemMeta() != null &&
                            e.getCurrentItem().getItemMeta().getDisplayName() != null) {
                            String name = ChatColor.stripColor(e.getCurrentItem().getItemMeta().getDisplayName());
                            Mine mine = plugin.getMineManager().getMine(name);
                            if (mine != null) {
                                GUIManager.openMineEditorGUI(p, mine);
                            }
                        }
                        return;
                    }
                    return;

                } else if (title.endsWith("'s config")) {
                    e.setCancelled(true);
                    // "Alpha's config" gives "Alpha" once the suffix is cut off.
                    String mineName = title.substring(0, title.length() - "'s config".length());
                    Mine mine = plugin.getMineManager().getMine(mineName);
                    // The mine may have been deleted or renamed while the menu was open, so the
                    // view is closed instead of acting on a stale name.
                    if (mine == null) {
                        p.closeInventory();
                        return;
                    }

                    int slot = e.getRawSlot();
                    if (slot == 0) {
                        p.closeInventory();
                        // The inventory is closed so the player can type the new name in chat.
                        // When the rename finishes, the callback reindexes the mine under its new
                        // name before saving, then reopens the editor.
                        ChatListener.awaitRenameInput(p, mine, () -> {
                            plugin.getMineManager().reindexMine(mine);
                            plugin.getMineManager().saveMines();
                            GUIManager.openMineEditorGUI(p, mine);
                        });
                    } else if (slot == 1) {
                        GUIManager.openBlockCompositionGUI(p, mine);
                    } else if (slot == 2) {
                        GUIManager.openFlagsGUI(p, mine);
                    } else if (slot == 17) {
                        GUIManager.openDeleteConfirmGUI(p, mine);
                    } else if (slot == 18) {
                        GUIManager.openAllMinesGUI(p, 1);
                    }
                    return;

                } else if (title.startsWith("Delete ") && title.endsWith("?")) {
                    e.setCancelled(true);
                    // "Delete Alpha?" gives "Alpha": the "Delete " prefix and the final question
                    // mark are removed.
                    String mineName = title.substring("Delete ".length(), title.length() - 1);
                    Mine mine = plugin.getMineManager().getMine(mineName);
                    if (mine == null) {
                        p.closeInventory();
                        return;
                    }

                    int slot = e.getRawSlot();
                    if (slot == 11) {
                        // The name is captured before deletion so the confirmation message can
                        // still show it.
                        String deletedMineName = mine.getName();
                        boolean deleted = plugin.getMineManager().deleteMine(deletedMineName);
                        if (deleted) {
                            p.sendMessage("§aMine §f" + deletedMineName + " §ahas been deleted.");
                            GUIManager.openAllMinesGUI(p, 1);
                        } else {
                            // If deleteMine reports failure, the confirmation menu stays open.
                            p.sendMessage("§cCould not delete the mine.");
                        }
                    } else if (slot == 15) {
                        GUIManager.openMineEditorGUI(p, mine);
                    }
                    return;
                    
                } else if (title.endsWith("'s composition")) {
                    e.setCancelled(true);
                    String mineName = title.substring(0, title.length() - "'s composition".length());
                    Mine mine = plugin.getMineManager().getMine(mineName);
                    if (mine == null) {
                        p.closeInventory();
                        return;
                    }

                    int slot = e.getRawSlot();
                    if (slot == 45) {
                        GUIManager.openAddBlockGUI(p, mine);
                        return;
                    } else if (slot == 49) {
                        GUIManager.openMineEditorGUI(p, mine);
                        return;
                    }

                    // Slot n selects the nth key in the composition map's iteration order, so the
                    // composition screen must lay out its items in that same order. A slot beyond
                    // the number of entries matches nothing.
                    if (slot >= 0 && slot < 45) {
                        int index = 0;
                        for (Material material : mine.getComposition().keySet()) {
                            if (index == slot) {
                                // A right click removes the material; any other click opens the
                                // weight adjuster for it.
                                if (e.isRightClick()) {
                                    mine.getComposition().remove(material);
                                    plugin.getMineManager().saveMines();
                                    p.sendMessage("§aRemoved §f" + material.name() + " §afrom " + mine.getName());
                                    GUIManager.openBlockCompositionGUI(p, mine);
                                } else {
                                    GUIManager.openValueAdjusterGUI(p, mine, material);
                                }
                                // Returning straight after the removal means the key-set iteration
                                // never continues over the modified map.
                                return;
                            }
                            index++;
                        }
                    }
                    return;
                    
                } else if (title.endsWith("'s add block")) {
                    e.setCancelled(true);
                    String mineName = title.substring(0, title.length() - "'s add block".length());
                    Mine mine = plugin.getMineManager().getMine(mineName);
                    if (mine == null) {
                        p.closeInventory();
                        return;
                    }

                    int slot = e.getRawSlot();
                    if (slot == 49) {
                        GUIManager.openBlockCompositionGUI(p, mine);
                    } else if (slot >= 0 && slot < 45) {
                        if (e.getCurrentItem() != null && e.getCurrentItem().getType() != Material.AIR) {
                            Material material = e.getCurrentItem().getType();
                            // Only block materials that are not air are accepted; other items in
                            // the picker are ignored.
                            if (material.isBlock() && !material.isAir()) {
                                if (mine.getComposition().containsKey(material)) {
                                    p.sendMessage("§cThat block is already in the mine.");
                                } else {
                                    // New materials start with a weight of 0.0, and the adjuster
                                    // opens so a real weight can be set.
                                    mine.getComposition().put(material, 0.0);
                                    plugin.getMineManager().saveMines();
                                    p.sendMessage("§aAdded §f" + material.name() + " §ato " + mine.getName());
                                    GUIManager.openValueAdjusterGUI(p, mine, material);
                                }
                            }
                        }
                    }
                    return;
                    
                } else if (title.contains("'s block:")) {
                    e.setCancelled(true);
                    // "Alpha's block:STONE" splits into the mine "Alpha" and the material text
                    // "STONE".
                    int separator = title.indexOf("'s block:");
                    if (separator == -1) return;

                    String mineName = title.substring(0, separator);
                    String materialName = title.substring(separator + "'s block:".length());
                    Mine mine = plugin.getMineManager().getMine(mineName);
                    if (mine == null) {
                        p.closeInventory();
                        return;
                    }

                    Material material;
                    try {
                        // valueOf needs the exact enum constant name; an unknown name throws and
                        // closes the menu.
                        material = Material.valueOf(materialName);
                    } catch (IllegalArgumentException ex) {
                        p.closeInventory();
                        return;
                    }

                    // The material may have been removed from the mine since this screen opened,
                    // so the player is sent back to the composition list.
                    if (!mine.getComposition().containsKey(material)) {
                        GUIManager.openBlockCompositionGUI(p, mine);
                        return;
                    }
                    int slot = e.getRawSlot();
                    // Slots 8 and 17 go back; slot 26 removes the material outright.
                    if (slot == 8 || slot == 17) {
                        GUIManager.openBlockCompositionGUI(p, mine);
                        return;
                    } else if (slot == 26) {
                        mine.getComposition().remove(material);
                        plugin.getMineManager().saveMines();
                        p.sendMessage("§aRemoved §f" + material.name() + " §afrom " + mine.getName());
                        GUIManager.openBlockCompositionGUI(p, mine);
                        return;
                    }
                    // Left-hand slots increase, right-hand slots decrease; each row is a larger step
                    double amount = 0;
                    if (slot == 0 || slot == 1 || slot == 2) {
                        amount = 0.1; 
                    } else if (slot == 9 || slot == 10 || slot == 11) {
                        amount = 2.5; 
                    } else if (slot == 18 || slot == 19 || slot == 20) {
                        amount = 25.0;
                    } else if (slot == 4 || slot == 5 || slot == 6) {
                        amount = -0.1;
                    } else if (slot == 13 || slot == 14 || slot == 15) {
                        amount = -2.5;
                    } else if (slot == 22 || slot == 23 || slot == 24) {
                        amount = -25.0;
                    } else {
                        return;
                    }

                    double current = mine.getComposition().getOrDefault(material, 0.0);
                    // For example, a weight of 99.0 plus 25.0 from slot 18 gives 124.0, which is
                    // clamped to 100.0. A weight of 0.05 minus 0.1 from slot 4 is clamped to 0.0.
                    // Each weight is clamped on its own; the sum of all weights is not limited
                    // here.
                    double newValue = current + amount;
                    newValue = Math.max(0.0, Math.min(100.0, newValue));
                    mine.getComposition().put(material, newValue);
                    plugin.getMineManager().saveMines();
                    GUIManager.openValueAdjusterGUI(p, mine, material);
                    return;
                    
                } else if (title.endsWith("'s flags")) {
                    e.setCancelled(true);
                    String mineName = title.substring(0, title.length() - "'s flags".length());
                    Mine mine = plugin.getMineManager().getMine(mineName);
                    if (mine == null) {
                        p.closeInventory();
                        return;
                    }

                    // Slots 0, 1 and 2 open the changer screen for delay, percentage and announce,
                    // whose titles the "'s flag:" branch below parses. Slot 26 returns to the
                    // editor.
                    int slot = e.getRawSlot();
                    if (slot == 0) {
                        GUIManager.openFlagChangerGUI(p, mine, "delay");
                    } else if (slot == 1) {
                        GUIManager.openFlagChangerGUI(p, mine, "percentage");
                    } else if (slot == 2) {
                        GUIManager.openFlagChangerGUI(p, mine, "announce");
                    } else if (slot == 26) {
                        GUIManager.openMineEditorGUI(p, mine);
                    }
                    return;
                    
                } else if (title.contains("'s flag:")) {
                    e.setCancelled(true);
                    int separator = title.indexOf("'s flag:");
                    if (separator == -1) return;

                    String mineName = title.substring(0, separator);
                    // "Alpha's flag:delay" gives the mine "Alpha" and the flag "delay".
                    String flag = title.substring(separator + "'s flag:".length());
                    Mine mine = plugin.getMineManager().getMine(mineName);
                    if (mine == null) {
                        p.closeInventory();
                        return;
                    }

                    int slot = e.getRawSlot();
                    // Slots 8, 17 and 26 return to the flags list for every flag, before any
                    // flag-specific handling.
                    if (slot == 8 || slot == 17 || slot == 26) {
                        GUIManager.openFlagsGUI(p, mine);
                        return;
                    }

                    // Announce is a plain toggle: slot 0 turns it on and slot 4 turns it off.
                    // Every other slot does nothing and saves nothing.
                    if (flag.equals("announce")) {
                        if (slot == 0) {
                            mine.setAnnounceReset(true);
                            plugin.getMineManager().saveMines();
                            GUIManager.openFlagsGUI(p, mine);
                        } else if (slot == 4) {
                            mine.setAnnounceReset(false);
                            plugin.getMineManager().saveMines();
                            GUIManager.openFlagsGUI(p, mine);
                        }
                        return;
                    }

                    // Left-hand slots increase, right-hand slots decrease; each row is a larger step
                    double amount = 0;
                    if (slot == 0 || slot == 1 || slot == 2) amount = 1; 
                    else if (slot == 9 || slot == 10 || slot == 11) amount = 10; 
                    else if (slot == 18 || slot == 19 || slot == 20) amount = flag.equals("percentage") ? 25.0 : 100.0; 
                    else if (slot == 4 || slot == 5 || slot == 6) amount = -1; 
                    else if (slot == 13 || slot == 14 || slot == 15) amount = -10; 
                    else if (slot == 22 || slot == 23 || slot == 24) amount = flag.equals("percentage") ? -25.0 : -100.0; 
                    else return;

                    if (flag.equals("percentage")) {
                        double newValue = mine.getResetPercentage() + amount;
                        // A percentage of 90 plus 25 gives 115, which is clamped to 100. The same
                        // clamp keeps it from going below 0.
                        newValue = Math.max(0.0, Math.min(100.0, newValue));
                        mine.setResetPercentage(newValue);
                    } else if (flag.equals("delay")) {
                        // The delay is floored at 0 but has no upper limit. The cast is exact
                        // because every step is a whole number. For example, a 50-second delay
                        // minus 100 gives -50, which becomes 0.
                        long newValue = mine.getResetDelaySeconds() + (long) amount;
                        newValue = Math.max(0, newValue);
                        mine.setResetDelaySeconds(newValue);
                    }
                    // If the flag is neither percentage nor delay, nothing changes, but the mine
                    // is still saved and the screen reopened.
                    plugin.getMineManager().saveMines();
                    GUIManager.openFlagChangerGUI(p, mine, flag);
                    return;
                }
            }
        }
    }
    
    /**
     * Reads the page from the display name of the top inventory's slot 48. For example, "Page:
     * 3/7" loses its prefix to become "3/7", then keeps only the part before the slash to become
     * 3. A missing item, missing meta, wrong prefix or non-numeric text gives 1.
     */
    private int getCurrentPage(InventoryClickEvent e) {
        if (e.getView().getTopInventory().getItem(48) == null) return 1;
        if (e.getView().getTopInventory().getItem(48).getItemMeta() == null) return 1;
        String text = e.getView().getTopInventory().getItem(48).getItemMeta().getDisplayName();
        text = ChatColor.stripColor(text);
        if (!text.startsWith("Page:")) return 1;
        try {
            String pageText = text.substring("Page:".length()).trim();
            // Only the number before the slash is the current page; the part after it is ignored.
            if (pageText.contains("/")) {
                pageText = pageText.substring(0, pageText.indexOf("/")).trim();
            }
            return Integer.parseInt(pageText);
        } catch (NumberFormatException ex) {
            return 1;
        }
    }
}
