package temp;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Image;

import unnamed.Tower;
import unnamed.MapTile;

public class BosCanvas extends FullCanvas implements Runnable {

    public String text = "";
    public boolean paused2 = false;
    public long lastTick;
    public int screenTimeoutMs = 2000;
    private int screenState = 0;

    public Image[] images;
    public int screenHeight;
    public int screenWidth;
    public int layoutX;
    public int scrollY;
    public int layoutY;
    public int menuIndex;
    public int menuCount;
    public int lineHeight;
    public int textX;
    public int textY;
    public int barWidth;
    public int barHeight;
    public int attackRange;
    public int cursorRow2;
    public int counterC;
    public BosPrefClass prefs;
    public Tower currentEnemy;
    public Tower targetEnemy;

    public boolean bonusPending;
    public static final int[] bulletOffsets = new int[]{5, 5, 6, 5, 6};
    public static final int[] bossSteps = new int[]{2, 2, 3};
    public static final int[] itemCounts = new int[]{5, 5, 0};
    public static final int[] curveY = new int[]{58, 62, 66, 69, 70, 70, 69, 66, 57, 47, 30};
    public static final int[] attackPhases = new int[]{18, 48, 0};
    public static final int[] leftOffsets = new int[]{212, 177, 0, 179, 99};
    public static final int[] bodyHeights = new int[]{31, 27, 29, 29, 65};
    public static final int[] costM = new int[]{103, 127, 153, 152, 147, 123};
    public static final int[] bossEnergy = new int[]{18, 43, 51, 57, 53, 35};
    public static final int[] itemWidths = new int[]{297, 299, 220, 290, 221, 302, 207, 0, 207, 0, 262, 0, 273, 0, 90, 0, 223, 0, 262, 0, 180, 148, 0, 288, 0, 291, 244, 194, 148, 264, 0, 303, 0, 250, 218, 0, 299, 140, 0};
    public static final int[] itemHeights = new int[]{30, 30, 24, 27, 22, 30, 29, 0, 31, 0, 31, 0, 55, 0, 122, 0, 36, 0, 56, 0, 29, 107, 0, 55, 0, 25, 41, 104, 30, 36, 0, 54, 0, 30, 110, 0, 27, 78, 0};
    public static final int[] ammoCosts = new int[]{2, 3, 2};
    public static final int[] animTimes = new int[]{2, 3, 20, 0};
    public static final int[] enabledFlags = new int[]{1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};

