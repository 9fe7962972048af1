import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

/**
 * Boots cMIDlet in MicroEmulator's headless mode, in this JVM, and drives the game's
 * canvas by keys as a player would.
 */
final class GameDriver {
    /**
     * Key codes handed straight to the canvas's key handlers.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    static final int SELECT = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;

    static Game game;

    private GameDriver() {
    }

    /** Starts the MIDlet once per JVM and waits for its canvas. */
    static Game boot() throws Exception {
        if (game == null) {
            // The emulator runs on a daemon thread, so it never keeps the JVM alive after the
            // tests. The tests read Game's statics, so the emulator is asked to load the game
            // through the system class loader.
            Thread host = new Thread(() -> org.microemu.app.Headless.main(
                    new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "cMIDlet"}));
            host.setDaemon(true);
            host.start();
            Field instance = Game.class.getDeclaredField("gameInstance");
            instance.setAccessible(true);
            // Waits up to 20 s for the canvas; if it never appears, game stays null and the first
            // later call fails.
            long end = System.currentTimeMillis() + 20000;
            while (game == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                game = (Game) instance.get(null);
            }
            // One frame so the loop is running before the record is removed.
            waitFrames(1);
            // Every run starts without a save.
            deleteRecord();
        }
        return game;
    }

    static void deleteRecord() {
        try {
            RecordStore.deleteRecordStore("wudangkkkk999");
        } catch (Exception noRecord) {
            // nothing saved yet
        }
    }

    /** Writes a record as Game.saveGame lays it out: level, the 27 stats, unlocked gates. */
    static void saveRecord(int level, int heroLevel, int gates) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(level);
        for (int i = 0; i < 27; i++) {
            // Stat 0 is the hero level and stat 1 is 5 HP; the others are 200 + i, so stat 2 is
            // 202. The record holds 4 + 27 * 4 + 4 = 116 bytes.
            out.writeInt(i == 0 ? heroLevel : i == 1 ? 5 : 200 + i);
        }
        out.writeInt(gates);
        // Deleted first, so this becomes record 1 of a new store, the only record.
        deleteRecord();
        RecordStore store = RecordStore.openRecordStore("wudangkkkk999", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
    }

    /** Reads a private field of the game, static or of the canvas. */
    static Object field(String name) throws Exception {
        // Only fields declared in Game itself; for a static field the game argument is ignored.
        Field field = Game.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }

    static int frames() throws Exception {
        return ((Integer) field("frameCount")).intValue();
    }

    static void waitFrames(int n) throws Exception {
        int target = frames() + n;
        // 2 s plus 200 ms a frame before the loop is taken to have stopped: 10 frames give 4 s.
        long end = System.currentTimeMillis() + 2000L + n * 200L;
        while (frames() < target) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the frame loop stopped in state " + Game.gameState);
            }
            Thread.sleep(5);
        }
    }

    /** Presses and releases a key, each held for a frame. */
    static void press(int keyCode) throws Exception {
        hold(keyCode, 2);
    }

    static void hold(int keyCode, int frameCount) throws Exception {
        game.keyPressed(keyCode);
        waitFrames(frameCount);
        game.keyReleased(keyCode);
        // Two frames released, so the next press of the same key counts as new.
        waitFrames(2);
    }

    /** Waits until the game reaches the state, or fails after the given frames. */
    static void waitState(int state, int maxFrames) throws Exception {
        int end = frames() + maxFrames;
        // A wall-clock limit too, since the frame count may stop moving.
        long deadline = System.currentTimeMillis() + 2000L + maxFrames * 200L;
        while (Game.gameState != state) {
            if (frames() > end || System.currentTimeMillis() > deadline) {
                throw new AssertionError("state " + Game.gameState + ", waited for " + state);
            }
            Thread.sleep(5);
        }
    }

    /** From the start: answers the sound question and reaches the main menu. */
    static void toMainMenu(boolean sound) throws Exception {
        boot();
        // Already at the main menu when an earlier test in this JVM left it there.
        if (Game.gameState == 5) {
            return;
        }
        // State 56 asks about sound and state 57 follows it.
        waitState(56, 200);
        press(sound ? LEFT_SOFT : RIGHT_SOFT);
        waitState(57, 20);
        press(SELECT);
        waitState(5, 100);
    }

    /** Reads a private field of an actor. */
    static int actorInt(Actor actor, String name) throws Exception {
        Field field = Actor.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(actor);
    }

    static Actor hero() {
        return SceneManager.slots[0];
    }

    static int[] stats(Actor actor) throws Exception {
        Field field = Actor.class.getDeclaredField("stats");
        field.setAccessible(true);
        return (int[]) field.get(actor);
    }

    /** The first number of an actor's rising damage numbers, 0 when none shows. */
    static int damageShown(Actor actor) throws Exception {
        Field field = Actor.class.getDeclaredField("effectData");
        field.setAccessible(true);
        return ((int[]) field.get(actor))[0];
    }

    /** Back to the main menu from play (through the in-game menu, which saves) or game over. */
    static void backToMainMenu() throws Exception {
        if (Game.gameState == 7) {
            press(LEFT_SOFT);
            // Row 5 leads to the main menu and saves on the way.
            while (((Integer) field("subMenuCursor")).intValue() != 5) {
                press(DOWN);
            }
            press(SELECT);
            // Confirms the prompt (state 500) that row 5 opens.
            press(LEFT_SOFT);
        } else if (Game.gameState == 9) {
            press(LEFT_SOFT);
        }
    }

    /** A fresh level 0 with no saved record. */
    static void freshLevelZero() throws Exception {
        backToMainMenu();
        // Deleted after leaving, because leaving through the in-game menu saved.
        deleteRecord();
        startLevelZero();
    }

    /** Continue with no saved record: level 0 from its start, play begins. */
    static void startLevelZero() throws Exception {
        toMainMenu(false);
        chooseRow(1);
        waitState(7, 200);
        waitFrames(5);
    }

    /** Continue from a record saved in the level, with the gates unlocked so far: play begins there. */
    static void continueIn(int level, int gates) throws Exception {
        backToMainMenu();
        toMainMenu(false);
        // Saved only once the main menu shows, right before Continue reads it.
        saveRecord(level, 1, gates);
        chooseRow(1);
        waitState(7, 200);
        if (Game.levelId != level) {
            throw new AssertionError("continued in level " + Game.levelId + ", not " + level);
        }
    }

    /** Walks to the pit and double-jumps over it. */
    static void crossThePit() throws Exception {
        // Pixel 320 is just before the pit.
        while (hero().xPos >> 8 < 320) {
            hold(RIGHT, 4);
        }
        waitFrames(2);
        // The second jump comes 6 frames after the first, in the air; 60 frames later he must
        // stand at 383.
        press(UP);
        waitFrames(6);
        press(UP);
        waitFrames(60);
        if (hero().yPos >> 8 != 383) {
            throw new AssertionError("did not land past the pit");
        }
    }

    /** Walks right until the first enemy is within the reach of the combo. */
    static void walkUpToTheEnemy() throws Exception {
        crossThePit();
        int end = frames() + 600;
        Actor enemy = SceneManager.slots[3];
        // 40 pixels is the combo's reach.
        while (enemy == null || Math.abs((enemy.xPos - hero().xPos) >> 8) > 40) {
            if (frames() > end) {
                throw new AssertionError("did not meet the enemy");
            }
            walkTowards(enemy);
            enemy = SceneManager.slots[3];
        }
    }

    /** Walks right: in long steps while the actor is far or not there yet, else in short ones. */
    static void walkTowards(Actor actor) throws Exception {
        // 12 frames a step while farther than 120 pixels, else 3, so the hero does not overshoot.
        hold(RIGHT, actor == null || (actor.xPos - hero().xPos) >> 8 > 120 ? 12 : 3);
    }

    /** Moves the main menu's cursor down to the row and chooses it. */
    static void chooseRow(int row) throws Exception {
        while (((Integer) field("menuCursor")).intValue() != row) {
            press(DOWN);
        }
        press(SELECT);
    }
}
