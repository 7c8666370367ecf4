/*
 * Opens the menus with /amr gui and /amr editor, presses slots with click lines and reads each
 * printed menu as slot, material and label. One test pages the all-mines menu and walks the
 * editor's rename and delete; the other moves a share with every button of the value menu, then
 * adds and removes blocks.
 */
package com.fenvifen.autominereset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MenusTest {
    /**
     * One printed adjuster button: group 1 is its slot, group 2 its signed step, group 3 the
     * current share.
     */
    private static final Pattern BUTTON = Pattern.compile("\\[Steve] {3}(\\d+): \\w+_WOOL \"([+-][\\d.]+)%\" Current: ([\\d.]+)%");

    @TempDir
    Path dir;

    @Test
    void allMinesPagesAndEditorNavigation() throws Exception {
        StandIn standIn = new StandIn(dir);
        standIn.run("//pos1 0 0 0", "//pos2 1 1 1");
        for (int i = 1; i <= 37; i++) standIn.run("/amr create m" + i);
        String first = standIn.run("/amr gui");
        // With 37 mines, page 1 fills slots 0 to 35 and puts Next Page at 53, so the 37th mine
        // lands on page 2 in slot 0.
        assertTrue(first.contains("35: STONE") && !first.contains("36: STONE") && first.contains("53: ARROW \"Next Page\""));
        // A click in Steve's own inventory below the menu is cancelled too, so no menu item can be collected.
        assertFalse(standIn.run("click 60").contains("Click not cancelled"));
        String second = standIn.run("click 53");
        assertTrue(second.contains("\"Page: 2 / 2\"") && second.contains("0: STONE") && !second.contains("1: STONE"), second);
        assertTrue(standIn.run("click 45").contains("\"Page: 1 / 2\""));
        String mine = standIn.run("click 50", "/amr gui", "click 0");
        // Slot 50 closes the menu; slot 0 of the reopened menu opens the first mine's 27-slot
        // config.
        assertTrue(mine.contains("[Steve] Menu closed") && mine.contains("'s config (27 slots)"), mine);
        assertTrue(standIn.run("click 18").contains("Menu: Squid's MineReset GUI"));

        String renamed = standIn.run("/amr editor m1", "click 0", "chat renamed");
        assertTrue(renamed.contains("Please type the new name for m1") && renamed.contains("Menu: renamed's config"), renamed);
        assertTrue(standIn.run("click 17", "click 15").contains("Menu: renamed's config"));
        String refused = standIn.run("click 17", "deop", "click 11", "op", "/amr info renamed");
        // Delete by slot 11 is refused after deop: the mine, 2 by 2 by 2 blocks, remains.
        assertTrue(refused.contains("Volume: 8 blocks") && !refused.contains("has been deleted"), refused);
        String deleted = standIn.run("click 11", "/amr info renamed");
        assertTrue(deleted.contains("Mine renamed has been deleted.") && deleted.contains("Mine not found."), deleted);
        assertFalse(standIn.minesYml().contains("renamed"));
    }

    @Test
    void compositionMenuAndValueAdjuster() throws Exception {
        StandIn standIn = new StandIn(dir);
        standIn.createM1();
        standIn.run("/amr set m1 stone 50%", "/amr set m1 dirt 20%", "/amr editor m1", "click 1");
        String adjuster = standIn.run("click 0");
        assertTrue(adjuster.contains("Menu: m1's block:STONE"));
        // Each button, clicked and then undone by its opposite: the share moves by what its label says.
        Matcher buttons = BUTTON.matcher(adjuster);
        int seen = 0;
        while (buttons.find()) {
            // Clicks the button and expects the share to move from 50 by its label; the button of
            // opposite sign, four slots after a plus or four before a minus, then undoes it.
            String after = standIn.run("click " + buttons.group(1));
            Matcher current = BUTTON.matcher(after);
            assertTrue(current.find(), after);
            assertEquals(50 + Double.parseDouble(buttons.group(2)), Double.parseDouble(current.group(3)), 1e-9, buttons.group());
            standIn.run("click " + (Integer.parseInt(buttons.group(1)) + (buttons.group(2).startsWith("+") ? 4 : -4)));
            seen++;
        }
        assertEquals(18, seen);
        assertTrue(standIn.run("click 18", "click 19", "click 20").contains("Current: 100%"));
        assertTrue(standIn.run("click 22", "click 23", "click 24", "click 22", "click 22").contains("Current: 0%"));

        String back = standIn.run("click 8", "rightclick 1");
        // Right-clicking slot 1 of the composition menu removes its second block, DIRT.
        assertTrue(back.contains("Menu: m1's composition") && back.contains("Removed DIRT from m1"), back);
        String added = standIn.run("click 45", "click 0");
        assertTrue(added.contains("Menu: m1's add block") && added.contains("Added COBBLESTONE to m1"), added);
        // A block added from slot 0 of the add menu starts at 0% and opens straight into its
        // adjuster.
        assertTrue(added.contains("Menu: m1's block:COBBLESTONE") && added.contains("Current: 0%"), added);
        String removed = standIn.run("click 26", "click 49");
        assertTrue(removed.contains("Removed COBBLESTONE from m1") && removed.contains("Menu: m1's config"), removed);
        // STONE was brought to 0 by the lower buttons earlier, and no other block remains.
        assertTrue(standIn.minesYml().contains("composition:\n      STONE: 0.0\n    reset"), standIn.minesYml());
    }
}
