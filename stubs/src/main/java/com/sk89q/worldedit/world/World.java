// Stand-in for WorldEdit's World: a Bukkit world seen by WorldEdit, equal by its name.
package com.sk89q.worldedit.world;

public record World(String name) {
}
