/*
 * Takes a mine's new name from a player's next chat message. awaitRenameInput stores a session per
 * player UUID, and onChat consumes and hides that message, ends the session, and applies a valid
 * name on the server thread before running the optional follow-up.
 */
package com.fenvifen.autominereset.listeners;

import com.fenvifen.autominereset.Mine;
import com.fenvifen.autominereset.SquidsAutoMineReset;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatListener implements Listener {

    public record RenameSession(Mine mine, Runnable postAction) {}

    /**
     * The map is concurrent because the asynchronous chat handler reads it too.
     */
    private static final Map<UUID, RenameSession> activeSessions = new ConcurrentHashMap<>();

    public static void awaitRenameInput(Player p, Mine mine, Runnable callback) {
        // A second call for the same player replaces the earlier session.
        activeSessions.put(p.getUniqueId(), new RenameSession(mine, callback));
        p.sendMessage("§ePlease type the new name for §a" + mine.getName() + " §ein chat.");
        p.sendMessage("§7(Type 'cancel' to abort)");
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        RenameSession session = activeSessions.get(p.getUniqueId());

        if (session == null) return;

        // Cancelling keeps the typed name out of public chat.
        e.setCancelled(true);

        String input = e.getMessage().trim();

        if (input.equalsIgnoreCase("cancel")) {
            activeSessions.remove(p.getUniqueId());
            p.sendMessage("§cRename cancelled.");
            return;
        }

        // A name like "my mine" fails on its space, and the player must restart the rename.
        if (!input.matches("^[a-zA-Z0-9_-]+$")) {
            activeSessions.remove(p.getUniqueId());
            p.sendMessage("§cInvalid name! Use alphanumeric characters, _ or - only.");
            return;
        }

        // Removed before scheduling, so later messages count as normal chat.
        activeSessions.remove(p.getUniqueId());

        // Chat events fire off the main thread; apply the rename on the server thread
        SquidsAutoMineReset.getInstance().getServer().getScheduler().runTask(SquidsAutoMineReset.getInstance(), () -> {
            session.mine().setName(input);
            p.sendMessage("§aMine successfully renamed to " + input);

            if (session.postAction() != null) session.postAction().run();
        });
    }
}
