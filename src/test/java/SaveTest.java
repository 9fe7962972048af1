/*
 * Writes a save record through GameDriver, then checks that Continue restores it and that New Game
 * asks before deleting it. Before each test the game goes back to the main menu, so each test
 * starts in state 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class SaveTest {

    @Before
    public void atMainMenu() throws Exception {
        GameDriver.backToMainMenu();
        GameDriver.toMainMenu(false);
    }

    @Test
    public void continueBringsBackTheSavedLevelStatsAndGates() throws Exception {
        // Saves level 8, stat 6 and 2 unlocked gates, the values that the asserts below expect.
        GameDriver.saveRecord(8, 6, 2);
        GameDriver.chooseRow(1);
        GameDriver.waitState(7, 200);
        assertEquals(8, Game.levelId);
        assertEquals(6, Game.playerStats[0]);
        // HP in playerStats[1] is restored to full on load, not taken from the record.
        assertEquals("HP full", 202, Game.playerStats[1]);
        assertEquals(203, Game.playerStats[3]);
        assertEquals(2, ((Integer) GameDriver.field("unlockedGates")).intValue());
        assertEquals(64, GameDriver.hero().xPos >> 8);
    }

    @Test
    public void newGameOverARecordAsksThenDeletesItAndPlaysThePrologue() throws Exception {
        GameDriver.saveRecord(4, 3, 1);
        GameDriver.chooseRow(0);
        // With a record present, New Game first asks in state 104; the right soft key cancels and
        // keeps the record store.
        assertEquals(104, Game.gameState);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(5, Game.gameState);
        assertEquals("kept", 1, RecordStore.listRecordStores().length);

        GameDriver.chooseRow(0);
        assertEquals(104, Game.gameState);
        GameDriver.press(GameDriver.LEFT_SOFT);
        // In MIDP, listRecordStores returns null when no record store exists, so a null here means
        // the record was deleted.
        assertTrue("deleted", RecordStore.listRecordStores() == null);
        GameDriver.waitState(7, 200);
        assertTrue("the prologue", Game.inBattle);
        // A fresh game starts with playerStats[0] at 1, not the 3 that was saved.
        assertEquals(1, Game.playerStats[0]);
    }
}
