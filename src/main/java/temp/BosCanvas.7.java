package temp;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Tower;
import unnamed.MapTile;

public class BosCanvas extends FullCanvas implements Runnable {

    public String statusText = "";
    public boolean running = false;
    public boolean pendingQuit = false;

    public long lastTick;

    // текущий экран; выставляется перед loadScreen
    private int screenState = 0;
    public Image[] arrowImages;
    public Image[] images;

    public int screenHeight;
    public int screenWidth;

    public int bottomY;

    public int ammo3;
    public int scrollY;
    public int baseY2;
    public int scrollX;

    public int bgOffsetX;
    public int bgOffsetY;
    public int bgWidth;
    public int arrowWidth;

    public int barX;
    public int barY;
    public int barMargin;

    public int attackRange;
    public int rowOffset;

    public static final int[] itemCounts = {5, 5, 0};
    public static final int[] curveX = {10, 21, 31, 46, 62, 77, 93, 107, 124, 140, 154};
    public static final int[] costM = {103, 127, 153, 152, 147, 123};
    public static final int[] itemWidths = {297, 299, 220, 290, 221, 302, 207, 0, 207, 0, 262, 0, 273, 0, 90, 0, 223, 0, 262, 0, 180, 148, 0, 288, 0, 291, 244, 194, 148, 264, 0, 303, 0, 250, 218, 0, 299, 140, 0};
    public static final int[] itemHeights = {30, 30, 24, 27, 22, 30, 29, 0, 31, 0, 31, 0, 55, 0, 122, 0, 36, 0, 56, 0, 29, 107, 0, 55, 0, 25, 41, 104, 30, 36, 0, 54, 0, 30, 110, 0, 27, 78, 0};
    public static final int[] cellHeights = {35, 35, 13, 46, 14, 40, 67, 0, 67, 0, 67, 0, 55, 0, 90, 0, 43, 0, 41, 0, 32, 56, 0, 70, 0, 39, 50, 194, 58, 41, 0, 30, 0, 56, 70, 0, 37, 140, 0};
    public static final int[] cellXOffsets = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static int[] activeSet = {2, 3, 4, 5, 6};
    private int[] counts;
    private long lastShot;
    private long endTime;
    private int keyCode;
    public BosPrefClass prefs;
    public Tower currentEnemy;
    public Tower targetEnemy; // враг под прицелом
    public MapTile selectedCell;
    public MapTile lastSegment;
    public boolean hasPenalty;
    public boolean fireBlocked;
    public boolean exploding;
    public boolean firstWeaponFired;
    public boolean soundOn;
    public boolean crouching;
    public boolean aiming;
    public boolean dying;
    public boolean cursorMoved;
    public boolean enemyTargeted; // цель — враг, а не клетка карты
    public boolean armed;
    public boolean outOfAmmo; // у выбранного оружия кончились патроны
    public int shopCursor;
    public int animFrame;
    public int textScroll;
    public int stageIndex;

    public int cursorRow;

    public int frameCount;
    public int flashDir;
    public int enemyLane;
    public int cursor;
    public long deathTime;
    public long hitTime;
    public boolean alert;
    public int expectedLevel;
    public Vector deathXs;
    public Vector deathYs;
    public Vector deathFrames;
    public int lineCount;
    public int visibleLines;
    public int textId;
    public boolean hitBonus;
    public boolean cancelOpen;
    public boolean confirmOpen;
    public boolean menuOpen;
    public boolean fightMenuOpen;
    public boolean leaveConfirmOpen;
    public boolean bonusPending;
    public boolean shopOpen;
    public boolean ambush;
    public boolean finished;

