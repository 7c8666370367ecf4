// Stand-in for the Bukkit API's ChatColor: only stripColor.
package org.bukkit;

public final class ChatColor {
    private ChatColor() {
    }

    /** Removes every section-sign colour or format code, e.g. "§a§lName" becomes "Name". */
    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)§[0-9A-FK-ORX]", "");
    }
}
