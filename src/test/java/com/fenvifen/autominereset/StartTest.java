/*
 * Checks the start: the plug-in enables, creates mines.yml and answers on each alias, and with
 * WorldEdit absent it logs an error and stays disabled.
 */
package com.fenvifen.autominereset;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {
    @TempDir
    Path dir;

    @Test
    void enablesFromPluginYmlAndAnswersOnEveryAlias() throws Exception {
        StandIn standIn = new StandIn(dir);
        // run with no lines returns the start log.
        assertTrue(standIn.run().contains("[INFO] [SquidsAutoMineReset] Squid's AutoMineReset enabled."));
        assertTrue(Files.exists(dir.resolve("plugins/SquidsAutoMineReset/mines.yml")));
        for (String label : new String[]{"amr", "squidsautominereset", "autominereset"}) {
            // Each alias prints the same help.
            assertTrue(standIn.run("/" + label).contains("[Steve] /amr list - List all registered mines."), label);
        }
        assertTrue(standIn.run("console amr reload").contains("[Console] Configuration reloaded."));
    }

    @Test
    void withoutWorldEditItLogsAndEndsDisabled() throws Exception {
        // false starts the server without WorldEdit.
        StandIn standIn = new StandIn(dir, false);
        assertTrue(standIn.run().contains("[SEVERE] [SquidsAutoMineReset] WorldEdit is required but was not found. Disabling."));
        assertFalse(standIn.server.getPluginManager().getPlugin("SquidsAutoMineReset").isEnabled());
        // Commands are still answered, with a message that the plug-in is disabled.
        assertTrue(standIn.run("/amr").contains("plugin is disabled"));
    }
}