    /**
     * Draws one Tower; while active is false it is alive and uses the 50x50 sprite sheet, once
     * active is true only its death frame is drawn.
     */
    private void drawEnemy(Tower e, Graphics g) {
        if (!e.active) {
            g.setClip(e.posX - prefs.savedMode, scrollY + e.posY - 50, 50, 50);
            Image src = e.level == 0 ? images[5] : images[6];
            // Frame column is cooldown / (fireRange / 3), 50 px per frame, so fireRange must be at
            // least 3 or this divides by zero. With fireRange 30 and cooldown 25 the frame is 2
            // and the sheet shifts 100 px.
            int sx = e.level == 0 ? e.posX - prefs.savedMode - e.cooldown / (e.fireRange / 3) * 50
                    : -barY + e.posX - prefs.savedMode + (e.cooldown / (e.fireRange / 3) + 1) * 50;
            // Each kind takes a band of 2/5 of the sheet height; kind 1 uses the top band, so kind
            // must be at least 1.
            int sy = scrollY + e.posY - 50 - src.getHeight() * 2 / 5 * (e.kind - 1);
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, as in every drawImage here.
            g.drawImage(src, sx, sy, 20);
            // The target mark shows only after the cursor has moved, with no confirm dialog open,
            // and when the cursor is on an enemy rather than a map cell.
            if (cursorMoved && !confirmOpen && enemyTargeted && (e == targetEnemy)) {
                // рисуем метку цели
                g.setClip(e.posX - prefs.savedMode + 10, scrollY + e.posY - 25 - cursorRow - 10, 21, 21);
                g.drawImage(images[9], e.posX - prefs.savedMode + 10, scrollY + e.posY - 25 - cursorRow - 10, 20);
            }
            if (e.attacking && e.selectedIndex > -1) {
                // отметка попадания
                g.setClip(e.posX - prefs.savedMode + 25 + e.selectedIndex * 2, scrollY + e.posY - 25 - 6 - cursorRow, 12, 12);
                g.drawImage(images[11], e.posX - prefs.savedMode + 25 - 12 * (e.selectedIndex / 2) + e.selectedIndex * 2, -50 + scrollY + e.posY - 25 - 6 - cursorRow, 20);
            }
            // The clip is reset to the full screen because the bars below are drawn outside the
            // sprite clip.
            g.setClip(0, 0, screenWidth, screenHeight);
            // health bar
            g.setColor(e.damage <= e.baseDamage / 5 ? 16711680 : 65280);
            if (e.kind != 3) {
                // A full bar is 25 px inside a 26 px frame; baseDamage must be nonzero.
                g.fillRect(e.posX - prefs.savedMode + 16, scrollY + e.posY - 50 - 5, e.damage * 50 / 2 / e.baseDamage, 2);
                g.setColor(6579302);
                g.drawRect(e.posX - prefs.savedMode + 16 - 1, scrollY + e.posY - 50 - 6, 26, 3);
            } else {
                // Kind 3 gets a double-width bar, 50 px inside a 51 px frame.
                g.fillRect(e.posX - prefs.savedMode + 3, scrollY + e.posY - 50 - 5, e.damage * 50 / e.baseDamage, 2);
                g.setColor(6579302);
                g.drawRect(e.posX - prefs.savedMode + 2, scrollY + e.posY - 50 - 6, 51, 3);
                // With no maxHealth left, both the second bar and the overlay icon are skipped.
                if (e.maxHealth <= 0) return;
                // вторая полоса над полосой здоровья
                g.setColor(12129264);
                // Width is maxHealth * 50 / health, so health must be nonzero; with maxHealth 20
                // and health 40 the bar is 25 px.
                g.fillRect(e.posX - prefs.savedMode + 3, scrollY + e.posY - 50 - 9, e.maxHealth * 50 / e.health, 2);
                g.setColor(6579302);
                g.drawRect(e.posX - prefs.savedMode + 2, scrollY + e.posY - 50 - 10, 51, 3);
                g.setClip(e.posX - prefs.savedMode, scrollY + e.posY - 25 - 18, 36, 36);
                g.drawImage(images[11], e.posX - prefs.savedMode - animFrame / 4 * 36, scrollY + e.posY - 25 - 18 - 50 - 17, 20);
            }
        } else {
            // Lane is 0 for lockedTarget 0 to 4, 1 for 5 to 9 and 2 for 10 and up; a negative
            // lockedTarget keeps the lane from the previous call because enemyLane is a field.
            if (e.lockedTarget >= 0 && e.lockedTarget < 5) enemyLane = 0;
            else if (e.lockedTarget >= 5 && e.lockedTarget < 10) enemyLane = 1;
            else if (e.lockedTarget >= 10) enemyLane = 2;
            // кадры гибели врага
            if (e.level == 0) {
                g.setClip(e.posX - prefs.savedMode - 25, scrollY + e.posY - 50, 50, 50);
                g.drawImage(images[5], -images[5].getWidth() + e.posX - prefs.savedMode + (enemyLane + 1) * 50 - 25, scrollY + e.posY - 100 - images[5].getHeight() * 2 / 5 * (e.kind - 1), 20);
            } else {
                g.setClip(e.posX - prefs.savedMode + 25, scrollY + e.posY - 50, 50, 50);
                g.drawImage(images[6], e.posX - prefs.savedMode - enemyLane * 50 + 25, scrollY + e.posY - 100 - images[6].getHeight() * 2 / 5 * (e.kind - 1), 20);
            }

        }
    }

