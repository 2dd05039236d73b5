/*
 * Plays levels through the running MIDlet, whose game loop runs on its own thread while the tests
 * drive it. Each test opens a level with startLevel and closes the briefing with FIRE. It then
 * presses or holds the number keys: '4' and '6' walk, '8' steps down a lane, '5' fires and '0'
 * changes weapon. Fields of the canvas and prefs are set directly to place the player or fix a
 * stat, and waitUntil polls until the loop has reacted. Many steps rest on fixed tile and enemy
 * positions in the level maps.
 */
package temp;

import org.junit.Test;

import unnamed.Tower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A level of the game, from its briefing to its end.
 */
public class LevelTest extends GameTest {

    /** Puts a bullet on the player, where updateBullets looks for hits. */
    private void shootPlayer() {
        // With speed 0 the bullet stays where it is put, 8 px right of and 43 px above the
        // player's world point, until the loop finds the hit.
        canvas.bullets.addElement(new Point(canvas, prefs.playerWorldX + 8, prefs.playerWorldY - 43, 0, 0));
    }

    /** Marks each enemy of the segment as a fatal shot does; the game counts them out and removes them. */
    private void killEnemies() {
        // Vector.toArray gives a new array, so the loop can remove dead enemies from
        // canvas.enemies while this walks over them.
        for (Object enemy : canvas.enemies.toArray()) {
            ((Tower) enemy).hitPoints = 0;
            ((Tower) enemy).dead = true;
        }
    }

    /**
     * Closes the briefing, steps down to lane 2, which is clear to the level's end, and walks on,
     * killing each segment's enemies and walking again in each new segment, until the level is
     * won; then waits out the 2 s before its choices.
     */
    private void winLevel() throws Exception {
        press(FIRE);
        canvas.keyPressed('8');
        // Lane 2 is at y 34; a larger y is a lower lane.
        waitUntil("lane 2", () -> prefs.playerWorldY >= 34);
        canvas.keyReleased('8');
        // Each pass walks right until the segment number rises past the one captured here and auto
        // scrolling has stopped, or the level is won. Enemies are killed on every poll, so each
        // segment can open.
        while (!canvas.completeOpen) {
            int segment = prefs.segment;
            canvas.keyPressed('6');
            waitUntil("the next segment", () -> {
                killEnemies();
                return canvas.completeOpen || prefs.segment > segment && !canvas.autoScrolling;
            });
            canvas.keyReleased('6');
        }
        // The complete panel is painted once, so a drawing fault fails the test.
        paint();
        Thread.sleep(2100);
    }

    @Test
    public void briefingHoldsTheLevelAndScrollsUntilFire() throws Exception {
        startLevel(0, 1);
        assertTrue(canvas.briefingOpen);
        // A briefing longer than the visible lines can scroll; one '8' moves the first line from 1
        // to 2.
        assertTrue(canvas.lineCount > canvas.visibleLines);
        paint();
        press('8');
        assertEquals(2, canvas.firstLine);
        hold('6', 300);
        // While the briefing is open, walking leaves the player at the start x of 33.
        assertEquals(33, prefs.playerWorldX);
        press(FIRE);
        assertFalse(canvas.briefingOpen);
        hold('6', 300);
        assertTrue(prefs.playerWorldX > 33);
    }

    @Test
    public void walkingScrollsAndFireUsesTheWeaponOnTheEnemyAhead() throws Exception {
        startLevel(0, 1);
        press(FIRE);
        hold('6', 600);
        assertTrue(prefs.viewX > 0);
        waitUntil("a target", () -> canvas.targetEnemy != null && canvas.targetInSight);
        Tower enemy = canvas.targetEnemy;
        int damage = enemy.hitPoints;
        press('5');
        assertTrue(enemy.hitPoints < damage);
        // One shot takes a round from the first weapon, 60 down to 59.
        assertEquals(59, prefs.firstAmmo);
        paint();
        // '0' goes to the second weapon, then grenades, then back.
        press('0');
        // The order is weapon 1, weapon 2, grenades (0), then weapon 1 again; a thrown grenade
        // takes one of five.
        assertEquals(2, prefs.weapon);
        press('0');
        assertEquals(0, prefs.weapon);
        press('5');
        assertEquals(4, prefs.grenades);
        press('0');
        assertEquals(1, prefs.weapon);
        // A weapon with no ammo left does no harm.
        prefs.firstAmmo = 0;
        prefs.secondAmmo = 0;
        // The first target may have died, so the test waits for a living one before it checks that
        // an empty weapon sets outOfAmmo and does no damage.
        waitUntil("a living target", () -> canvas.targetEnemy != null && canvas.targetInSight && !canvas.targetEnemy.dead);
        enemy = canvas.targetEnemy;
        damage = enemy.hitPoints;
        press('5');
        assertTrue(canvas.outOfAmmo);
        assertEquals(damage, enemy.hitPoints);
        // Changing lane.
        int y = prefs.playerWorldY;
        hold('8', 300);
        assertTrue(prefs.playerWorldY > y);
    }

