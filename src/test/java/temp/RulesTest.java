package temp;

import org.junit.Test;

import unnamed.MapTile;
import unnamed.Tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the game rests on: text wrapping, the saved record, the map parser and the shop.
 */
public class RulesTest extends GameTest {

    @Test
    public void wrappingBreaksAtSpacesWithinTheWidthAndAtTheBreakCharacter() {
        assertEquals(0, ImageFont.wrapLineCount(100, ""));
        assertEquals(1, ImageFont.wrapLineCount(100, "ONE TWO"));
        assertEquals(2, ImageFont.wrapLineCount(100, "ONE\\TWO"));
        // Nine-pixel letters: "AAAA AAAA" is 76 px, so a 50 px line holds one word.
        assertEquals(2, ImageFont.wrapLineCount(50, "AAAA AAAA"));
    }

    @Test
    public void theSavedRecordComesBackWhole() {
        prefs.language = 2;
        prefs.savedChapter = 1;
        prefs.savedLevel = 3;
        prefs.money = 9876;
        prefs.weapon3Bought = true;
        prefs.weapon4Bought = false;
        prefs.save();
        prefs.money = 1;
        prefs.save();
        BosPrefClass loaded = new BosPrefClass();
        assertEquals(2, loaded.language);
        assertFalse(loaded.firstRun);
        assertEquals(1, loaded.savedChapter);
        assertEquals(3, loaded.savedLevel);
        assertEquals(1, loaded.money);
        assertTrue(loaded.weapon3Bought);
        assertFalse(loaded.weapon4Bought);
    }

    @Test
    public void mapParserReadsTilesEnemiesSegmentsFireAndTank() {
        prefs.loadMap(1);
        assertEquals(4, prefs.mapEnemies.size());
        Tower first = (Tower) prefs.mapEnemies.elementAt(0);
        assertEquals(6 * 25 + 5 * 7, first.posX);
        assertEquals(30, first.posY);
        assertEquals(1, prefs.segmentStarts[0]);
        assertEquals(10, prefs.segmentEnds[0]);
        assertEquals(20, prefs.segmentEnds[1]);
        assertEquals(-1, prefs.segmentStarts[2]);
        MapTile marker = (MapTile) prefs.tileLists[1].elementAt(0);
        assertEquals(11, marker.column);
        assertEquals(-2, marker.state);
        assertEquals(2, ((MapTile) prefs.tileLists[1].elementAt(1)).type);
        for (int row = 0; row < 7; row++) assertFalse(prefs.tileLists[row].isEmpty());
        assertFalse(prefs.tankFound);
        prefs.loadMap(2);
        assertEquals(2, prefs.flagCount);
        assertEquals(7, prefs.flagXs[0]);
        prefs.loadMap(3);
        assertTrue(prefs.tankFound);
        assertEquals(16 * 25 + 3 * 7, prefs.tankX);
        assertEquals(3, prefs.tankHits);
        prefs.loadMap(12);
        assertEquals(3, ((Tower) prefs.mapEnemies.lastElement()).kind);
    }

    @Test
    public void shopPricesEachRowAndRefusesWhatTheMoneyCannotPay() throws Exception {
        startLevel(0, 1);
        press(FIRE);
        canvas.suppliesOpen = true;
        // Buy all, at the panel's price: weapon 1 is full (0); weapon 2 (14 shots) is 6 short, one
        // unit for the part step of 7, at 7 each (7); grenades are 2 short at 10 (20).
        prefs.secondAmmo = 8;
        prefs.grenades = 3;
        prefs.firstAmmo = 60;
        prefs.money = 27;
        press(DOWN, FIRE);
        assertEquals(3, canvas.shopCursor);
        assertEquals(27, prefs.money);
        prefs.money = 28;
        press(FIRE);
        assertEquals(1, prefs.money);
        assertEquals(14, prefs.secondAmmo);
        assertEquals(5, prefs.grenades);
        prefs.grenades = 4;
        prefs.money = 10;
        press(UP, RIGHT, RIGHT, FIRE);
        assertEquals(2, canvas.shopCursor);
        assertEquals(4, prefs.grenades);
        prefs.money = 11;
        press(FIRE);
        assertEquals(5, prefs.grenades);
        assertEquals(1, prefs.money);
    }

    @Test
    public void aBulletOnTwoBreakableBlocksIsSpentOnce() throws Exception {
        startLevel(0, 1);
        // The pause menu holds the game loop while the test runs a tick itself.
        press(FIRE, LEFT_SOFT);
        // Level 1's breakable block at column 11 of lane 1 (x 310, 30 wide) overlaps column 12 (x 335).
        ((MapTile) prefs.tileLists[1].elementAt(1)).state = -1;
        prefs.viewX = 200;
        canvas.bullets.addElement(new Point(canvas, 337, -25, 0, 0));
        canvas.updateBullets();
        assertTrue(canvas.bullets.isEmpty());
        assertEquals(3, ((MapTile) prefs.tileLists[1].elementAt(1)).type);
    }

    @Test
    public void anEnemyDoesNotStepDownOntoABlockOfTheNextLane() throws Exception {
        startLevel(0, 1);
        press(FIRE, LEFT_SOFT);
        Tower enemy = (Tower) canvas.enemies.firstElement();
        // The player in lane 5, below the enemy and 64 px to its left.
        prefs.playerWorldX = 150;
        prefs.playerWorldY = 79;
        // In lane 3 over the armour tile of lane 4 (x 214), the enemy stays.
        enemy.posX = 214;
        enemy.posY = 63;
        canvas.updateEnemies();
        assertEquals(63, enemy.posY);
    }
}
