/*
 * Checks Mine.reset by counting blocks afterwards, the delay and mined-share auto resets through
 * wait and break lines, and that flags menu settings survive a restart on the same folder. Counts
 * come from StandIn.counts, which reads the first blocks line printed.
 */
package com.fenvifen.autominereset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MineTest {
    @TempDir
    Path dir;

    @Test
    void resetFillsTheBoxByItsShares() throws Exception {
        StandIn standIn = new StandIn(dir);
        standIn.createM1();
        // The counted box reaches one block past m1 on each side, 5 by 4 by 5, so the 82 air
        // blocks around it show that reset fills only the 18 inside.
        String reset = standIn.run("/amr set m1 stone 100%", "/amr reset m1", "blocks -1 -1 -1 3 2 3");
        assertTrue(reset.contains("[Broadcast] Mine m1 has been reset!"));
        assertEquals(18, StandIn.counts(reset).get("STONE"));
        assertEquals(5 * 4 * 5 - 18, StandIn.counts(reset).get("AIR"));

        // 2000 blocks: shares under 100 leave the rest air; over 100 they are scaled to their sum.
        standIn.run("//pos1 100 0 0", "//pos2 119 4 19", "/amr create big", "/amr set big stone 30%", "/amr set big dirt 20%");
        // big is 20 by 5 by 20, 2000 blocks; shares of 30 and 20 sum under 100, so about 600
        // stone, 400 dirt and 1000 air.
        Map<String, Integer> under = StandIn.counts(standIn.run("/amr reset big", "blocks 100 0 0 119 4 19"));
        assertEquals(2000, under.get("STONE") + under.get("DIRT") + under.get("AIR"));
        assertTrue(Math.abs(under.get("STONE") - 600) < 100 && Math.abs(under.get("DIRT") - 400) < 100, under.toString());
        standIn.run("/amr set big stone 90%", "/amr set big dirt 60%");
        // 90 and 60 sum to 150, the divisor in reset, so stone expects 2000 times 90/150, 1200,
        // and no air.
        Map<String, Integer> over = StandIn.counts(standIn.run("/amr reset big", "blocks 100 0 0 119 4 19"));
        assertEquals(2000, over.get("STONE") + over.get("DIRT"));
        assertTrue(Math.abs(over.get("STONE") - 1200) < 120, over.toString());
    }

    @Test
    void timerResetsOnceTheDelayHasPassedAndOnceEnoughIsMined() throws Exception {
        StandIn standIn = new StandIn(dir);
        standIn.createM1();
        // Flags menu: delay +10 seconds.
        standIn.run("/amr set m1 stone 100%", "/amr editor m1", "click 2", "click 0", "click 9");
        assertFalse(standIn.run("wait 8").contains("has been reset"));
        // Mine counts checkAutoReset calls since its last reset; with a 10-second delay no reset
        // is expected by the 8th second and one by the 11th.
        assertTrue(standIn.run("wait 3").contains("[Broadcast] Mine m1 has been reset!"));

        // Delay -10, then percentage +25: 4 of 18 blocks mined is 22%, a fifth makes 27%.
        standIn.run("click 13", "click 8", "click 1", "click 18", "break 0 0 0", "break 1 0 0", "break 2 0 0", "break 0 1 0");
        // With the delay back at 0 only the 25% threshold acts: 4 of 18 mined is 22.2%.
        assertFalse(standIn.run("wait 3").contains("has been reset"));
        // The fifth makes 27.8%, and the reset refills all 18 with stone.
        String mined = standIn.run("break 1 1 0", "wait 2", "blocks 0 0 0 2 1 2");
        assertTrue(mined.contains("[Broadcast] Mine m1 has been reset!"));
        assertEquals(18, StandIn.counts(mined).get("STONE"));
    }

    @Test
    void flagsMenuChangesAndTheWholeMineSurviveARestart() throws Exception {
        StandIn standIn = new StandIn(dir);
        standIn.createM1();
        standIn.run("/amr set m1 stone 60%", "/amr set m1 dirt 40%", "/amr editor m1", "click 2");
        // Delay: -1 stays at 0, then +100 -10 +1; percentage: +25 four times and once more stays at 100.
        standIn.run("click 0", "click 4", "click 18", "click 13", "click 0", "click 8");
        standIn.run("click 1", "click 18", "click 19", "click 20", "click 18", "click 18", "click 8");
        String flags = standIn.run("click 2", "click 4");
        // The delay stays 0 on -1, then 100 - 10 + 1 gives 91.
        assertTrue(flags.contains("Reset Delay: 91s") && flags.contains("Reset Percentage: 100%"), flags);
        assertTrue(flags.contains("Announce Reset: false"), flags);

        StandIn restarted = standIn.restart();
        String info = restarted.run("/amr info m1");
        // Everything is read back from mines.yml, the blocks in their saved order.
        assertTrue(info.contains("""
                [Steve] Volume: 18 blocks
                [Steve] Reset delay: 91s
                [Steve] Reset percentage: 100.0%
                [Steve] Announce reset: false
                [Steve] Blocks:
                [Steve]  - STONE 60.0%
                [Steve]  - DIRT 40.0%
                """), info);
        String filled = restarted.run("/amr set m1 stone 100%", "/amr set m1 dirt 0%", "/amr reset m1", "blocks -1 -1 -1 3 2 3");
        // Announce off stops the broadcast; dirt at 0% is never drawn, so all 18 are stone.
        assertFalse(filled.contains("has been reset"));
        assertEquals(18, StandIn.counts(filled).get("STONE"));
    }
}
