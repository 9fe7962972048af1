/*
 * Chooses the main menu's row 6, confirms the quit dialog (state -7) and then the exit prompt
 * (state -6), and checks that the frame loop stops and the game is marked paused.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    @Test
    public void quitDialogThenExitPromptEndsTheFrameLoop() throws Exception {
        GameDriver.toMainMenu(false);
        GameDriver.chooseRow(6);
        assertEquals(-7, Game.gameState);
        GameDriver.press(GameDriver.SELECT);
        assertEquals(-6, Game.gameState);
        GameDriver.game.keyPressed(GameDriver.RIGHT_SOFT);
        int frames = GameDriver.frames();
        Thread.sleep(1000);
        assertEquals("the frame loop has ended", frames + 1, GameDriver.frames());
        assertTrue("destroyApp has taken the canvas off the display", Game.paused);
    }
}
