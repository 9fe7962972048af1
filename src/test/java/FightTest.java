import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * Fights the first enemy of level 0 beyond the pit: the combo and the special's MP cost, the
 * enemy's approach, attack and death, the experience a kill gives and the level-up it can cause,
 * and the potions a kill can drop. Each test starts from a fresh level 0 seeded at 7, and
 * fixedRolls swaps in a random source whose draws are fixed so the drop and the enemies' choices
 * are known in advance.
 */
public class FightTest {
    /**
     * The key code of the 0 key, the character code of '0'; it triggers the special.
     */
    private static final int KEY_0 = 48;

    @Before
    public void freshLevel() throws Exception {
        Game.random = new Random(7);
        GameDriver.freshLevelZero();
    }

    private static Actor hero() {
        return GameDriver.hero();
    }

    /** The first enemy, past the pit; it spawns when the hero comes near. */
    private static Actor enemy() {
        // Null until the hero walks near the enemy's spawn point.
        return SceneManager.slots[3];
    }

    private static int distance() {
        return Math.abs((enemy().xPos - hero().xPos) >> 8);
    }

    private static int heroState() throws Exception {
        return GameDriver.actorInt(hero(), "state");
    }

    /** Attacks with the combo until the enemy's HP reaches 0. */
    private static void killTheEnemy() throws Exception {
        // Stat 5 raised so the combo lands damage; 400 frames bound the fight.
        Game.playerStats[5] = 999;
        int end = GameDriver.frames() + 400;
        while (GameDriver.stats(enemy())[1] > 0) {
            assertTrue("killed the enemy", GameDriver.frames() < end);
            GameDriver.press(GameDriver.SELECT);
        }
    }

    @Test
    public void comboHitsTheEnemyAndTheSpecialCostsHalfTheMp() throws Exception {
        // Draws fixed so that the enemy never chooses to attack during the combo.
        Game.random = fixedRolls(0);
        GameDriver.walkUpToTheEnemy();
        int hp = GameDriver.stats(enemy())[1];
        boolean numberShown = false;
        // SELECT goes down every fourth frame and up two frames later, for at most 48 frames,
        // until a damage number shows over the enemy.
        for (int i = 0; i < 48 && !numberShown; i++) {
            if (i % 4 == 0) {
                GameDriver.game.keyPressed(GameDriver.SELECT);
            } else if (i % 4 == 2) {
                GameDriver.game.keyReleased(GameDriver.SELECT);
            }
            GameDriver.waitFrames(1);
            numberShown = GameDriver.damageShown(enemy()) > 0;
        }
        assertTrue("the enemy's HP falls", GameDriver.stats(enemy())[1] < hp);
        assertTrue("a damage number rises from it", numberShown);

        GameDriver.waitFrames(20);
        // With 100 MP the special (hero kind 3) takes half, leaving 50; 60 frames later the hero
        // is back to kind 0.
        Game.playerStats[3] = 100;
        GameDriver.press(KEY_0);
        assertEquals(3, hero().kind);
        assertEquals(50, Game.playerStats[3]);
        GameDriver.waitFrames(60);
        assertEquals(0, hero().kind);
        // With 49 MP the key does nothing: the hero stays kind 0 and MP stays 49.
        Game.playerStats[3] = 49;
        GameDriver.press(KEY_0);
        assertEquals("no special with less than half the MP", 0, hero().kind);
        assertEquals(49, Game.playerStats[3]);
    }

    @Test
    public void enemyTurnsWalksUpAttacksAndDiesWhenItsHpIsGone() throws Exception {
        // HP high enough that the enemy's attacks never kill the hero during the test.
        Game.playerStats[1] = Game.playerStats[2] = 5000;
        while (enemy() == null) {
            GameDriver.hold(GameDriver.RIGHT, 3);
        }
        assertTrue("faces away at first", enemy().flags[0]);
        GameDriver.crossThePit();
        boolean walkedUp = false;
        boolean hurt = false;
        boolean numberShown = false;
        int end = GameDriver.frames() + 800;
        // Waits until HP has fallen, the hero has been seen in state 6 and a damage number has
        // shown over him.
        while (Game.playerStats[1] == 5000 || !hurt || !numberShown) {
            assertTrue("the enemy has hurt the hero", GameDriver.frames() < end);
            // The enemy walked up if it was once seen facing the hero, flags[0] clear, in state 1.
            walkedUp |= !enemy().flags[0] && GameDriver.actorInt(enemy(), "state") == 1;
            hurt |= heroState() == 6;
            numberShown |= GameDriver.damageShown(hero()) > 0;
            // The hero closes in only while more than 70 pixels away, so that the enemy must do
            // the last of the walking.
            if (distance() > 70) {
                GameDriver.walkTowards(enemy());
            } else {
                GameDriver.waitFrames(1);
            }
        }
        assertTrue("the enemy turned to the hero and walked up", walkedUp);
        assertFalse(enemy().flags[0]);

        // Bounded draws of 19, and the test expects the dead enemy to leave nothing: its slot's
        // flags[3] clears 20 frames later.
        Game.random = fixedRolls(19);
        killTheEnemy();
        // State 3 is the dying animation.
        assertEquals("dying", 3, GameDriver.actorInt(enemy(), "state"));
        GameDriver.waitFrames(20);
        assertFalse("gone", enemy().flags[3]);
    }

