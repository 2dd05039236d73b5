package temp;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import unnamed.MapTile;
import unnamed.Sprite;
import unnamed.Tower;

/**
 * Main canvas of the game: screens, resource loading and the game loop.
 */
public class BosCanvas extends FullCanvas implements Runnable {
    public String text = "";

    public boolean paused = false;

    public boolean paused2 = false;

    public long lastTick;

    /**
     * This is how long states 1 to 3 stay before run() advances them.
     */
    public int screenTimeoutMs = 2000;

    /**
     * States 0, 15 and 16 are loading screens with no key handling. States 1 to 3 advance on a
     * timer, and 14 is the game.
     */
    private int screenState = 0;

    private int loadFrameCount = 0;

    /**
     * This starts at 1 so the progress bar never divides by zero before the first load.
     */
    private int loadFrameTotal = 1;

    private String[] bigImageNames = {
            "", "sk.png", ""
    };

    public Image[] arrowImages;

    // Image file names per group; entry 0 of group 0 is read from /images/, the others from /images/big/
    private String[][] labels = {
            {
                    new StringBuffer().append("240x320").append(".png").toString(), "ex.png",
                    "kylo.png",
                    "m1.png", "m2.png", "m3.png"
            },
            {
                    "m3.png", "", "", "",
                    "elements.png",
                    "Enemy.png",
                    "Enemy.png",
                    "P1.png",
                    "P1.png",
                    "divers.png",
                    "count.png",
                    "impactes.png",
                    "win.png"}
    };

    public Image[] images;
    public int screenHeight;
    public int screenWidth;
    public int counterD;
    public int counterE;
    public int counterF;
    public int counterG;
    public int baseY2;
    public int counterI;
    public int bgOffsetX;
    public int bgOffsetY;
    public int counterL;
    public int bgWidth;
    public int counterN;
    public int counterO;
    public int brdCell2;
    public int counterQ;
    public int arrowWidth;

    public static final int frameCounts[] = {5, 5, 6, 5, 6};
    public static final int owwns[] = {2, 2, 3};
    public static final int enemyOffsets[] = {5, 5, 0};
    public static final int curveX[] = {10, 21, 31, 46, 62, 77, 93, 107, 124, 140, 154};
    public static final int curveY[] = {58, 62, 66, 69, 70, 70, 69, 66, 57, 47, 30};
    public static final int scrollAmounts[] = {18, 48, 0};
    public static final int leftOffsets[] = {212, 177, 0, 179, 99};
    public static final int bossSpriteX[] = {79, 70, 120, 109, 116};
    public static final int groundYs[] = {31, 27, 29, 29, 65};
    public static final int bossSpriteW[] = {49, 40, 32, 32, 23};
    public static final int bossSpriteH[] = {15, 20, 25, 35, 50};
    public static final int bossHealthSteps[] = {29, 165, 161, 98, 40, 208};
    public static final int costM[] = {103, 127, 153, 152, 147, 123};
    public static final int bossEnergy[] = {18, 43, 51, 57, 53, 35};
    public static final int costO[] = {12, 18, 25, 31, 35, 42};
    public static final int costP[] = {2, 4, 6, 8, 10, 12};
    public static int[] levelCodesQ = {60, 68, 70, 0};
    public static final int layoutR[] = {
            112, 144, 118, 0,
            142, 82, 135, 0,
            104, 0, 73, 0,
            200, 0, 182, 0,
            164, 0, 108, 0,
            164, 212, 0, 255,
            0, 28, 0, 0,
            182, 164, 0, 175,
            0, 43, 200, 0,
            53, 104, 0};

