package temp;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * What the player won survives a restart of the game, through the record store on disk.
 */
public class SavedGameTest extends GameTest {

    @BeforeClass
    public static void freshHome() throws Exception {
        // MicroEmulator keeps its record stores under the user's home.
        File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
    }

    @Override
    protected String rms() {
        return "file";
    }

    @Test
    public void progressMoneyWeaponsAndLanguageSurviveARestart() throws Exception {
        press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT, DOWN, FIRE, FIRE);
        assertEquals(6, state());
        // Progress as winning levels leaves it: chapter 1, level 2.
        prefs.savedChapter = 1;
        prefs.savedLevel = 2;
        press(FIRE, FIRE);
        assertEquals(11, state());
        // Weapon 3 bought, then the game quit.
        prefs.money = 5000;
        press(FIRE, RIGHT, RIGHT, FIRE);
        assertTrue(prefs.weapon3Bought);
        press(LEFT_SOFT, LEFT_SOFT, LEFT_SOFT, DOWN, FIRE);
        stopGame();

        startGame();
        assertEquals(1, prefs.language);
        assertEquals("OUI", canvas.font.texts[1]);
        assertEquals(1, prefs.savedChapter);
        assertEquals(2, prefs.savedLevel);
        assertEquals(1450, prefs.money);
        assertTrue(prefs.weapon3Bought);
        press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
        assertEquals(5, state());
    }
}
