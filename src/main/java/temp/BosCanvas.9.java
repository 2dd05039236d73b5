package temp;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;

import unnamed.Tower;
import unnamed.MapTile;

/**
 * A FullCanvas holding player, enemy, block and explosion state; each update method below advances
 * that state by one tick per call.
 */
public class BosCanvas extends FullCanvas implements Runnable {
    public String text = "";
    public boolean paused = false;
    public boolean paused2 = false;
    private String[][] textTable;
    public Image[] images;

    public int height,  screenWidth,  bottomY,  scrollY,  scrollX,  bgOffsetY,  bgWidth,  arrowWidth,  barX,  barY,  barMargin,  deadPlayerFrame,  attackRange,  menuIndex;

    public static final int TMP_BULLET_W[] = {5, 5, 6, 5, 6};
    public static final int TMP_BULLET_FRAMES[] = {2, 2, 3};

    /**
     * The throw arc as 11 x/y offsets. updateAttack uses the count to time the throw and the last
     * point as the landing offset.
     */
    public static final int TMP_TOWER_MOVE_X[] = {10, 21, 31, 46, 62, 77, 93, 107, 124, 140, 154};
    public static final int TMP_TOWER_MOVE_Y[] = {58, 62, 66, 69, 70, 70, 69, 66, 57, 47, 30};
    public static final int TMP_ARROW_OFFSETS[] = {18, 48, 0};

    public static final int TOWER_SPRITE_W[] = {79, 70, 120, 109, 116};
    public static final int TOWER_SPRITE_H[] = {31, 27, 29, 29, 65};
    public static final int TOWER_SPRITE_Y[] = {49, 40, 32, 32, 23};

    public static final int TMP_TOWER_HEIGHT[] = {15, 20, 25, 35, 50};
    public static final int TMP_TOWER_HEALTH[] = {29, 165, 161, 98, 40, 208};
    public static final int TMP_TOWER_COST[] = {103, 127, 153, 152, 147, 123};
    public static final int TMP_TOWER_RANGE[] = {18, 43, 51, 57, 53, 35};
    public static final int TMP_TOWER_FIRE_FRAMES[] = {2, 4, 6, 8, 10, 12};

    public static final int TOWER_PREVIEW_W[] = {297, 299, 220, 290, 221, 302, 207, 0, 207, 0, 262, 0, 273, 0, 90, 0, 223, 0, 262, 0, 180, 148, 0, 288, 0, 291, 244, 194, 148, 264, 0, 303, 0, 250, 218, 0, 299, 140, 0};
    public static final int TOWER_PREVIEW_H[] = {30, 30, 24, 27, 22, 30, 29, 0, 31, 0, 31, 0, 55, 0, 122, 0, 36, 0, 56, 0, 29, 107, 0, 55, 0, 25, 41, 104, 30, 36, 0, 54, 0, 30, 110, 0, 27, 78, 0};
    public static final int TMP_ACTIONS_H[] = {35, 35, 13, 46, 14, 40, 67, 0, 67, 0, 67, 0, 55, 0, 90, 0, 43, 0, 41, 0, 32, 56, 0, 70, 0, 39, 50, 194, 58, 41, 0, 30, 0, 56, 70, 0, 37, 140, 0};
    public static final int TMP_STATUS_COST[] = {2, 3, 2};

