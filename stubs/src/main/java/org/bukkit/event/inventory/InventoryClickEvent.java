// Stand-in for the Bukkit API's InventoryClickEvent: a click on one raw slot of an open menu.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent {
    private final Player whoClicked;
    private final InventoryView view;
    private final int rawSlot;
    private final boolean rightClick;
    private boolean cancelled;

    public InventoryClickEvent(Player whoClicked, InventoryView view, int rawSlot, boolean rightClick) {
        this.whoClicked = whoClicked;
        this.view = view;
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
    }

    public Player getWhoClicked() {
        return whoClicked;
    }

    public InventoryView getView() {
        return view;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    /** The item in the clicked slot of the menu; null below it (the player's own inventory is not kept). */
    public ItemStack getCurrentItem() {
        int size = view.getTopInventory().getSize();
        return rawSlot >= 0 && rawSlot < size ? view.getTopInventory().getItem(rawSlot) : null;
    }

    public boolean isRightClick() {
        return rightClick;
    }

    /** The stand-in moves no item either way; it prints when a click is not cancelled. */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
