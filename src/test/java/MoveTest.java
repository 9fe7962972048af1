/*
 * Moves the hero in level zero (state 7) by holding and pressing keys, then checks its pixel
 * position, its state field and the camera. The setup starts the level only if the game is not
 * already in it. Each test therefore continues from wherever the previous one left the hero, so
 * each first walks to the left edge to get a known position.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MoveTest {

    @Before
    public void inLevelZero() throws Exception {
        if (Game.gameState != 7) {
            GameDriver.startLevelZero();
        }
    }

    /**
     * xPos and yPos carry 8 fraction bits, so shifting right by 8 gives whole pixels: for example,
     * 4096 >> 8 = 16.
     */
    private static int x() {
        return GameDriver.hero().xPos >> 8;
    }

    private static int y() {
        return GameDriver.hero().yPos >> 8;
    }

    private static int state() throws Exception {
        return GameDriver.actorInt(GameDriver.hero(), "state");
    }

    @Test
    public void walksBothWaysAndTheCameraFollowsAndStopsAtTheEdge() throws Exception {
        int start = x();
        GameDriver.hold(GameDriver.RIGHT, 40);
        assertTrue("walked right", x() > start + 80);
        assertTrue("the camera follows", SceneManager.cameraX > 0);
        // Holding left for twice as long as the walk right is enough to reach the edge, where x
        // stops at 16 and the camera at 0.
        GameDriver.hold(GameDriver.LEFT, 80);
        assertEquals("stopped at the map's left edge", 16, x());
        assertEquals(0, SceneManager.cameraX);
        // The ground line is at pixel y 383.
        assertEquals(383, y());
    }

    @Test
    public void jumpsOntoThePlatformDoubleJumpsAndFallsBack() throws Exception {
        // Hitting the left edge first gives a known start, and 52 frames to the right then put the
        // hero under the platform.
        GameDriver.hold(GameDriver.LEFT, 60);
        GameDriver.hold(GameDriver.RIGHT, 52);
        GameDriver.waitFrames(4);
        GameDriver.press(GameDriver.UP);
        GameDriver.waitFrames(40);
        // The platform top is 48 pixels above the ground (383 - 335), and state 0 means standing
        // after landing.
        assertEquals("on the platform", 335, y());
        assertEquals(0, state());

        int top = y();
        GameDriver.press(GameDriver.UP);
        GameDriver.waitFrames(6);
        // The second UP comes 6 frames into the first jump, so it counts as a jump made in the
        // air.
        GameDriver.press(GameDriver.UP);
        // The lowest y over 20 frames is the highest point reached, because y grows downward.
        for (int i = 0; i < 20; i++) {
            top = Math.min(top, y());
            GameDriver.waitFrames(1);
        }
        // A rise of more than 70 pixels above the platform is more than a single jump reaches.
        assertTrue("the second jump rises above one jump's height: " + (335 - top), 335 - top > 70);
        GameDriver.waitFrames(60);
        assertEquals("back on the ground", 383, y());
        assertEquals(0, state());
    }
}