    public static final int layoutS[] = {
            297, 299, 220, 290, 221, 302, 207, 0, 207, 0,
            262, 0, 273, 0, 90, 0, 223, 0, 262, 0, 180,
            148, 0, 288, 0, 291, 244, 194, 148, 264, 0, 303,
            0, 250, 218, 0, 299, 140, 0};
    public static final int layoutSa[] = {
            30, 30, 24, 27, 22, 30, 29, 0, 31, 0,
            31, 0, 55, 0, 122, 0, 36, 0, 56, 0, 29,
            107, 0, 55, 0, 25, 41, 104, 30, 36, 0,
            54, 0, 30, 110, 0, 27, 78, 0
    };
    public static final int layoutSB[] = {
            35, 35, 13, 46, 14, 40, 67, 0, 67, 0,
            67, 0, 55, 0, 90, 0, 43, 0, 41, 0, 32,
            56, 0, 70, 0, 39, 50, 194, 58, 41,
            0, 30, 0, 56, 70, 0, 37, 140, 0
    };
    public static final int hOcupInix[] = {
            0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0,
            0, 0, 6, 0, 0, 0,
            0, 0, 0, 0, 0, 0,
            0, 0, 11, 20, 0, 0,
            0, 0, 0, 0, 0, 0,
            0, 0, 0};
    public static final int costAll[] = {2, 3, 2};
    public static final int limitsX[] = {2, 3, 20, 0};
    public static final int cellStepX[] = {0, 0, 2, 0, 2, 2,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0,
            2, 1, 1, 1, 1, 2, 1, 2, 0, 0, 0, 0,
            0, 1, 1, 1, 2, 1, 1};

    public static final int enabledFlags[] = {1, 1, 0, 1, 0, 0,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1};
    public int arrowHeight;
    public int softkeyHeight;
    /**
     * This is static, so the constructor's switch to counts affects every instance.
     */
    public static int[] activeSet = {2, 3, 4, 5, 6};
    private int[] counts;
    public static int[] defaultSet = {14, 15};
    private long lastShot;
    private long endTime;
    private long lastUpdateMs;
    public Thread gameThread;
    public boolean running;
    private int gcCounter;
    private int keyCode;
    public BosPrefClass prefs;
    public ImageFont font;

    public Tower currentEnemy;
    public Tower currentEntry;
    public Tower targetEnemy;
    public Vector enemies;
    public Vector bullets;
    public Point currentBullet;
    public MapTile currentBlock;
    public MapTile selectedCell;
    public MapTile lastSegment;

    public boolean hasPenalty;
    public boolean flagE;
    public boolean exploding;
    public boolean flagG;
    public boolean flagH;
    public boolean soundOn;
    public boolean crouching;
    public boolean aiming;
    public boolean flagL;
    public boolean dying;
    public boolean flagN;
    public boolean flagK;
    public boolean flagP;
    public boolean canAdvance;
    public boolean flagR;
    public boolean flagS;
    public boolean armed;
    public boolean bulletHit;
    public boolean flagV;
    public int counterU;
    public int cursorX;
    public int counterW;
    public int crouchFrame;
    public int counterY;
    public int hoverIndex;
    public int counterA;
    public int counterB;
    public int counterC;
    public int extraWidthD;
    public int cursorRow;
    public int frameCount;
    public int flashDir;
    public int enemyLane;
    public int blockDistance;
    public int distance;
    public int distanceY;
    public int ammo;
    public int frameIndex;
    public int nextColumn;
    public int rowIndex;
    public int activeRow;
    public int column;
    public int columnStep;
    public int minDistance;
    public int leftFrame;
    public int rightFrame;
    public int aimFrame;
    public int fireStage;
    public int bonusIndex;
    public int bonusSide;
    public int cursor;
    public long stageStartTime;
    public long deathTime;
    public int baseX;
    public int lapAb;
    public int cellX;
    public int lapAd;
    public int baseY;
    public int lapAf;
    public boolean firstRun;
    public int choiceAg;
    public int choiceAh;
    public long hitTime;
    public boolean alert;
    public int chargeLevel;
    public int animCounter;
    public int ammo2;
    public int expectedLevel;
    public int arrowStepWidth;
    public Vector deathXs;
    public Vector deathYs;
    public Vector deathFrames;
    public int countAn;
    public int countAo;
    public int listHeight;
    public int listTop;
    public int lineCount;
    public int countAs;
    public int countAt;
    public int countAu;
    public boolean detailMode;
    public boolean flagZ3;
    public boolean hitBonus;
    public boolean cancelOpen;
    public boolean confirmOpen;
    public boolean menuOpen;
    public boolean fightMenuOpen;
    public boolean flagF2;
    public boolean bonusPending;
    public boolean flagH2;
    public boolean ambush;
    public boolean finished;
    public InputStream levelStream;
    public Player player;