    @Test
    public void walkingBackIntoABlockStopsOnIt() throws Exception {
        startLevel(0, 1);
        press(FIRE);
        // Level 1 has a type 2 block at column 12 of lane 1, x 335; the player stands 10 px past it.
        prefs.playerWorldY = 19;
        prefs.playerWorldX = 345;
        hold('4', 200);
        assertEquals(1, prefs.crouched);
        assertEquals(prefs.standFrame, prefs.walkFrame);
    }

    @Test
    public void aTankTakesThreeGrenades() throws Exception {
        startLevel(0, 3);
        press(FIRE);
        canvas.keyPressed('8');
        waitUntil("lane 2", () -> prefs.playerWorldY >= 34);
        canvas.keyReleased('8');
        killEnemies();
        waitUntil("the segment opened", () -> canvas.canAdvance);
        canvas.keyPressed('6');
        waitUntil("the next segment", () -> prefs.segment == 1 && !canvas.autoScrolling);
        canvas.keyReleased('6');
        // Level 3's tank stands at x 421 of lane 3; a grenade lands 154 px ahead.
        canvas.keyPressed('6');
        // Past x 290, a grenade's landing point 154 px ahead is at least 444, beyond the tank at
        // 421.
        waitUntil("the tank in reach", () -> prefs.playerWorldX > 290);
        canvas.keyReleased('6');
        // Each grenade takes one from tankHits, which starts at 3. Before each throw the weapon is
        // cycled back to grenades and the enemies are cleared. The three death lists must stay the
        // same length after every hit.
        for (int hit = 1; hit <= 3; hit++) {
            killEnemies();
            while (prefs.weapon != 0) press('0');
            press('5');
            int left = 3 - hit;
            waitUntil("the grenade on the tank", () -> prefs.tankHits == left);
            assertEquals(canvas.deathFrames.size(), canvas.deathXs.size());
            assertEquals(canvas.deathFrames.size(), canvas.deathYs.size());
        }
        assertFalse(prefs.tankFound);
        paint();
    }

    @Test
    public void bulletsHurtTheArmourThenTheHealthUntilDeathOffersItsChoices() throws Exception {
        startLevel(0, 1);
        press(FIRE);
        shootPlayer();
        // The first hit lowers the armour from 12 and leaves health at 6. With the armour at 0 the
        // next hit costs health, and with health at 1 the third hit kills.
        waitUntil("armour hit", () -> prefs.armour < 12);
        assertEquals(6, prefs.health);
        prefs.armour = 0;
        shootPlayer();
        waitUntil("health hit", () -> prefs.health < 6);
        prefs.health = 1;
        shootPlayer();
        waitUntil("death", () -> canvas.failedOpen);
        paint();
        // FIRE at once leaves the failed panel open; after more than 2 s, FIRE goes to the level
        // list (11).
        press(FIRE);
        assertTrue(canvas.failedOpen);
        Thread.sleep(2100);
        press(FIRE);
        assertEquals(11, state());
        // The next game starts alive.
        press(FIRE, FIRE, FIRE, FIRE, FIRE);
        assertEquals(14, state());
        Thread.sleep(300);
        assertFalse(canvas.dying);
        assertEquals(6, prefs.health);
    }

    @Test
    public void groundFireHurtsByTwoAndMovesOnBeforeAnyBulletExists() throws Exception {
        startLevel(0, 2);
        press(FIRE);
        killEnemies();
        // Level 2 has ground fire (tile 21) at column 7 of lane 2; its first phase is at (196, 47).
        prefs.armour = 2;
        prefs.playerWorldY = 34;
        prefs.playerWorldX = 180;
        waitUntil("the armour hit", () -> prefs.armour == 0);
        assertEquals(6, prefs.health);
        waitUntil("the health hit", () -> canvas.hurting);
        assertNull(canvas.currentBullet);
        assertEquals(4, prefs.health);
        assertEquals(2, prefs.flagActive[0]);
    }

    @Test
    public void armourTileSellsArmourAndTheSupplyShopSellsAmmo() throws Exception {
        startLevel(0, 1);
        press(FIRE);
        // Level 1 has armour (tile 26) at column 8 of lane 4, x 214.
        prefs.armour = 8;
        prefs.playerWorldY = 64;
        prefs.playerWorldX = 190;
        hold('6', 200);
        waitUntil("the armour panel", () -> canvas.armourOpen);
        paint();
        press(FIRE);
        assertEquals(12, prefs.armour);
        assertEquals(600, prefs.money);
        // And the supply shop (tile 37) at column 15 of lane 5, x 382.
        prefs.playerWorldY = 79;
        prefs.playerWorldX = 358;
        hold('6', 200);
        waitUntil("the shop", () -> canvas.suppliesOpen);
        paint();
        // Buying here raises the first weapon from 40 to 52 for 25, from 600 to 575; LEFT_SOFT
        // closes the shop.
        prefs.firstAmmo = 40;
        press(FIRE);
        assertEquals(52, prefs.firstAmmo);
        assertEquals(575, prefs.money);
        press(LEFT_SOFT);
        assertFalse(canvas.suppliesOpen);
    }

