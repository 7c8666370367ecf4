// Stand-in for WorldEdit's Region: the cuboid between two corners, whichever way they were set.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class Region {
    private final BlockVector3 first;
    private final BlockVector3 second;

    public Region(BlockVector3 first, BlockVector3 second) {
        this.first = first;
        this.second = second;
    }

    public BlockVector3 getMinimumPoint() {
        return new BlockVector3(Math.min(first.x(), second.x()), Math.min(first.y(), second.y()), Math.min(first.z(), second.z()));
    }

    public BlockVector3 getMaximumPoint() {
        return new BlockVector3(Math.max(first.x(), second.x()), Math.max(first.y(), second.y()), Math.max(first.z(), second.z()));
    }
}
