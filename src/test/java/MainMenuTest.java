/*
 * Drives the game from its main menu through GameDriver and checks menu behaviour by reading
 * Game's static fields and private fields fetched by name. Before each test the game is put back
 * at the menu (state 5), so every test starts from that state. Each test picks a row, checks the
 * state the row leads to, and presses the right soft key to come back to state 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MainMenuTest {

    @Before
    public void atMainMenu() throws Exception {
        GameDriver.toMainMenu(false);
    }

    /**
     * Reads the private menuCursor field by name and unboxes it, because the test cannot reach it
     * directly.
     */
    private static int cursor() throws Exception {
        return ((Integer) GameDriver.field("menuCursor")).intValue();
    }

    @Test
    public void cursorMovesAndWrapsAtBothEnds() throws Exception {
        // Row 6 opens the exit dialog, and backing out of it returns to the menu with the cursor
        // still on row 6, the last of the seven rows 0 to 6.
        GameDriver.chooseRow(6);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(5, 10);
        // Moving down from the last row, 6, wraps to 0, and moving up from 0 wraps back to 6.
        GameDriver.press(GameDriver.DOWN);
        assertEquals(0, cursor());
        GameDriver.press(GameDriver.UP);
        assertEquals(6, cursor());
        GameDriver.press(GameDriver.UP);
        assertEquals(5, cursor());
    }

    @Test
    public void settingsTurnsTheMusicOnAndOff() throws Exception {
        GameDriver.chooseRow(3);
        assertEquals(11, Game.gameState);
        // The first SELECT on the settings page turns sound on and creates a player, and the
        // second SELECT releases it, so the field reads null.
        GameDriver.press(GameDriver.SELECT);
        assertTrue(Game.soundOn);
        assertNotNull("a player plays the menu music", GameDriver.field("player"));
        assertEquals("音乐：开启", GameDriver.field("musicLabel"));
        GameDriver.press(GameDriver.SELECT);
        assertFalse(Game.soundOn);
        assertNull("the player is released", GameDriver.field("player"));
        assertEquals("音乐：关闭", GameDriver.field("musicLabel"));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(5, Game.gameState);
    }

    @Test
    public void helpAndAboutOpenTheirPageAndReturn() throws Exception {
        // Rows 4 and 5 both open state 11 and both load helpImage, the same page state that
        // settings uses.
        GameDriver.chooseRow(4);
        assertEquals(11, Game.gameState);
        assertNotNull(GameDriver.field("helpImage"));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(5, Game.gameState);
        GameDriver.chooseRow(5);
        assertEquals(11, Game.gameState);
        assertNotNull(GameDriver.field("helpImage"));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(5, Game.gameState);
    }

    @Test
    public void moreGamesAndExitDialogsReturnToTheMenu() throws Exception {
        // Row 2 leads to state -5 and row 6 to state -7, and the right soft key backs out of each
        // without acting.
        GameDriver.chooseRow(2);
        assertEquals(-5, Game.gameState);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(5, Game.gameState);
        GameDriver.chooseRow(6);
        assertEquals(-7, Game.gameState);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(5, Game.gameState);
    }
}