    /**
     * Builds the canvas and starts the game thread.
     */
    public BosCanvas() {
        bgOffsetX = 0;
        bgOffsetY = 0;
        arrowWidth = 26;
        arrowHeight = 32;
        counts = new int[]{2, 3, 4, 5, 70, 6};
        // All three timestamps start equal, so the first loop iteration sees no gap.
        lastShot = System.currentTimeMillis();
        endTime = lastShot;
        lastUpdateMs = lastShot;
        running = true;
        gcCounter = 0;
        // -10000 marks "no game action", the same value used when getGameAction throws.
        keyCode = -10000;
        // BetOnSoldier.instance and its pref and font must exist before this canvas is built.
        prefs = BetOnSoldier.instance.pref;
        font = BetOnSoldier.instance.font;
        enemies = new Vector();
        bullets = new Vector();
        hasPenalty = false;
        flagE = false;
        exploding = false;
        flagG = false;
        flagH = false;
        soundOn = false;
        crouching = false;
        aiming = false;
        flagL = false;
        dying = false;
        flagN = false;
        flagK = false;
        flagP = false;
        canAdvance = false;
        flagR = false;
        flagS = false;
        armed = false;
        bulletHit = false;
        flagV = false;
        counterU = 0;
        cursorX = -1;
        counterW = 0;
        crouchFrame = -1;
        counterY = 0;
        hoverIndex = -1;
        counterA = 0;
        counterB = 0;
        counterC = 0;
        extraWidthD = 0;
        cursorRow = 0;
        frameCount = 0;
        flashDir = 0;
        enemyLane = 0;
        blockDistance = 0;
        distance = 0;
        distanceY = 0;
        ammo = 0;
        frameIndex = 0;
        leftFrame = -1;
        rightFrame = -1;
        aimFrame = -1;
        fireStage = 0;
        bonusIndex = -1;
        bonusSide = 0;
        cursor = 0;
        stageStartTime = 0L;
        baseX = 0;
        lapAb = 0;
        cellX = 0;
        lapAd = 0;
        baseY = 0;
        lapAf = 0;
        firstRun = true;
        choiceAg = -1;
        choiceAh = -1;
        hitTime = -1L;
        alert = false;
        chargeLevel = 0;
        animCounter = 0;
        ammo2 = 0;
        expectedLevel = 1;
        arrowStepWidth = 0;
        deathXs = new Vector();
        deathYs = new Vector();
        deathFrames = new Vector();
        detailMode = false;
        flagZ3 = false;
        hitBonus = false;
        cancelOpen = false;
        confirmOpen = false;
        menuOpen = false;
        fightMenuOpen = false;
        flagF2 = false;
        bonusPending = false;
        flagH2 = false;
        ambush = false;
        finished = false;
        // The property EXL_MG_FIELD names a second application property. Only when that one is
        // non-empty are paused and the switch of activeSet to counts applied.
        String str = ((MIDlet) BetOnSoldier.instance).getAppProperty("EXL_MG_FIELD");
        if (str != null && !str.equals("")) {
            text = ((MIDlet) BetOnSoldier.instance).getAppProperty(str);
            if (text != null && !text.equals("")) {
                paused = true;
                activeSet = counts;
            }
        }
        // The size is cached once, and all drawing uses these values.
        screenWidth = getWidth();
        screenHeight = getHeight();
        screenState = 0;
        // The thread is started last because run() reads these fields straight away.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Counts one loaded resource and refreshes the loading bar if
     * the current screen requires it.
     */
    public final void loadProgress() {
        loadFrameCount++;
        // Only the loading states repaint here, because run() does not repaint them.
        // serviceRepaints forces the paint while the loading call holds this thread.
        if (screenState == 15 || screenState == 0 || screenState == 16) {
            try {
                Thread.sleep(10L);
            } catch (Exception _ex) {
            }
            repaint();
            serviceRepaints();
        }
    }

    /**
     * Loads the large menu images from the resources.
     */
    public final void loadBigImages() {
        // i is declared outside the try so the catch can name the failing file. The first failure
        // stops loading of the remaining images.
        int i = 0;
        try {
            arrowImages = new Image[bigImageNames.length];
            for (i = 0; i < bigImageNames.length; i++) {
                if (!bigImageNames[i].equals(""))
                    arrowImages[i] = Image.createImage(new StringBuffer().append("/images/big/").append(bigImageNames[i]).toString());
            }
        } catch (Exception _ex) {
            System.out.println(new StringBuffer().append("Failure: /images/big/").append(bigImageNames[i]).toString());
        }
        // This needs entry 1 of bigImageNames ("sk.png") to be non-empty and loaded.
        softkeyHeight = arrowImages[1].getHeight();
    }

    /**
     * Loads all images of the selected group and, for the game group, also prepares the level.
     */
    public final void loadImages(int i, int clearMenu) {
        prepareLoad();
        int i2 = 0;
        loadFrameCount = 0;
        // One tick is counted for the loadProgress call before the loop, plus one per non-empty
        // name. The game group adds two ticks for initGameState and loadMap. Group 1 has 13 names,
        // so the total is 16, which matches 1 + 13 + 2 calls.
        loadFrameTotal = labels[i].length + 1;
        if (i == 1)
            loadFrameTotal += 2;
        if (i == 1) {
            // Names 1 to 3 of group 1 and baseY2 change per level. They come from spawnGrid row
            // currentLevel - 1 (currentLevel is 1-based), using columns 1, 2 and 0. This writes
            // into the shared labels array, so the names stay until the next game load.
            labels[i][1] = new StringBuffer().append(BosPrefClass.labelsSpecial[BosPrefClass.spawnGrid[prefs.currentLevel - 1][1]]).append(".png").toString();
            System.out.println(new StringBuffer().append(BosPrefClass.labelsSpecial[BosPrefClass.spawnGrid[prefs.currentLevel - 1][1]]).append(".png OK").toString());
            labels[i][2] = new StringBuffer().append(BosPrefClass.codesFd[BosPrefClass.spawnGrid[prefs.currentLevel - 1][2]]).append(".png").toString();
            baseY2 = BosPrefClass.palette[BosPrefClass.spawnGrid[prefs.currentLevel - 1][0]];
            labels[i][3] = new StringBuffer().append(BosPrefClass.labelsAlaska[BosPrefClass.spawnGrid[prefs.currentLevel - 1][0]]).append(".png").toString();
        }
        try {
            loadProgress();
            images = new Image[labels[i].length];
            for (i2 = 0; i2 < labels[i].length; i2++) {
                if (!labels[i][i2].equals("")) {
                    // Entry 0 of group 0 is read from /images/. Entries 6 and 8 of group 1 go
                    // through Sprite.loadImage, while the entries just before them load the same
                    // files with Image.createImage.
                    if (i == 0 && i2 == 0) {
                        images[i2] = Image.createImage(new StringBuffer().append("/images/").append(labels[i][i2]).toString());
                        new StringBuffer().append("/images/").append(labels[i][i2]).toString();
                    } else if (i == 1 && (i2 == 6 || i2 == 8)) {
                        images[i2] = Sprite.loadImage(new StringBuffer().append("/images/big/").append(labels[i][i2]).toString());
                        new StringBuffer().append("/images/big/").append(labels[i][i2]).toString();
                    } else {
                        images[i2] = Image.createImage(new StringBuffer().append("/images/big/").append(labels[i][i2]).toString());
                        new StringBuffer().append("/images/big/").append(labels[i][i2]).toString();
                    }
                    loadProgress();
                } else {
                    // An empty name leaves a null slot, so code indexing images must expect null
                    // there.
                    images[i2] = null;
                    System.out.println(new StringBuffer().append("Not loaded PoolImageNames[").append(i).append("][").append(i2).append("] : ").append("/images/").append("big").append("/").append(labels[i][i2]).toString());
                }
            }
        } catch (Exception _ex) {
            System.out.println(new StringBuffer().append("Failure: /images/big/").append(labels[i][i2]).toString());
            _ex.printStackTrace();
        }
        // These are game-group steps, and each counts one progress tick. The game starts with
        // cancelOpen set, which holds both the game logic and the pause detection in run().
        if (i == 1) {
            initGameState();
            loadProgress();
            prefs.loadMap(prefs.currentLevel);
            loadProgress();
            refreshVisibleSprites();
            counterB = 1;
            setupListLayout();
            cancelOpen = true;
            screenState = 14;
            paused2 = false;
        }
        // When screenState is 14 there is no matching branch, so only cursor is reset. From state
        // 0 this moves to the first logo, and from 16 to state 6.
        advanceScreen();
        if (prefs.soundOn)
            playMusic(screenState == 14 ? 0 : 1);
        // Emptying the first three names of group 0 makes a later reload skip those files and
        // leave null slots.
        if (clearMenu == 1) {
            labels[0][0] = "";
            labels[0][1] = "";
            labels[0][2] = "";
        }
    }

    /**
     * Advances to the next screen of the start sequence.
     */
    private void advanceScreen() {
        // The start sequence goes 0 → 1 → 2 → 3 → 4 (first run) or 5. From 4 it goes to 5, and
        // from 5 or 16 to 6. Any other state is left as it is. lastTick is stamped only for states
        // 1 to 3, because run() times those screens.
        if (screenState == 0) {
            screenState = 1;
            lastTick = System.currentTimeMillis();
        } else if (screenState == 1) {
            screenState = 2;
            lastTick = System.currentTimeMillis();
        } else if (screenState == 2) {
            screenState = 3;
            lastTick = System.currentTimeMillis();
        } else if (screenState == 3 && prefs.firstRun)
            screenState = 4;
        else if (screenState == 3 && !prefs.firstRun)
            screenState = 5;
        else if (screenState == 4)
            screenState = 5;
        else if (screenState == 5 || screenState == 16)
            screenState = 6;
        cursor = 0;
    }

    /**
     * Draws the current screen.
     */
    public void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        switch (screenState) {
            case 0:
                drawLoading(graphics);
                break;
            case 1:
                drawFirstLogo(graphics);
                break;
            case 2:
                drawSecondLogo(graphics);
                break;
            case 3:
                drawSplash(graphics);
                break;
            case 15:
                drawLoading(graphics);
                break;
            case 16:
                drawLoading(graphics);
                break;
            case 4:
                drawIntro(graphics);
                break;
            case 5:
                drawMainMenu(graphics);
                break;
            case 6:
                drawOptions(graphics);
                break;
            case 7:
                drawScrollList(graphics);
                break;
            case 8:
                drawActions(graphics);
                break;
            case 9:
                drawOptionMenu(graphics);
                break;
            case 10:
                drawConfirmMenu(graphics);
                break;
            case 11:
                drawConfirm(graphics);
                break;
            case 12:
                drawDetailList(graphics);
                break;
            case 13:
                drawDetail(graphics);
                break;
            case 14:
                drawGame(graphics);
                break;
            case 17:
                drawPrompt(graphics);
                break;
            case 18:
                drawMenu(graphics);
                break;
        }
        // Softkeys are drawn over every screen, after the state's own drawing.
        drawSoftKeys(graphics);
    }

