// Stand-in for WorldEdit's IncompleteRegionException: no complete selection in the world asked for.
package com.sk89q.worldedit;

public class IncompleteRegionException extends Exception {
    public IncompleteRegionException() {
        super("Make a region selection first.");
    }
}
