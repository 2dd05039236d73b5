package temp;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Starts the real MIDlet in MicroEmulator's headless launcher (a fresh in-memory record store each
 * time) and drives its canvas with key presses, as the phone would.
 */
public abstract class GameTest {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    protected BetOnSoldier game;
    protected BosCanvas canvas;
    protected BosPrefClass prefs;

    @Before
    public void startGame() throws Exception {
        BetOnSoldier previous = BetOnSoldier.instance;
        Headless.main(new String[] {"--rms", rms(), "--appclassloader", "system", "temp.BetOnSoldier"});
        long end = System.currentTimeMillis() + 10000;
        while (BetOnSoldier.instance == previous || BetOnSoldier.instance.MainCanvas == null || state(BetOnSoldier.instance.MainCanvas) == 0) {
            if (System.currentTimeMillis() > end) fail("the MIDlet did not start");
            Thread.sleep(20);
        }
        game = BetOnSoldier.instance;
        canvas = game.MainCanvas;
        prefs = game.pref;
    }

    /** The record store: a fresh one in memory for each game, unless a test needs it kept. */
    protected String rms() {
        return "memory";
    }

    @After
    public void stopGame() {
        canvas.running = false;
        canvas.stopMusic();
    }

    static int state(BosCanvas c) throws Exception {
        Field f = BosCanvas.class.getDeclaredField("screenState");
        f.setAccessible(true);
        return f.getInt(c);
    }

    protected int state() throws Exception {
        return state(canvas);
    }

    /** Presses and releases each key in turn. */
    protected void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
        }
    }

    /** Paints the current screen off screen; a drawing fault throws here. */
    protected Image paint() {
        Image image = Image.createImage(canvas.screenWidth, canvas.screenHeight);
        canvas.paint(image.getGraphics());
        return image;
    }

    /** Holds a key down for a while, as a player walks. */
    protected void hold(int key, long ms) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(ms);
        canvas.keyReleased(key);
    }

    /** Waits for the game loop to bring the condition about. */
    protected void waitUntil(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** Opens a level from the level list (chapter from 0, level within it from 1) with weapons 1 and 2. */
    protected void startLevel(int chapter, int level) throws Exception {
        if (state() != 6) toMainMenu();
        prefs.savedChapter = chapter;
        prefs.savedLevel = level;
        press(FIRE);
        if (state() == 12) press(FIRE);
        assertEquals(11, state());
        press(FIRE, FIRE, FIRE, FIRE);
        assertEquals(14, state());
    }

    /** From the logos, through the first run's language and music screens, to the main menu. */
    protected void toMainMenu() throws Exception {
        press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT, FIRE, FIRE);
        assertEquals(6, state());
    }
}
