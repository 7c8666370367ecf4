// Stand-in for a Bukkit block: one position in a stand-in World's block map.
package org.bukkit.block;

import java.util.Map;

import org.bukkit.Material;

public class Block {
    private final Map<String, Material> blocks;
    private final String position;

    public Block(Map<String, Material> blocks, String position) {
        this.blocks = blocks;
        this.position = position;
    }

    public Material getType() {
        return blocks.getOrDefault(position, Material.AIR);
    }

    public void setType(Material type) {
        if (type.isAir()) blocks.remove(position);
        else blocks.put(position, type);
    }
}