    public static final int TMP_ANIM_COUNT[] = {2, 3, 20, 0};
    public static final int TMP_PANEL_OFFSETS[] = {0, 0, 2, 0, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 2, 1, 1, 1, 1, 2, 1, 2, 0, 0, 0, 0, 0, 1, 1, 1, 2, 1, 1};
    public static final int TMP_ACTIONS_ENABLED[] = {1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    public int hitRange;

    public static int stepCounts[] = {2, 3, 4, 5, 6};

    private int tileBuffer[];
    private long timerStart;
    private long timerPause;

    public BosPrefClass prefs;

    /**
     * Every loop here uses currentEnemy as scratch, so after any update it holds the last enemy
     * visited.
     */
    public Tower currentEnemy;
    public Tower targetEnemy;
    public Vector enemies;

    public MapTile currentBlock;

    public MapTile selectedCell;

    public MapTile lastSegment;

    public boolean hasPenalty;

    public boolean throwStarting;
    public boolean throwing;
    public boolean steppingLeft;
    public boolean steppingRight;
    public boolean crouching;
    public boolean aiming;
    public boolean impacting;
    public boolean dying;
    public boolean hurting;
    public boolean targetLocked;
    public boolean canAdvance;
    public boolean targetInSight;
    public boolean armed;
    public boolean outOfAmmo;

    public int deathFrame,  crouchFrame,  hurtFrame;

    public int extraWidth,  flashLevel,  frameCount,  flashDir,  blockDistance,  distance,  distanceY,  impactFrame,  rowIndex,  activeRow,  currentRow,  minDistance,  leftFrame,  rightFrame,  aimFrame,  fireStage,  throwFrame,  throwSide;

    public long stageStartTime, deathTime;

    public int throwStartX, impactX, cellX;
    public int throwStartY, impactY;

    public long hitTime;

    public boolean alert;

    public int bossBonus;

    /**
     * deathXs, deathYs and deathFrames are read as parallel lists: index i in each belongs to one
     * explosion. updateExplosions removes the same index from all three.
     */
    public Vector deathXs;
    public Vector deathYs;
    public Vector deathFrames;

    public int explosionStep;

    public boolean confirmOpen;
    public boolean bonusPending;

    // True when the current enemy is off row currentRow and stands close to a block of the following row.
    public final boolean canDropToNextRow() {
        if (currentRow == prefs.labels.length) {
            return false;
        }
        // Rows are 15 px tall. posY 34 with tier 0 gives (34 - 4) / 15 = row 2.
        rowIndex = (currentEnemy.posY - 4 + currentEnemy.tier) / 15;
        if (rowIndex == currentRow) {
            return false;
        }
        blockDistance = 0;
        for (int i = 0; i < prefs.labels[currentRow + 1].size(); i++) {
            // Blocks on row r sit at column * 25 + (6 - r) * 7, here with r = currentRow + 1.
            // Column 3 with currentRow 1 gives 75 + 28 = 103.
            blockDistance = currentEnemy.posX - (((MapTile) prefs.labels[currentRow + 1].elementAt(i)).column * 25 + (7 - currentRow - 2) * 7);
            // The enemy counts as close from 50 px left of the block up to hitRange past it.
            if (blockDistance > -50 && blockDistance < hitRange) {
                return true;
            }
        }
        return false;
    }

    public final void updateAttack() {
        if (throwing) {
            // The throw ends after (11 - 1) * 2 = 20 increments, which is two per gap between the
            // 11 curve points.
            if (throwFrame < (TMP_TOWER_MOVE_X.length - 1) * 2) {
                throwFrame++;
            } else {
                throwing = false;
                // armed is cleared together with the reset, so each finished action applies the
                // reset at most once.
                if (armed) {
                    prefs.elapsedTicks = 1;
                    prefs.combo = prefs.gridCells;
                    prefs.soundOn = false;
                    prefs.musicOn = false;
                    armed = false;
                }
                impacting = true;
                impactFrame = 0;
                // landing point at the end of the throw curve
                impactX = throwStartX + (throwSide == 0 ? TMP_TOWER_MOVE_X[TMP_TOWER_MOVE_X.length - 1] : -TMP_TOWER_MOVE_X[TMP_TOWER_MOVE_X.length - 1] - 44);
                // Landing is 42 px above the start (last curve height 30, plus 12). Side 0 lands
                // 154 px to the right; the other side lands 198 px to the left (154 + 44).
                impactY = throwStartY - TMP_TOWER_MOVE_Y[TMP_TOWER_MOVE_Y.length - 1] - 12;
                // Set to -1 so that the next throw's first tick brings the frame to 0.
                throwFrame = -1;
                for (int i = 0; i < enemies.size(); i++) {
                    currentEnemy = (Tower) enemies.elementAt(i);
                    // Enemies are compared on screen terms. posX is shifted by prefs.savedMode, as
                    // blocks are. posY plus scrollY must be within 30 px of a point 50 px below
                    // the landing point.
                    if (Math.abs(impactX - (currentEnemy.posX - prefs.savedMode)) < hitRange && Math.abs((impactY + 50) - (scrollY + currentEnemy.posY)) < 30) {
                        // maxHealth is used up before damage, and any excess from a hit is lost. A
                        // hit of 5 on maxHealth 3 leaves maxHealth at 0 and damage unchanged.
                        if (currentEnemy.maxHealth > 0) {
                            currentEnemy.maxHealth -= BosPrefClass.speeds[0];
                            if (currentEnemy.maxHealth < 0) {
                                currentEnemy.maxHealth = 0;
                            }
                        } else {
                            currentEnemy.damage -= BosPrefClass.speeds[0];
                            // The !active test makes the kill, and a boss's three queued
                            // explosions, happen once. updateExplosions then counts health up to
                            // 38 before removing the enemy.
                            if (currentEnemy.damage <= 0 && !currentEnemy.active) {
                                if (currentEnemy.kind == 3) {
                                    System.out.println("explosion du Boss");
                                    deathXs.addElement(new Integer(currentEnemy.posX));
                                    deathYs.addElement(new Integer(currentEnemy.posY + scrollY + 10));
                                    deathFrames.addElement(new Integer(0));
                                    deathXs.addElement(new Integer(currentEnemy.posX + 5));
                                    deathYs.addElement(new Integer(currentEnemy.posY + scrollY + 5));
                                    deathFrames.addElement(new Integer(0));
                                    deathXs.addElement(new Integer(currentEnemy.posX + 10));
                                    deathYs.addElement(new Integer(currentEnemy.posY + scrollY + 7));
                                    deathFrames.addElement(new Integer(0));
                                    alert = false;
                                }
                                currentEnemy.damage = 0;
                                currentEnemy.active = true;
                            } else {
                                // A hit that does not kill starts the reaction that
                                // updateExplosions plays until selectedIndex reaches 5.
                                currentEnemy.attacking = true;
                            }
                        }
                    }
                }
                if (prefs.tankFound && impactX > prefs.tankX - (prefs.savedMode) && impactX < prefs.tankX - (prefs.savedMode) + prefs.tankWidth && Math.abs((impactY + 50) - prefs.tankY) < prefs.tankHeight) {
                    deathFrames.addElement(new Integer(0));
                    deathXs.addElement(new Integer(prefs.tankX + 50));
                    deathYs.addElement(new Integer(prefs.tankY - 15));
                    deathFrames.addElement(new Integer(0));
                    deathXs.addElement(new Integer(prefs.tankX + 25));
                    deathYs.addElement(new Integer(prefs.tankY - 10));
                    deathFrames.addElement(new Integer(0));
                    // tankFrames counts the hits left and is tested before the decrement below.
                    // With tankFrames 1, this hit destroys the tank and leaves the count at 0.
                    if ((prefs.tankFrames - 1) == 0) {
                        prefs.tankFound = false;
                        deathXs.addElement(new Integer(prefs.tankX - 12));
                        deathYs.addElement(new Integer(prefs.tankY - 10));
                        deathFrames.addElement(new Integer(0));
                        deathXs.addElement(new Integer(prefs.tankX + 37));
                        deathYs.addElement(new Integer(prefs.tankY - 17));
                        deathFrames.addElement(new Integer(0));
                        deathXs.addElement(new Integer(prefs.tankX + 75));
                        deathYs.addElement(new Integer(prefs.tankY - 7));
                        deathFrames.addElement(new Integer(0));
                        deathXs.addElement(new Integer(prefs.tankX + 100));
                        deathYs.addElement(new Integer(prefs.tankY - 5));
                        prefs.removeSpecialTiles();
                        // The stage advances here only if the tank is gone and no enemy remains.
                        if (enemies.isEmpty()) {
                            canAdvance = true;
                        }
                    }
                    prefs.tankFrames--;
                }
            }
        } else if (impacting) {
            // The impact shows frames 0 to 11 and clears on the following call.
            if (impactFrame < 11) {
                impactFrame++;
            } else {
                impacting = false;
            }
        }
        // Only the first set flag among throwStarting, steppingLeft, steppingRight, aiming and
        // crouching advances per call. The throw and impact above advance independently of these.
        if (throwStarting) {
            // The wind-up is timed by the clock, not by frames. Stage 1 launches the throw after
            // more than 120 ms, and stage 2 ends the wind-up more than 100 ms later.
            if (fireStage == 0) {
                fireStage++;
                stageStartTime = System.currentTimeMillis();
            } else {
                if (fireStage == 1) {
                    if (System.currentTimeMillis() - stageStartTime > 120) {
                        fireStage++;
                        stageStartTime = System.currentTimeMillis();
                        // The launch point and side are copied here, so moving after launch does
                        // not move the throw.
                        throwStartX = prefs.hits;
                        throwStartY = prefs.misses;
                        throwSide = prefs.score;
                        throwing = true;
                    }
                } else if (System.currentTimeMillis() - stageStartTime > 100) {
                    throwStarting = false;
                    fireStage = 0;
                    prefs.selectedSpeed = prefs.selectedLevel;
                    if (armed) {
                        prefs.elapsedTicks = 1;
                        prefs.combo = prefs.gridCells;
                        prefs.soundOn = false;
                        prefs.musicOn = false;
                        armed = false;
                    }
                }
            }
        } else if (steppingLeft) {
            // Starting from -1, the frame runs 0, 1, 2 while extraWidth drops to -3. The next call
            // ends the step and restores both.
            if (leftFrame < 2) {
                leftFrame++;
                extraWidth--;
            } else {
                steppingLeft = false;
                leftFrame = -1;
                extraWidth = 0;
                if (armed) {
                    prefs.elapsedTicks = 1;
                    prefs.combo = prefs.gridCells;
                    prefs.soundOn = false;
                    prefs.musicOn = false;
                    armed = false;
                }
            }
        } else if (steppingRight) {
            if (rightFrame < 2) {
                rightFrame++;
                extraWidth--;
            } else {
                steppingRight = false;
                rightFrame = -1;
                extraWidth = 0;
                if (armed) {
                    prefs.elapsedTicks = 1;
                    prefs.combo = prefs.gridCells;
                    prefs.soundOn = false;
                    prefs.musicOn = false;
                    armed = false;
                }
            }
        } else if (aiming) {
            // While aiming, aimFrame cycles 0, 1, 2 and extraWidth alternates between 0 and 2 on
            // every tick.
            aimFrame = aimFrame < 2 ? aimFrame + 1 : 0;
            extraWidth = extraWidth == 0 ? 2 : 0;
            outOfAmmo = false;
            // Each firing tick first spends one unit of speedDelay or moveDelay, depending on
            // which of the two the selection equals. Other selections have no limit here. With
            // speedDelay 3, three ticks deal damage and the fourth sets outOfAmmo and stops
            // aiming.
            if (prefs.selectedSpeed == prefs.defaultSpeed) {
                if (prefs.speedDelay > 0) {
                    prefs.speedDelay--;
                } else {
                    outOfAmmo = true;
                    aiming = false;
                }
            } else if (prefs.selectedSpeed == prefs.defaultMode) {
                if (prefs.moveDelay > 0) {
                    prefs.moveDelay--;
                } else {
                    outOfAmmo = true;
                    aiming = false;
                }
            }
            if (!outOfAmmo) {
                if (targetEnemy != null && targetInSight) {
                    if (targetEnemy.maxHealth > 0) {
                        targetEnemy.maxHealth -= BosPrefClass.speeds[prefs.selectedSpeed];
                        if (targetEnemy.maxHealth < 0) {
                            targetEnemy.maxHealth = 0;
                        }
                    } else {
                        targetEnemy.damage -= BosPrefClass.speeds[prefs.selectedSpeed];
                        if (targetEnemy.damage <= 0 && !targetEnemy.active) {
                            if (targetEnemy.kind == 3) {
                                System.out.println("explosion du Boss");
                                deathXs.addElement(new Integer(targetEnemy.posX));
                                deathYs.addElement(new Integer(targetEnemy.posY + scrollY + 10));
                                deathFrames.addElement(new Integer(0));
                                deathXs.addElement(new Integer(targetEnemy.posX + 5));
                                deathYs.addElement(new Integer(targetEnemy.posY + scrollY + 5));
                                deathFrames.addElement(new Integer(0));
                                deathXs.addElement(new Integer(targetEnemy.posX + 10));
                                deathYs.addElement(new Integer(targetEnemy.posY + scrollY + 7));
                                deathFrames.addElement(new Integer(0));
                                alert = false;
                            }
                            targetEnemy.active = true;
                        } else {
                            targetEnemy.attacking = true;
                        }
                    }
                } else if (selectedCell != null && !targetInSight) {
                    if (selectedCell.kind == 2) {
                        // Setting lastSegment's offset to -3 or -5 moves it off the -2 and -4
                        // values updateTargeting looks for, so the same block is not picked as an
                        // obstacle again.
                        selectedCell.kind = 3;
                        lastSegment.offset = -3;
                    } else if (selectedCell.kind == 4) {
                        selectedCell.kind = 5;
                        lastSegment.offset = -5;
                        // Cell x is column * 25 plus (6 - row) * 7. Column 2 on row 3 gives 50 +
                        // 21 = 71.
                        deathXs.addElement(new Integer(selectedCell.column * 25 + (7 - selectedCell.row - 1) * 7));
                        deathYs.addElement(new Integer(scrollY + selectedCell.row * 15));
                        deathFrames.addElement(new Integer(0));
                    }
                }
            }
        } else if (crouching) {
            // The crouch ends when crouchFrame reaches 12, the last entry of
            // TMP_TOWER_FIRE_FRAMES. Starting from -1, that takes 13 calls.
            if (crouchFrame == TMP_TOWER_FIRE_FRAMES[TMP_TOWER_FIRE_FRAMES.length - 1]) {
                crouching = false;
                crouchFrame = -1;
                if (armed) {
                    prefs.elapsedTicks = 1;
                    prefs.combo = prefs.gridCells;
                    prefs.soundOn = false;
                    prefs.musicOn = false;
                    armed = false;
                }
            } else {
                crouchFrame++;
            }
        }
    }

    public final void updateTargeting() {
        if (!targetLocked || !targetInSight) {
            // Targeting runs only while prefs.combo is 0 or equals gridCells, the value that
            // finished actions restore. Otherwise the target and the selected block are dropped.
            if (prefs.combo == 0 || prefs.combo == prefs.gridCells) {
                // nearest enemy in front of the player, in weapon range and on the same line
                minDistance = 250;
                for (int i = 0; i < enemies.size(); i++) {
                    currentEnemy = (Tower) enemies.elementAt(i);
                    // prefs.score sets the facing: 0 measures to the right and anything else to
                    // the left, so distance is positive only for enemies ahead.
                    distance = prefs.score == 0 ? currentEnemy.posX - prefs.bonusCounter : prefs.bonusCounter - currentEnemy.posX;
                    distanceY = Math.abs(prefs.shotsFired - currentEnemy.posY);
                    // A candidate must be past attackRange, within attackPhases[selectedSpeed]
                    // columns of 25 px, on the same 15 px line, and nearer than the best so far.
                    // Because minDistance starts at 250, anything 250 px or farther away is never
                    // chosen.
                    if (distance > attackRange && distance < BosPrefClass.attackPhases[prefs.selectedSpeed] * 25 && distanceY < 15 && minDistance > distance) {
                        minDistance = distance;
                        // Cleared so the block scan below decides visibility for the new target.
                        targetInSight = false;
                        targetEnemy = currentEnemy;
                        targetLocked = true;
                    }
                }
                if (!targetLocked) {
                    targetEnemy = null;
                    selectedCell = null;
                    return;
                }
                // a breakable block between the player and the target is hit instead of the target
                int i = 0;
                // An empty row skips the scan. The target then stays locked with targetInSight
                // false, and selectedCell is left unchanged.
                while (i < prefs.labels[activeRow].size()) {
                    currentBlock = (MapTile) prefs.labels[activeRow].elementAt(i);
                    cellX = currentBlock.column * 25 + (7 - activeRow - 1) * 7 - (prefs.savedMode);
                    if (cellX - prefs.hits > 0 && (cellX - targetEnemy.posX + (prefs.savedMode)) < 0) {
                        // TMP_PANEL_OFFSETS is indexed by kind - 1, so block kinds run from 1 to
                        // 39. Only kinds whose entry is 0 are checked for an offset of -2 or -4.
                        if (TMP_PANEL_OFFSETS[currentBlock.kind - 1] == 0) {
                            if (currentBlock.offset < 0) {
                                if (-currentBlock.offset == 2) {
                                    // elementAt(i + 1) requires a block with offset -2 or -4 to be
                                    // followed by another block in the row. That next block
                                    // becomes the one to break, and setting i to the row size ends
                                    // the scan.
                                    selectedCell = (MapTile) prefs.labels[activeRow].elementAt(i + 1);
                                    lastSegment = currentBlock;
                                    i = prefs.labels[activeRow].size();
                                } else if (-currentBlock.offset == 4) {
                                    selectedCell = (MapTile) prefs.labels[activeRow].elementAt(i + 1);
                                    lastSegment = currentBlock;
                                    i = prefs.labels[activeRow].size();
                                }
                            } else if (i == prefs.labels[activeRow].size() - 1) {
                                i = prefs.labels[activeRow].size();
                                targetInSight = true;
                            }
                        } else if (i == prefs.labels[activeRow].size() - 1) {
                            i = prefs.labels[activeRow].size();
                            targetInSight = true;
                        }
                    } else if (cellX > targetEnemy.posX - (prefs.savedMode) || i == prefs.labels[activeRow].size() - 1) {
                        i = prefs.labels[activeRow].size();
                        targetInSight = true;
                    }
                    i++;
                }
            } else {
                targetEnemy = null;
                selectedCell = null;
                targetLocked = false;
            }
        }
    }

    public final void updateExplosions() {
        // The flash moves one step every second call and bounces between 0 and 25, so a full cycle
        // takes 100 calls.
        if (frameCount == 0) {
            frameCount++;
            if (flashDir == 0) {
                if (flashLevel <= 0) {
                    flashDir = 1;
                    flashLevel++;
                } else {
                    flashLevel--;
                }
            } else if (flashLevel >= 25) {
                flashDir = 0;
                flashLevel--;
            } else {
                flashLevel++;
            }
        } else {
            frameCount = frameCount == 1 ? 0 : frameCount + 1;
        }
        for (int i = 0; i < enemies.size(); i++) {
            currentEnemy = (Tower) enemies.elementAt(i);
            if (currentEnemy.active) {
                if (currentEnemy.health == 38) {
                    currentEnemy.active = false;
                    currentEnemy.health = -1;
                    prefs.timeLeft += BosPrefClass.bonuses[currentEnemy.kind - 1];
                    enemies.removeElement(currentEnemy);
                    prefs.mapSprites.removeElement(currentEnemy);
                    // The i-- keeps the element that shifted into this slot from being skipped.
                    i--;
                    if (enemies.isEmpty()) {
                        // Only the last enemy's kind decides what happens next. A boss adds
                        // bossBonus and flags the bonus. Otherwise the stage advances if there is
                        // no tank, or if the tank lies past tileKinds[spawnIndex] * 25 px (a value
                        // of 8 gives 200).
                        if (currentEnemy.kind == 3) {
                            prefs.timeLeft += bossBonus;
                            bonusPending = true;
                            deathTime = System.currentTimeMillis();
                        } else {
                            System.out.println("(" + prefs.tankFound + " && " + prefs.tankX + ">" + prefs.tileKinds[prefs.spawnIndex] + ")");
                            if (!prefs.tankFound || prefs.tankFound && prefs.tankX > prefs.tileKinds[prefs.spawnIndex] * 25) {
                                canAdvance = true;
                            }
                        }
                    }
                } else {
                    currentEnemy.health++;
                }
            } else if (currentEnemy.attacking) {
                // The hit reaction lasts until selectedIndex reaches 5, then resets to -1.
                if (currentEnemy.selectedIndex == 5) {
                    currentEnemy.attacking = false;
                    currentEnemy.selectedIndex = -1;
                } else {
                    currentEnemy.selectedIndex++;
                }
            }
        }
        // Any exception ends the explosion pass for this frame only. The enemy updates above have
        // already run, and the remaining entries are handled on the next call.
        try {
            int i = 0;
            // size() is read on every pass, so explosions appended inside this loop, such as a
            // boss dying in the blast, advance in the same call.
            while (i < deathFrames.size()) {
                System.out.println("Animation de l'explosion : i :" + i + " TMP_stepExplosions.length : " + deathFrames.size());
                explosionStep = ((Integer) deathFrames.elementAt(i)).intValue();
                // Each explosion steps from 0 to 12 and is dropped on the call that finds 12. The
                // i-- keeps the next entry from being skipped.
                if (explosionStep == 12) {
                    deathFrames.removeElementAt(i);
                    deathXs.removeElementAt(i);
                    deathYs.removeElementAt(i);
                    i--;
                } else {
                    deathFrames.setElementAt(new Integer(explosionStep + 1), i);
                    // the blast damages everything near it once, halfway through the animation
                    if (explosionStep == 6) {
                        for (int j = 0; j < enemies.size(); j++) {
                            currentEnemy = (Tower) enemies.elementAt(j);
                            if (Math.abs(currentEnemy.posX - ((Integer) deathXs.elementAt(i)).intValue()) < 75 && Math.abs(currentEnemy.posY + scrollY - ((Integer) deathYs.elementAt(i)).intValue()) < 45) {
                                // Unlike a thrown or fired hit, the blast lowers damage by 5 even
                                // while maxHealth is above zero, and it lowers maxHealth by 5 as
                                // well.
                                currentEnemy.damage -= 5;
                                if (currentEnemy.maxHealth > 0) {
                                    currentEnemy.maxHealth -= 5;
                                    if (currentEnemy.maxHealth < 0) {
                                        currentEnemy.maxHealth = 0;
                                    }
                                } else if (currentEnemy.damage <= 0 && !currentEnemy.active) {
                                    System.out.println("mort de l'enemy");
                                    if (currentEnemy.kind == 3) {
                                        System.out.println("explosion du Boss");
                                        deathXs.addElement(new Integer(currentEnemy.posX));
                                        deathYs.addElement(new Integer(currentEnemy.posY + scrollY + 10));
                                        deathFrames.addElement(new Integer(0));
                                        deathXs.addElement(new Integer(currentEnemy.posX + 5));
                                        deathYs.addElement(new Integer(currentEnemy.posY + scrollY + 5));
                                        deathFrames.addElement(new Integer(0));
                                        deathXs.addElement(new Integer(currentEnemy.posX + 10));
                                        deathYs.addElement(new Integer(currentEnemy.posY + scrollY + 7));
                                        deathFrames.addElement(new Integer(0));
                                        alert = false;
                                    }
                                    currentEnemy.active = true;
                                } else {
                                    currentEnemy.attacking = true;
                                }
                            }
                        }
                        if (Math.abs(prefs.bonusCounter - ((Integer) deathXs.elementAt(i)).intValue()) < 75 && Math.abs(prefs.shotsFired + scrollY - ((Integer) deathYs.elementAt(i)).intValue()) < 45) {
                            // rowCount absorbs blast damage first, and columnCount is hit only
                            // once rowCount is 0. The < 1 test sees the unclamped value:
                            // columnCount 4 drops to -1, starts dying, and is then clamped to 0.
                            if (prefs.rowCount == 0) {
                                prefs.columnCount -= 5;
                                if (prefs.columnCount < 1) {
                                    dying = true;
                                    prefs.soundOn = false;
                                    prefs.musicOn = false;
                                    prefs.gameOver = false;
                                    prefs.vibrateOn = false;
                                } else {
                                    hurting = true;
                                }
                                if (prefs.columnCount < 0) {
                                    prefs.columnCount = 0;
                                }
                            } else {
                                prefs.rowCount -= 5;
                                if (prefs.rowCount < 0) {
                                    prefs.rowCount = 0;
                                }
                            }
                        }
                    }
                }
                i++;
            }
        } catch (Exception e) {
            // stop updating explosions for this frame
        }
    }

    public final void updateDeath() {
        if (dying) {
            // The death animation runs until deathFrame equals 50, the last entry of
            // TMP_TOWER_HEIGHT. From then on, each call sets confirmOpen and deathTime.
            if (deathFrame == TMP_TOWER_HEIGHT[TMP_TOWER_HEIGHT.length - 1]) {
                confirmOpen = true;
                deathTime = System.currentTimeMillis();
            } else {
                deathFrame++;
            }
        } else if (hurting) {
            // Starting from -1, the hurt frame runs 0 to 5, and the call after 5 ends hurting.
            hurtFrame = hurtFrame == 5 ? -1 : hurtFrame + 1;
            if (hurtFrame == -1) {
                hurting = false;
            }
        }
    }
}
