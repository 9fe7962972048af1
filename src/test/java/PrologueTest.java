/*
 * Starts a new game from the menu and runs the prologue battle by advancing time frame by frame,
 * pressing SELECT whenever a dialog is open. Each distinct dialogIndex is recorded in the order it
 * first appears, and the test watches whether the hero's kind ever becomes 3. After the battle the
 * game should pass through state 2 into level 0 (state 7), with the hero back to kind 0 and
 * standing on the ground.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PrologueTest {

    @Test
    public void newGamePlaysThePrologueIntoLevelZero() throws Exception {
        GameDriver.toMainMenu(false);
        GameDriver.chooseRow(0);
        assertTrue(Game.inBattle);
        Vector dialogs = new Vector();
        boolean special = false;
        // The loop has a limit of 2000 frames, so the test fails instead of hanging if battleStep
        // never reaches 9.
        int end = GameDriver.frames() + 2000;
        // The loop keeps going while a dialog is still open at step 9, so the last line is still
        // dismissed.
        while ((Game.battleStep < 9 || Game.inDialog) && GameDriver.frames() < end) {
            special |= GameDriver.hero().kind == 3;
            if (Game.inDialog) {
                Integer index = (Integer) GameDriver.field("dialogIndex");
                if (!dialogs.contains(index)) {
                    dialogs.addElement(index);
                    // Dialog 5 must not show before the hero has walked to x 280.
                    if (index.intValue() == 5) {
                        assertTrue("the hero has walked to x 280", GameDriver.hero().xPos >> 8 >= 280);
                    }
                }
                GameDriver.press(GameDriver.SELECT);
            } else {
                GameDriver.waitFrames(1);
            }
        }
        // Only dialogs 5 to 8 appear, each once and in this order, so Vector.toString gives "[5,
        // 6, 7, 8]".
        assertEquals("[5, 6, 7, 8]", dialogs.toString());
        assertTrue("the hero's special plays", special);
        Object[] portraits = (Object[]) GameDriver.field("dialogPortraits");
        assertNotNull(portraits[0]);
        assertNotNull(portraits[1]);
        // The game passes through state 2 on its way to state 7.
        GameDriver.waitState(2, 600);
        GameDriver.waitState(7, 200);
        assertFalse(Game.inBattle);
        assertEquals(0, Game.levelId);
        GameDriver.waitFrames(10);
        assertEquals(0, GameDriver.hero().kind);
        assertEquals("standing", 0, GameDriver.actorInt(GameDriver.hero(), "state"));
        assertEquals("on the ground", 383, GameDriver.hero().yPos >> 8);
    }
}
