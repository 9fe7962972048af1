/*
 * Drives the in-game menu, state 14, which the left soft key opens in play, through its rows: back
 * to play, save, the gate screen, music, help and the way back to the main menu; also the status
 * page on the right soft key and the pause that pauseApp brings. Setup keeps a level already in
 * play and starts a fresh level 0 only when the game is elsewhere. Saves are checked by reading
 * the record back, level first and stat 0 next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class InGameMenuTest {

    @Before
    public void playing() throws Exception {
        if (Game.gameState != 7) {
            GameDriver.freshLevelZero();
        }
    }

    private static int row() throws Exception {
        return ((Integer) GameDriver.field("subMenuCursor")).intValue();
    }

    /** Opens the in-game menu and chooses the row. */
    private static void choose(int row) throws Exception {
        // Fails at once unless the left soft key opened the menu.
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(14, Game.gameState);
        while (row() != row) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.SELECT);
    }

    @Test
    public void menuRowsBackSaveMusicHelpAndMainMenu() throws Exception {
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(14, Game.gameState);
        // From row 0, one more UP must wrap the cursor to the last row, 5.
        while (row() != 0) {
            GameDriver.press(GameDriver.UP);
        }
        GameDriver.press(GameDriver.UP);
        assertEquals("wraps to the last row", 5, row());
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, row());
        GameDriver.press(GameDriver.SELECT);
        assertEquals("row 0 goes back to the game", 7, Game.gameState);

        // Hero level 4 makes the saved record's first stat recognisable.
        Game.playerStats[0] = 4;
        choose(1);
        assertEquals(14, Game.gameState);
        // battleTimer is at least 30 while the save's message shows.
        assertTrue("保存成功 shows", ((Integer) GameDriver.field("battleTimer")).intValue() >= 30);
        RecordStore store = RecordStore.openRecordStore("wudangkkkk999", false);
        // Record id 1 is the first record added to the store.
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals("the level", 0, record.readInt());
        assertEquals("the stats", 4, record.readInt());

        // Two DOWN presses move from row 1 to row 3, the music row, where RIGHT and LEFT switch
        // sound on and off.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT);
        assertTrue("row 3 turns the music on", Game.soundOn);
        // Sound on creates the player; turning it off sets it back to null.
        assertNotNull(GameDriver.field("player"));
        GameDriver.press(GameDriver.LEFT);
        assertFalse(Game.soundOn);
        assertNull(GameDriver.field("player"));
        GameDriver.press(GameDriver.SELECT);
        assertEquals("the music screen", 11, Game.gameState);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(14, Game.gameState);

        // Row 4 is help, also state 11.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        assertEquals("help", 11, Game.gameState);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(14, Game.gameState);

        // Row 5 asks first (state 500): the right soft key backs out to the menu, the left soft
        // key goes on to the main menu.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(500, Game.gameState);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(14, Game.gameState);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(500, Game.gameState);
        // The record is deleted first, so one store afterwards proves the way out saved again.
        GameDriver.deleteRecord();
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals("the main menu", 5, Game.gameState);
        assertEquals("saved on the way", 1, RecordStore.listRecordStores().length);
    }

    @Test
    public void gateScreenEntersOnlyUnlockedGatesAtFullHp() throws Exception {
        choose(2);
        assertEquals(75, Game.gameState);
        // UP, DOWN, DOWN leaves the cursor on gate 2, which is locked here, so SELECT stays on the
        // gate screen.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(2, ((Integer) GameDriver.field("selectedGate")).intValue());
        GameDriver.press(GameDriver.SELECT);
        assertEquals("gate 2 is locked", 75, Game.gameState);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals("back to the in-game menu", 14, Game.gameState);

        // The menu cursor is still on row 2, so SELECT reopens the gate screen.
        GameDriver.press(GameDriver.SELECT);
        assertEquals(75, Game.gameState);
        // Two UP presses reach gate 0, level 0's gate; entering it with 7 HP must refill HP to the
        // maximum.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.UP);
        Game.playerStats[1] = 7;
        GameDriver.press(GameDriver.SELECT);
        GameDriver.waitState(7, 200);
        assertEquals(0, Game.levelId);
        assertEquals(Game.playerStats[2], Game.playerStats[1]);
    }

    @Test
    public void statusScreenOpensAndReturns() throws Exception {
        // The right soft key in play opens state 14 with menuMode 1, the status page; pressed
        // again, it returns to play.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(14, Game.gameState);
        assertEquals("the status page", 1, ((Integer) GameDriver.field("menuMode")).intValue());
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(7, Game.gameState);
    }

    @Test
    public void pauseStopsTheLoopAndTheRightSoftKeyResumes() throws Exception {
        // Walks first so that the hero's saved position is checked after a move.
        GameDriver.hold(GameDriver.RIGHT, 10);
        int x = GameDriver.hero().xPos;
        cMIDlet.instance.pauseApp();
        int frames = GameDriver.frames();
        Thread.sleep(500);
        // Over 500 ms the frame loop may finish at most one more frame.
        assertTrue("the frame loop stopped", GameDriver.frames() <= frames + 1);
        assertEquals(101, Game.gameState);
        // startApp restarts the loop but the game stays paused, state 101, until a key; the right
        // soft key resumes with the hero where he was.
        cMIDlet.instance.startApp();
        GameDriver.waitFrames(3);
        assertEquals("暂停 until a key", 101, Game.gameState);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(7, Game.gameState);
        assertEquals("where it was", x, GameDriver.hero().xPos);
    }
}