    /**
     * Runs one tick of enemy logic: enemies in their firing window shoot, others in sight step
     * toward or away from the player, and every cursorRow2 ticks the ground shots are tested and
     * advanced.
     */
    public final void updateEnemies() {
        for (int i = 0; i < enemies.size(); ++i) {
            currentEnemy = (Tower) enemies.elementAt(i);
            // Horizontal gap only; the vertical test is done against shotsFired in the condition
            // below.
            distance = Math.abs(currentEnemy.posX - prefs.bonusCounter);
            // Firing window: gap above attackRange, below sizes[kind-1]*25, and posY within
            // shotsFired-bossSteps..shotsFired+itemCounts. For kind 1 that is
            // shotsFired-2..shotsFired+5. kind must be 1..3 to index these arrays.
            if (distance > attackRange && distance < BosPrefClass.sizes[currentEnemy.kind - 1] * 25
                    && prefs.shotsFired + itemCounts[currentEnemy.kind - 1] >= currentEnemy.posY
                    && prefs.shotsFired - bossSteps[currentEnemy.kind - 1] <= currentEnemy.posY) {
                // Setting prefs.paused makes this fire once; later kind 3 enemies skip it until
                // paused is cleared elsewhere.
                if (!prefs.paused && currentEnemy.kind == 3) {
                    ambush = true;
                    ammo2 = 250;
                    // Levels 8 and 12 give 500 instead of 250.
                    if (prefs.currentLevel == 8 || prefs.currentLevel == 12) {
                        ammo2 += 250;
                    }
                    animCounter = 0;
                    chargeLevel = 0;
                    prefs.paused = true;
                    alert = true;
                    hitTime = System.currentTimeMillis();
                }
                // Rate limit per kind; lastShotTime is reset even when the shot is spent on
                // turning around.
                if (currentEnemy.lastShotTime + currentEnemy.fireIntervals[currentEnemy.kind - 1]
                        < System.currentTimeMillis()) {
                    currentEnemy.lastShotTime = System.currentTimeMillis();
                    if (currentEnemy.damage > 0) {
                        if (currentEnemy.posX > prefs.bonusCounter) {
                            // level 1 means facing left. An enemy on the wrong facing spends this
                            // shot turning and fires on a later tick.
                            if (currentEnemy.level == 1) {
                                if (currentEnemy.kind == 3) {
                                    // kind 3 fires a pair 5 apart in height, and its bulletOffsets
                                    // index adds counterC, so counterC must stay 0..2 for the
                                    // five-entry table.
                                    bullets.addElement(new Point(this, currentEnemy.posX, currentEnemy.posY
                                            - 24 - 5, 0, bulletOffsets[currentEnemy.kind - 1 + counterC]));
                                    bullets.addElement(new Point(this, currentEnemy.posX, currentEnemy.posY
                                            - 29 - 5, 0, bulletOffsets[currentEnemy.kind - 1 + counterC]));
                                } else {
                                    bullets.addElement(new Point(this, currentEnemy.posX, currentEnemy.posY
                                            - 40 - 5, 0, bulletOffsets[currentEnemy.kind - 1]));
                                }
                            } else {
                                currentEnemy.level = 1;
                            }
                        } else if (currentEnemy.level == 0) {
                            if (currentEnemy.kind == 3) {
                                // Facing right, shots start 50 to the right and carry no extra 5
                                // upward offset.
                                bullets.addElement(new Point(this, currentEnemy.posX + 50, currentEnemy.posY - 24,
                                        1,
                                        bulletOffsets[currentEnemy.kind - 1 + counterC]));
                                bullets.addElement(new Point(this, currentEnemy.posX + 50, currentEnemy.posY - 29,
                                        1,
                                        bulletOffsets[currentEnemy.kind - 1 + counterC]));
                            } else {
                                bullets.addElement(new Point(this, currentEnemy.posX + 50, currentEnemy.posY - 40,
                                        1,
                                        bulletOffsets[currentEnemy.kind - 1]));
                            }
                        } else {
                            currentEnemy.level = 0;
                        }
                    }
                }
            } else if (currentEnemy.damage > 0 && distance < BosPrefClass.sizes[currentEnemy.kind - 1] * 25) {
                blocked = false;
                // Set for the row checks called below; each row is 15 high, starting 4 down.
                column = (currentEnemy.posY - 4) / 15;
                // Player is below the window, so step down by tier unless the check reports the
                // way blocked.
                if (prefs.shotsFired - bossSteps[currentEnemy.kind - 1] > currentEnemy.posY) {
                    if (!canDropToNextRow()) {
                        currentEnemy.posY += currentEnemy.tier;
                        // cooldown cycles 0..fireRange-1 and advances once per step moved.
                        if (currentEnemy.cooldown + 1 == currentEnemy.fireRange) {
                            currentEnemy.cooldown = 0;
                        } else {
                            ++currentEnemy.cooldown;
                        }
                    } else {
                        blocked = true;
                    }
                } else if (prefs.shotsFired + itemCounts[currentEnemy.kind - 1] < currentEnemy.posY) {
                    if (!canShotMoveLeft()) {
                        currentEnemy.posY -= currentEnemy.tier;
                        if (currentEnemy.cooldown + 1 == currentEnemy.fireRange) {
                            currentEnemy.cooldown = 0;
                        } else {
                            ++currentEnemy.cooldown;
                        }
                    } else {
                        blocked = true;
                    }
                }

                // Variant 1 closes in until 75 away; variant 2 backs off while nearer than 150,
                // bounded by tileKinds[spawnIndex] on the right and tileIds[spawnCount] on the
                // left. Other variants never move sideways.
                switch (currentEnemy.variant) {
                    case 1:
                        if (currentEnemy.posX - prefs.bonusCounter > 0) {
                            if (!isShotBlockedBehind()) {
                                currentEnemy.level = 1;
                                if (distance > 75) {
                                    currentEnemy.posX -= currentEnemy.tier;
                                    if (currentEnemy.cooldown + 1 == currentEnemy.fireRange) {
                                        currentEnemy.cooldown = 0;
                                    } else {
                                        ++currentEnemy.cooldown;
                                    }
                                    // A horizontal step clears a block set by the vertical checks
                                    // above.
                                    blocked = false;
                                }
                            }
                        } else if (!isBlockedAtShot()) {
                            currentEnemy.level = 0;
                            if (distance > 75) {
                                currentEnemy.posX += currentEnemy.tier;
                                if (currentEnemy.cooldown + 1 == currentEnemy.fireRange) {
                                    currentEnemy.cooldown = 0;
                                } else {
                                    ++currentEnemy.cooldown;
                                }
                                blocked = false;
                            }
                        }
                        break;
                    case 2:
                        if (currentEnemy.posX - prefs.bonusCounter > 0) {
                            if (!isBlockedAtShot()) {
                                currentEnemy.level = 1;
                                if (distance < 150
                                        && currentEnemy.posX + 50
                                        < prefs.tileKinds[prefs.spawnIndex]) {
                                    currentEnemy.posX += currentEnemy.tier;
                                    if (currentEnemy.cooldown + 1 == currentEnemy.fireRange) {
                                        currentEnemy.cooldown = 0;
                                    } else {
                                        ++currentEnemy.cooldown;
                                    }
                                    blocked = false;
                                }
                            }
                        } else if (!isShotBlockedBehind()) {
                            currentEnemy.level = 0;
                            if (distance < 150
                                    && currentEnemy.posX
                                    > prefs.tileIds[prefs.spawnCount]) {
                                currentEnemy.posX -= currentEnemy.tier;
                                if (currentEnemy.cooldown + 1 == currentEnemy.fireRange) {
                                    currentEnemy.cooldown = 0;
                                } else {
                                    ++currentEnemy.cooldown;
                                }
                                blocked = false;
                            }
                        }
                }

                // An enemy that could not move restarts its cooldown cycle.
                if (blocked) {
                    currentEnemy.cooldown = 0;
                }
            }
        }

        // Every cursorRow2 frames, check the ground shots against the player and advance their phase
        if (frameIndex == cursorRow2 - 1) {
            frameIndex = 0;

            for (int i = 0; i < prefs.flagActive.length; ++i) {
                // -1 marks an empty slot. Loop length comes from flagActive, so flagXs and flagYs
                // must be at least as long.
                if (prefs.flagXs[i] != -1) {
                    System.out.println("Nolan : (" + prefs.bonusCounter + "," + prefs.shotsFired + ") tir :(" + (prefs.flagXs[i] * 25 + (7 - prefs.flagYs[i] - prefs.flagActive[i] - 1) * 7) + "," + ((prefs.flagYs[i] + prefs.flagActive[i] - 1) * 15 + 17) + ")");
                    // Shot position: x = flagXs*25 + (7-flagYs-flagActive-1)*7, y =
                    // (flagYs+flagActive-1)*15+17. With flagXs 2, flagYs 1, flagActive 1 this
                    // gives (78, 32). A hit needs the player within 25 across and 15 down.
                    if (Math.abs(prefs.bonusCounter - (prefs.flagXs[i] * 25 + (7 - prefs.flagYs[i] - prefs.flagActive[i] - 1) * 7)) < 25 && Math.abs(prefs.shotsFired - ((prefs.flagYs[i] + prefs.flagActive[i] - 1) * 15 + 17)) < 15) {
                        // rowCount absorbs damage first; columnCount drops only once rowCount is
                        // zero. A ground shot costs 2.
                        if (prefs.rowCount == 0) {
                            prefs.columnCount -= 2;
                            if (prefs.columnCount < 1) {
                                prefs.soundOn = false;
                                prefs.musicOn = false;
                                prefs.gameOver = false;
                                prefs.vibrateOn = false;
                                dying = true;
                            } else {
                                lapAd = currentBullet.y;
                                flagN = true;
                            }
                        } else {
                            prefs.rowCount -= 2;
                        }

                        // Subtracting 2 can leave -1, so both counters are clamped to zero.
                        if (prefs.rowCount < 0) {
                            prefs.rowCount = 0;
                        }

                        if (prefs.columnCount < 0) {
                            prefs.columnCount = 0;
                        }
                    }

                    // flagActive cycles 1, 2, 3, 1; each phase moves the shot one row down and 7
                    // left.
                    if (prefs.flagActive[i] == 3) {
                        prefs.flagActive[i] = 1;
                    } else {
                        ++prefs.flagActive[i];
                    }
                }
            }
        } else {
            ++frameIndex;
        }

    }

