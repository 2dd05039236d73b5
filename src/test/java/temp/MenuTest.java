/*
 * Drives the menus by key presses and checks the screenState each press reaches. After the two
 * logos (1, 2) and the title (3), the first run asks for a language (4) and music (5), and then
 * the main menu (6) appears. The main menu leads to play, options (10), help (9), about (8) and
 * quit (7). Play opens the level list (11), through the continue screen (12) when a game is saved,
 * and the list opens the weapon pick (18). Tests also check the language texts, the music player
 * across hide and show, wrapping cursors, scrolling text and what is saved.
 */
package temp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The game's start, language, music, menus, level list and weapons.
 */
public class MenuTest extends GameTest {

    @Test
    public void startShowsTheLogosThenTheTitleAndTheFirstRunLanguageList() throws Exception {
        // At start the first logo is shown, and a big image, a sprite image and the text LOADING
        // are already loaded.
        assertEquals(1, state());
        assertNotNull(canvas.bigImages[1]);
        assertNotNull(canvas.images[3]);
        assertEquals("LOADING", canvas.font.texts[65]);
        paint();
        // Each splash goes on by itself after 2 s.
        Thread.sleep(2300);
        assertEquals(2, state());
        paint();
        press('5');
        assertEquals(3, state());
        paint();
        press(FIRE);
        assertEquals(4, state());
        paint();
    }

    @Test
    public void languageListWrapsAndLoadsTheChosenTexts() throws Exception {
        // Three RIGHT_SOFTs skip both logos and the title to the first-run language list.
        press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
        assertEquals(4, state());
        // The list has five rows: UP from 0 wraps to 4 and DOWN wraps back. Row 2 loads 71 texts,
        // with text 2 as JUGAR.
        press(UP);
        assertEquals(4, prefs.language);
        press(DOWN);
        assertEquals(0, prefs.language);
        press(DOWN, DOWN, FIRE);
        assertEquals(5, state());
        assertEquals("JUGAR", canvas.font.texts[2]);
        assertEquals(71, canvas.font.texts.length);
        paint();
    }

