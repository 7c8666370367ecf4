package com.fenvifen.autominereset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.bukkit.Server;

/**
 * Runs the plug-in on the stand-in server in a run folder, as the README's start does: the built
 * classes packed into a jar in plugins/, console lines in, printed lines out.
 */
final class StandIn {
    final Path dir;
    final Server server;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * With worldEdit false, the server starts without the WorldEdit plug-in.
     */
    StandIn(Path dir, boolean worldEdit) throws IOException {
        this.dir = dir;
        Path jar = dir.resolve("plugins/amr.jar");
        // Packed once per folder, so restart reuses the jar. target/classes must already be built,
        // relative to the working directory.
        if (!Files.exists(jar)) pack(Path.of("target/classes"), jar);
        // Auto-flush, so every print is in out before run reads it.
        server = new Server(dir.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        server.start(worldEdit);
    }

    StandIn(Path dir) throws IOException {
        this(dir, true);
    }

    /** Runs the lines and returns all that was printed since the last call (the start, at first). */
    String run(String... lines) {
        for (String line : lines) server.line(line);
        String printed = out.toString(StandardCharsets.UTF_8);
        // Cleared, so each run returns only its own output.
        out.reset();
        return printed;
    }

    /** A mine m1 over the 18 blocks from 0 0 0 to 2 1 2 of world "world". */
    String createM1() {
        return run("//pos1 0 0 0", "//pos2 2 1 2", "/amr create m1");
    }

    StandIn restart() throws IOException {
        server.stop();
        // Same folder, so the plug-in reads the files the stopped server saved.
        return new StandIn(dir);
    }

    String minesYml() throws IOException {
        return Files.readString(dir.resolve("plugins/SquidsAutoMineReset/mines.yml"));
    }

    private static void pack(Path classes, Path jar) throws IOException {
        Files.createDirectories(jar.getParent());
        try (OutputStream file = Files.newOutputStream(jar); JarOutputStream out = new JarOutputStream(file);
             Stream<Path> walk = Files.walk(classes)) {
            for (Path path : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                // Jar entry names need forward slashes, whatever the platform separator.
                out.putNextEntry(new JarEntry(classes.relativize(path).toString().replace('\\', '/')));
                Files.copy(path, out);
            }
        }
    }

    /** The counts that the first "blocks" line printed, by material name; a material absent is 0. */
    static Map<String, Integer> counts(String printed) {
        // Throws NoSuchElementException when no blocks line was printed.
        String line = printed.lines().filter(l -> l.startsWith("[Blocks] {")).findFirst().orElseThrow();
        Map<String, Integer> counts = new HashMap<>();
        // The line looks like "[Blocks] {STONE=18, AIR=82}"; the prefix and closing brace are cut
        // off.
        for (String pair : line.substring("[Blocks] {".length(), line.length() - 1).split(", ")) {
            counts.put(pair.substring(0, pair.indexOf('=')), Integer.parseInt(pair.substring(pair.indexOf('=') + 1)));
        }
        return counts;
    }
}