    public final void updateBullets() {
        for (int i = 0; i < bullets.size(); ++i) {
            bulletHit = false;
            currentBullet = (Point) bullets.elementAt(i);
            // Row under the bullet, clamped to 6. A bullet at y 50 gives (50+45)/15 = 6.
            tileRow = (currentBullet.y + 40 + 5) / 15;
            if (tileRow > 6) {
                tileRow = 6;
            }

            for (int j = 0; j < prefs.tileLists[tileRow].size(); ++j) {
                currentBlock = (MapTile) prefs.tileLists[tileRow].elementAt(j);
                // Screen x of the tile: column*25 plus a 7 per row stagger, less the scroll in
                // savedMode.
                cellX = currentBlock.column * 25 + (7 - tileRow - 1) * 7 - prefs.savedMode;
                // Ends the scan at the first tile past the right edge, so each row list must be
                // ordered left to right.
                if (cellX > screenWidth) {
                    j = prefs.tileLists[tileRow].size();
                } else if (cellX + itemHeights[currentBlock.type - 1] > 0 && currentBullet.x > cellX + prefs.savedMode && currentBullet.x < cellX + prefs.savedMode + itemHeights[currentBlock.type - 1] && currentBlock.state < 0 && enabledFlags[-currentBlock.state - 1] == 1) {
                    // States -2 and -4 change the following tile's type, so a tile in either state
                    // needs a successor in the row list.
                    if (currentBlock.state == -2) {
                        ((MapTile) prefs.tileLists[tileRow].elementAt(j + 1)).type = 3;
                        currentBlock.state = -3;
                    } else if (currentBlock.state == -4) {
                        ((MapTile) prefs.tileLists[tileRow].elementAt(j + 1)).type = 5;
                        currentBlock.state = -5;
                        // Death effect at the following tile's world x and scrolled screen y,
                        // starting at frame 0.
                        deathXs.addElement(new Integer(((MapTile) prefs.tileLists[tileRow].elementAt(j + 1)).column * 25 + (7 - ((MapTile) prefs.tileLists[tileRow].elementAt(j + 1)).row - 1) * 7));
                        deathYs.addElement(new Integer(scrollY + ((MapTile) prefs.tileLists[tileRow].elementAt(j + 1)).row * 15));
                        deathFrames.addElement(new Integer(0));
                    }

                    bullets.removeElement(currentBullet);
                    // Step back because removal shifts later bullets down one index.
                    --i;
                    bulletHit = true;
                }
            }

            if (!bulletHit) {
                // Player hit box: bullet centre within 10 of (bonusCounter+13, shotsFired-38), and
                // only while elapsedTicks is zero.
                if (Math.abs(currentBullet.x + 5 - (prefs.bonusCounter + 13)) < 10 && Math.abs(currentBullet.y + 5 - (prefs.shotsFired - 30 - 8)) < 10 && prefs.elapsedTicks == 0) {
                    bullets.removeElement(currentBullet);
                    --i;
                    if (prefs.rowCount == 0) {
                        if (!enemies.isEmpty()) {
                            // Damage is ammoCosts of the first enemy's kind, or 1 with no enemies
                            // left.
                            prefs.columnCount -= ammoCosts[((Tower) enemies.firstElement()).kind - 1];
                        } else {
                            --prefs.columnCount;
                        }

                        // Out of columnCount: these four prefs flags are cleared and the dying
                        // flag is raised.
                        if (prefs.columnCount < 1) {
                            prefs.soundOn = false;
                            prefs.musicOn = false;
                            prefs.gameOver = false;
                            prefs.vibrateOn = false;
                            dying = true;
                        } else {
                            lapAd = currentBullet.y;
                            flagN = true;
                        }
                    } else if (!enemies.isEmpty()) {
                        prefs.rowCount -= ammoCosts[((Tower) enemies.firstElement()).kind - 1];
                    } else {
                        --prefs.rowCount;
                    }

                    if (prefs.rowCount < 0) {
                        prefs.rowCount = 0;
                    }

                    if (prefs.columnCount < 0) {
                        prefs.columnCount = 0;
                    }
                } else if (currentBullet.x - prefs.savedMode >= 0 && currentBullet.x - prefs.savedMode <= screenWidth && currentBullet.y >= -55 && currentBullet.y + scrollY <= screenHeight) {
                    currentBullet.move();
                } else {
                    bullets.removeElement(currentBullet);
                    --i;
                }
            }
        }
    }