    @Test
    public void aKillAddsExperienceAndLevelsTheHeroUp() throws Exception {
        GameDriver.walkUpToTheEnemy();
        // Experience one short of the next level, so the kill's reward of the enemy's stat 0 times
        // 30 carries over: one point reaches level 2 and exp - 1 remains.
        Game.playerStats[7] = Game.playerStats[8] - 1;
        int exp = GameDriver.stats(enemy())[0] * 30;
        killTheEnemy();
        assertEquals(2, Game.playerStats[0]);
        assertEquals(exp - 1, Game.playerStats[7]);
        // The level-2 values: next-level experience 132, HP and max HP 138, MP and max MP 115,
        // stat 5 48, stat 6 16.
        assertEquals(132, Game.playerStats[8]);
        assertEquals(138, Game.playerStats[2]);
        assertEquals("HP filled", 138, Game.playerStats[1]);
        assertEquals(115, Game.playerStats[4]);
        assertEquals(115, Game.playerStats[3]);
        assertEquals(48, Game.playerStats[5]);
        assertEquals(16, Game.playerStats[6]);
    }

    /**
     * A random source whose draws are fixed: the bounded ones (the enemy kind, the drop roll)
     * give the roll, the others 9, so that no enemy chooses to attack (9 % 10 > 3).
     */
    private static Random fixedRolls(final int roll) {
        // Seed 3 keeps any draws through methods not overridden repeatable.
        return new Random(3) {
            public int nextInt(int bound) {
                return roll;
            }

            public int nextInt() {
                return 9;
            }
        };
    }

    @Test
    public void potionsHealUpToTheMaximumAndGo() throws Exception {
        Game.random = fixedRolls(0);
        GameDriver.walkUpToTheEnemy();
        killTheEnemy();
        // A drop roll of 0 turns the enemy's slot into an HP potion: kind 4, state 0.
        assertEquals("an HP potion", 4, enemy().kind);
        assertEquals(0, GameDriver.actorInt(enemy(), "state"));
        Game.playerStats[1] = 10;
        int end = GameDriver.frames() + 200;
        while (enemy().kind == 4) {
            assertTrue("picked up the potion", GameDriver.frames() < end);
            GameDriver.hold(GameDriver.RIGHT, 3);
        }
        // The HP potion adds 20: 10 becomes 30.
        assertEquals(30, Game.playerStats[1]);
        // Once picked up, the slot's kind becomes 1.
        assertEquals("the potion is gone", 1, enemy().kind);

        // A drop roll of 1 makes the next kill drop an MP potion.
        Game.random = fixedRolls(1);
        Actor second = null;
        end = GameDriver.frames() + 800;
        while (second == null || Math.abs((second.xPos - hero().xPos) >> 8) > 40) {
            assertTrue("met the next enemy", GameDriver.frames() < end);
            GameDriver.walkTowards(second);
            // the second enemy, unless the first kill's combo took it too: then the third
            second = SceneManager.slots[4];
            // Kinds 5 to 7 are the enemies; anything else in slot 4 means the second enemy is
            // already dead.
            if (second != null && (second.kind < 5 || second.kind > 7)) {
                second = SceneManager.slots[5];
            }
        }
        Game.playerStats[5] = 999;
        while (second.kind != 4) {
            assertTrue("killed the next enemy", GameDriver.frames() < end);
            GameDriver.press(GameDriver.SELECT);
        }
        assertEquals("an MP potion", 1, GameDriver.actorInt(second, "state"));
        // 90 MP plus the potion would pass the maximum, so MP must stop at stat 4.
        Game.playerStats[3] = 90;
        while (second.kind == 4) {
            assertTrue("picked up the potion", GameDriver.frames() < end);
            GameDriver.hold(GameDriver.RIGHT, 3);
        }
        assertEquals("capped at the maximum", Game.playerStats[4], Game.playerStats[3]);
    }
}