    public void hideNotify() {
        pauseGame();
    }


    public void showNotify() {
        resumeGame();
    }

    /**
     * Main game loop: updates time, pauses, music and the active game.
     */
    public void run() {
        while (running) {
            try {
                Thread.sleep(30L);
                Math.abs(endTime - lastShot);
                lastUpdateMs = System.currentTimeMillis();
                // a long gap or a clock jump shifts the time base, reopens the menu in game and restarts the music
                if ((lastUpdateMs - endTime > 1500L || lastUpdateMs - endTime < 0L) && !cancelOpen) {
                    lastShot += lastUpdateMs - endTime;
                    if (!paused2) {
                        if (screenState == 14) {
                            // The menu opens only when no other overlay flag is set, so it never
                            // stacks on a dialog already shown.
                            if (!(confirmOpen || cancelOpen || menuOpen || flagF2 || flagH2 || hitBonus || bonusPending || fightMenuOpen || ambush || finished))
                                menuOpen = true;
                            if (prefs.soundOn)
                                playMusic(0);
                        } else if (screenState != 0 && screenState != 15 && screenState != 16 && prefs.soundOn) {
                            playMusic(1);
                        }
                    }
                }
                // endTime is updated on every iteration, so the gap above is measured per
                // iteration.
                endTime = lastUpdateMs;
                // Garbage collection runs on every 20th iteration.
                if (gcCounter++ % 20 == 0)
                    Runtime.getRuntime().gc();
                if (screenState == 14) {
                    // Game logic runs only while none of these overlay flags is set. The same list
                    // guards the menu opening above.
                    if (!(confirmOpen || cancelOpen || menuOpen || flagF2 || flagH2 || hitBonus || bonusPending || fightMenuOpen || ambush || finished)) {
                        updateTargeting();
                        updateMotion();
                        updateAttack();
                        updateExplosions();
                        updateBullets();
                        if (prefs.columnCount > 0) {
                            updateEnemies();
                            // counterA cycles through 0 to 16 and advances only while columnCount
                            // > 0.
                            counterA = counterA != 16 ? counterA + 1 : 0;
                        }
                        updateDeath();
                        if (!hasPenalty) {
                            if (alert && !ambush) {
                                // While alert is set, ammo2 drops by one every 250 ms and is held
                                // at 0.
                                if (System.currentTimeMillis() - hitTime > 250L) {
                                    ammo2--;
                                    hitTime = System.currentTimeMillis();
                                }
                                if (ammo2 < 0)
                                    ammo2 = 0;
                            }
                        } else if (prefs.savedMode < prefs.bonusCounter - brdCell2) {
                            prefs.savedMode += prefs.maxLives;
                            prefs.hits = prefs.bonusCounter - prefs.savedMode;
                            bgOffsetX -= prefs.maxLives;
                            bgOffsetY -= prefs.maxLives;
                            if (bgOffsetY <= -bgWidth) {
                                bgOffsetY = 0;
                                bgOffsetX = 0;
                            }
                        } else {
                            refreshVisibleSprites();
                            hasPenalty = false;
                            canAdvance = false;
                            // A bonus follows only when the penalty ends with no enemies left.
                            // deathTime marks its start.
                            if (enemies.isEmpty()) {
                                bonusPending = true;
                                deathTime = System.currentTimeMillis();
                            }
                        }
                    } else if (ambush) {
                        int j;
                        // An ambush lasts 5500 ms from hitTime, and chargeLevel steps from 0 to 6
                        // as it runs. For example, j = 3200 gives 4. When it ends, hitTime is
                        // restamped, so the 250 ms ammo2 countdown starts fresh.
                        if ((j = (int) (System.currentTimeMillis() - hitTime)) > 5500) {
                            ambush = false;
                            hitTime = System.currentTimeMillis();
                        } else {
                            chargeLevel = j > 4250 ? 6 : j > 3750 ? 5 : j > 3000 ? 4 : j > 2750 ? 3 : j > 1000 ? 2 : j > 750 ? 1 : 0;
                            animCounter++;
                        }
                    }
                } else if ((screenState == 1 || screenState == 2 || screenState == 3) && System.currentTimeMillis() - lastTick > screenTimeoutMs)
                    advanceScreen();
                // Loading states are repainted by loadProgress instead.
                if (screenState != 15 && screenState != 0 && screenState != 16)
                    repaint();
            } catch (Exception e) {
                // An exception ends only this iteration, and the loop stops only when running is
                // false.
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches the key press to the handler of the current screen.
     */
    public void keyPressed(int key) {
        // Key -10 is dropped entirely, before any music or state handling.
        if (key == -10)
            return;
        // Any key restarts the music if the player is not in the STARTED state (400). Exceptions
        // are swallowed, including those raised before a player exists.
        try {
            if (player.getState() != 400 && prefs.soundOn)
                playMusic(screenState == 14 ? 0 : 1);
        } catch (Exception _ex) {
        }
        try {
            // keyCode keeps the game action of the last key, and handlers read it alongside the
            // raw code.
            keyCode = getGameAction(key);
        } catch (Exception _ex) {
            keyCode = -10000;
        }
        // Keys are ignored while loading.
        if (screenState == 15 || screenState == 0 || screenState == 16)
            return;
        switch (screenState) {
            case 1:
                skipFirstLogo(key);
                break;

            case 2:
                skipSecondLogo(key);
                break;

            case 3:
                handleFireKey(key);
                break;

            case 4:
                moveCursor(key);
                break;

            case 5:
                handleKeyPress(key);
                break;

            case 6:
                handleMainKey(key);
                break;

            case 7:
                handleOptionsKey(key);
                break;

            case 8:
                handleListKey(key);
                break;

            case 9:
                handleDetailKey(key);
                break;

            case 10:
                handleSettingsKey(key);
                break;

            case 11:
                handleKey(key);
                break;

            case 12:
                handleSelectKey(key);
                break;

            case 13:
                handleBackKey(key);
                break;

            case 14:
                handleKey2(key);
                break;
            case 17:
                handleConfirmKey(key);
                break;
            case 18:
                handleMenuKey(key);
                break;
        }
    }

    /**
     * Handles the key release during the game.
     */
    public void keyReleased(int key) {
        try {
            keyCode = getGameAction(key);
        } catch (Exception _ex) {
            keyCode = -10000;
        }
        // Key releases matter only in the game.
        if (screenState == 14)
            releaseKey(key);
    }

    /**
     * Draws the loading screen with the progress bar and its label.
     */
    private void drawLoading(Graphics graphics) {
        graphics.setColor(3618615);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.setColor(8337462);
        // Width is screenWidth * count / total, with the multiplication done first to keep integer
        // precision. For example, 240 wide at 8 of 16 gives 120. The bar fills the band from 5/10
        // to 6/10 of the height.
        graphics.fillRect(0, 5 * screenHeight / 10, screenWidth * loadFrameCount / loadFrameTotal, screenHeight / 10);
        font.drawStringLeft(graphics, 5, 4 * screenHeight / 10, font.texts[65]);
        graphics.setColor(7956586);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.drawLine(0, 5 * screenHeight / 10, screenWidth, 5 * screenHeight / 10);
        graphics.drawLine(0, 6 * screenHeight / 10, screenWidth, 6 * screenHeight / 10);
    }

    /**
     * Draws the second logo on a black background.
     */
    private void drawSecondLogo(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // This needs group 0 loaded with a non-empty name at index 2.
        graphics.drawImage(images[2], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Leaves the second logo by pressing the right softkey, 5 or fire.
     */
    private void skipSecondLogo(int i) {
        // Game action 8 is FIRE. Restamping lastTick gives the splash its full timeout.
        if (i == -7 || i == '5' || keyCode == 8) {
            screenState = 3;
            lastTick = System.currentTimeMillis();
        }
    }

    /**
     * Draws the first logo on a white background.
     */
    private void drawFirstLogo(Graphics graphics) {
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // This needs group 0 loaded with a non-empty name at index 1.
        graphics.drawImage(images[1], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Leaves the first logo by pressing the right softkey, 5 or fire.
     */
    private void skipFirstLogo(int i) {
        // Restamping lastTick gives the second logo its full timeout.
        if (i == -7 || i == '5' || keyCode == 8) {
            screenState = 2;
            lastTick = System.currentTimeMillis();
        }
    }

}
