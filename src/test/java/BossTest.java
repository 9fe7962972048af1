/*
 * Drives the game by keys into level 11 and checks its boss fight: the opening talk, the boss's
 * approach and its three missile patterns, and its death leading to the ending screen and back to
 * the main menu. Before each test, setup continues from a record in level 0 with three gates
 * unlocked and takes the last gate through the in-game menu. The static roll is shared with an
 * anonymous Random subclass, so writing it between frames picks the value the boss's next
 * unbounded draw returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

public class BossTest {
    /** What the game's unbounded random draws return while a test steers the boss. */
    private static int roll;

    @Before
    public void inLevelEleven() throws Exception {
        // A fixed seed makes the level's random draws repeat from run to run.
        Game.random = new Random(5);
        // Three unlocked gates, so the gate screen lets the hero enter level 11.
        GameDriver.continueIn(0, 3);
        // The left soft key opens the in-game menu; its row 2 is the gate screen.
        GameDriver.press(GameDriver.LEFT_SOFT);
        while (((Integer) GameDriver.field("subMenuCursor")).intValue() != 2) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.SELECT);
        // Three DOWN presses move the gate cursor to the gate that the assertion below requires to
        // lead to level 11.
        for (int i = 0; i < 3; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.SELECT);
        GameDriver.waitState(7, 200);
        assertEquals(11, Game.levelId);
    }

    /**
     * Has no frame limit: a dialog that never clears Game.inDialog keeps the test waiting here.
     */
    private static void talk() throws Exception {
        while (Game.inDialog) {
            GameDriver.press(GameDriver.SELECT);
        }
    }

    /**
     * Null until the hero walks near enough for the boss to spawn into slot 3.
     */
    private static Actor boss() {
        return SceneManager.slots[3];
    }

    @Test
    public void theFireKingsTalkPlaysDialogsZeroToFourThenPlayBegins() throws Exception {
        // Records each distinct dialogIndex in the order it first appears; 600 frames bound the
        // whole talk.
        Vector seen = new Vector();
        int end = GameDriver.frames() + 600;
        while (Game.inDialog) {
            assertTrue(GameDriver.frames() < end);
            Integer index = (Integer) GameDriver.field("dialogIndex");
            if (!seen.contains(index)) {
                seen.addElement(index);
            }
            GameDriver.press(GameDriver.SELECT);
        }
        // Vector.toString brackets the elements, so this proves dialogs 0 to 4 each played, in
        // that order, and no others.
        assertEquals("[0, 1, 2, 3, 4]", seen.toString());
        Object[] portraits = (Object[]) GameDriver.field("dialogPortraits");
        assertNotNull("唐飞", portraits[0]);
        assertNotNull("烈焰火王", portraits[1]);
        int x = GameDriver.hero().xPos;
        GameDriver.hold(GameDriver.RIGHT, 10);
        assertTrue("play has begun", GameDriver.hero().xPos > x);
    }

    @Test
    public void theBossTurnsWalksUpFiresItsThreeMissilesAndHurtsTheHero() throws Exception {
        talk();
        // From here on, every unbounded nextInt returns roll; draws through the methods not
        // overridden are not fixed.
        Game.random = new Random() {
            public int nextInt() {
                return roll;
            }
        };
        // HP and max HP so high that the hero survives every hit while the boss cycles through its
        // patterns.
        Game.playerStats[1] = Game.playerStats[2] = 1000000;
        while (boss() == null) {
            GameDriver.hold(GameDriver.RIGHT, 3);
        }
        assertTrue("faces away at first", boss().flags[0]);
        // Positions carry 8 fraction bits, so shifting right by 8 gives pixels; the hero closes to
        // within 250 pixels and then lets the boss come to him.
        while ((boss().xPos - GameDriver.hero().xPos) >> 8 > 250) {
            GameDriver.hold(GameDriver.RIGHT, 3);
        }
        int start = boss().xPos;
        boolean walked = false;
        int end = GameDriver.frames() + 600;
        // The loop ends only with the boss within 58 pixels and back in kind 8; on the way it must
        // spend a frame as kind 9 and end left of where it started.
        while (Math.abs((boss().xPos - GameDriver.hero().xPos) >> 8) > 58 || boss().kind != 8) {
            assertTrue("the boss came up to the hero", GameDriver.frames() < end);
            walked |= boss().kind == 9;
            GameDriver.waitFrames(1);
        }
        assertFalse("turned to the hero", boss().flags[0]);
        assertTrue("walked in its second form", walked && boss().xPos < start);

        int bossHp = GameDriver.stats(boss())[1];
        // Rolls 0, 5 and 10 each choose one pattern; the entry at the same index of missileStates
        // is the state a missile of that pattern shows, e.g. roll 5 expects state 5.
        int[] patterns = {0, 5, 10};
        int[] missileStates = {2, 5, 9};
        for (int p = 0; p < 3; p++) {
            roll = patterns[p];
            boolean fired = false;
            end = GameDriver.frames() + 400;
            while (!fired) {
                assertTrue("fired missile state " + missileStates[p], GameDriver.frames() < end);
                GameDriver.waitFrames(1);
                // The last three slots hold the missiles; one of kind 8 in the expected state
                // proves that pattern was fired.
                for (int i = 1; i <= 3; i++) {
                    Actor missile = SceneManager.slots[SceneManager.slots.length - i];
                    fired |= missile.kind == 8 && GameDriver.actorInt(missile, "state") == missileStates[p];
                }
            }
        }
        assertTrue("its hits hurt the hero", Game.playerStats[1] < 1000000);
        // The hero has only walked and waited so far, so the boss's HP must be unchanged.
        assertEquals("no harm from a hero without an attack box", bossHp, GameDriver.stats(boss())[1]);
        // Raises stat 5, as the other fight tests do before the SELECT combo, so that the attack
        // does damage.
        Game.playerStats[5] = 300;
        end = GameDriver.frames() + 300;
        while (GameDriver.stats(boss())[1] == bossHp) {
            assertTrue("the combo hurts the boss", GameDriver.frames() < end);
            GameDriver.press(GameDriver.SELECT);
        }
    }

    @Test
    public void theBossDiesAndTheEndingScrollsBackToTheMainMenu() throws Exception {
        talk();
        Game.playerStats[1] = Game.playerStats[2] = 1000000;
        // Set once the boss is seen as kind 9 in state 5, its last animation.
        boolean lastAnim = false;
        int end = GameDriver.frames() + 1500;
        while (Game.gameState == 7) {
            assertTrue("the boss is beaten", GameDriver.frames() < end);
            // Rewritten on every pass, so stat 5 stays 5000 for the whole fight.
            Game.playerStats[5] = 5000;
            Actor boss = boss();
            // While the last animation plays the test only waits; within 45 pixels it attacks,
            // otherwise it walks right.
            if (boss != null && boss.kind == 9 && GameDriver.actorInt(boss, "state") == 5) {
                lastAnim = true;
                GameDriver.waitFrames(1);
            } else if (boss != null && Math.abs((boss.xPos - GameDriver.hero().xPos) >> 8) < 45) {
                GameDriver.press(GameDriver.SELECT);
            } else {
                GameDriver.hold(GameDriver.RIGHT, 3);
            }
        }
        assertTrue("the boss played its last anim", lastAnim);
        // State 13 is the ending screen.
        assertEquals("the ending", 13, Game.gameState);
        GameDriver.waitFrames(60);
        // After 60 frames the ending's text must have scrolled from 0.
        assertTrue("the text scrolls", ((Integer) GameDriver.field("introScroll")).intValue() > 0);
        // The right soft key leaves the ending for the main menu within 10 frames.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.waitState(5, 10);
    }
}
