package temp;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import unnamed.MapTile;
import unnamed.Tower;

/**
 * Full-screen game canvas: language and sound menus, MIDI playback, and per-tick movement checks
 * against the tile rows held in prefs.
 */
public class BosCanvas extends FullCanvas implements Runnable {
  public String text = "";
  public boolean paused = false;
  public boolean paused2 = false;
  private int screenState = 0;
  public Image[] images;
  public int screenHeight;
  public int screenWidth;
  public int bottomY;
  public int scrollY;
  public int scrollX;
  public int baseY;
  public int bgOffsetX;
  public int bgOffsetY;
  public int bgWidth;
  public int arrowWidth;
  public int barMargin;
  public int offsetY;
  public static final int[] ITEM_COLUMN_COUNTS = {5, 5, 0};
  public static final int[] HP_BONUS_THRESHOLDS = {10, 21, 31, 46, 62, 77, 93, 107, 124, 140, 154};
  public static final int[] HP_BONUS_VALUES = {58, 62, 66, 69, 70, 70, 69, 66, 57, 47, 30};
  public static final int[] ITEM_SHOP_PRICES = {18, 48, 0};
  public static final int[] ITEM_ICON_SPRITE_Y = {212, 177, 0, 179, 99};
  public static final int[] ITEM_ICON_SPRITE_X = {79, 70, 120, 109, 116};
  public static final int[] ITEM_ICON_WIDTHS = {297, 299, 220, 290, 221, 302, 207, 0, 207, 0, 262, 0, 273, 0, 90, 0, 223, 0, 262, 0,
      180, 148, 0, 288, 0, 291, 244, 194, 148, 264, 0, 303, 0, 250, 218, 0, 299, 140, 0};
  public static final int[] ITEM_ICON_HEIGHTS = {30, 30, 24, 27, 22, 30, 29, 0, 31, 0, 31, 0, 55, 0, 122, 0, 36, 0, 56, 0, 29, 107, 0,
      55, 0, 25, 41, 104, 30, 36, 0, 54, 0, 30, 110, 0, 27, 78, 0};
  public static final int[] FIGHT_WEIGHTS = {2, 3, 2};
  public static final int[] BAR_LAYOUT = {2, 3, 20, 0};
  public static final int[] ITEM_ICON_ANCHORS = {0, 0, 2, 0, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 2, 1, 1, 1, 1, 2, 1, 2,
      0, 0, 0, 0, 0, 1, 1, 1, 2, 1, 1};
  public static final int[] ITEM_FLAGS = {1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
      1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
  public int hitRange;
  public int arrowHeight;
  private int[] itemIds;
  public static int[] frameIds = {14, 15};
  private long lastShot;
  private long hitTime;
  private int keyCode;
  public BosPrefClass prefs;
  public ImageFont font;
  public Tower currentEnemy;
  public Tower targetEnemy;
  public Vector enemies;
  public MapTile currentBlock;
  public boolean hasPenalty;
  public boolean soundOn;
  public boolean aiming;
  public boolean cursorMoved;
  public boolean canAdvance;
  public boolean finish;
  public boolean armed;
  public int frameCount;
  public int flashDir;
  public int enemyLane;
  public int distance;
  public int cursorRow;
  public int blockDistance;
  public int extraWidth;
  public int nextColumn;
  public int rowIndex;
  public int activeRow;
  public int column;
  public int cursor;
  public long endTime;
  public boolean fromStartup;
  public boolean hitBonus;
  public boolean cancelOpen;
  public boolean confirmOpen;
  public boolean menuOpen;
  public boolean fightMenuOpen;
  public boolean messageOpen;
  public boolean bonusPending;
  public boolean specialBlockHit;
  public boolean ambush;
  public boolean finished;
  public InputStream levelStream;
  public Player player;

  // Clears the movement flags that belong to the released key.
  public final void releaseKey(int key) {
    // Keys match as digit codes (48-57 are '0'-'9') or by this.keyCode against the MIDP game
    // actions UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8. The digits 1, 3, 7 and 9 each clear two
    // flags.
    if (key == 54 || this.keyCode == 5) {
      this.prefs.soundOn = false;
    } else if (key == 52 || this.keyCode == 2) {
      this.prefs.musicOn = false;
    } else if (key == 50 || this.keyCode == 1) {
      this.prefs.vibrateOn = false;
      this.prefs.musicOn = false;
    } else if (key == 56 || this.keyCode == 6) {
      this.prefs.gameOver = false;
      this.prefs.musicOn = false;
    } else if (key == 53 || this.keyCode == 8) {
      if (this.aiming) {
        this.aiming = false;
        // Releasing fire while armed sets combo to the gridCells stop marker, which updateMotion
        // resets on the next move.
        if (this.armed) {
          this.prefs.elapsedTicks = 1;
          this.prefs.combo = this.prefs.gridCells;
          this.prefs.soundOn = false;
          this.prefs.musicOn = false;
          this.armed = false;
        }
      }
    } else if (key == 51) {
      this.prefs.soundOn = false;
      this.prefs.vibrateOn = false;
    } else if (key == 57) {
      this.prefs.soundOn = false;
      this.prefs.gameOver = false;
    } else if (key == 49) {
      this.prefs.musicOn = false;
      this.prefs.vibrateOn = false;
    } else if (key == 55) {
      this.prefs.musicOn = false;
      this.prefs.gameOver = false;
    }
  }

  private void drawMenu(Graphics graphics) {
    this.drawBackground2(graphics);
    this.drawTitleBar(graphics);
    // Centres the list vertically. With screenHeight 208 and arrowHeight 20: (208 - 20 - 139) / 2
    // + 26 = 50, so listY is 94 and the title row sits at 68.
    int top = (this.screenHeight - this.arrowHeight - 91 - 4 - 44) / 2 + 26;
    int listY = top + 44;
    byte rowHeight = 13;
    byte tileWidth = 28;
    byte markerWidth = 18;
    // The marker column comes from the width of languageNames[1] and is used for every row.
    int textX = (this.screenWidth - ImageFont.stringWidth(ImageFont.languageNames[1])) / 2;
    int markerX = textX - markerWidth - 2;
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    graphics.setColor(7956586);
    graphics.fillRect(0, listY - rowHeight * 2, this.screenWidth, rowHeight);
    this.font.drawStringCentered(graphics, this.screenWidth / 2, listY - rowHeight * 2, this.font.texts[7]);

    // Rows are 13 px tall with a 1 px gap, so row n starts at listY + 14 * n.
    for (int row = 0; row < ImageFont.languageNames.length; ++row) {
      if (row == this.prefs.savedHighScore) {
        int tile = 0;

        // The highlight bar is cut from a strip of the menu image.
        while (this.screenWidth > tileWidth * tile) {
          graphics.setClip(tileWidth * tile, listY + rowHeight * row + row, tileWidth, rowHeight);
          // Anchor 20 is TOP|LEFT. The -72 and -74 offsets put the image region at (72, 74) under
          // each 28 px tile, repeated across the screen.
          graphics.drawImage(this.images[3], tile * tileWidth - 72, listY + rowHeight * row + row - 44 - 30, 20);
          ++tile;
        }

        graphics.setClip(markerX, listY + rowHeight * row + row, markerWidth, rowHeight);
        // The marker is the 18x13 region at (0, 74) of the same image.
        graphics.drawImage(this.images[3], markerX, listY + rowHeight * row + row - 44 - 30, 20);
      } else {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(7956586);
        graphics.fillRect(0, listY + rowHeight * row + row, this.screenWidth, rowHeight);
      }

      this.font.drawStringCentered(graphics, this.screenWidth / 2, listY + rowHeight * row + row, ImageFont.languageNames[row]);
    }

    this.drawArrows(graphics);
  }

  private void moveCursor(int key) {
    // Confirm is soft key -7, '5' or FIRE. The first run goes on to state 10 with the cursor
    // reset; later runs use advanceScreen.
    if (key == -7 || key == 53 || this.keyCode == 8) {
      // On this screen savedHighScore holds the selected language index.
      this.font.loadLanguage(this.prefs.savedHighScore);
      if (this.fromStartup) {
        this.screenState = 10;
        this.cursor = 0;
        this.fromStartup = false;
        return;
      }

      this.advanceScreen();
      return;
    }

    boolean moved = false;
    // Up wraps from the first entry to the last.
    if (key == 50 || this.keyCode == 1) {
      if (this.prefs.savedHighScore == 0) {
        this.prefs.savedHighScore = ImageFont.languageNames.length - 1;
      } else {
        --this.prefs.savedHighScore;
      }
      moved = true;
    }

    // Returning here stops one press from moving both up and down when key and this.keyCode match
    // different directions.
    if (moved) {
      return;
    }

    // Down wraps from the last entry to the first.
    if (key == 56 || this.keyCode == 6) {
      if (this.prefs.savedHighScore == ImageFont.languageNames.length - 1) {
        this.prefs.savedHighScore = 0;
      } else {
        ++this.prefs.savedHighScore;
      }
    }

  }

  private void drawOptions(Graphics graphics) {
    this.drawBackground2(graphics);
    this.drawTitleBar(graphics);
    byte optionCount = 2;
    short titleOffset = 26;
    byte rowHeight = 13;
    byte tileWidth = 28;
    byte markerWidth = 18;
    // The marker sits left of the wider of the two labels.
    int textWidth = Math.max(ImageFont.stringWidth(this.font.texts[0]), ImageFont.stringWidth(this.font.texts[1]));
    // With screenHeight 208 and arrowHeight 20: (208 - 20 - 97) / 2 + 26 = 71, so listY is 115.
    int top = (this.screenHeight - this.arrowHeight - 52 - 1 - 44) / 2 + titleOffset;
    int listY = top + 44;
    int textX = (this.screenWidth - textWidth) / 2;
    int markerX = textX - markerWidth - 2;
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    graphics.setColor(7956586);
    graphics.fillRect(0, listY - rowHeight * 2, this.screenWidth, rowHeight);
    this.font.drawStringCentered(graphics, this.screenWidth / 2, listY - rowHeight * 2, this.font.texts[8]);

    for (int row = 0; row < optionCount; ++row) {
      if (row == this.cursor) {
        int tile = 0;

        while (this.screenWidth > tileWidth * tile) {
          graphics.setClip(tileWidth * tile, listY + rowHeight * row + row, tileWidth, rowHeight);
          graphics.drawImage(this.images[3], tile * tileWidth - 72, listY + rowHeight * row + row - 44 - 30, 20);
          ++tile;
        }

        graphics.setClip(markerX, listY + rowHeight * row + row, markerWidth, rowHeight);
        graphics.drawImage(this.images[3], markerX, listY + rowHeight * row + row - 44 - 30, 20);
      } else {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(7956586);
        graphics.fillRect(0, listY + rowHeight * row + row, this.screenWidth, rowHeight);
      }

      this.font.drawStringCentered(graphics, this.screenWidth / 2, listY + rowHeight * row + row, this.font.texts[row]);
    }

    this.drawArrows(graphics);
  }

  private void handleKeyPress(int key) {
    // Option 1 turns music on through prefs.dirty and starts track 1; option 0 turns it off.
    // playMusic reads BetOnSoldier.instance.pref.dirty, so playback starts here only when that
    // object is this.prefs.
    if (key == -7 || key == 53 || this.keyCode == 8) {
      if (this.cursor == 1) {
        this.prefs.dirty = true;
        this.playMusic(1);
      } else if (this.cursor == 0) {
        this.prefs.dirty = false;
        this.stopMusic();
      }

      if (this.fromStartup) {
        this.screenState = 10;
        this.cursor = 0;
        this.fromStartup = false;
        return;
      }

      this.advanceScreen();
      return;
    }

    // With two entries, up and down both toggle.
    if (key == 50 || this.keyCode == 1 || key == 56 || this.keyCode == 6) {
      this.cursor = this.cursor == 0 ? 1 : 0;
    }

  }

  /**
   * Does nothing while music is off. Track 0 plays sound1.mid; any other value plays sound2.mid.
   */
  public final void playMusic(int track) {
    if (BetOnSoldier.instance.pref.dirty) {
      try {
        // Stopping the old player first keeps only one Player alive.
        this.stopMusic();
      } catch (Exception e) {
        e.printStackTrace();
      }

      if (track == 0) {
        this.levelStream = this.getClass().getResourceAsStream("/midi/sound1.mid");
      } else {
        this.levelStream = this.getClass().getResourceAsStream("/midi/sound2.mid");
      }

      try {
        this.player = Manager.createPlayer(this.levelStream, "audio/midi");
        // Stops on deviceUnavailable and restarts on deviceAvailable, but only while music is
        // still on.
        this.player.addPlayerListener(new PlayerListener() {
          public final void playerUpdate(Player p, String event, Object eventData) {
            if (BetOnSoldier.instance.pref.dirty) {
              try {
                if (event.equals("deviceUnavailable")) {
                  p.stop();
                  return;
                }

                if (event.equals("deviceAvailable")) {
                  p.start();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }

            }
          }
        });
        this.player.realize();
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        // A loop count of -1 repeats forever. It is set before start because MMAPI rejects it on a
        // started player.
        this.player.setLoopCount(-1);
        this.player.start();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  /**
   * Nulling player makes a second call do nothing.
   */
  public final void stopMusic() {
    try {
      if (this.player != null) {
        this.player.stop();

        try {
          // Deallocate releases the audio device held by the player.
          this.player.deallocate();
        } catch (Exception e) {
          e.printStackTrace();
        }

        this.player = null;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * paused2 makes repeated calls run only once per pause.
   */
  public final void pauseGame() {
    if (!this.paused2) {
      this.paused2 = true;
      // In state 14 all four direction flags are cleared, and an armed fire is released the same
      // way as in releaseKey.
      if (this.screenState == 14) {
        this.prefs.soundOn = false;
        this.prefs.musicOn = false;
        this.prefs.vibrateOn = false;
        this.prefs.gameOver = false;
        if (this.aiming) {
          this.aiming = false;
          if (this.armed) {
            this.prefs.elapsedTicks = 1;
            this.prefs.combo = this.prefs.gridCells;
            this.prefs.soundOn = false;
            this.prefs.musicOn = false;
            this.armed = false;
          }
        }

        // The pause menu opens only when no other dialog or event is showing, so overlays never
        // stack.
        if (!this.confirmOpen && !this.cancelOpen && !this.menuOpen && !this.messageOpen && !this.specialBlockHit && !this.hitBonus && !this.bonusPending && !this.fightMenuOpen && !this.ambush && !this.finished) {
          this.menuOpen = true;
        }
      }

      if (this.prefs.dirty) {
        this.stopMusic();
      }

    }
  }

  public final void resumeGame() {
    if (this.paused2) {
      this.paused2 = false;
      if (this.prefs.dirty) {
        // State 14 uses track 0 and every other screen uses track 1. Playback restarts from the
        // beginning because playMusic builds a new Player.
        this.playMusic(this.screenState == 14 ? 0 : 1);
      }

    }
  }

  /**
   * Runs one tick of movement. soundOn and musicOn move along the row (bonusCounter up or down);
   * gameOver and vibrateOn change row (shotsFired up or down). Each step is prefs.maxLives px.
   * finish is set when the move cannot continue. After each sideways step, hits equals
   * bonusCounter - savedMode, the position within the view.
   */
  public final void updateMotion() {
    this.finish = false;
    // Rows are 15 px apart after a 4 px offset: shotsFired 34 gives (34 - 4) / 15 = 2.
    this.activeRow = (this.prefs.shotsFired - 4) / 15;
    if (this.prefs.soundOn) {
      if (this.isBlockedAhead()) {
        this.finish = true;
      } else {
        // combo equal to gridCells marks a stop, so moving again restarts the frame count.
        if (this.prefs.combo == this.prefs.gridCells) {
          this.prefs.combo = 0;
          this.prefs.elapsedTicks = 0;
          this.armed = false;
        }

        // When the segment's right end, tileKinds[spawnIndex] * 25, lies past the view's right
        // edge, the view scrolls once hits reaches barMargin.
        if (this.prefs.tileKinds[this.prefs.spawnIndex] * 25 > this.prefs.savedMode + this.screenWidth) {
          if (this.prefs.hits >= this.barMargin) {
            this.prefs.savedMode += this.prefs.maxLives;
            this.bgOffsetX -= this.prefs.maxLives;
            this.bgOffsetY -= this.prefs.maxLives;
            // The background wraps after one arrowWidth of scroll.
            if (this.bgOffsetY <= -this.arrowWidth) {
              this.bgOffsetY = 0;
              this.bgOffsetX = 0;
            }

            // startTime never lags more than one screen width behind bonusCounter.
            if (this.prefs.startTime < this.prefs.bonusCounter - this.screenWidth) {
              this.prefs.startTime = this.prefs.bonusCounter - this.screenWidth;
            }
          }

          this.prefs.bonusCounter += this.prefs.maxLives;
          this.prefs.hits = this.prefs.bonusCounter - this.prefs.savedMode;
        } else if (this.prefs.hits + 27 < this.screenWidth) {
          this.prefs.bonusCounter += this.prefs.maxLives;
          this.prefs.hits = this.prefs.bonusCounter - this.prefs.savedMode;
          if (this.prefs.spawnCount != this.prefs.spawnIndex) {
            this.prefs.spawnCount = this.prefs.spawnIndex;
          }
        } else if (this.canAdvance) {
          ++this.prefs.spawnIndex;
          this.prefs.soundOn = false;
          this.hasPenalty = true;
        } else {
          this.finish = true;
        }

        // The frame runs from 0 to gridWidth * gridHeight - 1, then loops back to gridHeight, so
        // the first gridHeight frames play once. With 4x3 the sequence is 0..11, then 3..11
        // repeating.
        if (this.prefs.combo + 1 == this.prefs.gridWidth * this.prefs.gridHeight) {
          this.prefs.combo = this.prefs.gridHeight;
        } else {
          ++this.prefs.combo;
        }
      }
    } else if (this.prefs.musicOn) {
      if (this.isBlockedBehind()) {
        this.finish = true;
      } else {
        if (this.prefs.combo == this.prefs.gridCells) {
          this.prefs.combo = 0;
          this.prefs.elapsedTicks = 0;
          this.armed = false;
        }

        // Scrolls left only while the segment's left end, tileIds[spawnCount] * 25, and startTime
        // both lie left of the view.
        if (this.prefs.tileIds[this.prefs.spawnCount] * 25 < this.prefs.savedMode && this.prefs.startTime < this.prefs.savedMode) {
          if (this.prefs.hits <= this.barMargin) {
            this.prefs.savedMode -= this.prefs.maxLives;
            this.bgOffsetX += this.prefs.maxLives;
            this.bgOffsetY += this.prefs.maxLives;
            // The backward wrap takes arrowWidth and bgWidth off the offsets, keeping them below
            // zero.
            if (this.bgOffsetY >= 0) {
              this.bgOffsetY -= this.arrowWidth;
              this.bgOffsetX -= this.bgWidth;
            }
          }

          this.prefs.bonusCounter -= this.prefs.maxLives;
          this.prefs.hits = this.prefs.bonusCounter - this.prefs.savedMode;
        } else if (this.prefs.hits >= 0) {
          this.prefs.bonusCounter -= this.prefs.maxLives;
          this.prefs.hits = this.prefs.bonusCounter - this.prefs.savedMode;
        } else {
          this.finish = true;
        }

        if (this.prefs.combo + 1 == this.prefs.gridWidth * this.prefs.gridHeight) {
          this.prefs.combo = this.prefs.gridHeight;
        } else {
          ++this.prefs.combo;
        }
      }
    }

    // canMoveRight returns true when the next row has a block in range, so the row changes only
    // when it is false.
    if (this.prefs.gameOver) {
      if (!this.canMoveRight()) {
        // A row change cancels backward motion.
        this.prefs.musicOn = false;
        if (this.prefs.combo == this.prefs.gridCells) {
          this.prefs.combo = 0;
          this.prefs.elapsedTicks = 0;
          this.armed = false;
        }

        // misses is the screen y, scrollY + shotsFired; downward moves stop at bottomY + 2.
        if (this.prefs.misses < this.bottomY + 2) {
          this.prefs.shotsFired += this.prefs.maxLives;
          this.prefs.misses = this.scrollY + this.prefs.shotsFired;
          if (!this.prefs.soundOn && !this.prefs.musicOn) {
            if (this.prefs.combo + 1 == this.prefs.gridWidth * this.prefs.gridHeight) {
              this.prefs.combo = this.prefs.gridHeight;
            } else {
              ++this.prefs.combo;
            }

            // With no sideways motion, each row step also shifts 1 px back.
            if (this.prefs.hits > 0) {
              --this.prefs.bonusCounter;
              this.prefs.hits = this.prefs.bonusCounter - this.prefs.savedMode;
            }
          }
        } else {
          this.finish = true;
        }
      } else if (this.prefs.hits > 0 && !this.isPathClear()) {
        this.prefs.musicOn = true;
      }
    } else if (this.prefs.vibrateOn) {
      if (!this.canMoveLeft()) {
        this.prefs.musicOn = false;
        if (this.prefs.combo == this.prefs.gridCells) {
          this.prefs.combo = 0;
          this.prefs.elapsedTicks = 0;
          this.armed = false;
        }

        // Upward moves stop at scrollY + 4.
        if (this.prefs.misses > this.scrollY + 4) {
          this.prefs.shotsFired -= this.prefs.maxLives;
          this.prefs.misses = this.scrollY + this.prefs.shotsFired;
          if (!this.prefs.soundOn && !this.prefs.musicOn) {
            if (this.prefs.combo + 1 == this.prefs.gridWidth * this.prefs.gridHeight) {
              this.prefs.combo = this.prefs.gridHeight;
            } else {
              ++this.prefs.combo;
            }

            // Each upward step shifts 1 px forward while there is room at the right edge.
            if (this.prefs.hits + 27 < this.screenWidth) {
              ++this.prefs.bonusCounter;
              this.prefs.hits = this.prefs.bonusCounter - this.prefs.savedMode;
            }
          }
        } else {
          this.finish = true;
        }
      } else if (this.prefs.hits > 0 && !this.isPathClear()) {
        this.prefs.musicOn = true;
      }
    }

    // With no sideways motion, and either no row motion or a stop, the frame returns to 0 unless
    // the stop marker is set.
    if (!this.prefs.soundOn && !this.prefs.musicOn && (!this.prefs.vibrateOn && !this.prefs.gameOver || this.finish) && this.prefs.combo != this.prefs.gridCells) {
      this.prefs.combo = 0;
    }

    if (this.prefs.combo != 0 && this.prefs.combo != this.prefs.gridCells) {
      this.cursorMoved = false;
    }

  }

  /**
   * Keeps sprites whose posX lies strictly between tileIds[spawnCount] * 25 and
   * tileKinds[spawnIndex] * 25. currentEnemy is left as the last sprite examined, whether or not
   * it was kept.
   */
  public final void refreshVisibleSprites() {
    this.enemies.removeAllElements();

    for (int index = 0; index < this.prefs.mapSprites.size(); ++index) {
      this.currentEnemy = (Tower) this.prefs.mapSprites.elementAt(index);
      if (this.currentEnemy.posX > this.prefs.tileIds[this.prefs.spawnCount] * 25
          && this.currentEnemy.posX < this.prefs.tileKinds[this.prefs.spawnIndex] * 25) {
        this.enemies.addElement(this.currentEnemy);
      }
    }

  }

  /**
   * Looks for a block in activeRow between 0 and 27 px ahead of bonusCounter. A block's x is
   * position * 25 plus 7 px per row above row 6: position 3 in row 2 gives 75 + 4 * 7 = 103. The
   * early return relies on each row list being ordered by position. A distance of exactly 27
   * neither blocks nor ends the scan.
   */
  public final boolean isBlockedAhead() {
    this.blockDistance = 0;

    for (int index = 0; index < this.prefs.tileLists[this.activeRow].size(); ++index) {
      this.currentBlock = (MapTile) this.prefs.tileLists[this.activeRow].elementAt(index);
      this.blockDistance = this.currentBlock.position * 25 + (7 - this.activeRow - 1) * 7 - this.prefs.bonusCounter;
      if (this.blockDistance < 27 && this.blockDistance > 0) {
        // Every block in range returns true. Type 26 (while rowCount < 12) and type 37 raise event
        // flags. Other types set the stop marker only when their ITEM_ICON_ANCHORS entry is 0 and
        // state is 0, -3 or -5. Indexing with type - 1 means types run from 1 to 39.
        if (this.currentBlock.type == 26 && this.prefs.rowCount < 12) {
          this.hitBonus = true;
        } else if (this.currentBlock.type == 37) {
          this.specialBlockHit = true;
        } else if (ITEM_ICON_ANCHORS[this.currentBlock.type - 1] == 0) {
          if (this.currentBlock.state == 0 || this.currentBlock.state == -3 || this.currentBlock.state == -5) {
            this.prefs.combo = this.prefs.gridCells;
            this.prefs.elapsedTicks = 1;
          }
        }

        return true;
      }

      if (this.blockDistance > 27) {
        return false;
      }
    }

    return false;
  }

  /**
   * The same check for currentEnemy in row column, so currentEnemy must be set.
   */
  public final boolean isBlockedAtShot() {
    this.blockDistance = 0;

    for (int index = 0; index < this.prefs.tileLists[this.column].size(); ++index) {
      this.currentBlock = (MapTile) this.prefs.tileLists[this.column].elementAt(index);
      this.blockDistance = this.currentBlock.position * 25 + (7 - this.column - 1) * 7 - this.currentEnemy.posX;
      if (this.blockDistance < 27 && this.blockDistance > 0) {
        return true;
      }

      if (this.blockDistance > 27) {
        return false;
      }
    }

    return false;
  }

  /**
   * Returns false when a block lies 1 to 53 px ahead, a window of twice the 27 px block check.
   */
  public final boolean isPathClear() {
    this.blockDistance = 0;

    for (int index = 0; index < this.prefs.tileLists[this.activeRow].size(); ++index) {
      this.currentBlock = (MapTile) this.prefs.tileLists[this.activeRow].elementAt(index);
      this.blockDistance = this.currentBlock.position * 25 + (7 - this.activeRow - 1) * 7 - this.prefs.bonusCounter;
      if (this.blockDistance < 54 && this.blockDistance > 0) {
        return false;
      }

      if (this.blockDistance > 54) {
        return true;
      }
    }

    return true;
  }

  /**
   * The backward check uses a hitRange window and scans the whole list with no early exit.
   * ITEM_ICON_ANCHORS is indexed with type here, so types run from 0 to 38.
   */
  public final boolean isBlockedBehind() {
    this.blockDistance = 0;

    for (int index = 0; index < this.prefs.tileLists[this.activeRow].size(); ++index) {
      this.currentBlock = (MapTile) this.prefs.tileLists[this.activeRow].elementAt(index);
      this.blockDistance = this.prefs.bonusCounter - (this.currentBlock.position * 25 + (7 - this.activeRow - 1) * 7);
      if (this.blockDistance < this.hitRange && this.blockDistance > 0) {
        if (this.currentBlock.type == 26 && this.prefs.rowCount < 12) {
          this.hitBonus = true;
        } else if (this.currentBlock.type == 37) {
          this.specialBlockHit = true;
        } else if (ITEM_ICON_ANCHORS[this.currentBlock.type] == 0) {
          if (this.currentBlock.state == 0 || this.currentBlock.state == -3 || this.currentBlock.state == -5) {
            this.prefs.combo = this.prefs.gridCells;
            this.prefs.elapsedTicks = 1;
          }
        }

        return true;
      }
    }

    return false;
  }

  public final boolean isShotBlockedBehind() {
    this.blockDistance = 0;

    for (int index = 0; index < this.prefs.tileLists[this.column].size(); ++index) {
      this.currentBlock = (MapTile) this.prefs.tileLists[this.column].elementAt(index);
      this.blockDistance = this.currentEnemy.posX - (this.currentBlock.position * 25 + (7 - this.column - 1) * 7);
      if (this.blockDistance < this.hitRange && this.blockDistance > 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns true when moving up is blocked by a block in row activeRow - 1 with -27 < distance <
   * hitRange. Returns false on row 0 or when one step keeps the same row.
   */
  public final boolean canMoveLeft() {
    if (this.activeRow == 0) {
      return false;
    } else {
      // The row after one step up: shotsFired 34 with maxLives 2 gives (34 - 4 - 2) / 15 = 1.
      this.nextColumn = (this.prefs.shotsFired - 4 - this.prefs.maxLives) / 15;
      if (this.nextColumn == this.activeRow) {
        return false;
      } else {
        this.blockDistance = 0;

        for (int index = 0; index < this.prefs.tileLists[this.activeRow - 1].size(); ++index) {
          this.currentBlock = (MapTile) this.prefs.tileLists[this.activeRow - 1].elementAt(index);
          this.blockDistance = this.prefs.bonusCounter - (this.currentBlock.position * 25 + (7 - this.activeRow) * 7);
          if (this.blockDistance > -27 && this.blockDistance < this.hitRange) {
            if (this.currentBlock.type == 26 && this.prefs.rowCount < 12) {
              this.hitBonus = true;
            } else if (this.currentBlock.type == 37) {
              this.specialBlockHit = true;
            }

            return true;
          }
        }

        return false;
      }
    }
  }

  /**
   * The same check for currentEnemy, using posY, tier and column, with a 50 px backward window.
   */
  public final boolean canShotMoveLeft() {
    if (this.column == 0) {
      return false;
    } else {
      this.rowIndex = (this.currentEnemy.posY - 4 - this.currentEnemy.tier) / 15;
      if (this.rowIndex == this.column) {
        return false;
      } else {
        this.blockDistance = 0;

        for (int index = 0; index < this.prefs.tileLists[this.column - 1].size(); ++index) {
          this.blockDistance = this.currentEnemy.posX - (((MapTile) this.prefs.tileLists[this.column - 1].elementAt(index)).position * 25 + (7 - this.column) * 7);
          if (this.blockDistance > -50 && this.blockDistance < this.hitRange) {
            return true;
          }
        }

        return false;
      }
    }
  }

  /**
   * Returns true when row activeRow + 1 has a block with -27 < distance < hitRange; that row's
   * shift is (7 - activeRow - 2) * 7.
   */
  public final boolean canMoveRight() {
    if (this.activeRow == this.prefs.tileLists.length) {
      return false;
    } else {
      this.nextColumn = (this.prefs.shotsFired - 4 + this.prefs.maxLives) / 15;
      if (this.nextColumn == this.activeRow) {
        return false;
      } else {
        this.blockDistance = 0;

        // On the last row, tileLists[activeRow + 1] is out of bounds and the catch turns that into
        // false.
        try {
          for (int index = 0; index < this.prefs.tileLists[this.activeRow + 1].size(); ++index) {
            this.currentBlock = (MapTile) this.prefs.tileLists[this.activeRow + 1].elementAt(index);
            this.blockDistance = this.prefs.bonusCounter - (this.currentBlock.position * 25 + (7 - this.activeRow - 2) * 7);
            if (this.blockDistance > -27 && this.blockDistance < this.hitRange) {
              if (this.currentBlock.type == 26 && this.prefs.rowCount < 12) {
                this.hitBonus = true;
              } else if (this.currentBlock.type == 37) {
                this.specialBlockHit = true;
              }

              return true;
            }
          }

          return false;
        } catch (Exception e) {
          return false;
        }
      }
    }
  }
}
