/*
 * Boots the MIDlet and checks the start-up states in order: logo (55), a question (56), title
 * (57), then 3 and the menu (5).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void bootsThroughLogoQuestionAndTitleToMainMenu() throws Exception {
        GameDriver.boot();
        assertEquals(55, Game.gameState);
        long start = System.currentTimeMillis();
        GameDriver.waitState(56, 200);
        // 50 frames at 40 ms each come to about 2000 ms, so more than 1500 ms shows the logo is
        // paced by real time.
        assertTrue("the logo's 50 frames take 40 ms each", System.currentTimeMillis() - start > 1500);
        assertFalse(Game.paused);
        // Answering the question with the right soft key leaves sound off.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(57, Game.gameState);
        assertFalse(Game.soundOn);
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.waitState(3, 5);
        GameDriver.waitState(5, 100);
    }
}
