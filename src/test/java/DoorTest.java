/*
 * Plays through levels to their far door and checks where the hero arrives and how the count of
 * unlocked gates grows. throughTheDoorTo keeps the hero alive and strong, attacks when an enemy
 * stands close ahead and walks right otherwise, until the target level is in play. Entering levels
 * 4, 8 and 11 each unlocks one gate, and a game-over retry in level 4 restarts at that level's
 * start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DoorTest {

    /**
     * True when a slot holds an actor with flags[3] set and kind 5 to 7, 0 to 49 pixels to the
     * hero's right; an empty slot gets dx -1 and so fails the range.
     */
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
            // HP and stat 5 are rewritten on every pass so that no fight stops the walk.
            Game.playerStats[1] = Game.playerStats[2] = 5000;
            Game.playerStats[5] = 999;
            // Outside play, or while mapLocked is set, the test only lets frames pass.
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
    public void levelZerosDoorLeadsToLevelOneBesideItsArrivalDoor() throws Exception {
        GameDriver.startLevelZero();
        GameDriver.crossThePit();
        throughTheDoorTo(1);
        // Arriving by door places the hero at pixel 140, not at the level's start of 250.
        assertEquals("beside the arrival door, not at the start (250)", 140, GameDriver.hero().xPos >> 8);
        assertEquals(239, GameDriver.hero().yPos >> 8);
        assertEquals("no gate before level 4", 0, unlockedGates());
    }

    @Test
    public void enteringLevelsFourEightAndElevenUnlocksTheirGates() throws Exception {
        // Each pass continues in the level before a gate level with i gates unlocked, so passing
        // its door must raise the count to i + 1; arrivalY holds each arrival height.
        int[] from = {3, 7, 10};
        int[] arrivalY = {415, 287, 383};
        for (int i = 0; i < from.length; i++) {
            GameDriver.continueIn(from[i], i);
            throughTheDoorTo(from[i] + 1);
            assertEquals(i + 1, unlockedGates());
            assertEquals(arrivalY[i], GameDriver.hero().yPos >> 8);
            // Only in level 4 is the retry also checked: with 1 HP the hero walks on until an
            // enemy kills him.
            if (i == 0) {
                assertEquals("beside the arrival door", 140, GameDriver.hero().xPos >> 8);
                Game.playerStats[1] = 1;
                Game.playerStats[5] = 30;
                int end = GameDriver.frames() + 800;
                while (Game.gameState == 7) {
                    assertTrue("an enemy has killed the hero", GameDriver.frames() < end);
                    GameDriver.walkTowards(null);
                }
                GameDriver.press(GameDriver.RIGHT_SOFT);
                GameDriver.waitState(7, 200);
                GameDriver.waitFrames(5);
                // The retry restarts level 4 at its start, pixel 60, not beside the door.
                assertEquals("game over's retry restarts at the gate", 4, Game.levelId);
                assertEquals("at the start, not beside a door", 60, GameDriver.hero().xPos >> 8);
            }
        }
    }
}