    @Test
    public void musicPlaysInTheMenusStopsWhenHiddenAndWhenSwitchedOff() throws Exception {
        press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT, FIRE);
        assertEquals(5, state());
        // Row 1 of the music question turns music on, and a player is made in the main menu.
        // Hiding the canvas drops the player and showing it makes a new one.
        press(DOWN, FIRE);
        assertEquals(6, state());
        assertTrue(prefs.musicOn);
        assertNotNull(canvas.player);
        canvas.hideNotify();
        assertNull(canvas.player);
        canvas.showNotify();
        assertNotNull(canvas.player);
        // Options, music, off.
        press(DOWN, FIRE, DOWN, FIRE);
        assertEquals(5, state());
        press(FIRE);
        assertFalse(prefs.musicOn);
        assertNull(canvas.player);
        assertEquals(10, state());
    }

    @Test
    public void mainMenuWrapsAndOpensEachRow() throws Exception {
        toMainMenu();
        paint();
        press(UP);
        assertEquals(4, canvas.cursor);
        press(DOWN);
        assertEquals(0, canvas.cursor);
        int[] opens = {11, 10, 9, 8, 7};
        // Row r takes r DOWNs from row 0, so the menu must come back with the cursor on row 0.
        // Some screens need two LEFT_SOFTs to get back.
        for (int row = 0; row < opens.length; row++) {
            for (int i = 0; i < row; i++) press(DOWN);
            press(FIRE);
            assertEquals(opens[row], state());
            paint();
            press(LEFT_SOFT);
            if (state() != 6) press(LEFT_SOFT);
            assertEquals(6, state());
        }
    }

    @Test
    public void quitAsksThenSavesAndEnds() throws Exception {
        toMainMenu();
        // LEFT_SOFT in the main menu asks to quit, and FIRE on the first row goes back. The second
        // row confirms: it stops the loop and saves the money and the first-run flag.
        press(LEFT_SOFT);
        assertEquals(7, state());
        paint();
        press(FIRE);
        assertEquals(6, state());
        prefs.money = 4321;
        press(LEFT_SOFT, DOWN, FIRE);
        assertFalse(canvas.running);
        BosPrefClass saved = new BosPrefClass();
        assertEquals(4321, saved.money);
        assertFalse(saved.firstRun);
    }

    @Test
    public void aboutScrollsAndHelpHasTwoPages() throws Exception {
        toMainMenu();
        press(DOWN, DOWN, DOWN, FIRE);
        assertEquals(8, state());
        assertTrue(canvas.lineCount > canvas.visibleLines);
        press(DOWN);
        assertEquals(2, canvas.firstLine);
        paint();
        press(UP, UP);
        assertEquals(1, canvas.firstLine);
        press(LEFT_SOFT, DOWN, DOWN, FIRE);
        assertEquals(9, state());
        assertFalse(canvas.detailMode);
        press(RIGHT_SOFT);
        assertTrue(canvas.detailMode);
        paint();
        press(LEFT_SOFT);
        assertFalse(canvas.detailMode);
        assertEquals(9, state());
        press(LEFT_SOFT);
        assertEquals(6, state());
        // A help page that fits; the about text, opened after it, still scrolls.
        canvas.font.texts[11] = "HELP";
        press(DOWN, DOWN, FIRE);
        // With the short help text, thumbY is -1, so no scroll bar is shown.
        assertEquals(-1, canvas.thumbY);
        press(LEFT_SOFT, DOWN, DOWN, DOWN, FIRE, DOWN);
        assertEquals(8, state());
        assertEquals(2, canvas.firstLine);
    }

    @Test
    public void optionsChangeTheLanguageAndComeBack() throws Exception {
        toMainMenu();
        press(DOWN, FIRE);
        assertEquals(10, state());
        paint();
        // Opened from options, the language list returns to options. UP wraps to row 4, and text 2
        // becomes GIOCA.
        press(FIRE);
        assertEquals(4, state());
        press(UP, FIRE);
        assertEquals(10, state());
        assertEquals(4, prefs.language);
        assertEquals("GIOCA", canvas.font.texts[2]);
        press(LEFT_SOFT);
        assertEquals(6, state());
    }

    @Test
    public void playWithASavedGameContinuesOrErasesIt() throws Exception {
        toMainMenu();
        prefs.savedChapter = 1;
        prefs.savedLevel = 3;
        // A saved game makes play open the continue screen. Continuing opens chapter 1 with the
        // cursor on level 3's row (2).
        press(FIRE);
        assertEquals(12, state());
        paint();
        press(FIRE);
        assertEquals(11, state());
        assertEquals(1, canvas.chapter);
        assertEquals(2, canvas.cursor);
        // Row 1 of the continue screen asks to erase, and FIRE on the confirmation's first row
        // returns. DOWN then FIRE erases: the save resets to chapter 0, level 1.
        press(LEFT_SOFT, FIRE, DOWN, FIRE);
        assertEquals(17, state());
        paint();
        press(FIRE);
        assertEquals(12, state());
        press(DOWN, FIRE, DOWN, FIRE);
        assertEquals(11, state());
        assertEquals(0, prefs.savedChapter);
        assertEquals(1, prefs.savedLevel);
        assertEquals(0, canvas.chapter);
    }

    @Test
    public void levelListOpensOnlyTheLevelsReached() throws Exception {
        toMainMenu();
        prefs.savedChapter = 1;
        prefs.savedLevel = 2;
        press(FIRE, FIRE);
        assertEquals(11, state());
        press(LEFT_SOFT, FIRE, FIRE);
        // '4' moves the chapter left, and RIGHT from the last chapter (2) wraps to 0.
        press('4');
        assertEquals(0, canvas.chapter);
        press(RIGHT, RIGHT);
        assertEquals(2, canvas.chapter);
        paint();
        // A later chapter is locked.
        press(FIRE);
        assertEquals(11, state());
        press(RIGHT);
        assertEquals(0, canvas.chapter);
        // DOWN stops at the last of a chapter's four levels, row 3.
        press(DOWN, DOWN, DOWN, DOWN);
        assertEquals(3, canvas.cursor);
        // In chapter 1 only levels 1 and 2 are reached, so the cursor stops at row 1. FIRE opens
        // the weapon pick for level 6, which is 4 times 1 plus 2.
        press(RIGHT, DOWN, DOWN);
        assertEquals(1, canvas.chapter);
        assertEquals(1, canvas.cursor);
        press(FIRE);
        assertEquals(18, state());
        assertEquals(6, prefs.currentLevel);
    }

    @Test
    public void weaponsMustDifferAndTheDearOnesMustBeBought() throws Exception {
        toMainMenu();
        // With no saved game, play opens the list directly, and its FIRE opens the weapon pick on
        // weapon 1.
        press(FIRE, FIRE);
        assertEquals(18, state());
        assertEquals(1, canvas.firstChoice);
        paint();
        // Weapon 3 costs 3550 and the player has 700.
        press(RIGHT, RIGHT, FIRE);
        assertEquals(700, prefs.money);
        assertFalse(prefs.weapon3Bought);
        assertEquals(3, canvas.firstChoice);
        prefs.money = 4000;
        // With 4000, FIRE buys weapon 3 for 3550, leaving 450, and the next FIRE keeps it as the
        // first pick.
        press(FIRE);
        assertTrue(prefs.weapon3Bought);
        assertEquals(450, prefs.money);
        press(FIRE);
        assertEquals(1, canvas.secondChoice);
        // The second pick may not equal the first.
        press(LEFT, LEFT, FIRE);
        assertEquals(3, canvas.secondChoice);
        assertEquals(18, state());
        press(RIGHT, FIRE);
        assertEquals(18, state());
        press(RIGHT, FIRE);
        assertEquals(13, state());
        assertEquals(3, prefs.firstWeapon);
        assertEquals(1, prefs.secondWeapon);
        paint();
        press(FIRE);
        assertEquals(14, state());
        paint();
    }
}