    public final void finishRound() {
        prefs.savedLevel = 4;
        bonusPending = false;
        finished = true;
    }

    public final void advanceState() {
        // Progress only when replaying the furthest unlocked stage: counterC must equal savedScore
        // and savedLevel must equal expectedLevel.
        if (counterC == prefs.savedScore && prefs.savedLevel == expectedLevel) {
            // Last level of a group moves to the next group at level 1 and saves; group 2 is the
            // final one and switches to state 19.
            if (prefs.savedLevel == BosPrefClass.lineCounts[prefs.savedScore]) {
                if (prefs.savedScore == 2) {
                    screenState = 19;
                } else {
                    ++prefs.savedScore;
                    prefs.savedLevel = 1;
                    prefs.save();
                }
            } else {
                ++prefs.savedLevel;
            }
        }
    }

    public Thread gameThread;
    private long lastShot;
    private long endTime;
    public boolean running;
    public Vector enemies;
    public Vector bullets;
    public Point currentBullet;
    public MapTile currentBlock;
    public boolean dying;
    public boolean flagN;
    public boolean blocked;
    public boolean bulletHit;
    public int distance;
    public int frameIndex;
    public int column;
    public int tileRow;
    public int cellX;
    public int lapAd;
    public long hitTime;
    public boolean alert;
    public int chargeLevel;
    public int animCounter;
    public int ammo2;
    public int expectedLevel;
    public Vector deathXs;
    public Vector deathYs;
    public Vector deathFrames;
    public boolean ambush;
    public boolean finished;
}
