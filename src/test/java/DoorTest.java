import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DoorTest {

    private static boolean enemyAhead() {
        Actor hero = GameDriver.hero();
        for (int i = 0; i < SceneManager.slots.length; i++) {
            Actor actor = SceneManager.slots[i];
            int dx = actor == null ? -1 : (actor.xPos - hero.xPos) >> 8;
            if (actor != null && actor.flags[3] && actor.kind >= 5 && actor.kind <= 7 && dx >= 0 && dx < 50) {
                return true;
            }
        }
        return false;
    }

    /** Fights through the level to its far door and waits for the next level to play. */
    private static void throughTheDoorTo(int level) throws Exception {
        int end = GameDriver.frames() + 2500;
        while (Game.levelId != level || Game.gameState != 7) {
            assertTrue("reached level " + level, GameDriver.frames() < end);
            Game.playerStats[1] = Game.playerStats[2] = 5000;
            Game.playerStats[5] = 999;
            if (Game.gameState != 7 || Game.mapLocked) {
                GameDriver.waitFrames(1);
            } else if (enemyAhead()) {
                GameDriver.press(GameDriver.SELECT);
            } else {
                GameDriver.walkTowards(null);
            }
        }
        GameDriver.waitFrames(3);
    }

    private static int unlockedGates() throws Exception {
        return ((Integer) GameDriver.field("unlockedGates")).intValue();
    }

    @Test
    public void doorsLeadOnArrivingBesideTheMatchingDoorAndUnlockGates() throws Exception {
        GameDriver.startLevelZero();
        assertEquals(0, unlockedGates());
        GameDriver.crossThePit();
        throughTheDoorTo(4);
        assertEquals("beside the arrival door, not at the start (60)", 140, GameDriver.hero().xPos >> 8);
        assertEquals(415, GameDriver.hero().yPos >> 8);
        assertEquals(1, unlockedGates());

        throughTheDoorTo(8);
        assertEquals("beside the arrival door, not at the start (64)", 150, GameDriver.hero().xPos >> 8);
        assertEquals(287, GameDriver.hero().yPos >> 8);
        assertEquals(2, unlockedGates());

        throughTheDoorTo(11);
        assertEquals(3, unlockedGates());
    }
}