    public final void drawMarker(Point p, Graphics g) {
        // Only a 10x5 window of images[11] shows, taken 36 px in and 50 px down from the sheet
        // origin.
        g.setClip(p.x - prefs.savedMode, scrollY + p.y, 10, 5);
        g.drawImage(images[11], p.x - prefs.savedMode - 36, scrollY + p.y - 50, 20);
    }

    private void drawHintIcon(Graphics g) {
        // A 30x33 window on the right edge, one third down the screen; the image is shifted 24 px
        // left so that part of images[9] falls inside it.
        g.setClip(this.screenWidth - 1 - 30, this.screenHeight / 3, 30, 33);
        g.drawImage(this.images[9], this.screenWidth - 1 - 30 - 24, this.screenHeight / 3, 20);
    }

    // обработка клавиш: сначала открытые окна и диалоги, затем игровое управление
    private void processKey(int key) {
        // Only the first open dialog in this chain gets the key, so the order sets which dialog
        // has priority. Each branch accepts either the key argument or the keyCode field.
        if (cancelOpen) {
            if (key == -7 || key == '5' || keyCode == 8) cancelOpen = false;
            else if (key == '2' || keyCode == 1) {
                if (textScroll > 1 && textId != -1) textScroll--;
            } else if ((key == '8' || keyCode == 6) && textScroll <= lineCount - visibleLines && textId != -1)
                textScroll++;
        } else if (menuOpen) {
            if (key == -6) {
                menuOpen = false;
                cursor = 0;
            } else if (key == -7 || key == '5' || keyCode == 8) {
                if (cursor == 0) {
                    menuOpen = false;
                } else if (cursor == 1) {
                    // prefs.dirty is used here as the music switch: clearing it stops music,
                    // setting it starts track 0.
                    if (prefs.dirty) {
                        prefs.dirty = false;
                        stopMusic();
                    }else
                    {
                        prefs.dirty = true;
                        playMusic(0);
                    }
                } else if (cursor == 2) {
                    menuOpen = false;
                    leaveConfirmOpen = true;
                    cursor = 0;
                } else if (cursor == 3) {
                    menuOpen = false;
                    fightMenuOpen = true;
                    cursor = 0;
                }
            } else if (key == '4' || keyCode == 2 || key == '6' || keyCode == 5) {
                if (cursor == 1) {
                    if (prefs.dirty) {
                        prefs.dirty = false;
                        stopMusic();
                    }else
                    {
                        prefs.dirty = true;
                        playMusic(0);
                    }
                }
            } else if (key == '2' || keyCode == 1) {
                // The menu cursor wraps over rows 0 to 3.
                if (cursor == 0) cursor = 3;
                else cursor--;
            } else if (key == '8' || keyCode == 6) {
                if (cursor == 3) cursor = 0;
                else cursor++;
            }
        } else if (leaveConfirmOpen) {
            if (key == -6) {
                leaveConfirmOpen = false;
                menuOpen = true;
                cursor = 0;
            } else if (key == -7 || key == '5' || keyCode == 8) {
                if (cursor == 0) {
                    leaveConfirmOpen = false;
                    // screenState must be set before loadScreen, which reads the current screen.
                    screenState = 15;
                    loadScreen(1, 0);
                } else {
                    leaveConfirmOpen = false;
                    menuOpen = true;
                    cursor = 0;
                }
            } else if (key == '8' || keyCode == 6 || key == '2' || keyCode == 1) {
                if (cursor == 0) cursor = 1;
                else cursor = 0;
            }
        } else if (fightMenuOpen) {
            if (key == -6) {
                fightMenuOpen = false;
                menuOpen = true;
                cursor = 0;
            } else if (key == -7 || key == '5' || keyCode == 8) {
                if (cursor == 0) {
                    fightMenuOpen = false;
                    screenState = 16;
                    loadScreen(0, 0);
                } else {
                    fightMenuOpen = false;
                    menuOpen = true;
                    cursor = 0;
                }
            } else if (key == '8' || keyCode == 6 || key == '2' || keyCode == 1) {
                if (cursor == 0) cursor = 1;
                else cursor = 0;
            }
        } else if (confirmOpen) {
            // Keys are ignored for 2 seconds after deathTime so a held key cannot skip the dialog.
            if (System.currentTimeMillis() - deathTime > 2000L) {
                if (key == -6) {
                    confirmOpen = false;
                    screenState = 16;
                    loadScreen(0, 0);
                } else if (key == -7 || key == '5' || keyCode == 8) {
                    if (cursor == 0) {
                        confirmOpen = false;
                        screenState = 16;
                        loadScreen(0, 0);
                        // The state is changed to 11 only after loadScreen has run with 16, and
                        // the cursor is restored from the saved level, which is 1-based.
                        screenState = 11;
                        cursor = prefs.savedLevel - 1;
                        stageIndex = prefs.savedScore;
                    } else {
                        confirmOpen = false;
                        screenState = 16;
                        loadScreen(0, 0);
                    }
                } else if (key == '8' || keyCode == 6 || key == '2' || keyCode == 1) {
                    if (cursor == 0) cursor = 1;
                    else cursor = 0;
                }
            }
        } else if (bonusPending) {
            if (System.currentTimeMillis() - deathTime > 2000L) {
                if (key == -6) {
                    // On stage 2 with lineCounts[2] equal to expectedLevel, the round ends here
                    // and returns before advanceState and before bonusPending is cleared.
                    if (stageIndex == 2 && BosPrefClass.lineCounts[2] == expectedLevel) {
                        finishRound();
                        return;
                    }
                    advanceState();
                    bonusPending = false;
                    screenState = 16;
                    loadScreen(0, 0);
                } else if (key == -7 || key == '5' || keyCode == 8) {
                    if (stageIndex == 2 && BosPrefClass.lineCounts[2] == expectedLevel) {
                        finishRound();
                        return;
                    }
                    if (cursor == 0) {
                        bonusPending = false;
                        screenState = 16;
                        loadScreen(0, 0);
                        screenState = 11;
                        advanceState();
                        cursor = prefs.savedLevel - 1;
                        stageIndex = prefs.savedScore;
                    } else {
                        bonusPending = false;
                        screenState = 16;
                        loadScreen(0, 0);
                        advanceState();
                    }
                } else if (key == '8' || keyCode == 6 || key == '2' || keyCode == 1) {
                    if (cursor == 0) cursor = 1;
                    else cursor = 0;
                }
            }
        } else if (finished) {
            if (key == -7 || key == '5' || keyCode == 8) {
                finished = false;
                screenState = 16;
                loadScreen(0, 0);
            }
        } else if (hitBonus) {
            if (key == -6) hitBonus = false;
            else if (key == -7 || key == '5' || keyCode == 8) {
                // Filling rows up to 12 costs 25 per missing row; with rowCount 8 it costs 100 and
                // needs timeLeft of at least 100.
                if (25 * (12 - prefs.rowCount) <= prefs.timeLeft) {
                    prefs.timeLeft -= 25 * (12 - prefs.rowCount);
                    prefs.rowCount = 12;
                }
                hitBonus = false;
            }
        } else if (shopOpen) {
            if (key == -6) {
                shopOpen = false;
                shopCursor = 0;
            } else if (key == -7 || key == '5' || keyCode == 8) {
                // A row's full-refill price is steps still missing plus one, times the unit price,
                // plus one more unit when a partial step remains. With levelDelays 10, speedDelay
                // 3 and durations 3 the missing amount is 7, so a is 3, then the remainder adds
                // one unit, for 4 units.
                int a = (BosPrefClass.levelDelays[prefs.defaultSpeed] - prefs.speedDelay) / BosPrefClass.durations[prefs.defaultSpeed] + 1;
                int b = a * BosPrefClass.scoreValues[prefs.defaultSpeed];
                a = (BosPrefClass.levelDelays[prefs.defaultMode] - prefs.moveDelay) / BosPrefClass.durations[prefs.defaultMode] + 1;
                int c = a * BosPrefClass.scoreValues[prefs.defaultMode];
                // Lives are priced by whole steps only, with no extra unit.
                a = (BosPrefClass.levelDelays[0] - prefs.lives) / BosPrefClass.durations[0];
                int d = a * BosPrefClass.scoreValues[0];
                if ((BosPrefClass.levelDelays[prefs.defaultSpeed] - prefs.speedDelay) % BosPrefClass.durations[prefs.defaultSpeed] != 0)
                    b += BosPrefClass.scoreValues[prefs.defaultSpeed];
                if ((BosPrefClass.levelDelays[prefs.defaultMode] - prefs.moveDelay) % BosPrefClass.durations[prefs.defaultMode] != 0)
                    c += BosPrefClass.scoreValues[prefs.defaultMode];
                if (shopCursor == 0) {
                    // A purchase needs timeLeft strictly above the price, and the result is
                    // clamped to levelDelays.
                    if ((prefs.timeLeft > BosPrefClass.scoreValues[prefs.defaultSpeed]) && (prefs.speedDelay < BosPrefClass.levelDelays[prefs.defaultSpeed])) {
                        prefs.timeLeft -= BosPrefClass.scoreValues[prefs.defaultSpeed];
                        prefs.speedDelay += BosPrefClass.durations[prefs.defaultSpeed];
                        if (prefs.speedDelay > BosPrefClass.levelDelays[prefs.defaultSpeed])
                            prefs.speedDelay = BosPrefClass.levelDelays[prefs.defaultSpeed];
                    }
                } else if (shopCursor == 1) {
                    if (!(prefs.timeLeft > BosPrefClass.scoreValues[prefs.defaultMode])) return;
                    if (prefs.moveDelay >= BosPrefClass.levelDelays[prefs.defaultMode]) return;
                    prefs.timeLeft -= BosPrefClass.scoreValues[prefs.defaultMode];
                    prefs.moveDelay += BosPrefClass.durations[prefs.defaultMode];
                    if (prefs.moveDelay > BosPrefClass.levelDelays[prefs.defaultMode])
                        prefs.moveDelay = BosPrefClass.levelDelays[prefs.defaultMode];
                } else if (shopCursor == 2) {
                    // Lives are not clamped, so one purchase can take lives past levelDelays[0].
                    if ((prefs.timeLeft > BosPrefClass.scoreValues[0]) && (prefs.lives < BosPrefClass.levelDelays[0])) {
                        prefs.timeLeft -= BosPrefClass.scoreValues[0];
                        prefs.lives += BosPrefClass.durations[0];
                    }
                } else {
                    // покупка всего сразу
                    if (!(prefs.timeLeft > b + c + d)) return;
                    if ((prefs.moveDelay >= BosPrefClass.levelDelays[prefs.defaultMode]) && (prefs.speedDelay >= BosPrefClass.levelDelays[prefs.defaultSpeed]) && (prefs.lives >= BosPrefClass.levelDelays[0])) {
                        return;
                    }
                    prefs.timeLeft -= b + c + d;
                    prefs.speedDelay = BosPrefClass.levelDelays[prefs.defaultSpeed];
                    prefs.moveDelay = BosPrefClass.levelDelays[prefs.defaultMode];
                    prefs.lives = BosPrefClass.levelDelays[0];
                }
            } else if (key == '8' || keyCode == 6) {
                // Down jumps to the buy-all row 3; left and right move only among rows 0 to 2, and
                // left from 3 lands on 2.
                shopCursor = 3;
            } else if (key == '2' || keyCode == 1) {
                shopCursor = 0;
            } else if (key == '4' || keyCode == 2) {
                if (shopCursor > 0) shopCursor--;
            } else if (key == '6' || keyCode == 5) {
                if (shopCursor < 2) shopCursor++;
            }
        } else if (ambush) {
            // Input is swallowed for the whole ambush.
            return;
        } else {
            if (key == -6) {
                menuOpen = true;
                return;
            } else if (key == -7) return;
            if (hasPenalty || dying) return;
            if (key == '5' || keyCode == 8) {
                if (!fireBlocked) {
                    // When combo reaches gridCells, the tick counter, combo and direction flags
                    // are reset and the canvas is armed.
                    if (prefs.combo == prefs.gridCells) {
                        prefs.elapsedTicks = 0;
                        prefs.combo = 0;
                        prefs.soundOn = false;
                        prefs.musicOn = false;
                        armed = true;
                    }
                    outOfAmmo = false;
                    // Only the defaultSpeed and defaultMode weapons use up ammo; any other
                    // positive selection fires without a count.
                    if (prefs.selectedSpeed > 0) {
                        if (prefs.selectedSpeed == prefs.defaultSpeed) {
                            if (prefs.speedDelay > 0) prefs.speedDelay--;
                            else outOfAmmo = true;
                        } else if (prefs.selectedSpeed == prefs.defaultMode) {
                            if (prefs.moveDelay > 0) prefs.moveDelay--;
                            else outOfAmmo = true;
                        }
                    }
                    // Weapon 0 spends a life on an explosion and deals no direct damage, since the
                    // damage step below needs selectedSpeed above 0.
                    if (prefs.selectedSpeed == 0) {
                        if (prefs.lives > 0) {
                            exploding = true;
                            prefs.lives--;
                        }
                    } else if (prefs.selectedSpeed == 1 && !outOfAmmo) {
                        firstWeaponFired = true;
                    } else if (prefs.selectedSpeed == 3 && !outOfAmmo) {
                        aiming = true;
                    } else if (prefs.selectedSpeed == 2 && !outOfAmmo) {
                        soundOn = true;
                    } else if (prefs.selectedSpeed == 4 && !outOfAmmo) {
                        crouching = true;
                    }
                    if (prefs.selectedSpeed > 0) {
                        if (!outOfAmmo) {
                            if (targetEnemy != null && enemyTargeted) {
                                // maxHealth works as a shield and takes all the damage while it is
                                // above 0; damage is reduced only once it is gone.
                                if (targetEnemy.maxHealth > 0) {
                                    targetEnemy.maxHealth -= BosPrefClass.speeds[prefs.selectedSpeed];
                                } else {
                                    targetEnemy.damage -= BosPrefClass.speeds[prefs.selectedSpeed];
                                    // A kill sets active, which switches drawEnemy to the death
                                    // frame; a hit that is not a kill sets attacking instead,
                                    // which shows the hit mark.
                                    if (targetEnemy.damage <= 0 && !targetEnemy.active) {
                                        // Kind 3 leaves three death effects offset 0, 5 and 10 px
                                        // to the right, placed at currentEnemy.
                                        if (currentEnemy.kind == 3) {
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
                                        targetEnemy.active = true;
                                    } else {
                                        targetEnemy.attacking = true;
                                    }
                                }
                            } else if (selectedCell != null && !enemyTargeted) {
                                // lastSegment must not be null whenever a cell in state 2 or 4 is
                                // selected.
                                if (selectedCell.state == 2) {
                                    selectedCell.state = 3;
                                    lastSegment.speed = -3;
                                } else if (selectedCell.state == 4) {
                                    // Clearing a state 4 cell adds 60 to timeLeft and places an
                                    // effect at column * 25 + (6 - row) * 7; for row 2, column 3
                                    // that is 75 + 28 = 103, at y scrollY + 30.
                                    prefs.timeLeft += 60;
                                    selectedCell.state = 5;
                                    lastSegment.speed = -5;
                                    deathXs.addElement(new Integer(selectedCell.column * 25 + (7 - selectedCell.row - 1) * 7));
                                    deathYs.addElement(new Integer(scrollY + selectedCell.row * 15));
                                    deathFrames.addElement(new Integer(0));
                                }
                            }
                        }
                    }
                }
            } else if (key == '6' || keyCode == 5) {
                prefs.soundOn = true;
                prefs.score = 0;
            } else if (key == '4' || keyCode == 2) {
                prefs.musicOn = true;
                prefs.score = 1;
            } else if (key == '2' || keyCode == 1) {
                prefs.vibrateOn = true;
            } else if (key == '8' || keyCode == 6) {
                prefs.gameOver = true;
            } else if (key == '0') {
                // '0' cycles defaultSpeed, then defaultMode, then 0 and back to defaultSpeed;
                // leaving defaultMode stores it in selectedLevel, and any other selection is left
                // unchanged.
                if (prefs.selectedSpeed == prefs.defaultSpeed) {
                    prefs.selectedSpeed = prefs.defaultMode;
                } else if (prefs.selectedSpeed == prefs.defaultMode) {
                    prefs.selectedLevel = prefs.selectedSpeed;
                    prefs.selectedSpeed = 0;
                } else {
                    if (prefs.selectedSpeed != 0) return;
                    prefs.selectedSpeed = prefs.defaultSpeed;
                }
            }
        }
    }

}
