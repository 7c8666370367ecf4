/*
 * Drives /amr through StandIn lines and checks the printed replies and the saved mines.yml:
 * refusals, create, list, info, delete, set, unset, rename by chat, reload and tab completion.
 * Each test builds its own StandIn in a fresh @TempDir folder, most call createM1 for the 18-block
 * mine m1, and run returns only what was printed since its previous call.
 */
package com.fenvifen.autominereset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {
    @TempDir
    Path dir;

    @Test
    void permissionAndConsoleRefusals() throws Exception {
        StandIn standIn = new StandIn(dir);
        // After deop even the bare /amr is refused, so the permission check comes before any
        // subcommand.
        assertTrue(standIn.run("deop", "/amr").contains("[Steve] You do not have permission to use this command."));
        // Lines starting with console run as the console, which is refused mine commands yet still
        // gets the help.
        String console = standIn.run("op", "console amr list", "console amr");
        assertTrue(console.contains("[Console] Only players can execute mine configuration commands."));
        assertTrue(console.contains("[Console] /amr reload - Reload the configuration."));
    }

    @Test
    void createListInfoAndDelete() throws Exception {
        StandIn standIn = new StandIn(dir);
        assertTrue(standIn.createM1().contains("[Steve] Created mine 'm1' successfully!"));
        assertTrue(standIn.run("/amr list").contains("[Steve] - m1 [click: /amr editor m1]"));
        String info = standIn.run("/amr info M1");
        // Asking for M1 finds m1, so names match regardless of case; 18 is the 3 by 2 by 3 box
        // that createM1 selects.
        assertTrue(info.contains("[Steve] World: world\n[Steve] Volume: 18 blocks\n[Steve] Reset delay: 0s"), info);
        assertTrue(standIn.run("/amr create bad.name").contains("can only contain letters"));
        assertTrue(standIn.run("/amr create m1").contains("A mine with that name already exists."));
        // A selection made in world a is incomplete in world b: no mine in b with a's corners.
        assertTrue(standIn.run("world a", "//pos1 0 0 0", "//pos2 1 1 1", "world b", "/amr create across")
                .contains("Please make a complete WorldEdit region selection first."));
        assertTrue(standIn.run("/amr info across").contains("Mine not found."));

        assertTrue(standIn.run("/amr delete m1").contains("Mine deleted successfully."));
        // A second delete and a lookup of the deleted name both answer Mine not found.
        assertTrue(standIn.run("/amr delete m1", "/amr info m1").contains("Mine not found.\n[Steve] Mine not found."));
        assertFalse(standIn.minesYml().contains("m1"));
    }

    @Test
    void setAndUnsetAreCheckedAndSaved() throws Exception {
        StandIn standIn = new StandIn(dir);
        standIn.createM1();
        assertTrue(standIn.run("/amr set m1 minecraft:stone 12.5%").contains("Set STONE to 12.5% in m1"));
        assertTrue(standIn.minesYml().contains("STONE: 12.5"));
        // Granite is refused though it is a block, so only a narrower set of blocks is accepted,
        // as the tab completion of d also shows.
        String[][] refusals = {
            {"/amr set m1 stone 25", "The percentage must end with %"},
            {"/amr set m1 stone %", "Please enter a percentage before the %."},
            {"/amr set m1 stone ten%", "Invalid percentage."},
            {"/amr set m1 stone 100.5%", "Percentage must be between 0% and 100%."},
            {"/amr set m1 granite 5%", "Invalid block type."},
            {"/amr set m1 paper 5%", "Invalid block type."},
            {"/amr set nope stone 5%", "Mine not found."},
        };
        for (String[] refusal : refusals) {
            assertTrue(standIn.run(refusal[0]).contains("[Steve] " + refusal[1]), refusal[0]);
        }
        // None of the refused lines changed the saved share.
        assertTrue(standIn.minesYml().contains("STONE: 12.5"));

        String listed = standIn.run("/amr set m1 dirt 5%", "/amr unset m1");
        // unset without a block lists the shares in the order they were added, as Mine's
        // LinkedHashMap keeps them, and as doubles, so 5 shows as 5.0%.
        assertTrue(listed.contains("[Steve] - STONE 12.5%\n[Steve] - DIRT 5.0%"), listed);
        assertTrue(standIn.run("/amr unset m1 gravel").contains("That block is not configured in this mine."));
        assertTrue(standIn.run("/amr unset m1 dirt").contains("Removed DIRT from m1"));
        assertFalse(standIn.minesYml().contains("DIRT"));
    }

    @Test
    void renameThroughChat() throws Exception {
        StandIn standIn = new StandIn(dir);
        standIn.createM1();
        // Cancel ends the first prompt; bad name, with its space, is refused and ends the second,
        // so hello goes to chat as an ordinary message.
        String cancelled = standIn.run("/amr rename m1", "chat cancel", "/amr rename m1", "chat bad name", "chat hello");
        assertTrue(cancelled.contains("Rename cancelled.") && cancelled.contains("Invalid name!"), cancelled);
        // Answers taken by a rename prompt are not passed on to chat.
        assertFalse(cancelled.contains("<Steve> cancel") || cancelled.contains("<Steve> bad name"), cancelled);
        assertTrue(cancelled.contains("[Chat] <Steve> hello"));

        String renamed = standIn.run("/amr rename m1", "chat quarry", "/amr info m1", "/amr info quarry");
        assertTrue(renamed.contains("Mine successfully renamed to quarry"));
        assertFalse(renamed.contains("<Steve> quarry"));
        assertTrue(renamed.contains("Mine not found.") && renamed.contains("--- quarry ---"), renamed);
        assertTrue(standIn.minesYml().contains("name: quarry") && !standIn.minesYml().contains("m1"));
    }

    @Test
    void reloadReadsMinesYmlAgain() throws Exception {
        StandIn standIn = new StandIn(dir);
        standIn.createM1();
        Path file = dir.resolve("plugins/SquidsAutoMineReset/mines.yml");
        // Reload picks up a mine edited into the file by hand.
        Files.writeString(file, standIn.minesYml().replace("m1", "m2"));
        assertTrue(standIn.run("/amr reload", "/amr info m2").contains("--- m2 ---"));
        Files.writeString(file, "mines: {}\n");
        // Reloading from the console with an empty mines map drops m2 for the player too.
        assertTrue(standIn.run("console amr reload", "/amr info m2").contains("Configuration reloaded.\n[Steve] Mine not found."));
    }

    @Test
    void tabCompletion() throws Exception {
        StandIn standIn = new StandIn(dir);
        standIn.createM1();
        String tab = standIn.run("tab /amr re", "tab /amr info ", "tab /amr set m1 d", "tab /amr set m1 dirt 5",
                "/amr set m1 gold_ore 5%", "tab /amr unset m1 ");
        // One line per tab or command: subcommands starting with re, mine names, blocks starting
        // with d, a percentage completed with %, and for unset only the blocks m1 holds.
        assertEquals(List.of("[Tab] rename, reset, reload", "[Tab] m1", "[Tab] DIAMOND_ORE, DIRT", "[Tab] 5%",
                "[Steve] Set GOLD_ORE to 5% in m1", "[Tab] GOLD_ORE"), tab.lines().toList());
        assertEquals(List.of(), standIn.server.tabComplete(standIn.server.getConsoleSender(), "amr "));
    }
}
