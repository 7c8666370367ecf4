// Stand-in for a Bukkit player: what it is sent and the menus it opens are printed on the stand-in's
// console; its permissions are its op status.
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final UUID uniqueId = UUID.randomUUID();
    private final Spigot spigot = new Spigot();
    private World world;
    private boolean op = true;
    private InventoryView openInventory;

    public Player(Server server, String name, World world) {
        this.server = server;
        this.name = name;
        this.world = world;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public World getWorld() {
        return world;
    }

    public void setWorld(World world) {
        this.world = world;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        server.print(name, message);
    }

    public Spigot spigot() {
        return spigot;
    }

    public class Spigot {
        /** Prints the component's text, and the command that a click on it runs. */
        public void sendMessage(BaseComponent component) {
            ClickEvent click = component.getClickEvent();
            server.print(name, component.toPlainText() + (click == null ? "" : " [click: " + click.getValue() + "]"));
        }
    }

    /** Prints the menu's title and size, then each filled slot: slot, material, name and lore. */
    public void openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory);
        server.print(name, "Menu: " + openInventory.getTitle() + " (" + inventory.getSize() + " slots)");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            String text = meta == null ? "" : " \"" + meta.getDisplayName() + "\""
                    + (meta.getLore() == null ? "" : " " + String.join(" / ", meta.getLore()));
            server.print(name, "  " + slot + ": " + item.getType() + text);
        }
    }

    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        if (openInventory == null) return;
        openInventory = null;
        server.print(name, "Menu closed");
    }
}
