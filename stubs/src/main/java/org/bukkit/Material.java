// Stand-in for the Bukkit API's Material: the constants the plug-in names, a few ores and stones, and
// whether each is a placeable block.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR(true), STONE(true), COBBLESTONE(true), DIRT(true), GRAVEL(true), ANDESITE(true),
    COAL_ORE(true), IRON_ORE(true), GOLD_ORE(true), DIAMOND_ORE(true),
    BARREL(true), BARRIER(true), WHITE_BANNER(true), GRAY_BANNER(true), BLACK_BANNER(true),
    WHITE_STAINED_GLASS_PANE(true), BLACK_STAINED_GLASS_PANE(true), LIME_WOOL(true), RED_WOOL(true),
    ARROW(false), PAPER(false), NAME_TAG(false);

    private final boolean block;

    Material(boolean block) {
        this.block = block;
    }

    public boolean isBlock() {
        return block;
    }

    public boolean isAir() {
        return this == AIR;
    }

    /** Any case, with or without a "minecraft:" prefix; null for an unknown name. */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) key = key.substring("MINECRAFT:".length());
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
