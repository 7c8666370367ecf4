package com.fenvifen.autominereset;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;

/**
 * A box of blocks in one world that is refilled with a mix of materials, by hand, after a delay or
 * once enough of it is mined. The world is kept by name, so a mine outlives its world being unloaded.
 */
public class Mine {
    /**
     * One generator shared by every mine and never seeded, so two resets of the same mine draw
     * different layouts.
     */
    private static final Random RANDOM = new Random();

    private String name;
    private final String worldName;
    /**
     * Corners are inclusive and each min must not exceed its max; the volume and the block loops
     * both assume it.
     */
    private final int minX, minY, minZ, maxX, maxY, maxZ;
    // Insertion-ordered: the composition menu shows the blocks in this order.
    private final LinkedHashMap<Material, Double> composition = new LinkedHashMap<>();
    private long resetDelaySeconds;
    private double resetPercentage;
    private boolean announceReset = true;
    /**
     * Counts checkAutoReset calls since the last reset. It is not serialized, so every load starts
     * the count at 0.
     */
    private long secondsSinceReset;

    public Mine(String name, World world, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this(name, world.getName(), minX, minY, minZ, maxX, maxY, maxZ);
    }

    private Mine(String name, String worldName, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.name = name;
        this.worldName = worldName;
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWorldName() {
        return worldName;
    }

    public long getTotalVolume() {
        // The cast widens the first factor, so the whole product is taken in long. For 0 0 0 to 2
        // 1 2 it gives 3 * 2 * 3 = 18.
        return (long) (maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
    }

    /**
     * Material to its share in percent; callers change this map directly.
     */
    public LinkedHashMap<Material, Double> getComposition() {
        return composition;
    }

    public long getResetDelaySeconds() {
        return resetDelaySeconds;
    }

    public void setResetDelaySeconds(long resetDelaySeconds) {
        this.resetDelaySeconds = resetDelaySeconds;
    }

    public double getResetPercentage() {
        return resetPercentage;
    }

    public void setResetPercentage(double resetPercentage) {
        this.resetPercentage = resetPercentage;
    }

    public boolean isAnnounceReset() {
        return announceReset;
    }

    public void setAnnounceReset(boolean announceReset) {
        this.announceReset = announceReset;
    }

    /**
     * The material with the largest share (the first of equal ones); STONE while the composition is
     * empty.
     */
    public Material getDominantBlock() {
        Material dominant = Material.STONE;
        // Starting below any share lets even a 0 share win. The strict comparison keeps the first
        // of equal shares.
        double largest = -1;
        for (Map.Entry<Material, Double> entry : composition.entrySet()) {
            if (entry.getValue() > largest) {
                dominant = entry.getKey();
                largest = entry.getValue();
            }
        }
        return dominant;
    }

    /**
     * Draws every block of the box by the shares. Shares adding up to under 100 leave the rest AIR;
     * over 100 they are scaled to their sum. A mine whose world is not loaded is left as it is.
     */
    public void reset() {
        World world = Bukkit.getWorld(worldName);
        // With no world loaded, no block changes and the counter is not cleared. Once the delay
        // has passed, checkAutoReset then calls this every second.
        if (world == null) return;
        // Shares 30 and 20 give a total of 100: a roll in [50, 100) matches nothing and stays AIR.
        // Shares 90 and 60 give 150, so stone gets 90/150 = 60%. An empty composition fills the
        // box with AIR.
        double total = Math.max(100.0, composition.values().stream().mapToDouble(Double::doubleValue).sum());
        forEachBlock(world, block -> {
            double roll = RANDOM.nextDouble() * total;
            Material type = Material.AIR;
            for (Map.Entry<Material, Double> entry : composition.entrySet()) {
                roll -= entry.getValue();
                // The roll lies in [0, total), so a share of 0 is never picked.
                if (roll < 0) {
                    type = entry.getKey();
                    break;
                }
            }
            block.setType(type);
        });
        secondsSinceReset = 0;
        if (announceReset) {
            Bukkit.broadcastMessage("§aMine §f" + name + " §ahas been reset!");
        }
    }

    /**
     * Called once a second. Resets once the delay (when set) has passed since the last reset, or once
     * at least the reset percentage (when set) of the box is air.
     */
    public void checkAutoReset() {
        secondsSinceReset++;
        // A due delay takes precedence. The percentage scan, which reads every block of the box,
        // runs only while the delay is not yet due.
        if (resetDelaySeconds > 0 && secondsSinceReset >= resetDelaySeconds) {
            reset();
        } else if (resetPercentage > 0 && getMinedPercentage() >= resetPercentage) {
            reset();
        }
    }

    private double getMinedPercentage() {
        World world = Bukkit.getWorld(worldName);
        // Without the world, nothing counts as mined, so the percentage never triggers a reset.
        if (world == null) return 0;
        // An array, because the lambda cannot change a local variable.
        long[] air = {0};
        forEachBlock(world, block -> {
            if (block.getType().isAir()) air[0]++;
        });
        // For example, 5 air blocks out of 18 give 27.8%.
        return air[0] * 100.0 / getTotalVolume();
    }

    private void forEachBlock(World world, Consumer<Block> action) {
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    action.accept(world.getBlockAt(x, y, z));
                }
            }
        }
    }

    /**
     * The keys must match the ones deserialize reads.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("world", worldName);
        map.put("minX", minX);
        map.put("minY", minY);
        map.put("minZ", minZ);
        map.put("maxX", maxX);
        map.put("maxY", maxY);
        map.put("maxZ", maxZ);
        Map<String, Double> blocks = new LinkedHashMap<>();
        // Materials are stored by enum name; deserialize matches them back.
        composition.forEach((material, share) -> blocks.put(material.name(), share));
        map.put("composition", blocks);
        map.put("resetDelaySeconds", resetDelaySeconds);
        map.put("resetPercentage", resetPercentage);
        map.put("announceReset", announceReset);
        return map;
    }

    /**
     * The reverse of serialize, from the values of a loaded mines.yml section. An unknown material
     * throws, so that the whole mine is skipped.
     */
    public static Mine deserialize(Map<String, Object> map) {
        // A missing number, or a missing announceReset when it is unboxed, throws
        // NullPointerException. That also skips the mine.
        Mine mine = new Mine((String) map.get("name"), (String) map.get("world"),
                number(map, "minX").intValue(), number(map, "minY").intValue(), number(map, "minZ").intValue(),
                number(map, "maxX").intValue(), number(map, "maxY").intValue(), number(map, "maxZ").intValue());
        // Only a ConfigurationSection is read. A plain Map, such as the one serialize builds, is
        // passed over and leaves the composition empty.
        if (map.get("composition") instanceof ConfigurationSection blocks) {
            for (Map.Entry<String, Object> entry : blocks.getValues(false).entrySet()) {
                // matchMaterial ignores case and a "minecraft:" prefix.
                Material material = Material.matchMaterial(entry.getKey());
                if (material == null) {
                    throw new IllegalArgumentException("unknown material " + entry.getKey());
                }
                mine.composition.put(material, ((Number) entry.getValue()).doubleValue());
            }
        }
        mine.resetDelaySeconds = number(map, "resetDelaySeconds").longValue();
        mine.resetPercentage = number(map, "resetPercentage").doubleValue();
        mine.announceReset = (Boolean) map.get("announceReset");
        return mine;
    }

    private static Number number(Map<String, Object> map, String key) {
        return (Number) map.get(key);
    }
}
