// Stand-in for WorldEdit's LocalSession: one player's selection, two corners in one world. Setting a
// corner in another world starts a new selection there.
package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

public class LocalSession {
    private final BlockVector3[] corners = new BlockVector3[2];
    private World selectionWorld;

    /** Index 0 is //pos1, 1 is //pos2. */
    public void setCorner(int index, World world, BlockVector3 position) {
        if (!world.equals(selectionWorld)) {
            corners[0] = null;
            corners[1] = null;
            selectionWorld = world;
        }
        corners[index] = position;
    }

    public Region getSelection(World world) throws IncompleteRegionException {
        if (world == null || !world.equals(selectionWorld) || corners[0] == null || corners[1] == null) {
            throw new IncompleteRegionException();
        }
        return new Region(corners[0], corners[1]);
    }
}