    @Test
    public void bossAmbushCountsDownItsBonusAndItsDeathWinsTheLevel() throws Exception {
        startLevel(1, 4);
        // Chapter 1, level 4 is level 8 overall: four levels to a chapter, chapter times 4 plus
        // the level.
        assertEquals(8, prefs.currentLevel);
        press(FIRE);
        Tower boss = (Tower) prefs.mapEnemies.lastElement();
        assertEquals(150, boss.shield);
        // The first segment cleared, the game opens the boss's.
        killEnemies();
        waitUntil("the segment opened", () -> canvas.canAdvance);
        // Holding '6' for 2.5 s walks the player into the opened segment.
        hold('6', 2500);
        waitUntil("the next segment", () -> prefs.segment == 1 && !canvas.autoScrolling);
        canvas.keyPressed('6');
        waitUntil("the ambush", () -> canvas.ambush);
        canvas.keyReleased('6');
        // The ambush starts the boss bonus at 500, and it counts down once the ambush ends.
        assertEquals(500, canvas.bossBonus);
        paint();
        waitUntil("the end of the ambush", () -> !canvas.ambush);
        waitUntil("the bonus counting down", () -> canvas.bossBonus < 500);
        // A shot on the shield leaves the boss alive.
        boss.shield = 2;
        canvas.keyPressed('6');
        waitUntil("the boss in range", () -> boss.posX - prefs.playerWorldX < 120);
        canvas.keyReleased('6');
        waitUntil("the boss in sight", () -> canvas.targetEnemy == boss && canvas.targetInSight);
        press('5');
        assertEquals(0, boss.shield);
        assertFalse(boss.dead);
        boss.hitPoints = 2;
        int money = prefs.money;
        press('5');
        assertTrue(boss.dead);
        waitUntil("the level won", () -> canvas.completeOpen);
        int bonus = canvas.bossBonus;
        assertEquals(money + BosPrefClass.killBonuses[2] + bonus, prefs.money);
        assertTrue(bonus > 0);
        paint();
    }

    @Test
    public void pauseMenuContinuesSwitchesMusicRestartsAndQuits() throws Exception {
        startLevel(0, 1);
        press(FIRE);
        press(LEFT_SOFT);
        assertTrue(canvas.pauseOpen);
        paint();
        press(FIRE);
        assertFalse(canvas.pauseOpen);
        // Hiding the canvas opens the pause menu by itself.
        canvas.hideNotify();
        assertTrue(canvas.pauseOpen);
        canvas.showNotify();
        // Row 1 switches the music, which was off, on; row 2 asks before restarting.
        press(DOWN, FIRE);
        assertTrue(prefs.musicOn);
        press(DOWN, FIRE);
        assertTrue(canvas.restartConfirmOpen);
        paint();
        press(LEFT_SOFT);
        assertTrue(canvas.pauseOpen);
        // While paused, walking leaves the player at x 33.
        hold('6', 300);
        assertEquals(33, prefs.playerWorldX);
        // After the cancel, two DOWNs reach the restart row again, and FIRE there restarts the
        // level at its briefing (14).
        press(DOWN, DOWN, FIRE);
        assertTrue(canvas.restartConfirmOpen);
        press(FIRE);
        assertEquals(14, state());
        assertTrue(canvas.briefingOpen);
        // FIRE closes the briefing and LEFT_SOFT pauses. UP wraps to the last row, which asks to
        // quit, and confirming goes to the main menu (6).
        press(FIRE, LEFT_SOFT, UP, FIRE);
        assertTrue(canvas.quitConfirmOpen);
        paint();
        press(FIRE);
        assertEquals(6, state());
    }

    @Test
    public void winningALevelUnlocksTheNext() throws Exception {
        startLevel(0, 1);
        winLevel();
        // After the win, FIRE goes to the level list, where level 2 is saved and the cursor is on
        // its row (1).
        press(FIRE);
        assertEquals(11, state());
        assertEquals(2, prefs.savedLevel);
        assertEquals(1, canvas.cursor);
    }

    @Test
    public void aChaptersLastLevelSavesAndTheLastOfAllShowsTheEnd() throws Exception {
        startLevel(0, 4);
        winLevel();
        press(FIRE);
        // The fresh BosPrefClass also reads chapter 1, so the win was written to the record store.
        assertEquals(1, prefs.savedChapter);
        assertEquals(1, new BosPrefClass().savedChapter);
        // The last level of the last chapter.
        press(LEFT_SOFT);
        // LEFT_SOFT returns to the main menu. Play with a saved game opens the continue screen, so
        // two FIREs reach the list, and four more start level 12.
        prefs.savedChapter = 2;
        prefs.savedLevel = 4;
        press(FIRE, FIRE);
        press(FIRE, FIRE, FIRE, FIRE);
        assertEquals(12, prefs.currentLevel);
        winLevel();
        press(FIRE);
        assertTrue(canvas.finished);
        paint();
        press(FIRE);
        // The end screen opens after the last win, and FIRE leaves it without starting a level.
        assertNotEquals(14, state());
    }
}
