/*
 * Selects the confirm action in the more-games dialog and expects the MIDlet to end, which clears
 * cMIDlet.instance.
 */
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MoreGamesTest {

    @Test
    public void moreGamesOpensTheLinkAndEndsTheMidlet() throws Exception {
        GameDriver.toMainMenu(false);
        GameDriver.chooseRow(2);
        GameDriver.game.keyPressed(GameDriver.SELECT);
        // keyPressed is called directly, and the MIDlet may end asynchronously, so the test waits
        // before checking.
        Thread.sleep(500);
        assertNull(cMIDlet.instance);
    }
}
