/*
 * Builds the chest-style menus for managing mines and opens them for a player. Each public method
 * creates a fresh inventory, fills its slots with named items from createItem, and calls
 * openInventory last, so no state is kept between calls. Mine data is only read here, never
 * changed. Numbers pass through formatNumber, so whole values lose their decimal part.
 */
package com.fenvifen.autominereset.gui;

import com.fenvifen.autominereset.Mine;
import com.fenvifen.autominereset.SquidsAutoMineReset;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUIManager {

    /**
     * Shows up to 36 mines per page in slots 0-35, each as an item of the mine's dominant block
     * named after the mine, with a separator row and page controls below.
     */
    public static void openAllMinesGUI(Player p, int page) {
        Inventory inv = Bukkit.createInventory(null, 54, "Squid's MineReset GUI");
        List<Mine> mines = SquidsAutoMineReset.getInstance().getMineManager().getMines();

        // With no mines this still gives one page, and 37 mines give ceil(37/36.0) = 2 pages.
        int maxPages = Math.max(1, (int) Math.ceil(mines.size() / 36.0));
        // Out-of-range requests are clamped, so page 0 shows page 1 and page 5 of 2 shows page 2.
        page = Math.max(1, Math.min(page, maxPages));

        // For page 2 with 37 mines, startIndex is 36 and endIndex is 37, so one mine is drawn.
        int startIndex = (page - 1) * 36;
        int endIndex = Math.min(startIndex + 36, mines.size());

        for (int i = startIndex; i < endIndex; i++) {
            Mine mine = mines.get(i);
            ItemStack item = new ItemStack(mine.getDominantBlock());
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName("§7" + mine.getName());
                item.setItemMeta(meta);
            }
            // Subtracting startIndex puts each page's first mine in slot 0.
            inv.setItem(i - startIndex, item);
        }

        // Filler for the separator row above the controls (slots 36-44)
        for (int i = 36; i <= 44; i++) {
            inv.setItem(i, createItem(Material.WHITE_STAINED_GLASS_PANE, "§f"));
        }

        // Navigation controls
        if (page > 1) inv.setItem(45, createItem(Material.ARROW, "§f§lPrevious Page"));
        inv.setItem(48, createItem(Material.PAPER, "§f§lPage: " + page + " / " + maxPages));
        inv.setItem(50, createItem(Material.BARRIER, "§4§lClose Menu"));
        // Like the previous arrow, the next arrow appears only when that page exists, so a single
        // page shows just the counter and the close button.
        if (page < maxPages) inv.setItem(53, createItem(Material.ARROW, "§f§lNext Page"));

        p.openInventory(inv);
    }

    public static void openMineEditorGUI(Player p, Mine mine) {
        // The editor has three action buttons at the top left, black panes at slots 7, 16 and 25,
        // delete at 17 and back at 18.
        Inventory inv = Bukkit.createInventory(null, 27, mine.getName() + "'s config");

        inv.setItem(0, createItem(Material.NAME_TAG, "§f§lRename Mine"));
        inv.setItem(1, createItem(Material.BARREL, "§e§lBlock Composition"));
        inv.setItem(2, createItem(Material.WHITE_BANNER, "§b§lMine Flags"));

        inv.setItem(7, createItem(Material.BLACK_STAINED_GLASS_PANE, "§0"));
        inv.setItem(16, createItem(Material.BLACK_STAINED_GLASS_PANE, "§0"));
        inv.setItem(25, createItem(Material.BLACK_STAINED_GLASS_PANE, "§0"));

        inv.setItem(17, createItem(Material.BARRIER, "§4§lDelete Mine", "§7Click to delete this mine"));
        inv.setItem(18, createItem(Material.ARROW, "§f§lBack"));

        p.openInventory(inv);
    }

    public static void openDeleteConfirmGUI(Player p, Mine mine) {
        Inventory inv = Bukkit.createInventory(null, 27, "Delete " + mine.getName() + "?");

        // Every slot is filled with panes first, so the two wool buttons set afterwards replace
        // the panes at 11 and 15.
        for (int i = 0; i < 27; i++) {
            inv.setItem(i, createItem(Material.BLACK_STAINED_GLASS_PANE, "§0"));
        }

        inv.setItem(11, createItem(Material.LIME_WOOL, "§a§lYES, DELETE MINE", "§7Permanently delete", "§7Mine: §f" + mine.getName()));
        inv.setItem(15, createItem(Material.RED_WOOL, "§c§lNO, GO BACK"));

        p.openInventory(inv);
    }

    public static void openBlockCompositionGUI(Player p, Mine mine) {
        Inventory inv = Bukkit.createInventory(null, 54, mine.getName() + "'s composition");

        // Entries follow the map's iteration order, and any beyond 45 are not shown because the
        // bottom row is reserved.
        int slot = 0;
        for (Map.Entry<Material, Double> entry : mine.getComposition().entrySet()) {
            if (slot >= 45) break;
            Material material = entry.getKey();
            double percentage = entry.getValue();
            inv.setItem(slot, createItem(material, "§e" + material.name(),
                    "§7Percentage: §f" + formatNumber(percentage) + "%",
                    "§aClick to change percentage",
                    "§cRight-click to remove"));
            slot++;
        }

        for (int i = 45; i < 54; i++) inv.setItem(i, createItem(Material.BLACK_STAINED_GLASS_PANE, "§0"));
        // This is set after the pane loop, so the paper replaces the pane at slot 45.
        inv.setItem(45, createItem(Material.PAPER, "§f§lAdding blocks via gui is WIP", "§7§oUse /amr set <mine name> <block> <percentage>% for now"));
        inv.setItem(49, createItem(Material.BARRIER, "§4§lBack"));

        p.openInventory(inv);
    }

    public static void openAddBlockGUI(Player p, Mine mine) {
        Inventory inv = Bukkit.createInventory(null, 54, mine.getName() + "'s add block");

        int slot = 0;
        // Scans Material.values() in declaration order and keeps non-air blocks not already in the
        // composition. Only the first 45 matches appear, with no paging.
        for (Material material : Material.values()) {
            if (material.isBlock() && !material.isAir() && !mine.getComposition().containsKey(material)) {
                if (slot >= 45) break;
                inv.setItem(slot, createItem(material, "§e" + material.name(), "§aClick to add"));
                slot++;
            }
        }

        for (int i = 45; i < 54; i++) inv.setItem(i, createItem(Material.BLACK_STAINED_GLASS_PANE, "§0"));
        inv.setItem(49, createItem(Material.BARRIER, "§4§lBack"));

        p.openInventory(inv);
    }

    public static void openValueAdjusterGUI(Player p, Mine mine, Material material) {
        Inventory inv = Bukkit.createInventory(null, 27, mine.getName() + "'s block:" + material.name());

        // The three arrays are parallel: index i pairs an amount with a plus button and a minus
        // button in the same row, so index 3 puts +2.5% at slot 9 and -2.5% at slot 13.
        double[] values = {0.1, 0.1, 0.1, 2.5, 2.5, 2.5, 25, 25, 25};
        int[] greenSlots = {0, 1, 2, 9, 10, 11, 18, 19, 20};
        int[] redSlots = {4, 5, 6, 13, 14, 15, 22, 23, 24};

        for (int i = 0; i < values.length; i++) {
            // getOrDefault shows 0 while the material is not in the composition.
            inv.setItem(greenSlots[i], createItem(Material.LIME_WOOL, "§a+" + formatNumber(values[i]) + "%", "§7Current: §f" + formatNumber(mine.getComposition().getOrDefault(material, 0.0)) + "%"));
            inv.setItem(redSlots[i], createItem(Material.RED_WOOL, "§c-" + formatNumber(values[i]) + "%", "§7Current: §f" + formatNumber(mine.getComposition().getOrDefault(material, 0.0)) + "%"));
        }

        for (int slot : new int[]{3, 7, 12, 16, 21, 25}) inv.setItem(slot, createItem(Material.BLACK_STAINED_GLASS_PANE, "§0"));
        for (int slot : new int[]{8, 17}) inv.setItem(slot, createItem(Material.BARRIER, "§4§lBack"));
        inv.setItem(26, createItem(Material.BARRIER, "§c§lRemove Block", "§7Remove §f" + material.name(), "§7from this mine"));

        p.openInventory(inv);
    }

    public static void openFlagsGUI(Player p, Mine mine) {
        Inventory inv = Bukkit.createInventory(null, 27, mine.getName() + "'s flags");

        inv.setItem(0, createItem(Material.WHITE_BANNER, "§eReset Delay: §f" + mine.getResetDelaySeconds() + "s"));
        inv.setItem(1, createItem(Material.GRAY_BANNER, "§eReset Percentage: §f" + formatNumber(mine.getResetPercentage()) + "%"));
        inv.setItem(2, createItem(Material.BLACK_BANNER, "§eAnnounce Reset: §f" + mine.isAnnounceReset()));

        inv.setItem(26, createItem(Material.BARRIER, "§4§lExit GUI"));
        p.openInventory(inv);
    }

    public static void openFlagChangerGUI(Player p, Mine mine, String flag) {
        Inventory inv = Bukkit.createInventory(null, 27, mine.getName() + "'s flag:" + flag);

        // The announce flag gets only TRUE and FALSE buttons, and any other flag name gets three
        // rows of plus and minus steps.
        if (flag.equals("announce")) {
            inv.setItem(0, createItem(Material.LIME_WOOL, "§a§lTRUE"));
            inv.setItem(4, createItem(Material.RED_WOOL, "§c§lFALSE"));
        } else {
            for (int i : new int[]{0, 1, 2}) inv.setItem(i, createItem(Material.LIME_WOOL, "§a+1" + getUnit(flag)));
            for (int i : new int[]{9, 10, 11}) inv.setItem(i, createItem(Material.LIME_WOOL, "§a+10" + getUnit(flag)));

            // The bottom row steps by 25 for percentage and by 100 for any other flag, giving
            // "+25%" versus "+100".
            double bottomAmount = flag.equals("percentage") ? 25 : 100;
            for (int i : new int[]{18, 19, 20}) inv.setItem(i, createItem(Material.LIME_WOOL, "§a+" + formatNumber(bottomAmount) + getUnit(flag)));

            for (int i : new int[]{3, 7, 12, 16, 21, 25}) inv.setItem(i, createItem(Material.BLACK_STAINED_GLASS_PANE, "§0"));

            for (int i : new int[]{4, 5, 6}) inv.setItem(i, createItem(Material.RED_WOOL, "§c-1" + getUnit(flag)));
            for (int i : new int[]{13, 14, 15}) inv.setItem(i, createItem(Material.RED_WOOL, "§c-10" + getUnit(flag)));
            for (int i : new int[]{22, 23, 24}) inv.setItem(i, createItem(Material.RED_WOOL, "§c-" + formatNumber(bottomAmount) + getUnit(flag)));
        }

        // The close buttons in the right column are placed for every flag, announce included.
        for (int i : new int[]{8, 17, 26}) inv.setItem(i, createItem(Material.BARRIER, "§4§lClose"));
        p.openInventory(inv);
    }

    /**
     * Only the percentage flag has a unit, and every other flag name gets an empty suffix.
     */
    private static String getUnit(String flag) {
        if (flag.equals("percentage")) {
            return "%";
        } else {
            return "";
        }
    }

    private static String formatNumber(double value) {
        // Whole numbers print without a decimal point, so 25.0 becomes "25" while 2.5 stays "2.5".
        return (value == (long) value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /**
     * With no lore arguments the lore is left untouched, and if the material has no item meta the
     * item is returned without a name.
     */
    public static ItemStack createItem(Material mat, String name, String... lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            if (lore.length > 0) meta.setLore(Arrays.asList(lore));
            item.setItemMeta(meta);
        }
        return item;
    }
}
