/*
 * Checks the two ways the hero dies in level 0, killed by the first enemy or by falling into the
 * pit, and what the game-over screen offers next: the right soft key retries the level at full HP
 * from its start, the left soft key returns to the main menu. Each test starts from a fresh level
 * 0 with no saved record and a seeded random source.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

public class DeathTest {

    @Before
    public void freshLevel() throws Exception {
        Game.random = new Random(11);
        GameDriver.freshLevelZero();
    }

    /**
     * Game-over is state 9 with that fixed first line in failLines.
     */
    private static void assertGameOver() throws Exception {
        assertEquals(9, Game.gameState);
        assertEquals("游戏失败!", ((String[]) GameDriver.field("failLines"))[0]);
    }

    @Test
    public void heroKilledByAnEnemyRestartsTheLevelAtFullHp() throws Exception {
        // One HP, so the first hit from the enemy in slot 3 kills the hero.
        Game.playerStats[1] = 1;
        GameDriver.crossThePit();
        int end = GameDriver.frames() + 800;
        while (Game.gameState == 7) {
            assertTrue("the enemy has killed the hero", GameDriver.frames() < end);
            GameDriver.walkTowards(SceneManager.slots[3]);
        }
        assertGameOver();
        // The hero shows his dead animation, state 7.
        assertEquals("the dead anim", 7, GameDriver.actorInt(GameDriver.hero(), "state"));

        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(7, 200);
        GameDriver.waitFrames(5);
        assertEquals(0, Game.levelId);
        // The retry refills HP to the maximum and puts the hero back at the start, pixel 20 across
        // and 383 down.
        assertEquals(Game.playerStats[2], Game.playerStats[1]);
        assertEquals(20, GameDriver.hero().xPos >> 8);
        assertEquals(383, GameDriver.hero().yPos >> 8);
    }

    @Test
    public void thePitCostsATenthOfMaxHpAndEndsTheGameAtZero() throws Exception {
        int end = GameDriver.frames() + 400;
        // 383 is the ground height; a larger y means the hero has dropped into the pit.
        while (GameDriver.hero().yPos >> 8 <= 383) {
            assertTrue("fell into the pit", GameDriver.frames() < end);
            GameDriver.walkTowards(null);
        }
        while (Game.playerStats[1] == 100) {
            assertTrue("fell out of the map", GameDriver.frames() < end);
            GameDriver.waitFrames(1);
        }
        // The fall costs a tenth of max HP: 100 becomes 90.
        assertEquals(90, Game.playerStats[1]);
        GameDriver.waitFrames(10);
        assertEquals("back on his last ground", 383, GameDriver.hero().yPos >> 8);
        assertTrue("before the pit", GameDriver.hero().xPos >> 8 < 352);

        // Five HP is less than the fall's cost of 10, so the next fall ends the game.
        Game.playerStats[1] = 5;
        while (Game.gameState == 7) {
            assertTrue("fell again", GameDriver.frames() < end + 400);
            GameDriver.walkTowards(null);
        }
        assertGameOver();
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals("back to the main menu", 5, Game.gameState);
    }
}
