/*
 * Runs the whole game on one full-screen canvas. The constructor starts a thread whose run() loop
 * wakes about every 30 ms, advances whatever screenState selects and asks for a repaint, while
 * paint() and keyPressed() dispatch on the same screenState to per-screen draw and key methods.
 * Images load in two groups through loadImages, which replaces the images array, reports progress
 * through loadProgress and, for the game group, resets play state and loads the map before opening
 * the briefing in state 14. In state 14 a set of overlay flags decides whether run() steps
 * targeting, motion, attack, explosions, bullets, enemies and death, or only the overlay is shown
 * and keyed. Positions, ammunition, money and progress live on the shared prefs object, and the
 * update, draw and key methods read and write the same canvas fields, so the order of calls within
 * one tick decides what each step sees.
 */
package temp;

import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import unnamed.MapTile;
import unnamed.Sprite;
import unnamed.Tower;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.PlayerListener;

/**
 * Main canvas of the game: screens, resource loading and the game loop.
 */
public class BosCanvas extends FullCanvas implements Runnable {
    /**
     * Filled with the value of the application property whose name EXL_MG_FIELD holds. It is read
     * only when moreGames is true, as the argument to platformRequest from main menu row 4.
     */
    public String moreGamesUrl = "";

    /**
     * Set only by the constructor. It decides whether the main menu has the extra link row, what
     * row 4 does on confirm, and which row UP wraps to from row 0.
     */
    public boolean moreGames = false;

    /**
     * Set by pauseGame and cleared by resumeGame. While it is true, run() still shifts its time
     * base after a long gap but skips reopening the pause menu and restarting music, leaving that
     * to resumeGame.
     */
    public boolean suspended = false;

    /**
     * Time the current splash state (1, 2 or 3) began. run() calls advanceScreen once more than
     * screenTimeoutMs has passed since this stamp, and every splash transition restamps it.
     */
    public long lastTick;

    /**
     * How long, in milliseconds, each of states 1, 2 and 3 stays on screen before run() advances
     * it without a key press.
     */
    public int screenTimeoutMs = 2000;

    /**
     * Selects the screen for paint, keyPressed and run: 0, 15 and 16 show the loading bar, 1 and 2
     * the two logo images, 3 the title, 4 language, 5 music, 6 main menu, 7 quit, 8 about, 9 help,
     * 10 options, 11 level list, 12 continue, 13 summary, 14 the game, 17 erase and 18 weapon
     * choice. advanceState can also set 19, which no case of paint handles, so only the black
     * clear is drawn.
     */
    private int screenState = 0;

    /**
     * Ticks counted by loadProgress since loadImages last reset it; drawLoading fills screenWidth
     * * loadFrameCount / loadFrameTotal pixels of the bar.
     */
    private int loadFrameCount = 0;

    /**
     * Expected number of ticks for the current load. It starts at 1, so drawLoading can divide by
     * it before the first loadImages call sets the real total.
     */
    private int loadFrameTotal = 1;

    /**
     * An empty name is skipped by loadBigImages and leaves its slot null. Only index 1 is loaded,
     * and it is the five-frame softkey strip that drawArrows, the HUD and every overlay cut their
     * icons from.
     */
    private String[] bigImageNames = {
            "", "sk.png", ""
    };

    /**
     * Indexed like bigImageNames; slots with empty names stay null.
     */
    public Image[] bigImages;

    // Image file names per group; entry 0 of group 0 is read from /images/, the others from /images/big/
    private String[][] imageNames = {
            {
                    "240x320.png", "ex.png",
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

    /**
     * The group currently in memory, indexed like imageNames[group]. prepareLoad drops it before
     * each reload, so the same index means a different image in the menus (group 0) and in the
     * game (group 1); images[5] in the menus and images[0] in the game are the same file.
     */
    public Image[] images;
    public int screenHeight;
    public int screenWidth;
    /**
     * Fill colour of the upper half of the game background, chosen per level in loadImages.
     */
    public int skyColour;
    /**
     * Horizontal offset of the two copies of images[1]; it moves left by stepSize whenever the
     * view scrolls right and is reset to 0 together with backStripX when the strips wrap.
     */
    public int frontStripX;
    /**
     * Horizontal offset of the two copies of images[2]; it moves by the same step as frontStripX,
     * and its value is the one each wrap test compares.
     */
    public int backStripX;
    /**
     * Width of images[1], set in initGameState; the auto scroll in run() uses it as the wrap
     * distance, and drawBackground uses it to place the second copy of images[2].
     */
    public int frontStripWidth;
    /**
     * Starts at 26 and is replaced by the width of images[2] in initGameState; updateMotion uses
     * it as the wrap distance, and drawBackground uses it to place the second copy of images[1].
     */
    public int backStripWidth;

    /**
     * Eleven points of the grenade arc relative to its start: x grows outward and y is subtracted
     * from throwStartY, rising to 70 and falling to 30. drawIndicators reads point throwFrame / 2,
     * and updateAttack ends the flight at throwFrame 20, which is the last point.
     */
    public static final int curveX[] = {10, 21, 31, 46, 62, 77, 93, 107, 124, 140, 154};
    public static final int curveY[] = {58, 62, 66, 69, 70, 70, 69, 66, 57, 47, 30};
    /**
     * For each of the five death stages, the left edge of the frame in images[7]; the frame is
     * deathWidths wide at the same index.
     */
    public static final int deathOffsetX[] = {212, 177, 0, 179, 99};
    /**
     * For each death stage, the bottom edge of the frame in images[7]; subtracting deathHeights at
     * the same index gives its top, as in stage 0, 79 - 49 = 30.
     */
    public static final int deathOffsetY[] = {79, 70, 120, 109, 116};
    /**
     * Upper bounds of deathFrame for stages 0 to 4 in drawIndicators; the last entry, 50, is also
     * where updateDeath stops counting and opens the failed overlay.
     */
    public static final int deathSteps[] = {15, 20, 25, 35, 50};
    /**
     * For each rocket stage, the left edge of the frame in images[7]; the mirrored branch measures
     * the same value from the right edge of images[8].
     */
    public static final int rocketOffsetX[] = {29, 165, 161, 98, 40, 208};
    /**
     * Width of each rocket stage frame, which also sets how far left of the player the mirrored
     * frame is clipped.
     */
    public static final int rocketWidths[] = {18, 43, 51, 57, 53, 35};
    public static final int baseHitPoints[] = {2, 3, 20, 0};
    /**
     * Indexed by -state - 1 in updateBullets, so it is looked up only for tiles with a negative
     * state. An entry of 1 lets a bullet stop on such a tile. It has 39 entries, like the per-type
     * tile tables.
     */
    public static final int enabledFlags[] = {1, 1, 0, 1, 0, 0,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1};
    /**
     * Height of the softkey icon area, fixed at 32 in the constructor; menu layouts subtract it
     * when centring their rows, and overlays place the icons this far from their panels.
     */
    public int arrowHeight;
    /**
     * Height of bigImages[1], set by loadBigImages.
     */
    public int softkeyHeight;
    /**
     * This is static, so the constructor's switch to mainMenuWithLink affects every instance.
     */
    public static int[] mainMenuItems = {2, 3, 4, 5, 6};
    /**
     * Six-row variant of mainMenuItems with text 70 placed at row 4; the constructor installs it
     * only when the link property is present.
     */
    private int[] mainMenuWithLink;
    /**
     * Text indices of the two options rows; handleOptionsKey sends row 0 to the language screen
     * and row 1 to the music screen.
     */
    public static int[] optionItems = {14, 15};
    /**
     * Starts at construction time; run() adds the length of every detected time gap to it.
     */
    private long lastShot;
    /**
     * Time of the previous loop pass. run() compares it with the current time to spot a gap over
     * 1500 ms or a clock that went backwards.
     */
    private long endTime;
    /**
     * Time read at the top of each loop pass.
     */
    private long lastUpdateMs;
    public Thread gameThread;
    /**
     * Loop condition of run(); it is cleared only when the quit menu confirms, just before the
     * application quits.
     */
    public boolean running;
    /**
     * Counts loop passes so every 20th pass, starting with the first, asks the runtime for a
     * garbage collection.
     */
    private int gcCounter;
    /**
     * Game action of the last pressed or released key, or -10000 when getGameAction throws.
     * Handlers test it next to the raw key so both digit keys and navigation keys work.
     */
    private int keyCode;
    /**
     * Shared game data: position, ammunition, money, progress and map lists. Most update and draw
     * methods read it every tick.
     */
    public BosPrefClass prefs;
    public ImageFont font;

    /**
     * Scratch reference reused by many loops, including refreshVisibleSprites, targeting, the
     * explosion and enemy updates and the row checks; after any call it holds whatever the last
     * loop left there.
     */
    public Tower currentEnemy;
    /**
     * Scratch reference used by drawGrid while drawing enemies row by row.
     */
    public Tower currentEntry;
    /**
     * Enemy chosen by updateTargeting. Shots damage it only while targetInSight is true; otherwise
     * they go to selectedCell.
     */
    public Tower targetEnemy;
    /**
     * Enemies from prefs.mapEnemies whose posX lies inside the current segment bounds, rebuilt by
     * refreshVisibleSprites. updateExplosions removes finished dead enemies from both this list
     * and mapEnemies.
     */
    public Vector enemies;
    /**
     * Enemy shots as Point objects, added in updateEnemies and moved or removed in updateBullets.
     */
    public Vector bullets;
    /**
     * Scratch reference to the bullet being tested in updateBullets.
     */
    public Point currentBullet;
    /**
     * Scratch reference to the tile being examined by the row scans and drawGrid.
     */
    public MapTile currentBlock;
    /**
     * Tile that follows a breakable tile lying between the player and the target. While
     * targetInSight is false, shots change this tile's type instead of hurting the enemy.
     */
    public MapTile selectedCell;
    /**
     * The breakable tile in front of selectedCell; its state becomes -3 or -5 when selectedCell is
     * shot.
     */
    public MapTile lastSegment;

    /**
     * Set when the player reaches the right edge with canAdvance set. run() then scrolls the view
     * by stepSize per tick until playerX is back at scrollMargin, and processKey ignores controls
     * meanwhile.
     */
    public boolean autoScrolling;
    public boolean firingShotgun;
    public boolean firingRocket;
    public boolean firingMachineGun;
    /**
     * Set when health falls below 1. drawIndicators then plays the death frames, updateDeath
     * counts deathFrame to 50, and processKey ignores controls.
     */
    public boolean dying;
    /**
     * Set by a non-fatal hit; updateDeath runs hurtFrame through its frames and clears it.
     */
    public boolean hurting;
    /**
     * Set when the last visible enemy is removed and no tank stands inside the segment, or when
     * the tank falls with no enemies left. It shows the hint icon and lets updateMotion start the
     * auto scroll at the right edge.
     */
    public boolean canAdvance;
    /**
     * Set when a shot begins from the stand pose (walkFrame equal to standFrame). When the shot
     * animation ends, it puts the player back into the stand pose and is cleared.
     */
    public boolean armed;
    public boolean bulletHit;
    /**
     * -1 while idle; updateAttack counts it up to 12 while firingRocket, and drawIndicators maps
     * it to rocketStage.
     */
    public int rocketFrame;
    /**
     * -1 while idle; updateDeath counts it 0 to 5 while hurting, and drawIndicators uses it for
     * the hit marker.
     */
    public int hurtFrame;
    /**
     * Frame counter for the shield overlay of kind 3 enemies; drawEnemy shows frame shieldFrame /
     * 4.
     */
    public int shieldFrame;
    /**
     * Chapter 0 to 2 shown and played. It indexes levelsPerChapter and bossNames, adds to the
     * bulletSpeeds index for kind 3, and with levelInChapter decides progress.
     */
    public int chapter;
    /**
     * Vertical offset subtracted from the target mark and hit mark positions in drawEnemy.
     */
    public int cursorRow;
    /**
     * Divides the flashLevel pulse: updateExplosions changes flashLevel only when frameCount is 0,
     * which happens on every other call.
     */
    public int frameCount;
    /**
     * Direction of the flashLevel pulse: 0 counts down toward 0 and 1 counts up toward 25.
     */
    public int flashDir;
    public int enemyLane;
    /**
     * Scratch distance shared by every row scan; each scan sets it before reading it.
     */
    public int blockDistance;
    public int distance;
    public int distanceY;
    /**
     * Counts 0 to attackRange - 1 in updateEnemies, which tests and advances the ground shots each
     * time it wraps; drawGrid also uses frameIndex / 3 for the flag frame.
     */
    public int frameIndex;
    /**
     * Row the player would be in after one vertical step, computed by canMoveLeft and
     * canMoveRight.
     */
    public int nextRow;
    /**
     * Row an enemy would be in after one vertical step, computed by the enemy row checks.
     */
    public int rowIndex;
    /**
     * Row of the player in prefs.tileLists, recomputed at the start of each updateMotion from
     * playerWorldY.
     */
    public int activeRow;
    /**
     * Row of currentEnemy, set in updateEnemies before the enemy row checks that read it.
     */
    public int enemyRow;
    /**
     * Nearest distance found so far while updateTargeting scans enemies.
     */
    public int minDistance;
    /**
     * -1 while idle; counts 0 to 2 during one rifle shot.
     */
    public int rifleFrame;
    /**
     * -1 while idle; counts 0 to 2 during one shotgun shot.
     */
    public int shotgunFrame;
    /**
     * -1 until the machine gun first fires; then cycles 0 to 2 while the key is held.
     */
    public int machineGunFrame;
    /**
     * Phase of a grenade throw: 0 idle, 1 wind-up for 120 ms, 2 release for 100 ms. With weapon 0,
     * drawIndicators picks the arm frame from it.
     */
    public int fireStage;
    /**
     * -1 while no grenade is in the air; otherwise 0 to 20 along the arc.
     */
    public int throwFrame;
    /**
     * Copy of prefs.facing taken at release, so turning during the flight does not flip the arc.
     */
    public int throwSide;
    /**
     * Highlighted row of whichever menu, list or overlay is open. Most screens reset it on entry;
     * on the language screen prefs.language is shown instead.
     */
    public int cursor;
    /**
     * Start time of the current throw phase, compared with 120 ms and 100 ms in updateAttack.
     */
    public long stageStartTime;
    /**
     * Time failedOpen or completeOpen was set; their drawing waits 1000, 2000 or 2500 ms from it,
     * and their keys wait 2000 ms.
     */
    public long deathTime;
    /**
     * Screen x of the player when the grenade leaves the hand; the arc and the landing point are
     * measured from it.
     */
    public int throwStartX;
    /**
     * Scratch screen x of a tile: column * 25 plus the row stagger, less viewX.
     */
    public int cellX;
    /**
     * Height above topOffset at which the hurt marker is drawn, set when the player is hit.
     */
    public int hurtY;
    /**
     * Screen y of the player when the grenade leaves the hand.
     */
    public int throwStartY;
    /**
     * True while picking the first weapon slot, false for the second.
     */
    public boolean choosingFirst;
    /**
     * Weapon 1 to 4 chosen for the first slot, taken from prefs.firstWeapon when the pick starts.
     */
    public int firstChoice;
    /**
     * Weapon 1 to 4 for the second slot, or -1 before the second pick starts.
     */
    public int secondChoice;
    /**
     * Time stamp shared by the ambush timer and the 250 ms bossBonus countdown; -1 until an ambush
     * starts.
     */
    public long hitTime;
    /**
     * Set when a kind 3 enemy starts the ambush and cleared when a kind 3 enemy is killed. While
     * set and no ambush runs, bossBonus counts down and drawMoneyBar shows it.
     */
    public boolean bonusCounting;
    /**
     * 0 to 6 during the ambush; drawVersusBanner uses it to pick one of the seven frames of
     * images[10].
     */
    public int chargeLevel;
    /**
     * Counts ambush ticks; drawVersusBanner slides its two text lines by this many pixels in
     * opposite directions.
     */
    public int animCounter;
    /**
     * Money paid when the last enemy removed is kind 3. It starts at 250, or 500 on levels 8 and
     * 12, and drops by one every 250 ms after the ambush.
     */
    public int bossBonus;
    /**
     * 1-based level number within the chapter, set from the list cursor. advanceState and the
     * final-stage check compare it with savedLevel and levelsPerChapter.
     */
    public int levelInChapter;
    /**
     * Width of one frame of bigImages[1]; the HUD starts its bar right of it.
     */
    public int softKeyWidth;
    /**
     * Three parallel vectors of explosion effects: x in world pixels, y already including
     * topOffset, and frame 0 to 12. Every add and remove touches all three at the same index so
     * they stay aligned.
     */
    public Vector deathXs;
    public Vector deathYs;
    public Vector deathFrames;
    /**
     * Scroll box layout shared by About, Help and the briefing: listTop and listHeight bound the
     * text box, lineCount is the wrapped line total, and each layout method rewrites them.
     */
    public int listHeight;
    public int listTop;
    public int lineCount;
    /**
     * Selects which help text, 13 or 11, is laid out and drawn; -7 sets it and -6 clears it on the
     * help screen.
     */
    public boolean detailMode;
    /**
     * Any one of these overlay flags, together with the others named in run(), stops the game
     * update; drawScene draws the first set flag in a fixed order and processKey gives keys to the
     * first set flag in its own order.
     */
    public boolean armourOpen;
    public boolean briefingOpen;
    public boolean failedOpen;
    public boolean pauseOpen;
    public boolean quitConfirmOpen;
    public boolean completeOpen;
    /**
     * Set when a kind 3 enemy first enters firing range. For 5500 ms only the ambush timer runs,
     * keys are ignored, and drawVersusBanner is shown.
     */
    public boolean ambush;
    /**
     * Set by finishRound after the last stage; drawScene then shows drawWarWon, and confirm
     * returns to the menus.
     */
    public boolean finished;
    /**
     * Stream of the current tune; stopMusic closes it together with the player.
     */
    public InputStream levelStream;
    /**
     * Current music player, or null after stopMusic; playMusic replaces it each time.
     */
    public Player player;

    /**
     * Builds the canvas and starts the game thread.
     */
    public BosCanvas() {
        frontStripX = 0;
        backStripX = 0;
        backStripWidth = 26;
        arrowHeight = 32;
        // Row 4 of this variant holds text 70; it replaces mainMenuItems only when the link
        // property is found below.
        mainMenuWithLink = new int[]{2, 3, 4, 5, 70, 6};
        // All three time stamps start equal, so the first run() pass sees no gap and does not open
        // the pause menu or restart music.
        lastShot = System.currentTimeMillis();
        endTime = lastShot;
        lastUpdateMs = lastShot;
        running = true;
        gcCounter = 0;
        // -10000 matches no game action, so no handler reacts to keyCode before a real key
        // arrives.
        keyCode = -10000;
        // prefs and font come from the application instance, which must have created both before
        // this canvas is built.
        prefs = BetOnSoldier.instance.pref;
        font = BetOnSoldier.instance.font;
        enemies = new Vector();
        bullets = new Vector();
        autoScrolling = false;
        firingShotgun = false;
        firingRocket = false;
        firingMachineGun = false;
        dying = false;
        hurting = false;
        canAdvance = false;
        armed = false;
        bulletHit = false;
        rocketFrame = -1;
        hurtFrame = -1;
        shieldFrame = 0;
        chapter = 0;
        cursorRow = 0;
        frameCount = 0;
        flashDir = 0;
        enemyLane = 0;
        blockDistance = 0;
        distance = 0;
        distanceY = 0;
        frameIndex = 0;
        rifleFrame = -1;
        shotgunFrame = -1;
        machineGunFrame = -1;
        fireStage = 0;
        throwFrame = -1;
        throwSide = 0;
        cursor = 0;
        stageStartTime = 0L;
        throwStartX = 0;
        cellX = 0;
        hurtY = 0;
        throwStartY = 0;
        // A weapon pick starts on the first slot with both choices unset until startWeaponPick
        // fills them.
        choosingFirst = true;
        firstChoice = -1;
        secondChoice = -1;
        // -1 marks that no ambush or hit time has been stamped yet.
        hitTime = -1L;
        bonusCounting = false;
        chargeLevel = 0;
        animCounter = 0;
        bossBonus = 0;
        levelInChapter = 1;
        softKeyWidth = 0;
        deathXs = new Vector();
        deathYs = new Vector();
        deathFrames = new Vector();
        detailMode = false;
        armourOpen = false;
        briefingOpen = false;
        failedOpen = false;
        pauseOpen = false;
        quitConfirmOpen = false;
        completeOpen = false;
        ambush = false;
        finished = false;
        // The property EXL_MG_FIELD names a second application property. Only when that one is
        // non-empty is moreGames set and mainMenuItems switched to mainMenuWithLink.
        String str = BetOnSoldier.instance.getAppProperty("EXL_MG_FIELD");
        if (str != null && !str.equals("")) {
            moreGamesUrl = BetOnSoldier.instance.getAppProperty(str);
            if (moreGamesUrl != null && !moreGamesUrl.equals("")) {
                moreGames = true;
                mainMenuItems = mainMenuWithLink;
            }
        }
        // Screen size is read once here; all layout math below uses these cached values.
        screenWidth = getWidth();
        screenHeight = getHeight();
        // State 0 shows the loading bar until the first image group is loaded. The thread is
        // started last, so run() sees every field above already set.
        screenState = 0;
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Counts one loaded resource and refreshes the loading bar if
     * the current screen requires it.
     */
    public final void loadProgress() {
        // Counted on every call, whatever the screen, so the total stays right even when no bar is
        // visible.
        loadFrameCount++;
        // Only the three loading states repaint synchronously; elsewhere the tick is counted
        // without drawing.
        if (screenState == 15 || screenState == 0 || screenState == 16) {
            try {
                // Waits 10 ms, then repaints and waits for the paint through serviceRepaints, so
                // the bar updates while the calling thread is busy loading.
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
        // i is declared outside the try so the catch can name the file that failed.
        int i = 0;
        try {
            bigImages = new Image[bigImageNames.length];
            for (i = 0; i < bigImageNames.length; i++) {
                // Empty names are skipped, leaving those slots null.
                if (!bigImageNames[i].equals(""))
                    bigImages[i] = Image.createImage("/images/big/" + bigImageNames[i]);
            }
        } catch (Exception _ex) {
            // An exception ends the loop, so later entries are not attempted and stay null.
            System.out.println("Failure: /images/big/" + bigImageNames[i]);
        }
        // softkeyHeight comes from the strip at index 1, the only non-empty name.
        softkeyHeight = bigImages[1].getHeight();
    }

    /**
     * Loads all images of the selected group and, for the game group, also prepares the level.
     */
    public final void loadImages(int group, int clearMenu) {
        // The previous group is dropped first, so memory from it can be reclaimed before the new
        // images are decoded.
        prepareLoad();
        int index = 0;
        loadFrameCount = 0;
        // One tick per name plus the first loadProgress call below; the game group adds two for
        // the state reset and the map load. Empty names do not tick.
        loadFrameTotal = imageNames[group].length + 1;
        if (group == 1)
            loadFrameTotal += 2;
        if (group == 1) {
            // Names 1 to 3 of group 1 and skyColour change per level. They come from levelScenery row
            // currentLevel - 1 (currentLevel is 1-based), using columns 1, 2 and 0. This writes
            // into the shared imageNames array, so the names stay until the next game load.
            imageNames[group][1] = BosPrefClass.frontStripImages[BosPrefClass.levelScenery[prefs.currentLevel - 1][1]] + ".png";
            System.out.println(BosPrefClass.frontStripImages[BosPrefClass.levelScenery[prefs.currentLevel - 1][1]] + ".png OK");
            imageNames[group][2] = BosPrefClass.backStripImages[BosPrefClass.levelScenery[prefs.currentLevel - 1][2]] + ".png";
            // The sky colour and the backdrop image share scenery column 0, so they always change
            // together.
            skyColour = BosPrefClass.skyColours[BosPrefClass.levelScenery[prefs.currentLevel - 1][0]];
            imageNames[group][3] = BosPrefClass.backdropImages[BosPrefClass.levelScenery[prefs.currentLevel - 1][0]] + ".png";
        }
        try {
            loadProgress();
            // A fresh array per load; slots for empty or failed names stay null.
            images = new Image[imageNames[group].length];
            for (index = 0; index < imageNames[group].length; index++) {
                if (!imageNames[group][index].equals("")) {
                    if (group == 0 && index == 0) {
                        images[index] = Image.createImage("/images/" + imageNames[group][index]);
                    } else if (group == 1 && (index == 6 || index == 8)) {
                        // Indices 6 and 8 of the game group repeat the files of 5 and 7 but go
                        // through Sprite.loadImage; the draw code uses them for enemies facing 1
                        // and a player whose facing is not 0.
                        images[index] = Sprite.loadImage("/images/big/" + imageNames[group][index]);
                    } else {
                        images[index] = Image.createImage("/images/big/" + imageNames[group][index]);
                    }
                    loadProgress();
                } else {
                    images[index] = null;
                    System.out.println("Not loaded PoolImageNames[" + group + "][" + index + "] : " + "/images/" + "big" + "/" + imageNames[group][index]);
                }
            }
        } catch (Exception _ex) {
            // Any exception ends the loop; the entry at the failing index and every later one stay
            // null.
            System.out.println("Failure: /images/big/" + imageNames[group][index]);
            _ex.printStackTrace();
        }
        // These are game-group steps, and each counts one progress tick. The game starts with
        // briefingOpen set, which holds both the game logic and the pause detection in run().
        if (group == 1) {
            // initGameState reads the sizes of images 1, 2, 5 and 7, so it must run after the
            // loop.
            initGameState();
            loadProgress();
            // The map is loaded for prefs.currentLevel, which the level list set before this call.
            prefs.loadMap(prefs.currentLevel);
            loadProgress();
            // refreshVisibleSprites reads prefs.mapEnemies and the segment arrays, so it must
            // follow the map load and initGameState's reset of segment and leftSegment.
            refreshVisibleSprites();
            // layoutBriefing wraps text 31 + currentLevel into the briefing box and resets its
            // scroll position.
            layoutBriefing();
            briefingOpen = true;
            // State 14 is set before advanceScreen below, which has no branch for 14 and only
            // resets cursor.
            screenState = 14;
            suspended = false;
        }
        // From state 0 this leads to the first logo, from 16 to the main menu; state 14 stays as
        // it is.
        advanceScreen();
        // Track 0 plays in the game and track 1 everywhere else.
        if (prefs.musicOn)
            playMusic(screenState == 14 ? 0 : 1);
        // With clearMenu 1 the title and both logo names are blanked, so later menu loads skip
        // those three images.
        if (clearMenu == 1) {
            imageNames[0][0] = "";
            imageNames[0][1] = "";
            imageNames[0][2] = "";
        }
    }

    /**
     * Frees the images of the group being replaced, so two groups are never held at once.
     */
    private void prepareLoad() {
        images = null;
        System.gc();
    }

    /**
     * Advances to the next screen of the start sequence.
     */
    private void advanceScreen() {
        // Each splash step restamps lastTick so run() times the next splash from now.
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
        // The cursor is reset on every call, even when screenState did not change.
        cursor = 0;
    }

    /**
     * Draws the current screen.
     */
    public void paint(Graphics graphics) {
        // The whole screen is cleared to black first, so any screen that does not fill its own
        // background shows black.
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // Dispatches on screenState; an unlisted value such as 19 leaves only the black clear and
        // the arrows.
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
                drawTitle(graphics);
                break;
            case 15:
                drawLoading(graphics);
                break;
            case 16:
                drawLoading(graphics);
                break;
            case 4:
                drawLanguageMenu(graphics);
                break;
            case 5:
                drawMusicMenu(graphics);
                break;
            case 6:
                drawMainMenu(graphics);
                break;
            case 7:
                drawQuitMenu(graphics);
                break;
            case 8:
                drawAbout(graphics);
                break;
            case 9:
                drawHelp(graphics);
                break;
            case 10:
                drawOptionsMenu(graphics);
                break;
            case 11:
                drawLevelList(graphics);
                break;
            case 12:
                drawContinueMenu(graphics);
                break;
            case 13:
                drawSummary(graphics);
                break;
            case 14:
                drawScene(graphics);
                break;
            case 17:
                drawEraseMenu(graphics);
                break;
            case 18:
                drawWeaponChoice(graphics);
                break;
        }
        // The arrows are drawn after the screen so they sit on top; drawArrows chooses which icons
        // from screenState.
        drawArrows(graphics);
    }

    /**
     * Called when the canvas is hidden: movement stops, music stops, and in play the pause menu
     * opens.
     */
    public void hideNotify() {
        pauseGame();
    }


    /**
     * Called when the canvas is shown again; music restarts only if pauseGame had marked the game
     * suspended.
     */
    public void showNotify() {
        resumeGame();
    }

    /**
     * Main game loop: updates time, pauses, music and the active game.
     */
    public void run() {
        // One pass every 30 ms plus the time the pass itself takes.
        while (running) {
            try {
                Thread.sleep(30L);
                lastUpdateMs = System.currentTimeMillis();
                // a long gap or a clock jump shifts the time base, reopens the menu in game and restarts the music
                if ((lastUpdateMs - endTime > 1500L || lastUpdateMs - endTime < 0L) && !briefingOpen) {
                    // lastShot is moved forward by the whole gap, as if the gap had not happened.
                    lastShot += lastUpdateMs - endTime;
                    // While suspended, pauseGame has already stopped music and opened the pause
                    // menu, so nothing is repeated here.
                    if (!suspended) {
                        if (screenState == 14) {
                            if (!(failedOpen || briefingOpen || pauseOpen || restartConfirmOpen || suppliesOpen || armourOpen || completeOpen || quitConfirmOpen || ambush || finished))
                                pauseOpen = true;
                            if (prefs.musicOn)
                                playMusic(0);
                        } else if (screenState != 0 && screenState != 15 && screenState != 16 && prefs.musicOn) {
                            playMusic(1);
                        }
                    }
                }
                // endTime is updated on every pass, so only a gap between two consecutive passes
                // counts.
                endTime = lastUpdateMs;
                // gcCounter++ % 20 is 0 on the first pass and then on every 20th pass.
                if (gcCounter++ % 20 == 0)
                    Runtime.getRuntime().gc();
                if (screenState == 14) {
                    // Targeting runs first, on the positions left by the previous tick; motion
                    // then moves the player, attack resolves shots, explosions, bullets and
                    // enemies follow, and death counting runs last.
                    if (!(failedOpen || briefingOpen || pauseOpen || restartConfirmOpen || suppliesOpen || armourOpen || completeOpen || quitConfirmOpen || ambush || finished)) {
                        updateTargeting();
                        updateMotion();
                        updateAttack();
                        updateExplosions();
                        updateBullets();
                        // Enemies act, and the shield animation runs, only while the player has
                        // health left.
                        if (prefs.health > 0) {
                            updateEnemies();
                            // shieldFrame cycles through 0 to 16 and advances only while health
                            // > 0.
                            shieldFrame = shieldFrame != 16 ? shieldFrame + 1 : 0;
                        }
                        // updateDeath runs even at health 0, so the death animation keeps counting
                        // after the enemies stop.
                        updateDeath();
                        // Outside auto scroll only the bonus countdown runs here; the two else
                        // branches drive the auto scroll.
                        if (!autoScrolling) {
                            if (bonusCounting && !ambush) {
                                // While bonusCounting is set, bossBonus drops by one every 250 ms and is held
                                // at 0.
                                if (System.currentTimeMillis() - hitTime > 250L) {
                                    bossBonus--;
                                    hitTime = System.currentTimeMillis();
                                }
                                if (bossBonus < 0)
                                    bossBonus = 0;
                            }
                        } else if (prefs.viewX < prefs.playerWorldX - scrollMargin) {
                            // playerWorldX stays fixed while viewX grows, so the player slides
                            // left on screen until playerX reaches scrollMargin.
                            prefs.viewX += prefs.stepSize;
                            prefs.playerX = prefs.playerWorldX - prefs.viewX;
                            frontStripX -= prefs.stepSize;
                            backStripX -= prefs.stepSize;
                            // Both strips jump back to 0 together once backStripX has moved one
                            // frontStripWidth to the left.
                            if (backStripX <= -frontStripWidth) {
                                backStripX = 0;
                                frontStripX = 0;
                            }
                        } else {
                            // The new segment is on screen now, so the visible enemy list is
                            // rebuilt from the updated segment bounds.
                            refreshVisibleSprites();
                            // canAdvance is cleared so reaching the next right edge again needs a
                            // cleared segment.
                            autoScrolling = false;
                            canAdvance = false;
                            // The mission completes only when the scroll ends with no enemies left.
                            // deathTime marks its start.
                            if (enemies.isEmpty()) {
                                // completeOpen is set only here or by a boss kill in
                                // updateExplosions.
                                completeOpen = true;
                                deathTime = System.currentTimeMillis();
                            }
                        }
                    } else if (ambush) {
                        // During an ambush every other update is frozen and only this timer runs.
                        int j;
                        // An ambush lasts 5500 ms from hitTime, and chargeLevel steps from 0 to 6
                        // as it runs. For example, j = 3200 gives 4. When it ends, hitTime is
                        // restamped, so the 250 ms bossBonus countdown starts fresh.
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
                // Loading states are painted only through loadProgress, which forces each paint
                // itself.
                if (screenState != 15 && screenState != 0 && screenState != 16)
                    repaint();
            } catch (Exception e) {
                // Any exception from an update is printed, and the loop goes on with the next
                // pass.
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches the key press to the handler of the current screen.
     */
    public void keyPressed(int key) {
        // Key -10 is ignored entirely, before any music or screen handling.
        if (key == -10)
            return;
        // Any key restarts the music if the player is not in the STARTED state. Exceptions
        // are swallowed, including those raised before a player exists.
        try {
            if (player.getState() != Player.STARTED && prefs.musicOn)
                playMusic(screenState == 14 ? 0 : 1);
        } catch (Exception _ex) {
        }
        try {
            // keyCode holds the game action so each handler can accept a digit key or its matching
            // navigation key.
            keyCode = getGameAction(key);
        } catch (Exception _ex) {
            keyCode = -10000;
        }
        // No input is handled while a loading screen is shown.
        if (screenState == 15 || screenState == 0 || screenState == 16)
            return;
        // Dispatches to the handler of the current screen; state 14 goes to processKey for all
        // in-game keys and overlays.
        switch (screenState) {
            case 1:
                skipFirstLogo(key);
                break;

            case 2:
                skipSecondLogo(key);
                break;

            case 3:
                handleTitleKey(key);
                break;

            case 4:
                handleLanguageKey(key);
                break;

            case 5:
                handleMusicKey(key);
                break;

            case 6:
                handleMainKey(key);
                break;

            case 7:
                handleQuitKey(key);
                break;

            case 8:
                handleAboutKey(key);
                break;

            case 9:
                handleHelpKey(key);
                break;

            case 10:
                handleOptionsKey(key);
                break;

            case 11:
                handleLevelListKey(key);
                break;

            case 12:
                handleContinueKey(key);
                break;

            case 13:
                handleSummaryKey(key);
                break;

            case 14:
                processKey(key);
                break;
            case 17:
                handleEraseKey(key);
                break;
            case 18:
                handleWeaponKey(key);
                break;
        }
    }

    /**
     * Handles the key release during the game.
     */
    public void keyReleased(int key) {
        // The game action is refreshed on release too, because releaseKey tests keyCode.
        try {
            keyCode = getGameAction(key);
        } catch (Exception _ex) {
            keyCode = -10000;
        }
        // Releases matter only in the game, where they clear movement flags and stop the machine
        // gun.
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
        // The bar sits between 5/10 and 6/10 of the height and grows with loadFrameCount /
        // loadFrameTotal; 5 of 10 ticks on a 176 px wide screen fills 88 px.
        graphics.fillRect(0, 5 * screenHeight / 10, screenWidth * loadFrameCount / loadFrameTotal, screenHeight / 10);
        // Text 65 is the label, one tenth of the height above the bar.
        font.drawStringLeft(graphics, 5, 4 * screenHeight / 10, font.texts[65]);
        graphics.setColor(7956586);
        // The clip is reset so both outline lines span the full width after the text draw.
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
        // The second logo is images[2] of the menu group, centred on the screen.
        graphics.drawImage(images[2], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Leaves the second logo by pressing the right softkey, 5 or fire.
     */
    private void skipSecondLogo(int key) {
        // Restamping lastTick gives the splash its full timeout.
        if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
            // Goes straight to state 3 without calling advanceScreen.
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
        // The first logo is images[1] of the menu group, centred on white.
        graphics.drawImage(images[1], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Leaves the first logo by pressing the right softkey, 5 or fire.
     */
    private void skipFirstLogo(int key) {
        // Right softkey, 5 or fire skips to state 2 and restarts its timeout.
        if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
            screenState = 2;
            lastTick = System.currentTimeMillis();
        }
    }
    /**
     * screenWidth / 4 - 27: the playerX at which walking right starts to scroll the view, and the
     * playerX where auto scroll stops; on a 176 px screen it is 17.
     */
    public int scrollMargin;
    /**
     * Screen y of the top of map row 0; row r's baseline is topOffset + (r + 1) * 15, and playerY
     * is topOffset + playerWorldY.
     */
    public int topOffset;
    /**
     * Screen y of the bottom edge of the backdrop image, images[3], in the game.
     */
    public int backdropY;
    /**
     * screenHeight - 15; downward moves stop once playerY reaches bottomY + 2.
     */
    public int bottomY;
    /**
     * These are parallel 39-entry tables read with one shared index. Every zero sheet y pairs with a
     * zero width.
     */
    public static final int[] tileSheetY = {297, 299, 220, 290, 221, 302, 207, 0, 207, 0, 262, 0, 273, 0, 90, 0, 223, 0, 262, 0, 180, 148, 0, 288, 0, 291, 244, 194, 148, 264, 0, 303, 0, 250, 218, 0, 299, 140, 0};
    /**
     * Width of each tile type in the sheet; 0 means the type is never drawn, and updateBullets
     * also uses it as the tile's hit span.
     */
    public static final int[] tileWidths = {30, 30, 24, 27, 22, 30, 29, 0, 31, 0, 31, 0, 55, 0, 122, 0, 36, 0, 56, 0, 29, 107, 0, 55, 0, 25, 41, 104, 30, 36, 0, 54, 0, 30, 110, 0, 27, 78, 0};
    /**
     * Height of each tile type; drawGrid subtracts it from the row baseline to get the tile's top.
     */
    public static final int[] tileHeights = {35, 35, 13, 46, 14, 40, 67, 0, 67, 0, 67, 0, 55, 0, 90, 0, 43, 0, 41, 0, 32, 56, 0, 70, 0, 39, 50, 194, 58, 41, 0, 30, 0, 56, 70, 0, 37, 140, 0};
    /**
     * Extra left shift of a tile's clip and draw position; only three types have a nonzero value.
     */
    public static final int[] tileShiftX = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Damage per enemy kind - 1, used by updateBullets when a bullet reaches the player.
     */
    public static final int[] enemyDamages = {2, 3, 2};
    /**
     * Class 0, 1 or 2. Movement and targeting look it up by type - 1, where class 0 marks tiles
     * that stop the player or can break; drawGrid looks it up by state - 1 to pick the
     * classHeights lift for tiles with positive state.
     */
    public static final int[] tileClasses = {0, 0, 2, 0, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 2, 1, 1, 1, 1, 2, 1, 2, 0, 0, 0, 0, 0, 1, 1, 1, 2, 1, 1};
    /**
     * 1-based first visible line of the current scroll box.
     */
    public int firstLine;
    /**
     * Wrap width of the About and Help text: the screen less 2 px of margin and 6 px for the
     * scroll bar.
     */
    public int textWidth;
    /**
     * Whole lines that fit in listHeight.
     */
    public int visibleLines;
    /**
     * Travel of the scroll thumb: the box height less 8 px of padding and one line.
     */
    public int trackHeight;
    /**
     * Top of the scroll thumb, or -1 when the text fits and no bar is drawn.
     */
    public int thumbY;

    private void drawTitle(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // The title image is images[0], centred on black.
        graphics.drawImage(images[0], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void handleTitleKey(int key) {
        // -7 is the right soft key. It, the 5 key or fire advances.
        if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
            advanceScreen();
        }
    }

    private void drawMainMenu(Graphics g) {
        int maxWidth;
        int top, baseY, left;

        // Tiled menu background, then the title bar at the top 44 px.
        drawBackground2(g);
        drawTitleBar(g);
        baseY = 44;
        // Rows are 13 px with a 1 px gap, centred between the 44 px title bar and the arrows. With
        // 5 rows, a 208 px screen and arrowHeight 32: 44 + (208 - 44 - 32 - 65 - 5 + 1) / 2 = 75.
        top = baseY + (screenHeight - baseY - arrowHeight - (13 * mainMenuItems.length) - mainMenuItems.length + 1) / 2;
        // The widest label sets where the selection marker goes, so all rows share one marker
        // column.
        maxWidth = ImageFont.stringWidth(font.texts[mainMenuItems[0]]);
        for (int i = 1; i < mainMenuItems.length; i++) {
            if (maxWidth < ImageFont.stringWidth(font.texts[mainMenuItems[i]])) {
                maxWidth = ImageFont.stringWidth(font.texts[mainMenuItems[i]]);
            }
        }
        // The marker column is 18 px wide, 2 px left of the centred widest label.
        left = (screenWidth - maxWidth) / 2 - 18 - 2;
        for (int i = 0; i < mainMenuItems.length; i++) {
            if (i == cursor) {
                // The selected row is built from 28 px clips of images[3] showing sheet x 72 to
                // 99, y 74 to 86, repeated across the screen width.
                for (int col = 0; screenWidth > col * 28; col++) {
                    g.setClip(col * 28, top + i * 13 + i, 28, 13);
                    g.drawImage(images[3], col * 28 - 72, top + i * 13 + i - 44 - 30, Graphics.TOP | Graphics.LEFT);
                }
                // The 18 px marker shows sheet x 0 to 17 at y 74 of images[3].
                g.setClip(left, top + i * 13 + i, 18, 13);
                g.drawImage(images[3], left, top + i * 13 + i - 44 - 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0x79686a);
                // Unselected rows are a plain filled band.
                g.fillRect(0, top + i * 13 + i, screenWidth, 13);
            }
            // Each row draws text mainMenuItems[i], so installing mainMenuWithLink changes labels
            // and row count together.
            font.drawStringCentered(g, screenWidth / 2, top + i * 13 + i, font.texts[mainMenuItems[i]]);
        }
        // drawArrows runs here and again from paint.
        drawArrows(g);
    }

    private void handleMainKey(int key) {
        // -6 opens the quit menu from any row.
        if (key == -6) {
            screenState = 7;
            cursor = 0;
            return;
        }
        // Right softkey, 5 or fire confirms the highlighted row.
        if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
            // Row meanings depend on moreGames: with the link, row 4 opens it and row 5 quits;
            // without it, row 4 quits.
            switch (cursor) {
                case 0:
                    // Any saved progress goes to state 12. Otherwise state 11 starts from the
                    // saved chapter.
                    if (prefs.savedLevel > 1 || prefs.savedChapter > 0) {
                        screenState = 12;
                    } else {
                        screenState = 11;
                        chapter = prefs.savedChapter;
                        cursor = prefs.savedLevel - 1;
                    }
                    break;
                case 1:
                    screenState = 10;
                    break;
                case 2:
                    // layoutHelp reads detailMode to choose the text, so it is cleared before the
                    // layout.
                    detailMode = false;
                    firstLine = 1;
                    // layoutHelp wraps the text for the current screen width and decides whether a
                    // scroll bar is needed.
                    layoutHelp();
                    screenState = 9;
                    break;
                case 3:
                    firstLine = 1;
                    layoutAbout();
                    screenState = 8;
                    break;
                case 4:
                    if (moreGames) {
                        // With moreGames set, row 4 hands moreGamesUrl to the platform. A
                        // ConnectionNotFoundException is ignored and the screen stays.
                        try {
                            BetOnSoldier.instance.platformRequest(moreGamesUrl);
                        } catch (ConnectionNotFoundException e) {
                        }
                    } else {
                        screenState = 7;
                    }
                    break;
                case 5:
                    screenState = 7;
                    break;
            }
            cursor = 0;
        } else if (key == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
            // UP from row 0 wraps to the last row, 5 with the link and 4 without.
            if (cursor == 0) {
                cursor = moreGames ? 5 : 4;
            } else {
                cursor--;
            }
        } else if (key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
            // DOWN wraps from the last row, taken from the array length, to row 0.
            if (cursor == mainMenuItems.length - 1) {
                cursor = 0;
            } else {
                cursor++;
            }
        }
    }

    private void drawBackground2(Graphics g) {
        // Fills the screen with copies of images[3] clipped to 30 px high, each showing the band
        // at sheet y 44 to 73, one image width per column.
        for (int col = 0; screenWidth > col * images[3].getWidth(); col++) {
            for (int row = 0; screenHeight > row * 30; row++) {
                g.setClip(col * images[3].getWidth(), row * 30, images[3].getWidth(), 30);
                g.drawImage(images[3], col * images[3].getWidth(), row * 30 - 44, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        // images[4] is anchored to the bottom edge over the tiled band.
        g.drawImage(images[4], 0, screenHeight - images[4].getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    private void drawTitleBar(Graphics g) {
        // Shows sheet x 0 to 167, y 0 to 43 of images[3], centred at y 1; menu rows start below y
        // 44 to clear it.
        g.setClip((screenWidth - 168) / 2, 1, 168, 44);
        g.drawImage(images[3], (screenWidth - 168) / 2, 1, Graphics.TOP | Graphics.LEFT);
    }

    private void drawArrows(Graphics g) {
        if (screenState == 1 || screenState == 2 || screenState == 3 || (screenState == 9 && !detailMode)) {
            // bigImages[1] holds five frames of equal width side by side. The clip is one frame
            // wide and the draw offset picks the frame. Shifting the image left by four fifths
            // shows frame 3; the next branch shifts by the full width and shows frame 4.
            g.setClip(screenWidth - 2 - bigImages[1].getWidth() / 5, screenHeight - 2 - arrowHeight, bigImages[1].getWidth() / 5, arrowHeight);
            g.drawImage(bigImages[1], screenWidth - 2 - bigImages[1].getWidth() * 4 / 5, screenHeight - 2 - arrowHeight, Graphics.TOP | Graphics.LEFT);
        } else if (screenState == 4 || screenState == 5 || screenState == 6 || screenState == 7 || screenState == 10 || screenState == 12 || screenState == 17 || screenState == 11 || screenState == 18 || screenState == 13 || finished) {
            g.setClip(screenWidth - 2 - bigImages[1].getWidth() / 5, screenHeight - 2 - arrowHeight, bigImages[1].getWidth() / 5, arrowHeight);
            g.drawImage(bigImages[1], screenWidth - 2 - bigImages[1].getWidth(), screenHeight - 2 - arrowHeight, Graphics.TOP | Graphics.LEFT);
        }
        // Left icon: frame 1 (shifted one fifth) on the quit, erase and main menus.
        if (screenState == 7 || screenState == 17 || screenState == 6) {
            g.setClip(2, screenHeight - 2 - arrowHeight, bigImages[1].getWidth() / 5, arrowHeight);
            g.drawImage(bigImages[1], 2 - bigImages[1].getWidth() / 5, screenHeight - 2 - arrowHeight, Graphics.TOP | Graphics.LEFT);
        } else if (screenState == 8 || screenState == 9 || screenState == 10 || screenState == 12 || screenState == 11 || screenState == 18 || screenState == 13) {
            // Frame 2 (shifted two fifths) on screens where -6 goes back.
            g.setClip(2, screenHeight - 2 - arrowHeight, bigImages[1].getWidth() / 5, arrowHeight);
            g.drawImage(bigImages[1], 2 - bigImages[1].getWidth() * 2 / 5, screenHeight - 2 - arrowHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawQuitMenu(Graphics g) {
        int maxWidth;
        int top, left;

        drawBackground2(g);
        drawTitleBar(g);
        // top is the first option row; the title row sits 26 px above it. On a 208 px screen with
        // arrowHeight 32 it is (208 - 32 - 52 - 1 - 44) / 2 + 70 = 109.
        top = (screenHeight - arrowHeight - 52 - 1 - 44) / 2 + 26 + 44;
        maxWidth = ImageFont.stringWidth(font.texts[0]);
        if (maxWidth < ImageFont.stringWidth(font.texts[1])) {
            maxWidth = ImageFont.stringWidth(font.texts[1]);
        }
        left = (screenWidth - maxWidth) / 2 - 18 - 2;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x79686a);
        g.fillRect(0, top - 13 - 13, screenWidth, 13);
        // Title text 9 above the two option rows, which show texts 0 and 1.
        font.drawStringCentered(g, screenWidth / 2, top - 13 - 13, font.texts[9]);
        // Same highlight and marker construction as the main menu, for two rows.
        for (int i = 0; i < 2; i++) {
            if (i == cursor) {
                for (int col = 0; screenWidth > col * 28; col++) {
                    g.setClip(col * 28, top + i * 13 + i, 28, 13);
                    g.drawImage(images[3], col * 28 - 72, top + i * 13 + i - 44 - 30, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(left, top + i * 13 + i, 18, 13);
                g.drawImage(images[3], left, top + i * 13 + i - 44 - 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0x79686a);
                g.fillRect(0, top + i * 13 + i, screenWidth, 13);
            }
            font.drawStringCentered(g, screenWidth / 2, top + i * 13 + i, font.texts[i]);
        }
        drawArrows(g);
    }

    private void handleQuitKey(int key) {
        // fire gathers the three confirm inputs: right softkey, 5 and the fire action.
        boolean fire = key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE;
        // Back, or confirm on row 0, returns to the main menu.
        if (key == -6 || fire && cursor == 0) {
            cursor = 0;
            screenState = 6;
        } else if (fire) {
            // Confirm on row 1 stops the loop and quits the application.
            running = false;
            BetOnSoldier.quitApp();
        } else if (key == Canvas.KEY_NUM2 || keyCode == Canvas.UP || key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
            // Both directions toggle, since there are only two rows.
            cursor = cursor == 0 ? 1 : 0;
        }
    }

    private void drawEraseMenu(Graphics g) {
        int top, maxWidth, left;

        drawBackground2(g);
        drawTitleBar(g);
        top = (screenHeight - arrowHeight - 52 - 1 - 44) / 2 + 26 + 44;

        maxWidth = ImageFont.stringWidth(font.texts[0]);
        if (maxWidth < ImageFont.stringWidth(font.texts[1])) {
            maxWidth = ImageFont.stringWidth(font.texts[1]);
        }
        left = (screenWidth - maxWidth) / 2 - 18 - 2;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x79686a);
        g.fillRect(0, top - 13 - 13, screenWidth, 13);

        // Same layout as the quit menu, with title text 19 above the two rows.
        font.drawStringCentered(g, screenWidth / 2, top - 13 - 13, font.texts[19]);
        for (int i = 0; i < 2; i++) {
            if (i == cursor) {
                for (int col = 0; screenWidth > col * 28; col++) {
                    g.setClip(col * 28, top + i * 13 + i, 28, 13);
                    g.drawImage(images[3], col * 28 - 72, top + i * 13 + i - 44 - 30, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(left, top + i * 13 + i, 18, 13);
                g.drawImage(images[3], left, top + i * 13 + i - 44 - 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0x79686a);
                g.fillRect(0, top + i * 13 + i, screenWidth, 13);
            }
            font.drawStringCentered(g, screenWidth / 2, top + i * 13 + i, font.texts[i]);
        }
        drawArrows(g);
    }

    private void handleEraseKey(int key) {
        boolean fire = key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE;
        // Back, or fire on row 0, goes to state 12. Fire on row 1 clears the saved settings and
        // starts state 11 from chapter 0.
        if (key == -6 || fire && cursor == 0) {
            cursor = 0;
            screenState = 12;
        } else if (fire) {
            prefs.resetSettings();
            cursor = 0;
            chapter = 0;
            screenState = 11;
        } else if (key == Canvas.KEY_NUM2 || keyCode == Canvas.UP || key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
            cursor = cursor == 0 ? 1 : 0;
        }
    }

    private void drawAbout(Graphics g) {
        int baseY;

        drawBackground2(g);
        drawTitleBar(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x79686a);
        g.fillRect(0, listTop, screenWidth, listHeight);
        // The thumb is recomputed every frame from firstLine: it moves by trackHeight / (lineCount
        // - visibleLines + 1) per line and is pinned to the bottom at the last position. With
        // trackHeight 80 and 4 positions it moves 20 px per line.
        if (thumbY != -1) {
            baseY = (firstLine == (lineCount - visibleLines + 1))
                    ? (listTop + listHeight - 4) - (2 * ImageFont.lineHeight)
                    : (trackHeight / (lineCount - visibleLines + 1)) * (firstLine - 1) + listTop + 4;
            thumbY = baseY;
            g.setColor(0x373737);
            g.drawLine(screenWidth - 3, listTop + 1,
                    screenWidth - 3, listTop + listHeight - 2);
            // The thumb is two lines tall and 3 px wide, over a 1 px track line.
            g.fillRect(screenWidth - 4, thumbY, 3, 2 * ImageFont.lineHeight);
        }
        // Only lines firstLine to firstLine + visibleLines - 1 of text 10 are drawn.
        font.drawWrappedText(g, 2, listTop, textWidth,
                firstLine, firstLine + visibleLines - 1, font.texts[10]);
        drawArrows(g);
    }

    public final void layoutAbout() {
        firstLine = 1;
        // 2 px left margin and 6 px on the right for the scroll bar.
        textWidth = screenWidth - 2 - 6;
        // The box spans from one arrow height below the title bar to one arrow height above the
        // bottom, less 4 px.
        listHeight = screenHeight - 44 - 2 * arrowHeight - 4;
        listTop = 44 + arrowHeight;
        lineCount = ImageFont.wrapLineCount(textWidth, font.texts[10]);
        // Whole lines only; a partial last line is not shown.
        visibleLines = listHeight / ImageFont.lineHeight;
        // The thumb travel leaves 4 px at each end and one line for the thumb's own height.
        trackHeight = listHeight - 8 - ImageFont.lineHeight;

        // A thumbY of -1 means the text fits. It hides the scroll bar and blocks scrolling in
        // handleAboutKey.
        if (lineCount <= visibleLines) {
            thumbY = -1;
        } else {
            thumbY = listTop + 4;
        }
    }

    private void handleAboutKey(int key) {
        // -6 returns to the main menu.
        if (key == -6) {
            screenState = 6;
            return;
        }
        if (key == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
            if (firstLine > 1 && thumbY != -1) {
                firstLine--;
            }
        } else if (key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
            // DOWN stops once firstLine is lineCount - visibleLines + 1, which puts the last line
            // at the bottom of the box.
            if (firstLine <= lineCount - visibleLines && thumbY != -1) {
                firstLine++;
            }
        }
    }

    private void drawHelp(Graphics g) {
        int baseY;

        drawBackground2(g);
        drawTitleBar(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x79686a);
        g.fillRect(0, listTop, screenWidth, listHeight);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x79686a);
        // Header row above the box: text 12 in detail mode, text 4 otherwise.
        g.fillRect(0, listTop - 1 - 13, screenWidth, 13);

        // The header and the body switch texts together on detailMode.
        if (detailMode) {
            font.drawStringCentered(g, screenWidth / 2, listTop - 1 - 13, font.texts[12]);
        } else {
            font.drawStringCentered(g, screenWidth / 2, listTop - 1 - 13, font.texts[4]);
        }
        if (thumbY != -1) {
            // Thumb placement is the same as in drawAbout, with the last position pinned to
            // the bottom of the track.
            baseY = (firstLine == (lineCount - visibleLines + 1))
                    ? (listTop + listHeight - 4) - (2 * ImageFont.lineHeight)
                    : (trackHeight / (lineCount - visibleLines + 1)) * (firstLine - 1) + listTop + 4;
            thumbY = baseY;
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0x373737);
            g.drawLine(screenWidth - 3, listTop + 1,
                    screenWidth - 3, listTop + listHeight - 2);
            g.fillRect(screenWidth - 4, thumbY, 3, 2 * ImageFont.lineHeight);
        }
        // Body text 13 in detail mode and 11 otherwise, the same pair layoutHelp measures.
        if (detailMode) {
            font.drawWrappedText(g, 2, listTop, textWidth,
                    firstLine, firstLine + visibleLines - 1, font.texts[13]);
        } else {
            font.drawWrappedText(g, 2, listTop, textWidth,
                    firstLine, firstLine + visibleLines - 1, font.texts[11]);
        }
        drawArrows(g);
    }

    public final void layoutHelp() {
        firstLine = 1;
        textWidth = screenWidth - 2 - 6;
        // Same box as About, lowered and shortened by one 13 px header row plus 1 px.
        listHeight = screenHeight - 44 - 2 * arrowHeight - 4 - 1 - 13;
        listTop = 44 + arrowHeight + 13 + 1;
        // lineCount must come from the text drawHelp will draw, so both test detailMode.
        lineCount = detailMode
                ? ImageFont.wrapLineCount(textWidth, font.texts[13])
                : ImageFont.wrapLineCount(textWidth, font.texts[11]);
        visibleLines = listHeight / ImageFont.lineHeight;
        trackHeight = listHeight - 8 - ImageFont.lineHeight;

        // firstLine was just set to 1, so a visible thumb starts at listTop + 4.
        thumbY = (lineCount > visibleLines)
                ? trackHeight / (lineCount - visibleLines + 1) * (firstLine - 1) + listTop + 4
                : -1;
    }

    private void handleHelpKey(int key) {
        // -6 leaves detail mode first; only a second press returns to the main menu.
        if (key == -6) {
            if (detailMode) {
                detailMode = false;
                layoutHelp();
            } else {
                screenState = 6;
            }
            return;
        }
        // -7 always switches to the detail text and resets scrolling.
        if (key == -7) {
            detailMode = true;
            layoutHelp();
            return;
        }
        if (key == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
            if (firstLine > 1 && thumbY != -1) {
                firstLine--;
            }
        } else if (key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
            if (firstLine <= lineCount - visibleLines && thumbY != -1) {
                firstLine++;
            }
        }
    }

    private void drawOptionsMenu(Graphics g) {
        int top, baseY, left;

        drawBackground2(g);
        drawTitleBar(g);
        baseY = 44;
        // Same centring as the main menu, for the two options rows.
        top = baseY + (screenHeight - baseY - arrowHeight - (13 * optionItems.length) - optionItems.length + 1) / 2;
        int maxWidth = ImageFont.stringWidth(font.texts[optionItems[0]]);
        for (int i = 1; i < optionItems.length; i++) {
            if (maxWidth < ImageFont.stringWidth(font.texts[optionItems[i]])) {
                maxWidth = ImageFont.stringWidth(font.texts[optionItems[i]]);
            }
        }
        left = (screenWidth - maxWidth) / 2 - 18 - 2;
        for (int i = 0; i < optionItems.length; i++) {
            if (i == cursor) {
                for (int col = 0; screenWidth > col * 28; col++) {
                    g.setClip(col * 28, top + i * 13 + i, 28, 13);
                    g.drawImage(images[3], col * 28 - 72, top + i * 13 + i - 44 - 30, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(left, top + i * 13 + i, 18, 13);
                g.drawImage(images[3], left, top + i * 13 + i - 44 - 30, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0x79686a);
                g.fillRect(0, top + i * 13 + i, screenWidth, 13);
            }
            font.drawStringCentered(g, screenWidth / 2, top + i * 13 + i, font.texts[optionItems[i]]);
        }
        drawArrows(g);
    }

    private void handleOptionsKey(int key) {
        // -6 returns to the main menu with row 0 highlighted.
        if (key == -6) {
            cursor = 0;
            screenState = 6;
            return;
        }
        if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
            if (cursor == 0) {
                screenState = 4;
                // On entering state 4, cursor holds prefs.language rather than a row index.
                cursor = prefs.language;
            } else {
                cursor = 0;
                screenState = 5;
            }
            // fromStartup is set for either row.
            fromStartup = true;
            return;
        }
        // Up and down both toggle between the two rows.
        if (key == Canvas.KEY_NUM2 || keyCode == Canvas.UP || key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
            cursor = cursor == 0 ? 1 : 0;
        }
    }

	/**
	 * Per enemy kind, how many pixels below playerWorldY an enemy may stand and still fire;
	 * reachAbove gives the limit above.
	 */
	public static final int[] reachBelow = { 5, 5, 0 };

	/** Draws the level selection screen */
	private void drawLevelList(Graphics g) {
		drawBackground2(g);
		drawTitleBar(g);

		// Calculate height
		int st = 44;
		int off = 13;
		// Starting y of the first level row, leaving room above it for the chapter title row and
		// one row of chapter icons cut from images[5].
		int draw = (screenHeight - st - arrowHeight - 65
				- BosPrefClass.levelsPerChapter[prefs.savedChapter] + 1
				- images[5].getHeight() / 3 - 12) / 2 + st + off + 12
				+ images[5].getHeight() / 3; // Starting position

		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x79686A);

		// Chapter title
		g.fillRect(0, draw - off - 12 - images[5].getHeight() / 3, screenWidth,
				off);
		// Chapter title is text 20 + chapter.
		font.drawStringCentered(g, screenWidth / 2, draw - off - 12
				- images[5].getHeight() / 3,
				font.texts[20 + chapter]);

		// The marker column is aligned to the width of text 23 followed by " 4".
		int l = ImageFont.stringWidth(font.texts[23] + " 4");
		int x = (screenWidth - l) / 2 - 18 - 2;

		// Chapter icons
		g.setClip((screenWidth - images[5].getWidth()) * (1) / 4, draw - 6
				- images[5].getHeight() / 3,
				images[5].getWidth() * 1 / 3, images[5].getHeight() / 3);
		// Each chapter icon is one third of images[5]'s top row: icon k shows column k and sits at
		// (screenWidth - width) * (k + 1) / 4 + k * width / 3, spreading the three with equal
		// gaps.
		g.drawImage(images[5], (screenWidth - images[5].getWidth()) * (1) / 4,
				draw - 6 - images[5].getHeight() / 3, Graphics.TOP | Graphics.LEFT);
		g.setClip((screenWidth - images[5].getWidth()) * (2) / 4
				+ images[5].getWidth() * 1 / 3, draw - 6
				- images[5].getHeight() / 3, images[5].getWidth() * 1 / 3,
				images[5].getHeight() / 3);
		g.drawImage(images[5], (screenWidth - images[5].getWidth()) * (2) / 4,
				draw - 6 - images[5].getHeight() / 3, Graphics.TOP | Graphics.LEFT);
		g.setClip((screenWidth - images[5].getWidth()) * (3) / 4
				+ images[5].getWidth() * 2 / 3, draw - 6
				- images[5].getHeight() / 3, images[5].getWidth() * 1 / 3,
				images[5].getHeight() / 3);
		g.drawImage(images[5], (screenWidth - images[5].getWidth()) * (3) / 4,
				draw - 6 - images[5].getHeight() / 3, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);

		// Draw yellow box with black rim
		g.setColor(0xFFF600);
		// The highlight's x matches the clip x of icon chapter, so the yellow and black rims
		// frame the current chapter's icon.
		g.drawRect((screenWidth - images[5].getWidth()) * (1 + chapter) / 4
				+ chapter * images[5].getWidth() * 1 / 3 - 1, draw - 6
				- images[5].getHeight() / 3 - 1, images[5].getWidth() * 1 / 3
				+ 1, images[5].getHeight() / 3 + 1);
		// Two yellow rectangles, one and two pixels outside the icon, and a black one on its edge
		// form the frame.
		g.drawRect((screenWidth - images[5].getWidth()) * (1 + chapter) / 4
				+ chapter * images[5].getWidth() * 1 / 3 - 2, draw - 6
				- images[5].getHeight() / 3 - 2,
				images[5].getWidth() * 1 / 3 + 3, images[5].getHeight() / 3 + 3);
		g.setColor(0x000000);
		g.drawRect((screenWidth - images[5].getWidth()) * (1 + chapter) / 4
				+ chapter * images[5].getWidth() * 1 / 3, draw - 6
				- images[5].getHeight() / 3, images[5].getWidth() * 1 / 3 - 1,
				images[5].getHeight() / 3 - 1);

		// One row per level of the shown chapter, from levelsPerChapter.
		for (int i = 0; i < BosPrefClass.levelsPerChapter[chapter]; i++) {
			// The highlight is drawn only when the shown chapter has been reached.
			if (i == cursor && chapter <= prefs.savedChapter) { // Selected level
				for (int k = 0; screenWidth > k * 28; k++) {
					g.setClip(k * 28, draw + i * off + i, 28, off);
					g.drawImage(images[3], k * 28 - 72, draw + i * off + i - st
							- 30, Graphics.TOP | Graphics.LEFT);
				}
				g.setClip(x, draw + i * off + i, 18, off);
				g.drawImage(images[3], x, draw + i * off + i - st - 30, Graphics.TOP | Graphics.LEFT);

			} else {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0x79686A);
				g.fillRect(0, draw + i * off + i, screenWidth, off);

				// A row is locked when it lies past savedLevel in chapter savedChapter, or anywhere
				// in a later chapter.
				if (i > prefs.savedLevel - 1
						&& chapter == prefs.savedChapter
						|| chapter > prefs.savedChapter) { // Locked
					g.setClip(x, draw + i * off + i, 18, off);
					// The lock icon is sheet x 54, y 74 of images[3] in the marker column.
					g.drawImage(images[3], x - 54, draw + i * off + i - st
							- 30, Graphics.TOP | Graphics.LEFT);
				}
			}

			// The row label is text 23 plus a number that goes on by 4 per chapter: row 1 of
			// chapter 1 reads 5.
			font.drawStringCentered(g, screenWidth / 2, draw + i * off + i,
					font.texts[23] + " " + (i + 1 + 4 * chapter));
		}

		drawArrows(g);

		// Amount with its icon
		font.drawStringCentered(g, screenWidth / 2 + 9 + 1, screenHeight
				- off, "" + this.prefs.money);
		// The money amount is centred 10 px right of the middle to leave room for its 18 px icon,
		// sheet x 100, y 74 of images[3], placed at the left end of the pair.
		g.setClip((screenWidth - ImageFont.stringWidth("" + this.prefs.money)
				- 18 - 2) / 2, screenHeight - off, 18, off);
		g.drawImage(images[3], (screenWidth
				- ImageFont.stringWidth("" + this.prefs.money) - 18 - 2)
				/ 2 - 100, screenHeight - off - 30 - st, Graphics.TOP | Graphics.LEFT);
	}

	/** Handles keys on the level selection screen */
	private void handleLevelListKey(int key) {
		// -6 returns to the main menu with row 0 highlighted.
		if (key == -6) {
			screenState = 6;
			cursor = 0;
		} // Left soft key
		else if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
			// Chapters before savedChapter are fully open. In chapter savedChapter only the first
			// savedLevel rows are open, and later chapters are closed.
			if (prefs.savedChapter > chapter
					|| (prefs.savedChapter == chapter && cursor + 1 <= prefs.savedLevel)) {
				screenState = 18;
				// startWeaponPick(1) loads the saved first weapon before the weapon screen draws.
				startWeaponPick(1);
				// This turns the row into an overall level number by adding the row counts of
				// earlier chapters. Row 2 of chapter 2 becomes 2 + levelsPerChapter[0] + levelsPerChapter[1].
				// levelInChapter keeps the number within the chapter.
				prefs.currentLevel = cursor + 1;
				this.levelInChapter = prefs.currentLevel;
				if (chapter > 0) {
					prefs.currentLevel += BosPrefClass.levelsPerChapter[0];
				}
				if (chapter == 2) {
					prefs.currentLevel += BosPrefClass.levelsPerChapter[1];
				}
			}
		} // Start the selected level if it is unlocked
		else if (key != Canvas.KEY_NUM4 && keyCode != Canvas.LEFT) {
			// Next chapter
			if (key == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT) {
				// RIGHT cycles chapters 0, 1, 2, 0 and leaves the cursor on row 0.
				chapter = chapter == 2 ? 0 : (chapter + 1);
				if (chapter == prefs.savedChapter) {
					cursor = prefs.savedLevel - 1;
				}
				cursor = 0;
			}
			else if (key != Canvas.KEY_NUM2 && keyCode != Canvas.UP) {
				// DOWN moves only within reached rows: below savedLevel in the saved chapter,
				// anywhere in earlier chapters, and never past the chapter's last row.
				if ((key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN)
						&& (cursor < prefs.savedLevel - 1
						&& chapter == prefs.savedChapter
						|| chapter < prefs.savedChapter)
						&& cursor < BosPrefClass.levelsPerChapter[chapter] - 1) {
					cursor++;
				} // Move cursor down
			} else {
				if (cursor > 0) {
					cursor--;
				}
			} // Move cursor up
		} else {
			// LEFT cycles chapters 0, 2, 1, 0 and leaves the cursor on row 0.
			chapter = chapter == 0 ? 2 : (chapter - 1);
			if (chapter == prefs.savedChapter) {
				cursor = prefs.savedLevel - 1;
			}
			cursor = 0;
		} // Previous chapter
	}

	/** Options */
	private void drawWeaponChoice(Graphics g) {
		drawBackground2(g);
		drawTitleBar(g);

		// Calculate height
		int st = 44;
		// Top of the block: heading row, icon row, name row, price row and ammo row.
		int draw = (screenHeight - st - arrowHeight - 52 + 2
				- images[5].getHeight() / 3 - 12) / 2 + st; // Starting position
		int iconY = draw + 1 + 13 + 4;
		// Left edge of the three-cell strip: three icon cells of images[5], two 18 px arrows and 4
		// px of gaps, centred.
		int left = (screenWidth - images[5].getWidth() - 4 - 36) / 2;

		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x79686A);

		g.fillRect(0, draw, screenWidth, 13);
		g.fillRect(0, draw + 1 + 13 + 8 + images[5].getHeight() / 3,
				screenWidth, 13);
		// Heading is text 25 or 26 followed by text 27, and the name row shows text 65 + choice.
		if (choosingFirst) {
			font.drawStringCentered(g, screenWidth / 2, draw + 1,
					font.texts[25] + " " + font.texts[27]);
			font.drawStringCentered(g, screenWidth / 2, draw + 1 + 13 + 8
					+ images[5].getHeight() / 3, font.texts[65 + firstChoice]);
		} else {
			font.drawStringCentered(g, screenWidth / 2, draw + 1,
					font.texts[26] + " " + font.texts[27]);
			font.drawStringCentered(g, screenWidth / 2, draw + 1 + 13 + 8
					+ images[5].getHeight() / 3, font.texts[65 + secondChoice]);
		}

		// Show price
		String s = font.texts[28];
		String num;
		// Default price text is 28; only an unbought weapon 3 or 4 replaces it with its price, and
		// num is the maxAmmo of the choice, shown under the price.
		if (choosingFirst) {
			num = "" + BosPrefClass.maxAmmo[firstChoice];
			if (firstChoice == 3 && !prefs.weapon3Bought) {
				// The price text is the same either way. The texts[29] suffix is added only when
				// money reaches the price.
				s = (prefs.money < 3550 ? 3550 + "$" : 3550 + "$"
						+ " (" + font.texts[29] + ")");
			} else if (firstChoice == 4 && !prefs.weapon4Bought) {
				s = (prefs.money < 9000 ? 9000 + "$" : 9000 + "$"
						+ " (" + font.texts[29] + ")");
			}
		} else {
			num = "" + BosPrefClass.maxAmmo[secondChoice];
			if (secondChoice == 3 && !prefs.weapon3Bought) {
				s = (prefs.money < 3550 ? "$" + 3550 : "$" + 3550
						+ " (" + font.texts[29] + ")");
			} else if (secondChoice == 4 && !prefs.weapon4Bought) {
				s = (prefs.money < 9000 ? "$" + 9000 : "$" + 9000
						+ " (" + font.texts[29] + ")");
			}
		}
		font.drawStringCentered(g, screenWidth / 2, draw + 1 + 26 + 8
				+ images[5].getHeight() / 3, s);
		font.drawStringCentered(g, screenWidth / 2, draw + 1 + 39 + 8
				+ images[5].getHeight() / 3, "~" + num);

		// Previous choice, wrapping around to 4
		int prevChoice = (choosingFirst ? firstChoice : secondChoice) - 1;
		// The left neighbour is choice - 1, wrapping from 1 to 4.
		if (prevChoice == 0) {
			prevChoice = 4;
		}
		g.setClip(left, iconY, images[5].getWidth() / 3,
				images[5].getHeight() / 3);
		// The neighbour's icon cell follows the same column and row rule as the summary screen.
		g.drawImage(images[5],
				left - images[5].getWidth() * ((prevChoice - 1) % 3) / 3,
				iconY - images[5].getHeight() * (1 + prevChoice / 4) / 3, Graphics.TOP | Graphics.LEFT);
		// The overlay tests firstChoice in both modes, so it marks the first pick even while the
		// second is shown.
		if (firstChoice == prevChoice) {
			// The overlay cell is column 2, row 2 of images[5], and a "1" is drawn at the cell's
			// right edge.
			g.drawImage(images[5], left - images[5].getWidth() * 2 / 3,
					iconY - images[5].getHeight() * 2 / 3, Graphics.TOP | Graphics.LEFT);
			font.drawStringLeft(g, left + images[5].getWidth() / 3
					- ImageFont.charWidth('1') * 2, 11 + iconY, "1");
		}
		// Left arrow: sheet x 36, y 74 of images[3], centred on the icon row.
		g.setClip(1 + left + images[5].getWidth() / 3, iconY
				+ (images[5].getHeight() / 3 - 13) / 2, 18, 13);
		g.drawImage(images[3], 1 + left + images[5].getWidth() / 3 - 36,
				iconY + (images[5].getHeight() / 3 - 13) / 2 - 44 - 30, Graphics.TOP | Graphics.LEFT);

		g.setClip(left + images[5].getWidth() / 3 + 18 + 2, iconY,
				images[5].getWidth() / 3, images[5].getHeight() / 3);

		// Current choice
		int choice = choosingFirst ? firstChoice : secondChoice;
		g.drawImage(images[5], left + images[5].getWidth() / 3 + 18 + 2
				- images[5].getWidth() * ((choice - 1) % 3) / 3,
				iconY - images[5].getHeight() * (1 + choice / 4) / 3, Graphics.TOP | Graphics.LEFT);
		if (firstChoice == secondChoice) {
			g.drawImage(images[5], left + images[5].getWidth() / 3 + 18 + 2
					- images[5].getWidth() * 2 / 3,
					iconY - images[5].getHeight() * 2 / 3, Graphics.TOP | Graphics.LEFT);
			font.drawStringLeft(g, left + images[5].getWidth() / 3 + 18 + 2
					+ images[5].getWidth() / 3 - ImageFont.charWidth('1') * 2,
					11 + iconY, "1");
		}
		// Right arrow: sheet x 18, y 74 of images[3].
		g.setClip(3 + left + images[5].getWidth() * 2 / 3 + 18, iconY
				+ (images[5].getHeight() / 3 - 13) / 2, 18, 13);
		g.drawImage(images[3], 3 + left + images[5].getWidth() * 2 / 3,
				iconY + (images[5].getHeight() / 3 - 13) / 2 - 44 - 30, Graphics.TOP | Graphics.LEFT);

		// Next choice, wrapping around to 1
		int nextChoice = (choosingFirst ? firstChoice : secondChoice) + 1;
		// The right neighbour is choice + 1, wrapping from 4 to 1.
		if (nextChoice == 5) {
			nextChoice = 1;
		}
		g.setClip(left + images[5].getWidth() * 2 / 3 + 36 + 4, iconY,
				images[5].getWidth() / 3, images[5].getHeight() / 3);
		g.drawImage(images[5], left + images[5].getWidth() * 2 / 3 + 36 + 4
				- images[5].getWidth() * ((nextChoice - 1) % 3) / 3,
				iconY - images[5].getHeight() * (1 + nextChoice / 4) / 3, Graphics.TOP | Graphics.LEFT);
		if (firstChoice == nextChoice) {
			g.drawImage(images[5], left + images[5].getWidth() * 2 / 3 + 36 + 4
					- images[5].getWidth() * 2 / 3,
					iconY - images[5].getHeight() * 2 / 3, Graphics.TOP | Graphics.LEFT);
			font.drawStringLeft(g, left + images[5].getWidth() * 2 / 3 + 36 + 4
					+ images[5].getWidth() / 3 - ImageFont.charWidth('1') * 2,
					11 + iconY, "1");
		}
		// A lock icon, sheet x 54 of images[3], goes before the price whenever either slot holds
		// an unbought weapon 3 or 4.
		if ((firstChoice == 3 && !prefs.weapon3Bought)
				|| (firstChoice == 4 && !prefs.weapon4Bought)
				|| (secondChoice == 3 && !prefs.weapon3Bought)
				|| (secondChoice == 4 && !prefs.weapon4Bought)) {
			g.setClip((screenWidth - ImageFont.stringWidth(s)) / 2 - 20,
					draw + 1 + 26 + 8 + images[5].getHeight() / 3, 18, 13);
			g.drawImage(images[3],
					(screenWidth - ImageFont.stringWidth(s)) / 2 - 20 - 54,
					draw + 1 + 26 + 8 + images[5].getHeight() / 3 - 30 - 44, Graphics.TOP | Graphics.LEFT);
		}

		g.setClip(0, 0, screenWidth, screenHeight); // Reset
		// Yellow and black rims frame the middle, current cell.
		g.setColor(0xFFF600); // Yellow rim
		g.drawRect(left + images[5].getWidth() / 3 + 18 + 1, iconY - 1,
				images[5].getWidth() / 3 + 1, images[5].getHeight() / 3 + 1);
		g.drawRect(left + images[5].getWidth() / 3 + 18, iconY - 2,
				images[5].getWidth() / 3 + 3, images[5].getHeight() / 3 + 3);
		g.setColor(0x000000);
		g.drawRect(left + images[5].getWidth() / 3 + 18 + 2, iconY,
				images[5].getWidth() / 3 - 1, images[5].getHeight() / 3 - 1);

		drawArrows(g);

		// Amount with its icon
		font.drawStringCentered(g, screenWidth / 2 + 9 + 1, screenHeight
				- 13, "" + this.prefs.money);
		g.setClip((screenWidth - ImageFont.stringWidth("" + this.prefs.money)
				- 18 - 2) / 2, screenHeight - 13, 18, 13);
		g.drawImage(images[3], (screenWidth
				- ImageFont.stringWidth("" + this.prefs.money) - 18 - 2)
				/ 2 - 100, screenHeight - 13 - 30 - st, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Mode 1 starts the first pick at the saved first weapon and marks the second as unset with -1. Any
	 * other mode starts the second pick at 1, or at 2 when the first pick is 1, so the two start
	 * out different.
	 */
	public final void startWeaponPick(int mode) {
		if (mode == 1) {
			choosingFirst = true;
			firstChoice = prefs.firstWeapon;
			secondChoice = -1;
			return;
		} else if (firstChoice == 1) {
			secondChoice = 2;
		} else {
			secondChoice = 1;
		}
		choosingFirst = false;
	}
  /**
   * Heights of the five death frames; the failed and complete overlays also centre their menus
   * with one entry of this table.
   */
  public final static int [] deathHeights = new int [] { 49, 40, 32, 32, 23 };
  /**
   * How far above frontStripY the backdrop's bottom edge sits, indexed by scenery column 2 of the
   * level.
   */
  public static int [] backdropOffsets = new int [] { 60, 68, 70, 0 };
  
  /**
   * barY holds the width of images[5]; drawEnemy subtracts it to line up frames of images[6].
   */
  public int frontStripY,  backStripY,  barY;
  
  /**
   * 17 px. It is the near limit for targeting and for enemy fire, the backward blocking window,
   * the grenade hit radius, and the period of the ground-shot check.
   */
  public int attackRange;
  /**
   * Wrap width of the briefing text inside its panel.
   */
  public int listWidth;
  /**
   * Thumb travel of the briefing scroll bar.
   */
  public int scrollTrack;
  /**
   * Top of the briefing thumb, or -1 when the text fits.
   */
  public int scrollThumbY;

  
  /**
   * Sets the two options entries to 14 and 15, the same values the initialiser gives.
   */
  static 
  {
    optionItems[0] = 14;
    optionItems[1] = 15;
  }
  
  // -6 is the left soft key; -7, 5 or fire confirms: items 3 and 4 are bought
  // when still locked and affordable, otherwise the choice is applied; 4 and 6 cycle it.
  private void handleWeaponKey(int key)
  {
    if (key == -6)
    {
      // In the second pick, -6 goes back to the first pick; in the first pick it returns to the
      // level list.
      if (choosingFirst == false)
      {
        startWeaponPick(1);
      } else
      {
        screenState = 11;
      }
    } else
    if ((key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE))
    {
      if (choosingFirst == true)
      {
        // Confirming an unbought weapon only buys it, when money allows, and stays on the same
        // pick.
        if (firstChoice == 3 && prefs.weapon3Bought == false)
        {
          if (prefs.money >= 3550)
          {
            prefs.weapon3Bought = true;
            prefs.money -= 3550;
          }
        } else
        if (firstChoice == 4 && prefs.weapon4Bought == false)
        {
          if (prefs.money >= 9000)
          {
            prefs.weapon4Bought = true;
            prefs.money -= 9000;
          }
        } else
        {
          // startWeaponPick(2) starts the second slot on a value different from firstChoice.
          startWeaponPick(2);
        }
      } else
      if (secondChoice == 3 && prefs.weapon3Bought == false)
      {
        if (prefs.money >= 3550)
        {
          prefs.weapon3Bought = true;
          prefs.money -= 3550;
        }
      } else
      if (secondChoice == 4 && prefs.weapon4Bought == false)
      {
        if (prefs.money >= 9000)
        {
          prefs.weapon4Bought = true;
          prefs.money -= 9000;
        }
      } else
      if (secondChoice != firstChoice)
      {
        // The first choice is stored as the first weapon and the second as the second weapon.
        prefs.firstWeapon = firstChoice;
        prefs.secondWeapon = secondChoice;
        // Equal slots never reach this line; confirming them does nothing.
        screenState = 13;
      }
    } else
    if (key == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT)
    {
      if (choosingFirst == true)
      {
        // LEFT cycles 4, 3, 2, 1, 4 on the active slot.
        if (firstChoice - 1 == 0)
        {
          firstChoice = 4;
        } else
        {
          firstChoice--;
        }
      } else
      if (secondChoice - 1 == 0)
      {
        secondChoice = 4;
      } else
      {
        secondChoice--;
      }
    } else
    if (key == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT)
    {
      if (choosingFirst == true)
      {
        // RIGHT cycles 1, 2, 3, 4, 1 on the active slot.
        if (firstChoice + 1 == 5)
        {
          firstChoice = 1;
        } else
        {
          firstChoice++;
        }
      } else
      if (secondChoice + 1 == 5)
      {
        secondChoice = 1;
      } else
      {
        secondChoice++;
      }
    }
  }
  
  private void drawContinueMenu(Graphics graphics)
  {

    drawBackground2(graphics);
    drawTitleBar(graphics);
    // Same vertical layout as the quit menu: the title row is 26 px above the first option row.
    int rowY = (screenHeight - arrowHeight - 52 - 1 - 44) / 2 + 26 + 44;
    // Text and marker are aligned to the wider of texts 17 and 18.
    int textLeft = (screenWidth - Math.max(ImageFont.stringWidth(font.texts[17]), ImageFont.stringWidth(font.texts[18]))) / 2;


    int markerX = textLeft - 18 - 2;
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(7956586);
    graphics.fillRect(0, rowY - 26, screenWidth, 13);
    // Title text 16, rows 17 and 18.
    font.drawStringCentered(graphics, screenWidth / 2, rowY - 26, font.texts[16]);
    int row = 0;
    do
    {
      // The loop ends after two rows.
      if(row >= 2)
        break;
      if(row == cursor)
      {
        for(int col = 0; screenWidth > col * 28; col++)
        {
          graphics.setClip(col * 28, rowY + row * 13 + row, 28, 13);
          graphics.drawImage(images[3], col * 28 - 72, rowY + row * 13 + row - 44 - 30, Graphics.TOP | Graphics.LEFT);
        }

        graphics.setClip(markerX, rowY + row * 13 + row, 18, 13);
        graphics.drawImage(images[3], markerX, rowY + row * 13 + row - 44 - 30, Graphics.TOP | Graphics.LEFT);
      } else
      {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(7956586);
        graphics.fillRect(0, rowY + row * 13 + row, screenWidth, 13);
      }
      font.drawStringCentered(graphics, screenWidth / 2, rowY + row * 13 + row, font.texts[17 + row]);
      row++;
    } while(true);
    drawArrows(graphics);

  }
  
  private void handleContinueKey(int key)
  {
    if (key == -6)
    {
      cursor = 0;
      screenState = 6;
    } else
    
    if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE)
    {
      // Row 0 opens the level list on the saved chapter with the cursor on the saved level.
      if (cursor == 0)
      {
        screenState = 11;
        chapter = prefs.savedChapter;
        cursor = prefs.savedLevel - 1;
      } else
      if (cursor == 1)
      {
        // Row 1 opens the erase confirmation with row 0 highlighted.
        screenState = 17;
        cursor = 0;
      }
    } else
    if (key == Canvas.KEY_NUM2 || keyCode == Canvas.UP 
        || key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN)
    {
      cursor = (cursor != 0 ? 0 : 1);
    }
  }
  
  private void drawSummary(Graphics graphics)
  {


    drawBackground2(graphics);
    drawTitleBar(graphics);
    int i = 26;
    // Centres the title row, two icon rows of images[5] and the bottom text row between the title
    // bar and the arrows.
    int j = (screenHeight - 44 - arrowHeight - i - images[5].getHeight() * 2 / 3 - 12) / 2 + 44;
    

    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(7956586);
    graphics.fillRect(0, j, screenWidth, 13);
    graphics.fillRect(0, (j + 13 + 12) + images[5].getHeight() * 2 / 3, screenWidth, 13);
    // The title combines the chapter name, text 23 and savedLevel.
    font.drawStringCentered(graphics, screenWidth / 2, j, font.texts[20 + chapter] + " : " + font.texts[23] + " " + prefs.savedLevel);
    font.drawStringCentered(graphics, screenWidth / 2, (j + 13 + 12) + images[5].getHeight() * 2 / 3, font.texts[30]);
    graphics.setClip((screenWidth - images[5].getWidth() / 3) / 2, j + 13 + 4, images[5].getWidth() / 3, images[5].getHeight() / 3);
    // Row 0 of the sheet, with the column chosen by chapter.
    graphics.drawImage(images[5], (screenWidth - images[5].getWidth() / 3) / 2 - chapter * images[5].getWidth() / 3, j + 13 + 4, Graphics.TOP | Graphics.LEFT);
    graphics.setClip((screenWidth - images[5].getWidth() - 20) / 2, images[5].getHeight() / 3 + (j + 13) + 8, images[5].getWidth() / 3, images[5].getHeight() / 3);
    // images[5] is cut into 3x3 cells. Value v picks column (v-1)%3 and row 1+v/4, so weapons 1..3
    // map to row 1 and weapon 4 maps to column 0, row 2.
    graphics.drawImage(images[5], ((screenWidth - images[5].getWidth()) - 20) / 2 - images[5].getWidth() * ((prefs.firstWeapon - 1) % 3) / 3, images[5].getHeight() / 3 + (j + 13) + 8 - images[5].getHeight() * (1 + prefs.firstWeapon / 4) / 3, Graphics.TOP | Graphics.LEFT);
    graphics.setClip((screenWidth - images[5].getWidth() - 20) / 2 + images[5].getWidth() / 3 + 10, images[5].getHeight() / 3 + (j + 13) + 8, images[5].getWidth() / 3, images[5].getHeight() / 3);
    // Same cell rule as the first weapon cell, applied to secondWeapon and shifted one cell plus a 10 px
    // gap to the right.
    graphics.drawImage(images[5], ((screenWidth - images[5].getWidth()) - 20) / 2 + images[5].getWidth() / 3 + 10 - images[5].getWidth() * ((prefs.secondWeapon - 1) % 3) / 3, images[5].getHeight() / 3 + (j + 13) + 8 - images[5].getHeight() * (1 + prefs.secondWeapon / 4) / 3, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(((screenWidth - images[5].getWidth()) - 20) / 2 + images[5].getWidth() * 2 / 3 + 20, images[5].getHeight() / 3 + (j + 13) + 8, images[5].getWidth() / 3, images[5].getHeight() / 3);
    // The third cell always shows column 1 of row 2 of images[5].
    graphics.drawImage(images[5], ((screenWidth - images[5].getWidth()) - 20) / 2 + images[5].getWidth() / 3 + 20, images[5].getHeight() / 3 + (j + 13) + 8 - images[5].getHeight() * 2 / 3, Graphics.TOP | Graphics.LEFT);
    drawArrows(graphics);
 
    // money amount at the bottom, with its icon to the left
    font.drawStringCentered(graphics, screenWidth / 2 + 9 + 1, screenHeight - 13, "" + prefs.money);
    // Centres the icon, a 2 px gap and the amount as one group, and takes the group's
    // left end.
    graphics.setClip((screenWidth - ImageFont.stringWidth("" + prefs.money) - 18 - 2) / 2, screenHeight - 13, 18, 13);
    graphics.drawImage(images[3], (screenWidth - ImageFont.stringWidth("" + prefs.money) - 18 - 2) / 2 - 100, screenHeight - 13 - 30 - 44, Graphics.TOP | Graphics.LEFT);

  }
  
  private void handleSummaryKey(int key)
  {
    // -6 goes back to the second weapon pick.
    if (key == -6)
    {
      screenState = 18;
      startWeaponPick(2);
    } else
    
    if ((key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE))
    {
      // State 15 is set before loading so loadProgress paints the bar during the game load.
      screenState = 15;
      loadImages(1, 0);
    }
  }
  
  public final void initGameState()
  {
    // images 1, 2, 5 and 7 and bigImages[1] must be loaded before this runs.
    barY = images[5].getWidth();

    // Width of images[7]; mirrored draws from images[8] subtract it.
    flipOffset = images[7].getWidth();

    frontStripWidth = images[1].getWidth();

    backStripWidth = images[2].getWidth();

    // 15 px above the bottom edge.
    bottomY = screenHeight - 15; 
    frontStripY = (screenHeight - images[1].getHeight()) - 4;
    
    // Depends on frontStripY, so it must stay after it.
    backStripY = frontStripY - images[2].getHeight();
    // Needs currentLevel at least 1. Offset entry 3 is 0, which leaves backdropY equal to frontStripY.
    backdropY = frontStripY - backdropOffsets[BosPrefClass.levelScenery[prefs.currentLevel - 1][2]];
    // topOffset is bottomY - 103, so row 6's baseline, topOffset + 105, is bottomY + 2, the limit
    // updateMotion uses for downward moves.
    topOffset = (bottomY - 70 - 35) + 2;

    scrollMargin = screenWidth / 4 - 27;
    prefs.playerWorldY = 30;
    // The player starts 33 px into the world at y 30.
    prefs.playerWorldX = 33;
    // scrollBackLimit starts three screen widths behind the starting x.
    prefs.scrollBackLimit = prefs.playerWorldX - screenWidth * 3;
    activeRow = prefs.playerWorldY / 15;
    prefs.viewX = 0;
    prefs.playerX = prefs.playerWorldX;
    prefs.playerY = topOffset + prefs.playerWorldY;
    attackRange = 17;
    // Full values: health 6 and armour 12 match the HUD gauges, the armour panel price and the
    // armour tile checks.
    prefs.health = 6;
    prefs.armour = 12;
    prefs.leftSegment = 0;
    prefs.segment = 0;
    canAdvance = false;
    hitTime = -1;
    bonusCounting = false;
    chargeLevel = 0;
    animCounter = 0;
    bossBonus = 0;
    armed = false;
    autoScrolling = false;
    deathFrame = -1;
    dying = false;
    hurting = false;
    hurtFrame = -1;
    // bigImages[1] is read everywhere as five equal frames, and this is one frame's width.
    softKeyWidth = (bigImages[1].getWidth()) / 5;
   
  }
  
  public final void drawBriefing(Graphics graphics)
  {


    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(8337462);
    // Panel with a 10 px margin on each side and 30 px top and bottom, then its 13 px header band.
    graphics.fillRect(10, 30, screenWidth - 20, screenHeight - 60);
    graphics.setColor(7956586);
    graphics.fillRect(10, 30, screenWidth - 20, 13);
    graphics.setColor(16777215);
    graphics.drawRect(10, 30, screenWidth - 20, screenHeight - 60);
    // Title text 31, centred 12 px right to clear the 24 px image at the left.
    font.drawStringCentered(graphics, (screenWidth + 24) / 2, 30, font.texts[31]);
    graphics.setClip(12, 32, 24, 25);
    // Anchored at the bottom left, the 24x25 clip shows the bottom-left corner of images[9].
    graphics.drawImage(images[9], 12, 32 + 25, Graphics.BOTTOM | Graphics.LEFT);
    // scroll bar, only when the text does not fit
    if (scrollThumbY != -1)
    {
      // Same thumb rule as About, using scrollTrack as the travel.
      if (firstLine == (lineCount - visibleLines) + 1)
      {
        scrollThumbY = (listTop + listHeight) - 4 - ImageFont.lineHeight * 2;
      } else
      {
        scrollThumbY = listTop + scrollTrack / (lineCount - visibleLines + 1) * (firstLine - 1) + 4;
      }
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);
      graphics.drawLine((screenWidth - 10) - 3, listTop + 1, (screenWidth - 10) - 3, (listTop + listHeight) - 2);
      graphics.fillRect((screenWidth - 10) - 4, scrollThumbY, 3, ImageFont.lineHeight * 2);
    }
    // Text 31 + currentLevel, so each level's briefing follows text 31 in order.
    font.drawWrappedText(graphics, 37, listTop, listWidth, firstLine, (firstLine + visibleLines) - 1, font.texts[31 + prefs.currentLevel]);
    // Confirm icon, frame 4 of bigImages[1], inside the panel, 30 px above the usual softkey row.
    graphics.setClip((screenWidth - 2) - (bigImages[1].getWidth() / 5) - 10, screenHeight - 2 - arrowHeight - 30, bigImages[1].getWidth() / 5, arrowHeight);
    graphics.drawImage(bigImages[1], ((screenWidth - 2) - bigImages[1].getWidth()) - 10, screenHeight - 2 - arrowHeight - 30, Graphics.TOP | Graphics.LEFT);

  }
  
  public final void layoutBriefing()
  {
    firstLine = 1;
    // The panel width less the scroll bar, the 24 px image and the gaps.
    listWidth = ((screenWidth - 20) - 6) - 24 - 2;
    listHeight = (screenHeight - 26 - 35) - 25;
    listTop = 43;
    lineCount = ImageFont.wrapLineCount(listWidth, font.texts[31 + prefs.currentLevel]);
    visibleLines = listHeight / ImageFont.lineHeight;
    scrollTrack = (listHeight - 8) - ImageFont.lineHeight;
    // -1 marks "fits without scrolling". drawBriefing tests this value to skip the scroll bar.
    if (lineCount <= visibleLines)
    {
      scrollThumbY = -1;
    } else
    {
      scrollThumbY = listTop + scrollTrack / (lineCount - visibleLines + 1) * (firstLine - 1) + 4;
    }

  }
  
  public final void drawMissionFailed(Graphics graphics)
  {
    // After one second the scene is blacked out, leaving only the player sprite from
    // drawIndicators.
    if (System.currentTimeMillis() - deathTime > 1000)
    {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
    }
    drawIndicators(graphics);
    graphics.setClip(0, 0, screenWidth, screenHeight);
    // After two seconds the menu rows and icons appear; processKey accepts keys from this point.
    if (System.currentTimeMillis() - deathTime > 2000)
    {
      // Centres a block 39 px plus the last deathHeights entry plus 1 px high.
      int i = (screenHeight - 39 - deathHeights[deathHeights.length - 1] - 1) / 2;

      graphics.setColor(7956586);
      for (int j = 0; j		 < 2; j++)
      {
        graphics.fillRect(0, i + (j + 2) * 13 + j, screenWidth, 13);
      }
      graphics.setColor(11243921);
      // Highlight band under the selected row.
      graphics.fillRect(0, (i + (cursor + 2) * 13) + cursor, screenWidth, 13);
      // Heading text 47, then rows with texts 17 and 6.
      font.drawStringCentered(graphics, screenWidth / 2, i, font.texts[47]);
      font.drawStringCentered(graphics, screenWidth / 2, i + 26, font.texts[17]);
      font.drawStringCentered(graphics, screenWidth / 2, i + 39 + 1, font.texts[6]);

      graphics.setClip((screenWidth - 2) - (bigImages[1].getWidth() / 5), screenHeight - 2 - arrowHeight, bigImages[1].getWidth() / 5, arrowHeight);
      graphics.drawImage(bigImages[1], (screenWidth - 2) - bigImages[1].getWidth(), screenHeight - 2 - arrowHeight, Graphics.TOP | Graphics.LEFT);
      graphics.setClip(2, screenHeight - 2 - arrowHeight, bigImages[1].getWidth() / 5, arrowHeight);

      graphics.drawImage(bigImages[1], 2 - bigImages[1].getWidth() * 2 / 5, screenHeight - 2 - arrowHeight, Graphics.TOP | Graphics.LEFT);

    }
  }
  
  public final void drawPauseMenu(Graphics graphics)
  {

    int i = 5;
    // Panel top; the four rows start one arrow height below the heading.
    int j = (((screenHeight - 52 - 13 - i) - arrowHeight * 2) / 2);

    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(8337462);
    graphics.fillRect(10, j, screenWidth - 20, 5 + arrowHeight * 2 + 65);
    graphics.setColor(7956586);
    graphics.fillRect(10, j, screenWidth - 20, 13);

    // Four row bands, each 13 px with a 1 px gap.
    for (int k = 0; k < 4; k++)
    {
     graphics.fillRect(10, j + arrowHeight + (k + 1) * 13 + k, screenWidth - 20, 13);
    }


    graphics.setColor(11243921);
    // Highlight band under the selected row.
    graphics.fillRect(10, j + arrowHeight + (cursor + 1) * 13 + cursor, screenWidth - 20, 13);
    graphics.setColor(16777215);
    graphics.drawRect(10, j - 1, screenWidth - 20, 5 + arrowHeight * 2 + 65 + 1);
    font.drawStringCentered(graphics, screenWidth / 2, j, font.texts[44]);
    font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 13, font.texts[17]);
    
    
    // The value after texts[15] is texts[1] when musicOn, otherwise texts[0].
    if (prefs.musicOn)
    {
      font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 26 + 1, font.texts[15] + " : " + font.texts[1]);
    } else
    {
      font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 26 + 1, font.texts[15] + " : " + font.texts[0]);
    }
    font.drawStringCentered(graphics, screenWidth / 2, (j + arrowHeight + 39) + 2, font.texts[18]);
    font.drawStringCentered(graphics, screenWidth / 2, (j + arrowHeight + 52) + 3, font.texts[6]);
    

    // Confirm icon, frame 4, at the bottom right inside the panel, and back icon, frame 2, at the
    // left.
    graphics.setClip((screenWidth - 2) - (bigImages[1].getWidth() / 5) - 10, j + arrowHeight + 65 + 4, bigImages[1].getWidth() / 5, arrowHeight);
    graphics.drawImage(bigImages[1], ((screenWidth - 2) - bigImages[1].getWidth()) - 10, j + arrowHeight + 65 + 4, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(12, j + arrowHeight + 65 + 4, bigImages[1].getWidth() / 5, arrowHeight);

    graphics.drawImage(bigImages[1], 2 - bigImages[1].getWidth() * 2 / 5 + 10, j + arrowHeight + 65 + 4, Graphics.TOP | Graphics.LEFT);
 
  }
  
  public final void drawQuitConfirm(Graphics graphics)
  {

    int i = 1;
    // Centres a heading row and two option rows, with one arrow height above the options and one
    // below for the icons.
    int j = (screenHeight - 26 - 13 - i - arrowHeight * 2) / 2;


    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(8337462);
    graphics.fillRect(10, j, screenWidth - 20, arrowHeight * 2 + i + 26 + 13);
    graphics.setColor(7956586);
    graphics.fillRect(10, j, screenWidth - 20, 13);
    for (int k = 0; k < 2; k++)
    {
      graphics.fillRect(10, j + arrowHeight + (k + 1) * 13 + k, screenWidth - 20, 13);
    }

    graphics.setColor(11243921);
    graphics.fillRect(10, j + arrowHeight + (cursor + 1) * 13 + cursor, screenWidth - 20, 13);
    graphics.setColor(16777215);
    graphics.drawRect(10, j - 1, screenWidth - 20, arrowHeight * 2 + i + 26 + 13 + 1);
    font.drawStringCentered(graphics, screenWidth / 2, j, font.texts[46]);
    // Row 0 shows text 1 and row 1 text 0; processKey treats row 0 as confirm.
    font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 13, font.texts[1]);
    font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 26 + 1, font.texts[0]);
    graphics.setClip((screenWidth - 2) - (bigImages[1].getWidth() / 5) - 10, j + arrowHeight + 39 + 1, bigImages[1].getWidth() / 5, arrowHeight);
    graphics.drawImage(bigImages[1], ((screenWidth - 2) - bigImages[1].getWidth()) - 10, j + arrowHeight + 39 + 1, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(12, j + arrowHeight + 39 + 1, bigImages[1].getWidth() / 5, arrowHeight);
    graphics.drawImage(bigImages[1], 2 - bigImages[1].getWidth() * 2 / 5 + 10, j + arrowHeight + 39 + 1, Graphics.TOP | Graphics.LEFT);

  }
  
  public final void drawRestartConfirm(Graphics graphics)
  {

        int i = 1;
        // Same layout as the quit confirmation.
        int j = (screenHeight - 26 - 13 - i - arrowHeight * 2) / 2;



        graphics.setClip(0, 0, screenWidth, screenHeight);
        graphics.setColor(8337462);
        graphics.fillRect(10, j, screenWidth - 20, arrowHeight * 2 + i + 26 + 13);
        graphics.setColor(7956586);
        graphics.fillRect(10, j, screenWidth - 20, 13);

        for (int k = 0; k < 2; k++)
        {
          graphics.fillRect(10, j + arrowHeight + (k + 1) * 13 + k, screenWidth - 20, 13);
        }

        
        graphics.setColor(11243921);
        graphics.fillRect(10, j + arrowHeight + (cursor + 1) * 13 + cursor, screenWidth - 20, 13);
        graphics.setColor(16777215);
        graphics.drawRect(10, j - 1, screenWidth - 20, (arrowHeight * 2 + i + 26 + 13) + 1);
        // Heading text 45 over the same two rows, with row 0 confirming the restart.
        font.drawStringCentered(graphics, screenWidth / 2, j, font.texts[45]);
        font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 13, font.texts[1]);
        font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 26 + 1, font.texts[0]);
        graphics.setClip((screenWidth - 2) - (bigImages[1].getWidth() / 5) - 10, j + arrowHeight + 39 + 1, bigImages[1].getWidth() / 5, arrowHeight);
        graphics.drawImage(bigImages[1], ((screenWidth - 2) - bigImages[1].getWidth()) - 10, j + arrowHeight + 39 + 1, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(12, j + arrowHeight + 39 + 1, bigImages[1].getWidth() / 5, arrowHeight);
        graphics.drawImage(bigImages[1], 2 - bigImages[1].getWidth() * 2 / 5 + 10, j + arrowHeight + 39 + 1, Graphics.TOP | Graphics.LEFT);

  }
  
  public final void drawArmourPanel(Graphics graphics)
  {


    int i = 1;

    // Centres a heading and one price row, with arrow heights above and below.
    int j = (screenHeight - 26 - i - arrowHeight * 2) / 2;

    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(8337462);
    graphics.fillRect(10, j, screenWidth - 20, 26 + i + arrowHeight * 2);
    graphics.setColor(7956586);
    graphics.fillRect(10, j, screenWidth - 20, 13);

    graphics.setColor(16777215);
    graphics.drawRect(10, j - 1, screenWidth - 20, (26 + i + arrowHeight * 2) + 1);
    font.drawStringCentered(graphics, screenWidth / 2, j, font.texts[49]);
    // price of the missing rows, or a notice when it cannot be paid
    if (25 * (12 - prefs.armour) > prefs.money)
    {
      font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 13, font.texts[52]);
    } else
    {
      // 25 per missing armour point: armour 0 shows $300.
      font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 13, "$" + 25 * (12 - prefs.armour));
    }
    graphics.setClip((screenWidth - 2) - (bigImages[1].getWidth() / 5) - 10, j + arrowHeight + 26 + 1, bigImages[1].getWidth() / 5, arrowHeight);
    graphics.drawImage(bigImages[1], ((screenWidth - 2) - bigImages[1].getWidth()) - 10, j + arrowHeight + 26 + 1, Graphics.TOP | Graphics.LEFT);
    graphics.setClip(12, j + arrowHeight + 26 + 1, bigImages[1].getWidth() / 5, arrowHeight);
    graphics.drawImage(bigImages[1], 2 - bigImages[1].getWidth() * 2 / 5 + 10, j + arrowHeight + 26 + 1, Graphics.TOP | Graphics.LEFT);
 
  }
    public int extraWidth;

    public final void drawMissionComplete(Graphics graphics) {
        // After one second the scene is blacked out.
        if(System.currentTimeMillis() - this.deathTime > 1000L) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }

        if(System.currentTimeMillis() - this.deathTime > 1000L) {
            // The 36x17 clip, with the image shifted left by 24 and up by 33, shows the part of
            // images[9] starting at that pixel, placed around the playerX/playerY point.
            graphics.setClip(this.prefs.playerX - 4, this.prefs.playerY - 10, 36, 17);
            graphics.drawImage(this.images[9], this.prefs.playerX - 4 - 24, this.prefs.playerY - 10 - 33, Graphics.TOP | Graphics.LEFT);

            this.drawIndicators(graphics);
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The menu rows and icons appear after 2500 ms.
        if(System.currentTimeMillis() - this.deathTime > 2500L) {
            // This centers a block 39 + deathHeights[0] + 1 high. On a 208-pixel screen, with the
            // first entry 49, it gives top = 59.
            int top = (this.screenHeight - 39 - deathHeights[0] - 1) / 2;
            graphics.setColor(7956586);
            for(int row = 0 ; row < 2 ; ++row) {
                graphics.fillRect(0, top + (row + 2) * 13 + row, this.screenWidth, 13);
            }

            // highlight the selected row
            graphics.setColor(11243921);
            // Highlight band under the selected row.
            graphics.fillRect(0, top + (this.cursor + 2) * 13 + this.cursor, this.screenWidth, 13);
            this.font.drawStringCentered(graphics, this.screenWidth / 2, top, this.font.texts[48]);
            this.font.drawStringCentered(graphics, this.screenWidth / 2, top + 26, this.font.texts[17]);
            this.font.drawStringCentered(graphics, this.screenWidth / 2, top + 39 + 1, this.font.texts[6]);
            // bigImages[1] holds five frames side by side. Drawing it at the right edge minus
            // its full width leaves the fifth frame inside the clip.
            graphics.setClip(this.screenWidth - 2 - this.bigImages[1].getWidth() / 5, this.screenHeight - 2 - this.arrowHeight, this.bigImages[1].getWidth() / 5, this.arrowHeight);
            graphics.drawImage(this.bigImages[1], this.screenWidth - 2 - this.bigImages[1].getWidth(), this.screenHeight - 2 - this.arrowHeight, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(2, this.screenHeight - 2 - this.arrowHeight, this.bigImages[1].getWidth() / 5, this.arrowHeight);
            graphics.drawImage(this.bigImages[1], 2 - this.bigImages[1].getWidth() * 2 / 5, this.screenHeight - 2 - this.arrowHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void drawWarWon(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // Splits the free height into three equal gaps: above the image, between image and text,
        // and below.
        int top = (this.screenHeight - this.images[12].getHeight() - this.arrowHeight - 2 - 65) / 3;
        int textY;
        // When the image is too tall, the image goes to the top and the six text lines are pinned
        // above the arrows.
        if(top < 0) {
            top = 0;
            textY = this.screenHeight - this.arrowHeight - 65 - 2;
        } else {
            textY = 2 * top + this.images[12].getHeight();
        }

        graphics.drawImage(this.images[12], this.screenWidth / 2, top, Graphics.TOP | Graphics.HCENTER);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, textY, this.font.texts[59]);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, textY + 13, this.font.texts[60]);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, textY + 26, this.font.texts[61]);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, textY + 39, this.font.texts[62]);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, textY + 52, this.font.texts[63]);
        // Texts 59 to 63, then text 64 with the money amount.
        this.font.drawStringCentered(graphics, this.screenWidth / 2, textY + 65, this.font.texts[64] + " " + this.prefs.money);
    }

    // Draws the scene, the HUD and whichever overlay is currently active.
    private void drawScene(Graphics graphics) {
        this.drawBackground(graphics);
        this.drawGrid(graphics);
        // The HUD is hidden behind the full-screen overlays.
        if(!this.briefingOpen && !this.failedOpen && !this.completeOpen && !this.finished) {
            this.drawHud(graphics);
        }

        // The hint icon shows whenever canAdvance is set.
        if(this.canAdvance) {
            this.drawHintIcon(graphics);
        }

        // Only the first set overlay flag in this order is drawn.
        if(this.briefingOpen) {
            this.drawBriefing(graphics);
        } else if(this.failedOpen) {
            this.drawMissionFailed(graphics);
        } else if(this.pauseOpen) {
            this.drawPauseMenu(graphics);
        } else if(this.restartConfirmOpen) {
            this.drawRestartConfirm(graphics);
        } else if(this.completeOpen) {
            this.drawMissionComplete(graphics);
        } else if(this.quitConfirmOpen) {
            this.drawQuitConfirm(graphics);
        } else if(this.armourOpen) {
            this.drawArmourPanel(graphics);
        } else if(this.suppliesOpen) {
            this.drawSuppliesPanel(graphics);
        } else if(this.ambush) {
            this.drawVersusBanner(graphics);
        } else if(this.finished) {
            this.drawWarWon(graphics);
        }

        // The bonus bar shows while the countdown runs and no end screen is open.
        if(this.bonusCounting && !this.completeOpen && !this.finished && !this.failedOpen) {
            this.drawMoneyBar(graphics);
        }
    }

    public final void drawMoneyBar(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, 13);
        graphics.setColor(11142919);
        // The bar is full width at bossBonus 250; 125 fills half.
        graphics.fillRect(0, 0, this.bossBonus * this.screenWidth / 250, 13);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, 0, "$" + this.bossBonus);
    }

    public final void drawVersusBanner(Graphics graphics) {
        // Vertical spacing that centres the picture of images[10] between the title band and the
        // bottom text line.
        int offset = (this.screenHeight - 52 - this.images[10].getHeight() / 7 - 18) / 3;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Three nested line colours above and below the title band and the picture.
        graphics.setColor(16551052);
        graphics.drawLine(0, 13, this.screenWidth, 13);
        graphics.drawLine(0, 31, this.screenWidth, 31);
        graphics.drawLine(0, 45 + offset, this.screenWidth, 45 + offset);
        graphics.drawLine(0, 52 + this.images[10].getHeight() / 7 + offset, this.screenWidth, 52 + this.images[10].getHeight() / 7 + offset);
        graphics.setColor(16711680);
        graphics.drawLine(0, 14, this.screenWidth, 14);
        graphics.drawLine(0, 30, this.screenWidth, 30);
        graphics.drawLine(0, 46 + offset, this.screenWidth, 46 + offset);
        graphics.drawLine(0, 51 + this.images[10].getHeight() / 7 + offset, this.screenWidth, 51 + this.images[10].getHeight() / 7 + offset);
        graphics.setColor(12255232);
        graphics.drawLine(0, 15, this.screenWidth, 15);
        graphics.drawLine(0, 29, this.screenWidth, 29);
        graphics.drawLine(0, 47 + offset, this.screenWidth, 47 + offset);
        graphics.drawLine(0, 50 + this.images[10].getHeight() / 7 + offset, this.screenWidth, 50 + this.images[10].getHeight() / 7 + offset);
        graphics.setColor(0);
        graphics.fillRect(0, 16, this.screenWidth, 13);
        graphics.fillRect(0, 48 + offset, this.screenWidth, this.images[10].getHeight() / 7 + 2);
        graphics.setClip((this.screenWidth - this.images[10].getWidth()) / 2, 49 + offset, this.images[10].getWidth(), this.images[10].getHeight() / 7);
        // images[10] holds seven frames stacked vertically; the clip shows one, and chargeLevel
        // shifts the image up by that many frame heights.
        graphics.drawImage(this.images[10], (this.screenWidth - this.images[10].getWidth()) / 2, 49 - this.chargeLevel * this.images[10].getHeight() / 7 + offset, Graphics.TOP | Graphics.LEFT);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, 16, this.font.texts[53]);
        // The versus lines appear only when this opponent's levelsPerChapter entry equals levelInChapter.
        // The two copies move in opposite directions as animCounter changes.
        if(BosPrefClass.levelsPerChapter[this.chapter] == this.levelInChapter) {
            this.font.drawStringCentered(graphics, this.screenWidth * 6 / 7 - this.animCounter, 19 + offset + 13, "NOLAN VS " + BosPrefClass.bossNames[this.chapter]);
            this.font.drawStringCentered(graphics, this.screenWidth / 7 + this.animCounter, 27 + offset + 26 + this.images[10].getHeight() / 7, "NOLAN VS " + BosPrefClass.bossNames[this.chapter]);
        }
    }

    public final void drawSuppliesPanel(Graphics graphics) {
        // Centres a panel holding the title, one icon row with three text rows, a total row and
        // the softkey row.
        int top = (this.screenHeight - 91 - this.images[0].getHeight() / 3 - this.arrowHeight) / 2;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(8337462);
        graphics.fillRect(10, top, this.screenWidth - 20, 91 + this.images[0].getHeight() / 3 + this.arrowHeight);
        graphics.setColor(7956586);
        graphics.fillRect(10, top, this.screenWidth - 20, 13);
        graphics.fillRect(10, top + 65 + this.images[0].getHeight() / 3, this.screenWidth - 20, 13);
        graphics.setColor(16777215);
        graphics.drawRect(10, top - 1, this.screenWidth - 20, 91 + this.images[0].getHeight() / 3 + this.arrowHeight + 1);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, top, this.font.texts[50]);
        // Cell k sits at 10 + k * width / 3 + (screenWidth - 20 - width) * (k + 1) / 4, spreading
        // the three cells evenly inside the panel; images[0] of the game group is the same file as
        // images[5] of the menu group.
        graphics.setClip(10 + (this.screenWidth - 20 - this.images[0].getWidth()) / 4, top + 26, this.images[0].getWidth() / 3, this.images[0].getHeight() / 3);
        graphics.drawImage(this.images[0], 10 + (this.screenWidth - 20 - this.images[0].getWidth()) / 4 - this.images[0].getWidth() * ((this.prefs.firstWeapon - 1) % 3) / 3, top + 26 - this.images[0].getHeight() * (1 + this.prefs.firstWeapon / 4) / 3, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(10 + this.images[0].getWidth() / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * 2 / 4, top + 26, this.images[0].getWidth() / 3, this.images[0].getHeight() / 3);
        graphics.drawImage(this.images[0], 10 + this.images[0].getWidth() / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * 2 / 4 - this.images[0].getWidth() * ((this.prefs.secondWeapon - 1) % 3) / 3, top + 26 - this.images[0].getHeight() * (1 + this.prefs.secondWeapon / 4) / 3, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(10 + this.images[0].getWidth() * 2 / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * 3 / 4, top + 26, this.images[0].getWidth() / 3, this.images[0].getHeight() / 3);
        // This cell always shows column 1, row 2, the same frame the HUD uses when weapon
        // is 0.
        graphics.drawImage(this.images[0], 10 + this.images[0].getWidth() * 2 / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * 3 / 4 - this.images[0].getWidth() / 3, top + 26 - this.images[0].getHeight() * 2 / 3, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // shopCursor 3 frames the total row; 0 to 2 frame one column.
        if(this.shopCursor == 3) {
            graphics.setColor(16777215);
            graphics.drawRect(20, top + 65 + this.images[0].getHeight() / 3 - 3, this.screenWidth - 40, 18);
            graphics.drawRect(22, top + 65 + this.images[0].getHeight() / 3 - 1, this.screenWidth - 40 - 4, 14);
            graphics.setColor(16711680);
            graphics.drawRect(21, top + 65 + this.images[0].getHeight() / 3 - 2, this.screenWidth - 40 - 2, 16);
        } else {
            graphics.setColor(16777215);
            graphics.drawRect(10 + this.images[0].getWidth() * this.shopCursor / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * (this.shopCursor + 1) / 4, top + 13 + 2, this.images[0].getWidth() / 3 - 1, this.images[0].getHeight() / 3 + 52 - 5);
            graphics.drawRect(10 + this.images[0].getWidth() * this.shopCursor / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * (this.shopCursor + 1) / 4 - 2, top + 13, this.images[0].getWidth() / 3 + 3, this.images[0].getHeight() / 3 + 52 - 1);
            graphics.setColor(16711680);
            graphics.drawRect(10 + this.images[0].getWidth() * this.shopCursor / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * (this.shopCursor + 1) / 4 - 1, top + 13 + 1, this.images[0].getWidth() / 3 + 1, this.images[0].getHeight() / 3 + 52 - 3);
        }

        // First text row: current and maximum amount for each column.
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() / 6 + (this.screenWidth - 20 - this.images[0].getWidth()) / 4, top + 26 + this.images[0].getHeight() / 3, this.prefs.firstAmmo + "/" + BosPrefClass.maxAmmo[this.prefs.firstWeapon]);
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() / 2 + (this.screenWidth - 20 - this.images[0].getWidth()) * 2 / 4, top + 26 + this.images[0].getHeight() / 3, this.prefs.secondAmmo + "/" + BosPrefClass.maxAmmo[this.prefs.secondWeapon]);
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() * 5 / 6 + (this.screenWidth - 20 - this.images[0].getWidth()) * 3 / 4, top + 26 + this.images[0].getHeight() / 3, this.prefs.grenades + "/" + BosPrefClass.maxAmmo[0]);
        // Each stat is bought in whole blocks of packSizes[i] at packPrices[i] apiece, so the
        // cost is the missing amount divided by the block size, times the price; e.g. cap 10,
        // current 3 and block 3 give 7/3 = 2 blocks.
        int firstCost = (BosPrefClass.maxAmmo[this.prefs.firstWeapon] - this.prefs.firstAmmo) / BosPrefClass.packSizes[this.prefs.firstWeapon] * BosPrefClass.packPrices[this.prefs.firstWeapon];
        int secondCost = (BosPrefClass.maxAmmo[this.prefs.secondWeapon] - this.prefs.secondAmmo) / BosPrefClass.packSizes[this.prefs.secondWeapon] * BosPrefClass.packPrices[this.prefs.secondWeapon];
        int grenadeCost = (BosPrefClass.maxAmmo[0] - this.prefs.grenades) / BosPrefClass.packSizes[0] * BosPrefClass.packPrices[0];
        if((BosPrefClass.maxAmmo[this.prefs.firstWeapon] - this.prefs.firstAmmo) % BosPrefClass.packSizes[this.prefs.firstWeapon] != 0) {
            firstCost += BosPrefClass.packPrices[this.prefs.firstWeapon];
        }

        if((BosPrefClass.maxAmmo[this.prefs.secondWeapon] - this.prefs.secondAmmo) % BosPrefClass.packSizes[this.prefs.secondWeapon] != 0) {
            secondCost += BosPrefClass.packPrices[this.prefs.secondWeapon];
        }

        // Second row: the price of one block; third row: the block size followed by "~".
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() / 6 + (this.screenWidth - 20 - this.images[0].getWidth()) / 4, top + 39 + this.images[0].getHeight() / 3, "$" + BosPrefClass.packPrices[this.prefs.firstWeapon]);
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() / 2 + (this.screenWidth - 20 - this.images[0].getWidth()) * 2 / 4, top + 39 + this.images[0].getHeight() / 3, "$" + BosPrefClass.packPrices[this.prefs.secondWeapon]);
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() * 5 / 6 + (this.screenWidth - 20 - this.images[0].getWidth()) * 3 / 4, top + 39 + this.images[0].getHeight() / 3, "$" + BosPrefClass.packPrices[0]);
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() / 6 + (this.screenWidth - 20 - this.images[0].getWidth()) / 4, -2 + top + 52 + this.images[0].getHeight() / 3, BosPrefClass.packSizes[this.prefs.firstWeapon] + "~");
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() / 2 + (this.screenWidth - 20 - this.images[0].getWidth()) * 2 / 4, -2 + top + 52 + this.images[0].getHeight() / 3, BosPrefClass.packSizes[this.prefs.secondWeapon] + "~");
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() * 5 / 6 + (this.screenWidth - 20 - this.images[0].getWidth()) * 3 / 4, -2 + top + 52 + this.images[0].getHeight() / 3, BosPrefClass.packSizes[0] + "~");
        this.font.drawStringCentered(graphics, this.screenWidth / 2, top + 65 + this.images[0].getHeight() / 3, this.font.texts[51]);
        // The total is firstCost + secondCost + grenadeCost, the amount a confirm on row 3
        // charges.
        this.font.drawStringCentered(graphics, this.screenWidth / 2, top + 78 + this.images[0].getHeight() / 3 + 3, "$" + (firstCost + secondCost + grenadeCost));
        graphics.setClip(this.screenWidth - 2 - this.bigImages[1].getWidth() / 5 - 10, top + 91 + this.images[0].getHeight() / 3 - 1, this.bigImages[1].getWidth() / 5, this.arrowHeight);
        graphics.drawImage(this.bigImages[1], this.screenWidth - 2 - this.bigImages[1].getWidth() - 10, top + 91 + this.images[0].getHeight() / 3 - 1, Graphics.TOP | Graphics.LEFT);
        graphics.setClip(12, top + 91 + this.images[0].getHeight() / 3 - 1, this.bigImages[1].getWidth() / 5, this.arrowHeight);
        graphics.drawImage(this.bigImages[1], 2 - this.bigImages[1].getWidth() * 2 / 5 + 10, top + 91 + this.images[0].getHeight() / 3 - 1, Graphics.TOP | Graphics.LEFT);
    }

    public final void drawHud(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(4747199);
        // The bottom bar starts right of the softkey frame.
        graphics.fillRect(3 + this.softKeyWidth, this.screenHeight - 13, this.screenWidth, 13);
        graphics.setColor(16578);
        graphics.drawLine(3 + this.softKeyWidth, this.screenHeight - 13 - 1, this.screenWidth, this.screenHeight - 13 - 1);
        graphics.setColor(4747199);
        graphics.fillRect(2 + this.softKeyWidth, this.screenHeight - 15, 59, 15);
        graphics.setColor(16578);
        graphics.drawRect(2 + this.softKeyWidth, this.screenHeight - 15, 58, 15);
        graphics.setColor(0);
        graphics.fillRect(4 + this.softKeyWidth, this.screenHeight - 15 + 2, 55, 6);
        graphics.setColor(12129264);
        // Both gauges are 55 pixels wide. The top one is full at armour 12 and the lower one at
        // health 6; e.g. health 3 fills 27 pixels.
        graphics.fillRect(4 + this.softKeyWidth, this.screenHeight - 15 + 2, 55 * this.prefs.armour / 12, 6);
        graphics.setColor(0);
        graphics.fillRect(4 + this.softKeyWidth, this.screenHeight - 6, 55, 5);
        // The health gauge uses one colour below 2, another below 3, and a third otherwise.
        if(this.prefs.health < 2) {
            graphics.setColor(16711680);
        } else if(this.prefs.health < 3) {
            graphics.setColor(13615169);
        } else {
            graphics.setColor(65280);
        }

        if(-4 + 55 * this.prefs.health / 6 == 0) {
            graphics.fillRect(4 + this.softKeyWidth, this.screenHeight - 6, 1, 5);
        }

        graphics.fillRect(4 + this.softKeyWidth, this.screenHeight - 6, 55 * this.prefs.health / 6, 5);
        // An empty selected weapon gets a coloured band behind its ammo count.
        if(this.prefs.weapon == this.prefs.firstWeapon) {
            if(this.prefs.firstAmmo == 0) {
                graphics.setColor(16711680);
                graphics.fillRect(this.screenWidth - this.images[0].getWidth() / 3 - 1 - ImageFont.stringWidth(" ~ " + this.prefs.firstAmmo), this.screenHeight - 13, this.screenWidth / 2, 13);
            }
        } else if(this.prefs.weapon == this.prefs.secondWeapon) {
            if(this.prefs.secondAmmo == 0) {
                graphics.setColor(16711680);
                graphics.fillRect(this.screenWidth - this.images[0].getWidth() / 3 - 1 - ImageFont.stringWidth(" ~ " + this.prefs.secondAmmo), this.screenHeight - 13, this.screenWidth / 2, 13);
            }
        } else if(this.prefs.weapon == 0 && this.prefs.grenades == 0) {
            graphics.setColor(16711680);
            graphics.fillRect(this.screenWidth - this.images[0].getWidth() / 3 - 1 - ImageFont.stringWidth(" ~ " + this.prefs.grenades), this.screenHeight - 13, this.screenWidth / 2, 13);
        }

        graphics.setColor(0);
        // Dark box behind the left softkey icon.
        graphics.fillRect(0, this.screenHeight - 2 - this.arrowHeight, this.softKeyWidth + 2, this.arrowHeight + 2);
        this.font.drawStringLeft(graphics, 7 + this.softKeyWidth + 55, this.screenHeight - 13, "$" + this.prefs.money);
        // weapon is checked against firstWeapon before secondWeapon, so if both match,
        // firstAmmo is shown. Any other selection shows grenades.
        if(this.prefs.weapon == this.prefs.firstWeapon) {
            this.font.drawStringLeft(graphics, this.screenWidth - this.images[0].getWidth() / 3 - 1 - ImageFont.stringWidth(" ~ " + this.prefs.firstAmmo), this.screenHeight - 13, " ~ " + this.prefs.firstAmmo);
        } else if(this.prefs.weapon == this.prefs.secondWeapon) {
            this.font.drawStringLeft(graphics, this.screenWidth - this.images[0].getWidth() / 3 - 1 - ImageFont.stringWidth(" ~ " + this.prefs.secondAmmo), this.screenHeight - 13, " ~ " + this.prefs.secondAmmo);
        } else {
            this.font.drawStringLeft(graphics, this.screenWidth - this.images[0].getWidth() / 3 - 1 - ImageFont.stringWidth(" ~ " + this.prefs.grenades), this.screenHeight - 13, " ~ " + this.prefs.grenades);
        }

        // Frame 0 of bigImages[1] at the bottom left.
        graphics.setClip(1, this.screenHeight - 1 - this.arrowHeight, this.bigImages[1].getWidth() / 5, this.arrowHeight);
        graphics.drawImage(this.bigImages[1], 1, this.screenHeight - 1 - this.arrowHeight, Graphics.TOP | Graphics.LEFT);
        // Weapon 0 shows column 1 of row 2 of images[0]; other weapons use the same cell rule as
        // the summary screen.
        if(this.prefs.weapon == 0) {
            graphics.setClip(this.screenWidth - this.images[0].getWidth() / 3, this.screenHeight - this.images[0].getHeight() / 3, this.images[0].getWidth() / 3, this.images[0].getHeight() / 3);
            graphics.drawImage(this.images[0], this.screenWidth - this.images[0].getWidth() / 3 - this.images[0].getWidth() / 3, this.screenHeight - this.images[0].getHeight(), Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setClip(this.screenWidth - this.images[0].getWidth() / 3, this.screenHeight - this.images[0].getHeight() / 3, this.images[0].getWidth() / 3, this.images[0].getHeight() / 3);
            graphics.drawImage(this.images[0], this.screenWidth - this.images[0].getWidth() / 3 - this.images[0].getWidth() * ((this.prefs.weapon - 1) % 3) / 3, this.screenHeight - this.images[0].getHeight() / 3 - this.images[0].getHeight() * (1 + this.prefs.weapon / 4) / 3, Graphics.TOP | Graphics.LEFT);
        }

    }

    private void drawBackground(Graphics graphics) {
        graphics.setColor(this.skyColour);
        // Only the upper half is filled with the color held in skyColour.
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight / 2);
        // Anchored at the bottom, backdropY is the y of this image's bottom edge.
        graphics.drawImage(this.images[3], 0, this.backdropY, Graphics.BOTTOM | Graphics.LEFT);
        // Two copies of each strip side by side so the scroll offset never uncovers a gap.
        graphics.drawImage(this.images[2], this.backStripX, this.backStripY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.images[2], this.backStripX + this.frontStripWidth, this.backStripY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.images[1], this.frontStripX, this.frontStripY, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.images[1], this.frontStripX + this.backStripWidth, this.frontStripY, Graphics.TOP | Graphics.LEFT);
    }
    public int flipOffset;
    
    /**
     * Lift of a layered tile by its class from tileClasses: class 0 is 18 px, class 1 48 px, class
     * 2 none.
     */
    public static final int[] classHeights = new int[] {18, 48, 0};
    /**
     * Width of each of the five death frames.
     */
    public static final int[] deathWidths = new int[] {31, 27, 29, 29, 65};
    /**
     * For each rocket stage, the bottom edge of its frame in images[7]; subtracting rocketHeights
     * gives the top.
     */
    public static final int[] rocketOffsetY = new int[] {103, 127, 153, 152, 147, 123};
    /**
     * Height of each rocket stage frame.
     */
    public static final int[] rocketHeights = new int[] {12, 18, 25, 31, 35, 42};
    /**
     * Upper bounds of rocketFrame for stages 0 to 5; the last, 12, also ends the shot in
     * updateAttack.
     */
    public static final int[] rocketSteps = new int[] {2, 4, 6, 8, 10, 12};
    
    /**
     * Per-type tables, indexed by MapTile.type - 1. They all hold 39 entries, so type must be
     * 1..39, and an entry added to one must be added to all of them at the same index. A type
     * whose tileWidths entry is 0 is never drawn.
     */
    public static final int[] tileSheetX = new int[] {112, 144, 118, 0, 142, 82, 135, 0, 104, 0, 73, 0, 200,
    		0, 182, 0, 164, 0, 108, 0, 164, 212, 0, 255, 0, 28, 0, 0, 182, 164, 0, 175, 0, 43, 200, 0, 53, 104, 0};
    
    /**
     * Set on a rifle press; updateAttack clears it after three frames.
     */
    public boolean firingRifle;
    /**
     * -1 before dying; updateDeath counts it to 50.
     */
    public int deathFrame;
    /**
     * Death frame index picked from deathFrame by drawIndicators.
     */
    public int deathStage;
    /**
     * Rocket frame index picked from rocketFrame by drawIndicators.
     */
    public int rocketStage;
    
    private void drawGrid(Graphics g)
    { 	
        // cellX is a scratch value reset before the scan.
        cellX = 0;
        // Rows are drawn from 0 upward, so tiles and sprites of later rows overlap those drawn
        // before them.
        for (int i = 0; i < prefs.tileLists.length; i++)
        {
            for (int cell = 0; cell < prefs.tileLists[i].size(); cell++)
            {
                currentBlock = (MapTile) prefs.tileLists[i].elementAt(cell);
                // Each row is shifted right by (6 - i) * 7, so deeper rows sit further right, and
                // prefs.viewX is subtracted as the horizontal scroll. Example: column 3, row
                // 2, viewX 50 gives 75 + 28 - 50 = 53.
                cellX = (currentBlock.column * 25) + (7 - i - 1) * 7 - prefs.viewX;    
               	               	
                // Once a tile lies past the right edge the rest of the row is skipped, which
                // relies on the row being ordered by column. Tiles wholly left of the screen fall
                // into the empty branch. A positive state marks a layered tile, lifted by the
                // class height of state - 1.
                if (cellX > screenWidth)
                    cell = prefs.tileLists[i].size();
                else if ( (cellX + tileWidths[currentBlock.type - 1]) <= 0 );
                else if (currentBlock.state > 0 && tileWidths[currentBlock.type - 1] != 0)
            	{
                    //draw blocks background
                    g.setClip(cellX - tileShiftX[currentBlock.type - 1], topOffset + (i + 1) * 15 - tileHeights[currentBlock.type - 1] - classHeights[tileClasses[currentBlock.state - 1]], 
                    			tileWidths[currentBlock.type - 1], tileHeights[currentBlock.type - 1]);
                    // The sheet is offset so that the clip shows the sheet rectangle from x =
                    // tileSheetX to tileSheetX + tileWidths, ending at y = tileSheetY and
                    // tileHeights tall. Example: type 1 shows sheet x 112..141, y 262..296.
                    g.drawImage(images[4], cellX - tileShiftX[currentBlock.type - 1] - tileSheetX [currentBlock.type - 1],
                    			topOffset + (i + 1) * 15 - classHeights[ tileClasses[currentBlock.state - 1]] - tileSheetY [currentBlock.type - 1], Graphics.TOP | Graphics.LEFT);
                    
                    // Only a layered tile that equals selectedCell gets the 21x21 images[9]
                    // overlay, and only while targetInSight is false.
                    if (currentBlock != selectedCell || targetInSight)
                        continue;
                    
            		// The 21x21 overlay sits on top of the layered tile, at the same lift.
            		g.setClip(cellX, topOffset + (i + 1) * 15 - classHeights[ tileClasses[currentBlock.state - 1]] - 21, 21, 21);
                    g.drawImage(images[9], cellX, topOffset + (i + 1) * 15 - classHeights[ tileClasses[currentBlock.state - 1]] - 21, Graphics.TOP | Graphics.LEFT);                  	
            	}
                else if (tileWidths[currentBlock.type - 1] != 0)
                {
                    //draw block without layer offset
                    g.setClip(cellX - tileShiftX[currentBlock.type - 1], topOffset + (i + 1) * 15 - tileHeights[currentBlock.type - 1], 
                    				tileWidths[currentBlock.type - 1], tileHeights[currentBlock.type - 1]);
                    // Plain tiles sit directly on the row baseline with no lift.
                    g.drawImage(images[4], cellX - tileShiftX[currentBlock.type - 1] - tileSheetX [currentBlock.type - 1], 
                    				topOffset + (i + 1) * 15 - tileSheetY [currentBlock.type - 1], Graphics.TOP | Graphics.LEFT);
                }
            }
            // The player is drawn after the tiles of its own row, so later rows cover it.
            if (i == activeRow)
                drawIndicators(g);
            
            // Enemies belong to the row (posY - 4) / 15, the same formula as activeRow.
            for (int enemy = 0; enemy < enemies.size(); enemy++)
            {
                currentEntry = (Tower) enemies.elementAt(enemy);             
                if ( (currentEntry.posY - 4) / 15 == i)
                    drawEnemy(currentEntry, g);
            }
        }
        
        //draw bullets
        for (int i = 0; i < bullets.size(); i++)
            drawMarker( (Point) bullets.elementAt(i), g);

        //animation
        for (int i = 0; i < deathXs.size(); i++)
        {
            // Explosions use 44x50 frames of images[11], frame deathFrames / 3; x is in world
            // pixels and y already includes topOffset.
            g.setClip( ( (Integer) deathXs.elementAt(i)).intValue() - prefs.viewX, 
            		( (Integer) deathYs.elementAt(i)).intValue() - classHeights[ 0] - 50, 44, 50);
            g.drawImage(images[11], ( ( (Integer) deathXs.elementAt(i)).intValue() -
                                     ( (Integer) deathFrames.elementAt(i)).intValue() / 3 * 44 - prefs.viewX), 
                    			( (Integer) deathYs.elementAt(i)).intValue() - classHeights[ 0] - 50, Graphics.TOP | Graphics.LEFT);
        }

        // Ground-shot markers are drawn only within 40 px of the screen edges.
        for (int flag = 0; flag < prefs.flagActive.length; flag++)
        {
            if (prefs.flagXs[flag] != -1 && prefs.flagXs[flag] * 25 - prefs.viewX > -40 && 
            	prefs.flagXs[flag] * 25 - prefs.viewX < screenWidth + 40)
            {

                // flagActive moves the marker down one row per phase, with the row stagger applied
                // to x.
                g.setClip(prefs.flagXs[flag] * 25 - prefs.viewX +
                          (7 - prefs.flagYs[flag] - prefs.flagActive[flag] - 1) * 7 + 12, 
                             topOffset + (prefs.flagYs[flag] + prefs.flagActive[flag] - 1) * 15, 
                             8, 17);
                // Flag frames are 8 px wide and each lasts 3 ticks of frameIndex.
                g.drawImage(images[11],
                            prefs.flagXs[flag] * 25 - prefs.viewX +
                            (7 - prefs.flagYs[flag] - prefs.flagActive[flag] - 1) * 7 + 12 - 4 - 36 - 10 - frameIndex / 3 * 8, 
                              topOffset + (prefs.flagYs[flag] + prefs.flagActive[flag] - 1) * 15 - 50, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The tank bar shows while the tank is found and its x is left of the screen's right edge.
        if (prefs.tankFound && prefs.tankX - prefs.viewX < screenWidth)
        {
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xff00);
            // The green bar is 50 px when tankHits is 3. Example: tankHits 2 gives 33 px.
            g.fillRect(prefs.tankX - prefs.viewX + 25, prefs.tankY - (prefs.tankHeight * 3 / 2), (50 * prefs.tankHits / 3), 3);
            g.setColor(0);
            // A 51 px frame around the bar.
            g.drawRect(prefs.tankX - prefs.viewX + 25, prefs.tankY - (prefs.tankHeight * 3 / 2), 51, 3);
        }

        // The clip is reset so later draws are not cut.
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    private void drawIndicators(Graphics g)
    {
        // While dying only the death frame is drawn; the normal body, grenade and hurt marker are
        // skipped.
        if (dying)
        {
            // deathFrame is bucketed by the deathSteps thresholds 15, 20, 25, 35, 50. When no range
            // matches, deathStage keeps its previous value.
            if (deathFrame >= 0 && deathFrame <= deathSteps[0])
                deathStage = 0;
            else if (deathFrame > deathSteps[0] && deathFrame < deathSteps[1])
                deathStage = 1;
            else if (deathFrame > deathSteps[1] && deathFrame < deathSteps[2])
                deathStage = 2;
            else if (deathFrame > deathSteps[2] && deathFrame < deathSteps[3])
                deathStage = 3;          
            else if (deathFrame > deathSteps[3] && deathFrame < deathSteps[4])
                deathStage = 4;

            // Stage 0 shows sheet x 212..242, y 30..78 of images[7], with its bottom on prefs.playerY.
            g.setClip(prefs.playerX, prefs.playerY - deathHeights[deathStage], deathWidths[deathStage], deathHeights[deathStage]);
            // The sheet is shifted so the clip shows the stage's frame.
            g.drawImage(images[7], prefs.playerX - deathOffsetX[deathStage], prefs.playerY - deathOffsetY[deathStage], 
            				Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            // Facing 0 draws from images[7] with parts to the right of prefs.playerX. Any other value
            // uses images[8] with parts clipped to the left and shifted by flipOffset.
            if (prefs.facing == 0)
            {
                // Legs: a 27x30 clip at the player's bottom.
                g.setClip(prefs.playerX, prefs.playerY - 30, 27, 30);
                // Body frame is walkFrame / ticksPerFrame, 27 px each, so ticksPerFrame must not be 0.
                // Example: walkFrame 5, ticksPerFrame 2 gives frame 2, 54 px in.
                g.drawImage(images[7], prefs.playerX - prefs.walkFrame / prefs.ticksPerFrame * 27, prefs.playerY - 30, 
                				Graphics.TOP | Graphics.LEFT);

                // Crouching moves every upper part 11 px down while the 30 px lower
                // part stays put.
                g.setClip(prefs.playerX, prefs.playerY - 30 - 24 + 11 * prefs.crouched, 27, 24);
                g.drawImage(images[7], prefs.playerX, prefs.playerY - 60 + 4 - 24 - 23 + 11 * prefs.crouched, 
                				Graphics.TOP | Graphics.LEFT);

                // weapon 1 and up picks arm frame weapon - 1, 35 px wide. Only one
                // of firingRifle, firingShotgun, firingMachineGun or firingRocket adds its overlay, in that priority.
                if (prefs.weapon > 0)
                {
                    // The arm clip moves by extraWidth / 2, which each firing animation changes
                    // per tick.
                    g.setClip(prefs.playerX + extraWidth / 2 + 1, prefs.playerY - 30 - 23 + 4 + 11 * prefs.crouched,
                    						35, 23);
                    // Arm frame weapon - 1, 35 px wide, in the band above the legs.
                    g.drawImage(images[7], prefs.playerX + 1 - 35 * (prefs.weapon - 1) + extraWidth / 2, 
                    						prefs.playerY - 60 - 23 + 11 * prefs.crouched + 4, Graphics.TOP | Graphics.LEFT);

                    // Muzzle flashes are 17x17 frames; the rifle uses frames starting 48 px into
                    // the sheet.
                    if (firingRifle)
                    {
                        if (rifleFrame > -1)
                        {
                            g.setClip(prefs.playerX + 34, prefs.playerY - 30 - 23 + 11 * prefs.crouched + 2, 17, 17);
                            g.drawImage(images[7], prefs.playerX + 34 - 48 - rifleFrame * 17, 
                            		prefs.playerY - 60 - 46 - 17 + 11 * prefs.crouched - 4, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else if (firingShotgun)
                    {
                        if (shotgunFrame > -1)
                        {
                            g.setClip(prefs.playerX + 35, prefs.playerY - 30 - 23 + 2 + 11 * prefs.crouched + 4, 17, 17);
                            // Shotgun frames follow the rifle frames, three 17 px cells further
                            // on.
                            g.drawImage(images[7], 
                                    prefs.playerX + 35 - 48 - (shotgunFrame + 3) * 17, prefs.playerY - 60 - 46 - 17 + 11 * prefs.crouched - 1, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else if (firingMachineGun)
                    {
                        if (machineGunFrame > -1)
                        {
                            // The machine gun flash uses the band 17 px higher and 7 px lower on
                            // screen.
                            g.setClip(prefs.playerX + 32, prefs.playerY - 30 - 23 + 11 * prefs.crouched + 9, 17, 17);
                            g.drawImage(images[7], prefs.playerX + 32 - 48 - machineGunFrame * 17, 
                            				prefs.playerY - 60 - 46 - 34 + 11 * prefs.crouched + 2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else if (firingRocket)
                    {
                        // rocketFrame is bucketed by rocketSteps 2..12 into stages 0..5. A value
                        // matching no range keeps the previous rocketStage.
                        if (rocketFrame >= 0 && rocketFrame <= rocketSteps[0])
                        {
                            rocketStage = 0;
                        }
                        else if (rocketFrame > rocketSteps[0] && rocketFrame < rocketSteps[1])
                        {
                            rocketStage = 1;
                        }
                        else if (rocketFrame > rocketSteps[1] && rocketFrame < rocketSteps[2])
                        {
                            rocketStage = 2;
                        }
                        else if (rocketFrame > rocketSteps[2] && rocketFrame < rocketSteps[3])
                        {
                            rocketStage = 3;
                        }
                        else if (rocketFrame > rocketSteps[3] && rocketFrame < rocketSteps[4])
                        {
                            rocketStage = 4;
                        }
                        else if (rocketFrame > rocketSteps[4] && rocketFrame < rocketSteps[5])
                        {
                            rocketStage = 5;
                        }

                        // Clip and sheet offsets for the stage, placed right of the player.
                        g.setClip(prefs.playerX + 36, prefs.playerY - 1 - 30 - rocketHeights[rocketStage], 
                        				rocketWidths[rocketStage], rocketHeights[rocketStage]);
                        g.drawImage(images[7], prefs.playerX + 36 - rocketOffsetX[rocketStage], 
                        				prefs.playerY - 1 - 30 - rocketOffsetY[rocketStage], Graphics.TOP | Graphics.LEFT);
                    }
                }
                else
                {
                    // Without a weapon, fireStage selects a 35x23 frame at 35 * (1 + fireStage).
                    // Stage 2 is clipped at prefs.playerX rather than 7 px to its left.
                    if (fireStage == 2)
                    {
                        // Stage 2 shows the release frame.
                        g.setClip(prefs.playerX, prefs.playerY - 30 - 23 + 11 * prefs.crouched, 35, 23);
                        g.drawImage(images[7], prefs.playerX + 1 - 35 * (1 + fireStage), 
                        		prefs.playerY - 30 - 72 - 4 + 11 * prefs.crouched, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        g.setClip(prefs.playerX - 7, prefs.playerY - 30 - 23 + 11 * prefs.crouched, 35, 23);
                        g.drawImage(images[7], prefs.playerX + 1 - 35 * (1 + fireStage) - 6, 
                        		prefs.playerY - 30 - 72 - 4 + 11 * prefs.crouched, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            else
            {
                // Mirrored body from images[8]: frames are counted from its right end through
                // flipOffset.
                g.setClip(prefs.playerX, prefs.playerY - 30, 27, 30);
                // Walk frame walkFrame / ticksPerFrame, mirrored, so ticksPerFrame must not be 0
                // here either.
                g.drawImage(images[8], prefs.playerX + (prefs.walkFrame / prefs.ticksPerFrame + 1) * 27 - flipOffset, 
                		prefs.playerY - 30, Graphics.TOP | Graphics.LEFT);

                // Mirrored upper part, moving down 11 px when crouched.
                g.setClip(prefs.playerX, prefs.playerY - 30 - 24 + 2 + 11 * prefs.crouched, 27, 24);
                g.drawImage(images[8], -flipOffset + prefs.playerX + 27 - 1, prefs.playerY - 60 - 24 - 23 + 4 + 11 * prefs.crouched, 
                		Graphics.TOP | Graphics.LEFT);

                if (prefs.weapon > 0)
                {
                    // Mirrored arm, clipped left of the player and shifted by extraWidth / 2.
                    g.setClip(prefs.playerX - 9 - extraWidth / 2, prefs.playerY - 30 - 23 + 4 + 11 * prefs.crouched, 35, 23);
                    // Arm frame from the right end of images[8], 35 px per weapon.
                    g.drawImage(images[8], -flipOffset + prefs.playerX + 35 * prefs.weapon - 9 - extraWidth / 2, 
                    		prefs.playerY - 60 - 23 + 11 * prefs.crouched + 4, Graphics.TOP | Graphics.LEFT);

                    if (firingRifle)
                    {
                        if (rifleFrame > -1)
                        {
                            g.setClip(prefs.playerX - 26, prefs.playerY - 30 - 23 + 11 * prefs.crouched + 2, 17, 17);
                            g.drawImage(images[8], -flipOffset - 26 + prefs.playerX + 48 + (rifleFrame + 1) * 17, 
                            		prefs.playerY - 60 - 46 - 17 + 11 * prefs.crouched - 4, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else if (firingShotgun)
                    {
                        if (shotgunFrame > -1)
                        {
                            g.setClip(prefs.playerX - 25, prefs.playerY - 30 - 23 + 2 + 11 * prefs.crouched + 4, 17, 17);
                            g.drawImage(images[8], -flipOffset - 25 + prefs.playerX + 48 + (shotgunFrame + 4) * 17, 
                            		prefs.playerY - 60 - 46 - 17 + 11 * prefs.crouched - 1, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else if (firingMachineGun)
                    {
                        if (machineGunFrame > -1)
                        {
                            g.setClip(prefs.playerX - 20, prefs.playerY - 30 - 23 + 11 * prefs.crouched + 9, 17, 17);
                            g.drawImage(images[8], -flipOffset + prefs.playerX - 20 + 48 + (machineGunFrame + 1) * 17, 
                            		prefs.playerY - 60 - 46 - 34 + 11 * prefs.crouched + 2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else if (firingRocket)
                    {
                        if (rocketFrame >= 0 && rocketFrame <= rocketSteps[0])
                        {
                            rocketStage = 0;
                        }
                        else if (rocketFrame > rocketSteps[0] && rocketFrame < rocketSteps[1])
                        {
                            rocketStage = 1;
                        }
                        else if (rocketFrame > rocketSteps[1] && rocketFrame < rocketSteps[2])
                        {
                            rocketStage = 2;
                        }
                        else if (rocketFrame > rocketSteps[2] && rocketFrame < rocketSteps[3])
                        {
                            rocketStage = 3;
                        }
                        else if (rocketFrame > rocketSteps[3] && rocketFrame < rocketSteps[4])
                        {
                            rocketStage = 4;
                        }
                        else if (rocketFrame > rocketSteps[4] && rocketFrame < rocketSteps[5])
                        {
                            rocketStage = 5;
                        }

                        // Mirrored rocket frame, clipped left of the player.
                        g.setClip(prefs.playerX - 7 - rocketWidths[rocketStage], 
                        		prefs.playerY - 1 - 30 - rocketHeights[rocketStage], rocketWidths[rocketStage], rocketHeights[rocketStage]);
                        // Mirrored rocket frames are measured from the right edge of images[8], so
                        // this depends on that image's width.
                        g.drawImage(images[8], 
                        		prefs.playerX - 7 - images[8].getWidth() + rocketOffsetX[rocketStage], 
                                prefs.playerY - 1 - 30 - rocketOffsetY[rocketStage], Graphics.TOP | Graphics.LEFT);
                    }
                }
                else
                {
                    if (fireStage == 2)
                    {
                        g.setClip(prefs.playerX - 10, prefs.playerY - 30 - 23 + 1 + 11 * prefs.crouched, 35, 23);
                        g.drawImage(images[8], -flipOffset + prefs.playerX + 1 + 35 * (2 + fireStage) - 12, 
                        		prefs.playerY - 30 - 72 - 4 + 11 * prefs.crouched, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        g.setClip(prefs.playerX - 2, prefs.playerY - 30 - 23 + 1 + 11 * prefs.crouched, 35, 23);
                        g.drawImage(images[8], -flipOffset + prefs.playerX + 1 + 35 * (2 + fireStage) - 5, 
                        		prefs.playerY - 30 - 72 - 4 + 11 * prefs.crouched, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        	// The grenade, its impact and the hurt marker are drawn only while not dying.
        	if (throwing)
        	{
        	    if (throwSide == 0)
        	    {
        		    if (throwFrame > -1)
        		    {
                        // The grenade icon follows curve point throwFrame / 2, clipped to 12x12.
                        g.setClip(throwStartX + curveX[throwFrame / 2], throwStartY - curveY[throwFrame / 2], 12, 12);
                        // The icon animates through 4 frames of 12 px. Example: throwFrame 5 draws
                        // curve point 2 (31, 66) with frame 1.
                        g.drawImage(images[7], throwStartX + curveX[throwFrame / 2] - throwFrame % 4 * 12, 
                                throwStartY - curveY[throwFrame / 2] - 76, Graphics.TOP | Graphics.LEFT);
        		    }
        	    }
        	    else
        	    {
        		    if (throwFrame > -1)
        		    {
                        // throwSide other than 0 mirrors the path to the left of throwStartX. The extra
                        // 12 keeps the clip on the icon's left edge.
                        g.setClip(throwStartX - 12 - curveX[throwFrame / 2], throwStartY - curveY[throwFrame / 2], 12, 12);
                        g.drawImage(images[8], -flipOffset + throwStartX - curveX[throwFrame / 2] + throwFrame % 4 * 12, 
                                throwStartY - curveY[throwFrame / 2] - 76, Graphics.TOP | Graphics.LEFT);
        		    }
        	    }
        	}
        	else if (impacting)
        	{
                // The impact uses the same 44x50 explosion frames of images[11].
                g.setClip(impactX, impactY, 44, 50);
                // impactFrame / 3 picks the 44x50 explosion frame.
                g.drawImage(images[11], impactX - impactFrame / 3 * 44, impactY, Graphics.TOP | Graphics.LEFT);
            }

            // The hurt marker is drawn while hurtFrame runs 0 to 5.
            if (hurting)
            {
                if (hurtFrame > -1)
                {
                    // The marker drifts 2 px left per hurtFrame step. Its 12 px frame advances
                    // every 2 steps, taken from the row 50 px above in images[11].
                    g.setClip(prefs.playerWorldX - prefs.viewX - hurtFrame * 2, topOffset + hurtY, 12, 12);
                    // The marker's position uses playerWorldX less viewX, its screen x.
                    g.drawImage(images[11], 
                                prefs.playerWorldX - prefs.viewX - 12 * (hurtFrame / 2) - hurtFrame * 2, 
                                topOffset + hurtY - 50, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }


    /**
     * While true, the fire key does nothing in play.
     */
    public boolean fireBlocked;
    public boolean enemyTargeted; // цель — враг, а не клетка карты
    public boolean outOfAmmo; // у выбранного оружия кончились патроны
    /**
     * 0 to 2 select a supplies column, 3 the buy-all row.
     */
    public int shopCursor;
    /**
     * Set from the pause menu's row 2; processKey then handles the restart confirmation.
     */
    public boolean restartConfirmOpen;

    /**
     * Draws one Tower; while dead is false it is alive and uses the 50x50 sprite sheet, once
     * dead is true only its death frame is drawn.
     */
    private void drawEnemy(Tower e, Graphics g) {
        // Living enemies use 50x50 frames from images[5] (facing 0) or images[6] (facing 1).
        if (!e.dead) {
            // The clip is the enemy's 50x50 box, bottom on its posY.
            g.setClip(e.posX - prefs.viewX, topOffset + e.posY - 50, 50, 50);
            // images[6] is the second copy loaded through Sprite.loadImage.
            Image src = e.facing == 0 ? images[5] : images[6];
            // The frame column is cooldown / (fireRange / 3), so fireRange must be at least 3;
            // with fireRange 9 and cooldown 7 it is 7 / 3 = 2, 100 px in. images[6] frames are
            // counted from its right end through barY.
            int sx = e.facing == 0 ? e.posX - prefs.viewX - e.cooldown / (e.fireRange / 3) * 50
                    : -barY + e.posX - prefs.viewX + (e.cooldown / (e.fireRange / 3) + 1) * 50;
            // Each kind has a band two fifths of the sheet height; kind must be at least 1.
            int sy = topOffset + e.posY - 50 - src.getHeight() * 2 / 5 * (e.kind - 1);
            g.drawImage(src, sx, sy, Graphics.TOP | Graphics.LEFT);
            // The target mark shows only while a target is locked and in sight, for the target
            // itself.
            if (targetLocked && !failedOpen && targetInSight && (e == targetEnemy)) {
                // рисуем метку цели
                g.setClip(e.posX - prefs.viewX + 10, topOffset + e.posY - 25 - cursorRow - 10, 21, 21);
                g.drawImage(images[9], e.posX - prefs.viewX + 10, topOffset + e.posY - 25 - cursorRow - 10, Graphics.TOP | Graphics.LEFT);
            }
            // The hit mark runs while hurtFrame is 0 to 5.
            if (e.hurt && e.hurtFrame > -1) {
                // отметка попадания
                g.setClip(e.posX - prefs.viewX + 25 + e.hurtFrame * 2, topOffset + e.posY - 25 - 6 - cursorRow, 12, 12);
                g.drawImage(images[11], e.posX - prefs.viewX + 25 - 12 * (e.hurtFrame / 2) + e.hurtFrame * 2, -50 + topOffset + e.posY - 25 - 6 - cursorRow, Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            // health bar
            g.setColor(e.hitPoints <= e.fullHitPoints / 5 ? 16711680 : 65280);
            // The colour is set above from hitPoints against one fifth of fullHitPoints; kind 3
            // gets a wider bar.
            if (e.kind != 3) {
                // A full bar is 25 px inside a 26 px frame; fullHitPoints must be nonzero.
                g.fillRect(e.posX - prefs.viewX + 16, topOffset + e.posY - 50 - 5, e.hitPoints * 50 / 2 / e.fullHitPoints, 2);
                g.setColor(6579302);
                g.drawRect(e.posX - prefs.viewX + 16 - 1, topOffset + e.posY - 50 - 6, 26, 3);
            } else {
                // A kind 3 bar is 50 px full inside a 51 px frame.
                g.fillRect(e.posX - prefs.viewX + 3, topOffset + e.posY - 50 - 5, e.hitPoints * 50 / e.fullHitPoints, 2);
                g.setColor(6579302);
                g.drawRect(e.posX - prefs.viewX + 2, topOffset + e.posY - 50 - 6, 51, 3);
                // With no shield left, both the second bar and the overlay icon are skipped.
                if (e.shield <= 0) return;
                // вторая полоса над полосой здоровья
                g.setColor(12129264);
                // Width is shield * 50 / fullShield, so fullShield must be nonzero; with shield 20
                // and fullShield 40 the bar is 25 px.
                g.fillRect(e.posX - prefs.viewX + 3, topOffset + e.posY - 50 - 9, e.shield * 50 / e.fullShield, 2);
                g.setColor(6579302);
                g.drawRect(e.posX - prefs.viewX + 2, topOffset + e.posY - 50 - 10, 51, 3);
                // Shield overlay, a 36x36 frame of images[11], centred on the enemy.
                g.setClip(e.posX - prefs.viewX, topOffset + e.posY - 25 - 18, 36, 36);
                // Frame shieldFrame / 4, so shieldFrame 0 to 16 gives frames 0 to 4.
                g.drawImage(images[11], e.posX - prefs.viewX - shieldFrame / 4 * 36, topOffset + e.posY - 25 - 18 - 50 - 17, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            // Lane is 0 for deathCount 0 to 4, 1 for 5 to 9 and 2 for 10 and up; a negative
            // deathCount keeps the lane from the previous call because enemyLane is a field.
            if (e.deathCount >= 0 && e.deathCount < 5) enemyLane = 0;
            else if (e.deathCount >= 5 && e.deathCount < 10) enemyLane = 1;
            else if (e.deathCount >= 10) enemyLane = 2;
            // кадры гибели врага
            if (e.facing == 0) {
                // Death frames for facing 0 are counted from the right end of images[5], in the 50
                // px band above the living frames.
                g.setClip(e.posX - prefs.viewX - 25, topOffset + e.posY - 50, 50, 50);
                // lane 0 shows the last 50 px of the band, lane 2 the third from the end.
                g.drawImage(images[5], -images[5].getWidth() + e.posX - prefs.viewX + (enemyLane + 1) * 50 - 25, topOffset + e.posY - 100 - images[5].getHeight() * 2 / 5 * (e.kind - 1), Graphics.TOP | Graphics.LEFT);
            } else {
                // Death frames for facing 1 come from images[6], lane * 50 px in.
                g.setClip(e.posX - prefs.viewX + 25, topOffset + e.posY - 50, 50, 50);
                g.drawImage(images[6], e.posX - prefs.viewX - enemyLane * 50 + 25, topOffset + e.posY - 100 - images[6].getHeight() * 2 / 5 * (e.kind - 1), Graphics.TOP | Graphics.LEFT);
            }

        }
    }

    public final void drawMarker(Point p, Graphics g) {
        // Bullets are 10x5, showing sheet x 36, y 50 of images[11].
        g.setClip(p.x - prefs.viewX, topOffset + p.y, 10, 5);
        g.drawImage(images[11], p.x - prefs.viewX - 36, topOffset + p.y - 50, Graphics.TOP | Graphics.LEFT);
    }

    private void drawHintIcon(Graphics g) {
        // A 30x33 part of images[9] from sheet x 24, a third of the way down the right edge.
        g.setClip(this.screenWidth - 1 - 30, this.screenHeight / 3, 30, 33);
        g.drawImage(this.images[9], this.screenWidth - 1 - 30 - 24, this.screenHeight / 3, Graphics.TOP | Graphics.LEFT);
    }

    // обработка клавиш: сначала открытые окна и диалоги, затем игровое управление
    private void processKey(int key) {
        // Keys go to the first open overlay in this order; only with none open do they control the
        // player.
        if (briefingOpen) {
            // Confirm closes the briefing and starts play; up and down scroll it when the text
            // overflows.
            if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) briefingOpen = false;
            else if (key == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
                if (firstLine > 1 && scrollThumbY != -1) firstLine--;
            } else if ((key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) && firstLine <= lineCount - visibleLines && scrollThumbY != -1)
                firstLine++;
        } else if (pauseOpen) {
            // -6 closes the pause menu; confirm resumes on row 0, toggles music on row 1, and
            // opens a confirmation on rows 2 and 3.
            if (key == -6) {
                pauseOpen = false;
                cursor = 0;
            } else if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
                if (cursor == 0) {
                    pauseOpen = false;
                } else if (cursor == 1) {
                    // Clearing prefs.musicOn stops the music, and
                    // setting it starts track 0.
                    if (prefs.musicOn) {
                        prefs.musicOn = false;
                        stopMusic();
                    }else
                    {
                        prefs.musicOn = true;
                        playMusic(0);
                    }
                } else if (cursor == 2) {
                    pauseOpen = false;
                    restartConfirmOpen = true;
                    cursor = 0;
                } else if (cursor == 3) {
                    pauseOpen = false;
                    quitConfirmOpen = true;
                    cursor = 0;
                }
            } else if (key == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT || key == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT) {
                // Left and right also toggle music on row 1.
                if (cursor == 1) {
                    if (prefs.musicOn) {
                        prefs.musicOn = false;
                        stopMusic();
                    }else
                    {
                        prefs.musicOn = true;
                        playMusic(0);
                    }
                }
            } else if (key == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
                // Up and down wrap over the four rows.
                if (cursor == 0) cursor = 3;
                else cursor--;
            } else if (key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
                if (cursor == 3) cursor = 0;
                else cursor++;
            }
        } else if (restartConfirmOpen) {
            // -6 returns to the pause menu.
            if (key == -6) {
                restartConfirmOpen = false;
                pauseOpen = true;
                cursor = 0;
            } else if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
                // Row 0 reloads the game group, which runs initGameState and reloads the map for
                // the same level.
                if (cursor == 0) {
                    restartConfirmOpen = false;
                    // screenState must be set before loadImages, which reads the current screen.
                    screenState = 15;
                    // loadImages opens the briefing again for the level.
                    loadImages(1, 0);
                } else {
                    restartConfirmOpen = false;
                    pauseOpen = true;
                    cursor = 0;
                }
            } else if (key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN || key == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
                if (cursor == 0) cursor = 1;
                else cursor = 0;
            }
        } else if (quitConfirmOpen) {
            // -6 returns to the pause menu.
            if (key == -6) {
                quitConfirmOpen = false;
                pauseOpen = true;
                cursor = 0;
            } else if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
                if (cursor == 0) {
                    quitConfirmOpen = false;
                    // State 16 makes advanceScreen inside loadImages land on the main menu.
                    screenState = 16;
                    loadImages(0, 0);
                } else {
                    quitConfirmOpen = false;
                    pauseOpen = true;
                    cursor = 0;
                }
            } else if (key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN || key == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
                if (cursor == 0) cursor = 1;
                else cursor = 0;
            }
        } else if (failedOpen) {
            // Keys are ignored for the first two seconds after the failed overlay opens.
            if (System.currentTimeMillis() - deathTime > 2000L) {
                // -6 returns to the main menu.
                if (key == -6) {
                    failedOpen = false;
                    screenState = 16;
                    loadImages(0, 0);
                } else if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
                    // Row 0 returns to the level list; row 1 returns to the main menu.
                    if (cursor == 0) {
                        failedOpen = false;
                        screenState = 16;
                        loadImages(0, 0);
                        // The state is changed to 11 only after loadImages has run with 16, and
                        // the cursor is restored from the saved level, which is 1-based.
                        screenState = 11;
                        cursor = prefs.savedLevel - 1;
                        chapter = prefs.savedChapter;
                    } else {
                        failedOpen = false;
                        screenState = 16;
                        loadImages(0, 0);
                    }
                } else if (key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN || key == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
                    if (cursor == 0) cursor = 1;
                    else cursor = 0;
                }
            }
        } else if (completeOpen) {
            // Keys are ignored for the first two seconds after the complete overlay opens.
            if (System.currentTimeMillis() - deathTime > 2000L) {
                if (key == -6) {
                    // On stage 2 with levelsPerChapter[2] equal to levelInChapter, the round ends here
                    // and returns before advanceState and before completeOpen is cleared.
                    if (chapter == 2 && BosPrefClass.levelsPerChapter[2] == levelInChapter) {
                        finishRound();
                        return;
                    }
                    advanceState();
                    completeOpen = false;
                    screenState = 16;
                    loadImages(0, 0);
                } else if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
                    if (chapter == 2 && BosPrefClass.levelsPerChapter[2] == levelInChapter) {
                        finishRound();
                        return;
                    }
                    // Row 0 returns to the level list; row 1 returns to the main menu.
                    if (cursor == 0) {
                        completeOpen = false;
                        screenState = 16;
                        loadImages(0, 0);
                        screenState = 11;
                        // advanceState runs after the load, so the cursor below reflects the newly
                        // unlocked level.
                        advanceState();
                        cursor = prefs.savedLevel - 1;
                        chapter = prefs.savedChapter;
                    } else {
                        completeOpen = false;
                        screenState = 16;
                        loadImages(0, 0);
                        advanceState();
                    }
                } else if (key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN || key == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
                    if (cursor == 0) cursor = 1;
                    else cursor = 0;
                }
            }
        } else if (finished) {
            // Confirm leaves the victory screen for the main menu.
            if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
                finished = false;
                screenState = 16;
                loadImages(0, 0);
            }
        } else if (armourOpen) {
            // -6 closes the armour panel without buying.
            if (key == -6) armourOpen = false;
            else if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
                // Filling rows up to 12 costs 25 per missing row; with armour 8 it costs 100 and
                // needs money of at least 100.
                if (25 * (12 - prefs.armour) <= prefs.money) {
                    prefs.money -= 25 * (12 - prefs.armour);
                    prefs.armour = 12;
                }
                // The panel closes whether or not the purchase went through.
                armourOpen = false;
            }
        } else if (suppliesOpen) {
            // -6 closes the supplies panel and resets its cursor.
            if (key == -6) {
                suppliesOpen = false;
                shopCursor = 0;
            } else if (key == -7 || key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
                // A row's full-refill price is the whole steps still missing times the unit price,
                // plus one more unit when a partial step remains, as the panel shows it. With
                // maxAmmo 10, firstAmmo 3 and packSizes 3 the missing amount is 7, so a is 2,
                // then the remainder adds one unit, for 3 units.
                int a = (BosPrefClass.maxAmmo[prefs.firstWeapon] - prefs.firstAmmo) / BosPrefClass.packSizes[prefs.firstWeapon];
                int b = a * BosPrefClass.packPrices[prefs.firstWeapon];
                a = (BosPrefClass.maxAmmo[prefs.secondWeapon] - prefs.secondAmmo) / BosPrefClass.packSizes[prefs.secondWeapon];
                int c = a * BosPrefClass.packPrices[prefs.secondWeapon];
                a = (BosPrefClass.maxAmmo[0] - prefs.grenades) / BosPrefClass.packSizes[0];
                int d = a * BosPrefClass.packPrices[0];
                if ((BosPrefClass.maxAmmo[prefs.firstWeapon] - prefs.firstAmmo) % BosPrefClass.packSizes[prefs.firstWeapon] != 0)
                    b += BosPrefClass.packPrices[prefs.firstWeapon];
                if ((BosPrefClass.maxAmmo[prefs.secondWeapon] - prefs.secondAmmo) % BosPrefClass.packSizes[prefs.secondWeapon] != 0)
                    c += BosPrefClass.packPrices[prefs.secondWeapon];
                // shopCursor 0 buys one block of the first weapon's ammunition.
                if (shopCursor == 0) {
                    // A purchase needs money strictly above the price, and the result is
                    // clamped to maxAmmo.
                    if ((prefs.money > BosPrefClass.packPrices[prefs.firstWeapon]) && (prefs.firstAmmo < BosPrefClass.maxAmmo[prefs.firstWeapon])) {
                        prefs.money -= BosPrefClass.packPrices[prefs.firstWeapon];
                        prefs.firstAmmo += BosPrefClass.packSizes[prefs.firstWeapon];
                        if (prefs.firstAmmo > BosPrefClass.maxAmmo[prefs.firstWeapon])
                            prefs.firstAmmo = BosPrefClass.maxAmmo[prefs.firstWeapon];
                    }
                } else if (shopCursor == 1) {
                    // The second column returns early instead of nesting, with the same conditions
                    // as the first.
                    if (!(prefs.money > BosPrefClass.packPrices[prefs.secondWeapon])) return;
                    if (prefs.secondAmmo >= BosPrefClass.maxAmmo[prefs.secondWeapon]) return;
                    prefs.money -= BosPrefClass.packPrices[prefs.secondWeapon];
                    prefs.secondAmmo += BosPrefClass.packSizes[prefs.secondWeapon];
                    if (prefs.secondAmmo > BosPrefClass.maxAmmo[prefs.secondWeapon])
                        prefs.secondAmmo = BosPrefClass.maxAmmo[prefs.secondWeapon];
                } else if (shopCursor == 2) {
                    // Grenades are not clamped, so one purchase can take grenades past maxAmmo[0].
                    if ((prefs.money > BosPrefClass.packPrices[0]) && (prefs.grenades < BosPrefClass.maxAmmo[0])) {
                        prefs.money -= BosPrefClass.packPrices[0];
                        prefs.grenades += BosPrefClass.packSizes[0];
                    }
                } else {
                    // покупка всего сразу
                    if (!(prefs.money > b + c + d)) return;
                    // Buy-all needs money strictly above the total and at least one stat below its
                    // cap, then fills all three.
                    if ((prefs.secondAmmo >= BosPrefClass.maxAmmo[prefs.secondWeapon]) && (prefs.firstAmmo >= BosPrefClass.maxAmmo[prefs.firstWeapon]) && (prefs.grenades >= BosPrefClass.maxAmmo[0])) {
                        return;
                    }
                    // The total charged is the same b + c + d that drawSuppliesPanel shows.
                    prefs.money -= b + c + d;
                    prefs.firstAmmo = BosPrefClass.maxAmmo[prefs.firstWeapon];
                    prefs.secondAmmo = BosPrefClass.maxAmmo[prefs.secondWeapon];
                    prefs.grenades = BosPrefClass.maxAmmo[0];
                }
            } else if (key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
                // DOWN jumps to the buy-all row and UP back to column 0; left and right move among
                // columns 0 to 2.
                shopCursor = 3;
            } else if (key == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
                shopCursor = 0;
            } else if (key == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT) {
                // From row 3, LEFT goes to column 2.
                if (shopCursor > 0) shopCursor--;
            } else if (key == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT) {
                if (shopCursor < 2) shopCursor++;
            }
        } else if (ambush) {
            // Keys are ignored during the ambush.
            return;
        } else {
            // -6 opens the pause menu; -7 is ignored in play.
            if (key == -6) {
                pauseOpen = true;
                return;
            } else if (key == -7) return;
            // No control while auto scrolling or dying.
            if (autoScrolling || dying) return;
            // The fire key spends ammunition, starts the shot animation and resolves a single hit.
            if (key == Canvas.KEY_NUM5 || keyCode == Canvas.FIRE) {
                // While fireBlocked is true the fire key does nothing.
                if (!fireBlocked) {
                    // When walkFrame reaches standFrame, crouched, walkFrame and the direction flags
                    // are reset and the canvas is armed.
                    if (prefs.walkFrame == prefs.standFrame) {
                        prefs.crouched = 0;
                        prefs.walkFrame = 0;
                        prefs.movingRight = false;
                        prefs.movingLeft = false;
                        armed = true;
                    }
                    outOfAmmo = false;
                    // Only the firstWeapon and secondWeapon weapons use up ammo; any other
                    // positive selection fires without a count.
                    if (prefs.weapon > 0) {
                        if (prefs.weapon == prefs.firstWeapon) {
                            if (prefs.firstAmmo > 0) prefs.firstAmmo--;
                            else outOfAmmo = true;
                        } else if (prefs.weapon == prefs.secondWeapon) {
                            if (prefs.secondAmmo > 0) prefs.secondAmmo--;
                            else outOfAmmo = true;
                        }
                    }
                    // Weapon 0 spends a life on an explosion and deals no direct damage, since the
                    // damage step below needs weapon above 0.
                    if (prefs.weapon == 0) {
                        if (prefs.grenades > 0) {
                            // throwStarting starts the wind-up in updateAttack; the grenade count
                            // drops at once.
                            throwStarting = true;
                            prefs.grenades--;
                        }
                    } else if (prefs.weapon == 1 && !outOfAmmo) {
                        // Weapon 1 sets firingRifle, 3 firingMachineGun, 2 firingShotgun and 4
                        // firingRocket; the machine gun keeps firing from updateAttack until
                        // releaseKey clears it.
                        firingRifle = true;
                    } else if (prefs.weapon == 3 && !outOfAmmo) {
                        firingMachineGun = true;
                    } else if (prefs.weapon == 2 && !outOfAmmo) {
                        firingShotgun = true;
                    } else if (prefs.weapon == 4 && !outOfAmmo) {
                        firingRocket = true;
                    }
                    // A press deals its damage once here; the machine gun also deals damage each
                    // tick in updateAttack.
                    if (prefs.weapon > 0) {
                        if (!outOfAmmo) {
                            // The enemy is hit only when it is the target and no breakable tile
                            // stands in between.
                            if (targetEnemy != null && targetInSight) {
                                // The shield takes all the damage while it is
                                // above 0; hitPoints are reduced only once it is gone.
                                if (targetEnemy.shield > 0) {
                                    targetEnemy.shield -= BosPrefClass.weaponDamages[prefs.weapon];
                                } else {
                                    targetEnemy.hitPoints -= BosPrefClass.weaponDamages[prefs.weapon];
                                    // A kill sets dead, which switches drawEnemy to the death
                                    // frame; a hit that is not a kill sets hurt instead,
                                    // which shows the hit mark.
                                    if (targetEnemy.hitPoints <= 0 && !targetEnemy.dead) {
                                        if (currentEnemy.kind == 3) {
                                            deathXs.addElement(new Integer(currentEnemy.posX));
                                            deathYs.addElement(new Integer(currentEnemy.posY + topOffset + 10));
                                            deathFrames.addElement(new Integer(0));
                                            deathXs.addElement(new Integer(currentEnemy.posX + 5));
                                            deathYs.addElement(new Integer(currentEnemy.posY + topOffset + 5));
                                            deathFrames.addElement(new Integer(0));
                                            deathXs.addElement(new Integer(currentEnemy.posX + 10));
                                            deathYs.addElement(new Integer(currentEnemy.posY + topOffset + 7));
                                            deathFrames.addElement(new Integer(0));
                                            bonusCounting = false;
                                        }
                                        targetEnemy.dead = true;
                                    } else {
                                        targetEnemy.hurt = true;
                                    }
                                }
                            } else if (selectedCell != null && !targetInSight) {
                                // A type 2 tile becomes type 3 and the breakable tile's state
                                // becomes -3.
                                if (selectedCell.type == 2) {
                                    selectedCell.type = 3;
                                    lastSegment.state = -3;
                                } else if (selectedCell.type == 4) {
                                    // Clearing a state 4 cell adds 60 to money and places an
                                    // effect at column * 25 + (6 - row) * 7; for row 2, column 3
                                    // that is 75 + 28 = 103, at y topOffset + 30.
                                    prefs.money += 60;
                                    selectedCell.type = 5;
                                    lastSegment.state = -5;
                                    deathXs.addElement(new Integer(selectedCell.column * 25 + (7 - selectedCell.row - 1) * 7));
                                    deathYs.addElement(new Integer(topOffset + selectedCell.row * 15));
                                    deathFrames.addElement(new Integer(0));
                                }
                            }
                        }
                    }
                }
            } else if (key == Canvas.KEY_NUM6 || keyCode == Canvas.RIGHT) {
                // Direction keys set flags that updateMotion reads every tick until releaseKey
                // clears them; left and right also turn the player.
                prefs.movingRight = true;
                prefs.facing = 0;
            } else if (key == Canvas.KEY_NUM4 || keyCode == Canvas.LEFT) {
                prefs.movingLeft = true;
                prefs.facing = 1;
            } else if (key == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
                // Up and down set only the vertical flag; updateMotion handles the row change.
                prefs.movingUp = true;
            } else if (key == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
                prefs.movingDown = true;
            } else if (key == Canvas.KEY_NUM0) {
                // '0' cycles firstWeapon, then secondWeapon, then 0 and back to firstWeapon;
                // leaving secondWeapon stores it in lastWeapon, and any other selection is left
                // unchanged.
                if (prefs.weapon == prefs.firstWeapon) {
                    prefs.weapon = prefs.secondWeapon;
                } else if (prefs.weapon == prefs.secondWeapon) {
                    prefs.lastWeapon = prefs.weapon;
                    prefs.weapon = 0;
                } else {
                    if (prefs.weapon != 0) return;
                    prefs.weapon = prefs.firstWeapon;
                }
            }
        }
    }
  public boolean finish;
  public boolean fromStartup;
  public boolean suppliesOpen;

  // Clears the movement flags that belong to the released key.
  public final void releaseKey(int key) {
    // Keys match as digit keys or by this.keyCode against the MIDP game actions. The digits
    // 1, 3, 7 and 9 each clear two flags.
    if (key == Canvas.KEY_NUM6 || this.keyCode == Canvas.RIGHT) {
      this.prefs.movingRight = false;
    } else if (key == Canvas.KEY_NUM4 || this.keyCode == Canvas.LEFT) {
      this.prefs.movingLeft = false;
    } else if (key == Canvas.KEY_NUM2 || this.keyCode == Canvas.UP) {
      // Releasing up or down also clears movingLeft, which updateMotion may have set to walk
      // around a blocked row.
      this.prefs.movingUp = false;
      this.prefs.movingLeft = false;
    } else if (key == Canvas.KEY_NUM8 || this.keyCode == Canvas.DOWN) {
      this.prefs.movingDown = false;
      this.prefs.movingLeft = false;
    } else if (key == Canvas.KEY_NUM5 || this.keyCode == Canvas.FIRE) {
      if (this.firingMachineGun) {
        this.firingMachineGun = false;
        // Releasing fire while armed sets walkFrame to the standFrame stop marker, which updateMotion
        // resets on the next move.
        if (this.armed) {
          this.prefs.crouched = 1;
          this.prefs.walkFrame = this.prefs.standFrame;
          this.prefs.movingRight = false;
          this.prefs.movingLeft = false;
          this.armed = false;
        }
      }
    } else if (key == Canvas.KEY_NUM3) {
      // The corner digits clear both their directions.
      this.prefs.movingRight = false;
      this.prefs.movingUp = false;
    } else if (key == Canvas.KEY_NUM9) {
      this.prefs.movingRight = false;
      this.prefs.movingDown = false;
    } else if (key == Canvas.KEY_NUM1) {
      this.prefs.movingLeft = false;
      this.prefs.movingUp = false;
    } else if (key == Canvas.KEY_NUM7) {
      this.prefs.movingLeft = false;
      this.prefs.movingDown = false;
    }
  }

  private void drawLanguageMenu(Graphics graphics) {
    this.drawBackground2(graphics);
    this.drawTitleBar(graphics);
    // Centres the title row and the language rows between the title bar and the arrows.
    int top = (this.screenHeight - this.arrowHeight - 91 - 4 - 44) / 2 + 26;
    int listY = top + 44;
    byte rowHeight = 13;
    byte tileWidth = 28;
    byte markerWidth = 18;
    // The marker is placed from the width of languageNames[1].
    int textX = (this.screenWidth - ImageFont.stringWidth(ImageFont.languageNames[1])) / 2;
    int markerX = textX - markerWidth - 2;
    graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
    graphics.setColor(7956586);
    graphics.fillRect(0, listY - rowHeight * 2, this.screenWidth, rowHeight);
    this.font.drawStringCentered(graphics, this.screenWidth / 2, listY - rowHeight * 2, this.font.texts[7]);

    for (int row = 0; row < ImageFont.languageNames.length; ++row) {
      // The highlight follows prefs.language directly, so a change shows before confirm.
      if (row == this.prefs.language) {
        int tile = 0;

        // The highlight bar is cut from a strip of the menu image.
        while (this.screenWidth > tileWidth * tile) {
          graphics.setClip(tileWidth * tile, listY + rowHeight * row + row, tileWidth, rowHeight);
          // The -72 and -74 offsets put the image region at (72, 74) under
          // each 28 px tile, repeated across the screen.
          graphics.drawImage(this.images[3], tile * tileWidth - 72, listY + rowHeight * row + row - 44 - 30, Graphics.TOP | Graphics.LEFT);
          ++tile;
        }

        graphics.setClip(markerX, listY + rowHeight * row + row, markerWidth, rowHeight);
        graphics.drawImage(this.images[3], markerX, listY + rowHeight * row + row - 44 - 30, Graphics.TOP | Graphics.LEFT);
      } else {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(7956586);
        graphics.fillRect(0, listY + rowHeight * row + row, this.screenWidth, rowHeight);
      }

      // Each row shows its language name.
      this.font.drawStringCentered(graphics, this.screenWidth / 2, listY + rowHeight * row + row, ImageFont.languageNames[row]);
    }

    this.drawArrows(graphics);
  }

  private void handleLanguageKey(int key) {
    // Confirm loads the texts of the chosen language.
    if (key == -7 || key == Canvas.KEY_NUM5 || this.keyCode == Canvas.FIRE) {
      this.font.loadLanguage(this.prefs.language);
      // From the options screen it returns to state 10; during startup advanceScreen moves on to
      // the music screen.
      if (this.fromStartup) {
        this.screenState = 10;
        this.cursor = 0;
        this.fromStartup = false;
        return;
      }

      this.advanceScreen();
      return;
    }

    // moved keeps DOWN from being tested after UP has already changed the language.
    boolean moved = false;
    if (key == Canvas.KEY_NUM2 || this.keyCode == Canvas.UP) {
      if (this.prefs.language == 0) {
        this.prefs.language = ImageFont.languageNames.length - 1;
      } else {
        --this.prefs.language;
      }
      moved = true;
    }

    if (moved) {
      return;
    }

    // DOWN wraps from the last language to the first.
    if (key == Canvas.KEY_NUM8 || this.keyCode == Canvas.DOWN) {
      if (this.prefs.language == ImageFont.languageNames.length - 1) {
        this.prefs.language = 0;
      } else {
        ++this.prefs.language;
      }
    }

  }

  private void drawMusicMenu(Graphics graphics) {
    this.drawBackground2(graphics);
    this.drawTitleBar(graphics);
    byte optionCount = 2;
    short titleOffset = 26;
    byte rowHeight = 13;
    byte tileWidth = 28;
    byte markerWidth = 18;
    // Text and marker are aligned to the wider of texts 0 and 1.
    int textWidth = Math.max(ImageFont.stringWidth(this.font.texts[0]), ImageFont.stringWidth(this.font.texts[1]));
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
          graphics.drawImage(this.images[3], tile * tileWidth - 72, listY + rowHeight * row + row - 44 - 30, Graphics.TOP | Graphics.LEFT);
          ++tile;
        }

        graphics.setClip(markerX, listY + rowHeight * row + row, markerWidth, rowHeight);
        graphics.drawImage(this.images[3], markerX, listY + rowHeight * row + row - 44 - 30, Graphics.TOP | Graphics.LEFT);
      } else {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(7956586);
        graphics.fillRect(0, listY + rowHeight * row + row, this.screenWidth, rowHeight);
      }

      // Row 0 shows text 0 and row 1 text 1.
      this.font.drawStringCentered(graphics, this.screenWidth / 2, listY + rowHeight * row + row, this.font.texts[row]);
    }

    this.drawArrows(graphics);
  }

  private void handleMusicKey(int key) {
    // Option 1 turns music on through prefs.musicOn and starts track 1; option 0 turns it off.
    // playMusic reads BetOnSoldier.instance.pref.musicOn, so playback starts here only when that
    // object is this.prefs.
    if (key == -7 || key == Canvas.KEY_NUM5 || this.keyCode == Canvas.FIRE) {
      if (this.cursor == 1) {
        this.prefs.musicOn = true;
        this.playMusic(1);
      } else if (this.cursor == 0) {
        this.prefs.musicOn = false;
        this.stopMusic();
      }

      // From options it returns to state 10; during startup advanceScreen goes to the main menu.
      if (this.fromStartup) {
        this.screenState = 10;
        this.cursor = 0;
        this.fromStartup = false;
        return;
      }

      this.advanceScreen();
      return;
    }

    if (key == Canvas.KEY_NUM2 || this.keyCode == Canvas.UP || key == Canvas.KEY_NUM8 || this.keyCode == Canvas.DOWN) {
      this.cursor = this.cursor == 0 ? 1 : 0;
    }

  }

  public final void playMusic(int track) {
    if (BetOnSoldier.instance.pref.musicOn) {
      try {
        // The previous player is stopped and closed first, so only one player exists at a time.
        this.stopMusic();
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Track 0 is sound1.mid, any other value sound2.mid.
      if (track == 0) {
        this.levelStream = this.getClass().getResourceAsStream("/midi/sound1.mid");
      } else {
        this.levelStream = this.getClass().getResourceAsStream("/midi/sound2.mid");
      }

      try {
        // The player is built from the resource stream as MIDI.
        this.player = Manager.createPlayer(this.levelStream, "audio/midi");
        // The listener stops playback when the audio device is lost and restarts it when the
        // device returns, only while music is on.
        this.player.addPlayerListener(new PlayerListener() {
          public final void playerUpdate(Player p, String event, Object eventData) {
            if (BetOnSoldier.instance.pref.musicOn) {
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
        // realize prepares the player before it starts; a failure here is printed and the start
        // below is still tried.
        this.player.realize();
      } catch (Exception e) {
        e.printStackTrace();
      }

      try {
        // A loop count of -1 repeats the tune without end.
        this.player.setLoopCount(-1);
        this.player.start();
      } catch (Exception e) {
        e.printStackTrace();
      }

    }
  }

  public final void stopMusic() {
    try {
      // Does nothing when no player exists.
      if (this.player != null) {
        this.player.stop();

        try {
          // Close releases the audio device and all else held by the player, and the tune's stream.
          this.player.close();
          this.levelStream.close();
        } catch (Exception e) {
          e.printStackTrace();
        }

        // player is cleared so the next stopMusic does nothing until a new tune starts.
        this.player = null;
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * suspended makes repeated calls run only once per pause.
   */
  public final void pauseGame() {
    if (!this.suspended) {
      this.suspended = true;
      // In play, all movement stops and a held machine gun is released as in releaseKey.
      if (this.screenState == 14) {
        this.prefs.movingRight = false;
        this.prefs.movingLeft = false;
        this.prefs.movingUp = false;
        this.prefs.movingDown = false;
        if (this.firingMachineGun) {
          this.firingMachineGun = false;
          if (this.armed) {
            this.prefs.crouched = 1;
            this.prefs.walkFrame = this.prefs.standFrame;
            this.prefs.movingRight = false;
            this.prefs.movingLeft = false;
            this.armed = false;
          }
        }

        // The pause menu opens only when no other overlay is showing.
        if (!this.failedOpen && !this.briefingOpen && !this.pauseOpen && !this.restartConfirmOpen && !this.suppliesOpen && !this.armourOpen && !this.completeOpen && !this.quitConfirmOpen && !this.ambush && !this.finished) {
          this.pauseOpen = true;
        }
      }

      // Music stops only if it was on, so resumeGame can restart it.
      if (this.prefs.musicOn) {
        this.stopMusic();
      }

    }
  }

  public final void resumeGame() {
    // Runs only once after each pauseGame.
    if (this.suspended) {
      this.suspended = false;
      if (this.prefs.musicOn) {
        // Track 0 in the game and track 1 elsewhere.
        this.playMusic(this.screenState == 14 ? 0 : 1);
      }

    }
  }

  /**
   * Runs one tick of movement. movingRight and movingLeft move along the row (playerWorldX up or down);
   * movingDown and movingUp change row (playerWorldY up or down). Each step is prefs.stepSize px.
   * finish is set when the move cannot continue. After each sideways step, playerX equals
   * playerWorldX - viewX, the position within the view.
   */
  public final void updateMotion() {
    // finish is cleared each tick and set when a move cannot continue.
    this.finish = false;
    // Rows are 15 px apart after a 4 px offset: playerWorldY 34 gives (34 - 4) / 15 = 2.
    this.activeRow = (this.prefs.playerWorldY - 4) / 15;
    if (this.prefs.movingRight) {
      // isBlockedAhead may also open the armour or supplies panel and set the stand pose.
      if (this.isBlockedAhead()) {
        this.finish = true;
      } else {
        // walkFrame equal to standFrame marks a stop, so moving again restarts the frame count.
        if (this.prefs.walkFrame == this.prefs.standFrame) {
          this.prefs.walkFrame = 0;
          this.prefs.crouched = 0;
          this.armed = false;
        }

        // When the segment's right end, segmentEnds[segment] * 25, lies past the view's right
        // edge, the view scrolls once playerX reaches scrollMargin.
        if (this.prefs.segmentEnds[this.prefs.segment] * 25 > this.prefs.viewX + this.screenWidth) {
          if (this.prefs.playerX >= this.scrollMargin) {
            this.prefs.viewX += this.prefs.stepSize;
            this.frontStripX -= this.prefs.stepSize;
            this.backStripX -= this.prefs.stepSize;
            // The background wraps after one backStripWidth of scroll.
            if (this.backStripX <= -this.backStripWidth) {
              this.backStripX = 0;
              this.frontStripX = 0;
            }

            // scrollBackLimit never lags more than one screen width behind playerWorldX.
            if (this.prefs.scrollBackLimit < this.prefs.playerWorldX - this.screenWidth) {
              this.prefs.scrollBackLimit = this.prefs.playerWorldX - this.screenWidth;
            }
          }

          // The world position always moves; only the view may hold still.
          this.prefs.playerWorldX += this.prefs.stepSize;
          this.prefs.playerX = this.prefs.playerWorldX - this.prefs.viewX;
        } else if (this.prefs.playerX + 27 < this.screenWidth) {
          this.prefs.playerWorldX += this.prefs.stepSize;
          this.prefs.playerX = this.prefs.playerWorldX - this.prefs.viewX;
          // leftSegment catches up with segment once the player walks on screen without scrolling,
          // so the left scroll limit follows.
          if (this.prefs.leftSegment != this.prefs.segment) {
            this.prefs.leftSegment = this.prefs.segment;
          }
        } else if (this.canAdvance) {
          ++this.prefs.segment;
          this.prefs.movingRight = false;
          this.autoScrolling = true;
        } else {
          // At the right edge without canAdvance the move stops.
          this.finish = true;
        }

        // The frame runs from 0 to walkFrameCount * ticksPerFrame - 1, then loops back to ticksPerFrame, so
        // the first ticksPerFrame frames play once. With 4x3 the sequence is 0..11, then 3..11
        // repeating.
        if (this.prefs.walkFrame + 1 == this.prefs.walkFrameCount * this.prefs.ticksPerFrame) {
          this.prefs.walkFrame = this.prefs.ticksPerFrame;
        } else {
          ++this.prefs.walkFrame;
        }
      }
    } else if (this.prefs.movingLeft) {
      if (this.isBlockedBehind()) {
        this.finish = true;
      } else {
        if (this.prefs.walkFrame == this.prefs.standFrame) {
          this.prefs.walkFrame = 0;
          this.prefs.crouched = 0;
          this.armed = false;
        }

        // Scrolls left only while the segment's left end, segmentStarts[leftSegment] * 25, and scrollBackLimit
        // both lie left of the view.
        if (this.prefs.segmentStarts[this.prefs.leftSegment] * 25 < this.prefs.viewX && this.prefs.scrollBackLimit < this.prefs.viewX) {
          // The view scrolls left only while playerX is at or left of scrollMargin.
          if (this.prefs.playerX <= this.scrollMargin) {
            this.prefs.viewX -= this.prefs.stepSize;
            this.frontStripX += this.prefs.stepSize;
            this.backStripX += this.prefs.stepSize;
            // The backward wrap takes backStripWidth and frontStripWidth off the offsets, keeping them below
            // zero.
            if (this.backStripX >= 0) {
              this.backStripX -= this.backStripWidth;
              this.frontStripX -= this.frontStripWidth;
            }
          }

          this.prefs.playerWorldX -= this.prefs.stepSize;
          this.prefs.playerX = this.prefs.playerWorldX - this.prefs.viewX;
        } else if (this.prefs.playerX >= this.prefs.stepSize) {
          this.prefs.playerWorldX -= this.prefs.stepSize;
          this.prefs.playerX = this.prefs.playerWorldX - this.prefs.viewX;
        } else {
          this.finish = true;
        }

        if (this.prefs.walkFrame + 1 == this.prefs.walkFrameCount * this.prefs.ticksPerFrame) {
          this.prefs.walkFrame = this.prefs.ticksPerFrame;
        } else {
          ++this.prefs.walkFrame;
        }
      }
    }

    // A step down happens when canMoveRight finds no block in the row below; if it finds one and
    // the path ahead is not clear, the player is sent left.
    if (this.prefs.movingDown) {
      // canMoveRight may open the armour or supplies panel.
      if (!this.canMoveRight()) {
        this.prefs.movingLeft = false;
        if (this.prefs.walkFrame == this.prefs.standFrame) {
          this.prefs.walkFrame = 0;
          this.prefs.crouched = 0;
          this.armed = false;
        }

        // playerY is the screen y, topOffset + playerWorldY; downward moves stop at bottomY + 2.
        if (this.prefs.playerY < this.bottomY + 2) {
          this.prefs.playerWorldY += this.prefs.stepSize;
          this.prefs.playerY = this.topOffset + this.prefs.playerWorldY;
          if (!this.prefs.movingRight && !this.prefs.movingLeft) {
            if (this.prefs.walkFrame + 1 == this.prefs.walkFrameCount * this.prefs.ticksPerFrame) {
              this.prefs.walkFrame = this.prefs.ticksPerFrame;
            } else {
              ++this.prefs.walkFrame;
            }

            // A pure vertical step also moves one pixel left, following the 7 px per row stagger
            // of lower rows.
            if (this.prefs.playerX > 0) {
              --this.prefs.playerWorldX;
              this.prefs.playerX = this.prefs.playerWorldX - this.prefs.viewX;
            }
          }
        } else {
          this.finish = true;
        }
      } else if (this.prefs.playerX > 0 && !this.isPathClear()) {
        // movingLeft makes the next tick walk left; releaseKey clears it with the vertical key.
        this.prefs.movingLeft = true;
      }
    } else if (this.prefs.movingUp) {
      if (!this.canMoveLeft()) {
        this.prefs.movingLeft = false;
        if (this.prefs.walkFrame == this.prefs.standFrame) {
          this.prefs.walkFrame = 0;
          this.prefs.crouched = 0;
          this.armed = false;
        }

        // Upward moves stop at topOffset + 4.
        if (this.prefs.playerY > this.topOffset + 4) {
          this.prefs.playerWorldY -= this.prefs.stepSize;
          this.prefs.playerY = this.topOffset + this.prefs.playerWorldY;
          if (!this.prefs.movingRight && !this.prefs.movingLeft) {
            if (this.prefs.walkFrame + 1 == this.prefs.walkFrameCount * this.prefs.ticksPerFrame) {
              this.prefs.walkFrame = this.prefs.ticksPerFrame;
            } else {
              ++this.prefs.walkFrame;
            }

            // A pure step up moves one pixel right, following the stagger of the row above.
            if (this.prefs.playerX + 27 < this.screenWidth) {
              ++this.prefs.playerWorldX;
              this.prefs.playerX = this.prefs.playerWorldX - this.prefs.viewX;
            }
          }
        } else {
          this.finish = true;
        }
      } else if (this.prefs.playerX > 0 && !this.isPathClear()) {
        this.prefs.movingLeft = true;
      }
    }

    // With no horizontal move and either no vertical move or a blocked one, the walk frame returns
    // to 0 unless the player stands in the stop pose.
    if (!this.prefs.movingRight && !this.prefs.movingLeft && (!this.prefs.movingUp && !this.prefs.movingDown || this.finish) && this.prefs.walkFrame != this.prefs.standFrame) {
      this.prefs.walkFrame = 0;
    }

    // Any walking frame drops the target lock, so updateTargeting searches again once the player
    // stops.
    if (this.prefs.walkFrame != 0 && this.prefs.walkFrame != this.prefs.standFrame) {
      this.targetLocked = false;
    }

  }

  /**
   * Keeps sprites whose posX lies strictly between segmentStarts[leftSegment] * 25 and
   * segmentEnds[segment] * 25. currentEnemy is left as the last sprite examined, whether or not
   * it was kept.
   */
  public final void refreshVisibleSprites() {
    // The list is rebuilt from scratch on every call.
    this.enemies.removeAllElements();

    for (int index = 0; index < this.prefs.mapEnemies.size(); ++index) {
      this.currentEnemy = (Tower) this.prefs.mapEnemies.elementAt(index);
      if (this.currentEnemy.posX > this.prefs.segmentStarts[this.prefs.leftSegment] * 25
          && this.currentEnemy.posX < this.prefs.segmentEnds[this.prefs.segment] * 25) {
        this.enemies.addElement(this.currentEnemy);
      }
    }

  }

  /**
   * Looks for a block in activeRow between 0 and 27 px ahead of playerWorldX. A block's x is
   * position * 25 plus 7 px per row above row 6: position 3 in row 2 gives 75 + 4 * 7 = 103. The
   * early return relies on each row list being ordered by position. A distance of exactly 27
   * neither blocks nor ends the scan.
   */
  public final boolean isBlockedAhead() {
    this.blockDistance = 0;

    for (int index = 0; index < this.prefs.tileLists[this.activeRow].size(); ++index) {
      this.currentBlock = (MapTile) this.prefs.tileLists[this.activeRow].elementAt(index);
      this.blockDistance = this.currentBlock.column * 25 + (7 - this.activeRow - 1) * 7 - this.prefs.playerWorldX;
      if (this.blockDistance < 27 && this.blockDistance > 0) {
        // Every block in range returns true. Type 26 (while armour < 12) and type 37 raise event
        // flags. Other types set the stop marker only when their tileClasses entry is 0 and
        // state is 0, -3 or -5. Indexing with type - 1 means types run from 1 to 39.
        if (this.currentBlock.type == 26 && this.prefs.armour < 12) {
          this.armourOpen = true;
        } else if (this.currentBlock.type == 37) {
          this.suppliesOpen = true;
        } else if (tileClasses[this.currentBlock.type - 1] == 0) {
          if (this.currentBlock.state == 0 || this.currentBlock.state == -3 || this.currentBlock.state == -5) {
            this.prefs.walkFrame = this.prefs.standFrame;
            this.prefs.crouched = 1;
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
   * The same check for currentEnemy in row enemyRow, so currentEnemy must be set.
   */
  public final boolean isBlockedAtShot() {
    this.blockDistance = 0;

    for (int index = 0; index < this.prefs.tileLists[this.enemyRow].size(); ++index) {
      this.currentBlock = (MapTile) this.prefs.tileLists[this.enemyRow].elementAt(index);
      this.blockDistance = this.currentBlock.column * 25 + (7 - this.enemyRow - 1) * 7 - this.currentEnemy.posX;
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
   * Like isBlockedAhead with a 54 px window and the opposite result: true when no block lies 1 to
   * 53 px ahead, with no side effects.
   */
  public final boolean isPathClear() {
    this.blockDistance = 0;

    for (int index = 0; index < this.prefs.tileLists[this.activeRow].size(); ++index) {
      this.currentBlock = (MapTile) this.prefs.tileLists[this.activeRow].elementAt(index);
      this.blockDistance = this.currentBlock.column * 25 + (7 - this.activeRow - 1) * 7 - this.prefs.playerWorldX;
      if (this.blockDistance < 54 && this.blockDistance > 0) {
        return false;
      }

      // A block more than 54 px ahead ends the scan early; exactly 54 neither blocks nor ends it.
      if (this.blockDistance > 54) {
        return true;
      }
    }

    return true;
  }

  /**
   * The backward check uses a attackRange window and scans the whole list with no early exit.
   * tileClasses is indexed with type - 1, as in isBlockedAhead.
   */
  public final boolean isBlockedBehind() {
    this.blockDistance = 0;

    for (int index = 0; index < this.prefs.tileLists[this.activeRow].size(); ++index) {
      this.currentBlock = (MapTile) this.prefs.tileLists[this.activeRow].elementAt(index);
      this.blockDistance = this.prefs.playerWorldX - (this.currentBlock.column * 25 + (7 - this.activeRow - 1) * 7);
      if (this.blockDistance < this.attackRange && this.blockDistance > 0) {
        if (this.currentBlock.type == 26 && this.prefs.armour < 12) {
          this.armourOpen = true;
        } else if (this.currentBlock.type == 37) {
          this.suppliesOpen = true;
        } else if (tileClasses[this.currentBlock.type - 1] == 0) {
          if (this.currentBlock.state == 0 || this.currentBlock.state == -3 || this.currentBlock.state == -5) {
            this.prefs.walkFrame = this.prefs.standFrame;
            this.prefs.crouched = 1;
          }
        }

        return true;
      }
    }

    return false;
  }

  /**
   * Enemy version of isBlockedBehind for currentEnemy in enemyRow, with no panel side effects.
   */
  public final boolean isShotBlockedBehind() {
    this.blockDistance = 0;

    for (int index = 0; index < this.prefs.tileLists[this.enemyRow].size(); ++index) {
      this.currentBlock = (MapTile) this.prefs.tileLists[this.enemyRow].elementAt(index);
      this.blockDistance = this.currentEnemy.posX - (this.currentBlock.column * 25 + (7 - this.enemyRow - 1) * 7);
      if (this.blockDistance < this.attackRange && this.blockDistance > 0) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns true when moving up is blocked by a block in row activeRow - 1 with -27 < distance <
   * attackRange. Returns false on row 0 or when one step keeps the same row.
   */
  public final boolean canMoveLeft() {
    if (this.activeRow == 0) {
      return false;
    } else {
      // The row after one step up: playerWorldY 34 with stepSize 2 gives (34 - 4 - 2) / 15 = 1.
      this.nextRow = (this.prefs.playerWorldY - 4 - this.prefs.stepSize) / 15;
      if (this.nextRow == this.activeRow) {
        return false;
      } else {
        this.blockDistance = 0;

        for (int index = 0; index < this.prefs.tileLists[this.activeRow - 1].size(); ++index) {
          this.currentBlock = (MapTile) this.prefs.tileLists[this.activeRow - 1].elementAt(index);
          // The row above uses a stagger of (7 - activeRow) * 7, one step of 7 px more than the
          // player's row.
          this.blockDistance = this.prefs.playerWorldX - (this.currentBlock.column * 25 + (7 - this.activeRow) * 7);
          if (this.blockDistance > -27 && this.blockDistance < this.attackRange) {
            if (this.currentBlock.type == 26 && this.prefs.armour < 12) {
              this.armourOpen = true;
            } else if (this.currentBlock.type == 37) {
              this.suppliesOpen = true;
            }

            return true;
          }
        }

        return false;
      }
    }
  }

  /**
   * The same check for currentEnemy, using posY, tier and enemyRow, with a 50 px backward window.
   */
  public final boolean canShotMoveLeft() {
    if (this.enemyRow == 0) {
      return false;
    } else {
      // The row after one upward step of tier.
      this.rowIndex = (this.currentEnemy.posY - 4 - this.currentEnemy.tier) / 15;
      if (this.rowIndex == this.enemyRow) {
        return false;
      } else {
        this.blockDistance = 0;

        for (int index = 0; index < this.prefs.tileLists[this.enemyRow - 1].size(); ++index) {
          this.blockDistance = this.currentEnemy.posX - (((MapTile) this.prefs.tileLists[this.enemyRow - 1].elementAt(index)).column * 25 + (7 - this.enemyRow) * 7);
          if (this.blockDistance > -50 && this.blockDistance < this.attackRange) {
            return true;
          }
        }

        return false;
      }
    }
  }

  /**
   * Returns true when row activeRow + 1 has a block with -27 < distance < attackRange; that row's
   * shift is (7 - activeRow - 2) * 7.
   */
  public final boolean canMoveRight() {
    if (this.activeRow == this.prefs.tileLists.length) {
      return false;
    } else {
      // The row after one downward step.
      this.nextRow = (this.prefs.playerWorldY - 4 + this.prefs.stepSize) / 15;
      if (this.nextRow == this.activeRow) {
        return false;
      } else {
        this.blockDistance = 0;

        // An index past the last row lands in the catch and returns false.
        try {
          for (int index = 0; index < this.prefs.tileLists[this.activeRow + 1].size(); ++index) {
            this.currentBlock = (MapTile) this.prefs.tileLists[this.activeRow + 1].elementAt(index);
            this.blockDistance = this.prefs.playerWorldX - (this.currentBlock.column * 25 + (7 - this.activeRow - 2) * 7);
            if (this.blockDistance > -27 && this.blockDistance < this.attackRange) {
              if (this.currentBlock.type == 26 && this.prefs.armour < 12) {
                this.armourOpen = true;
              } else if (this.currentBlock.type == 37) {
                this.suppliesOpen = true;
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

    /**
     * Set on a grenade press; updateAttack runs the wind-up and release phases.
     */
    public boolean throwStarting;
    /**
     * True while the grenade flies along the arc.
     */
    public boolean throwing;
    /**
     * True while the 12 impact frames play.
     */
    public boolean impacting;
    /**
     * Set when updateTargeting picks an enemy; cleared when the player walks.
     */
    public boolean targetLocked;
    /**
     * True when no breakable tile stands between the player and the target, so shots hit the
     * enemy; false sends them to selectedCell.
     */
    public boolean targetInSight;


    /**
     * flashLevel pulses between 0 and 25; impactFrame counts 0 to 11.
     */
    public int flashLevel,  impactFrame;

    /**
     * Screen position of the explosion drawn at the end of the grenade arc.
     */
    public int impactX;
    public int impactY;


    /**
     * Scratch frame of the explosion being updated.
     */
    public int explosionStep;

    // True when the current enemy is off row enemyRow and stands close to a block of the following row.
    public final boolean canDropToNextRow() {
        // The last row has no following row.
        if (enemyRow == prefs.tileLists.length - 1) {
            return false;
        }
        // The row after one downward step of tier.
        rowIndex = (currentEnemy.posY - 4 + currentEnemy.tier) / 15;
        if (rowIndex == enemyRow) {
            return false;
        }
        blockDistance = 0;
        for (int i = 0; i < prefs.tileLists[enemyRow + 1].size(); i++) {
            // Blocks on row r sit at column * 25 + (6 - r) * 7, here with r = enemyRow + 1.
            // Block column 3 with enemyRow 1 gives 75 + 28 = 103.
            blockDistance = currentEnemy.posX - (((MapTile) prefs.tileLists[enemyRow + 1].elementAt(i)).column * 25 + (7 - enemyRow - 2) * 7);
            // The enemy counts as close from 50 px left of the block up to attackRange past it.
            if (blockDistance > -50 && blockDistance < attackRange) {
                return true;
            }
        }
        return false;
    }

    public final void updateAttack() {
        // The grenade moves one arc step per tick until throwFrame reaches 20.
        if (throwing) {
            if (throwFrame < (curveX.length - 1) * 2) {
                throwFrame++;
            } else {
                throwing = false;
                // If the throw started from the stand pose, the player returns to it.
                if (armed) {
                    prefs.crouched = 1;
                    prefs.walkFrame = prefs.standFrame;
                    prefs.movingRight = false;
                    prefs.movingLeft = false;
                    armed = false;
                }
                // The impact starts at frame 0 right as the flight ends.
                impacting = true;
                impactFrame = 0;
                // landing point at the end of the throw curve
                impactX = throwStartX + (throwSide == 0 ? curveX[curveX.length - 1] : -curveX[curveX.length - 1] - 44);
                // The landing point is the arc's last point, mirrored for throwSide other than 0
                // with 44 px more to the left, and 12 px above it.
                impactY = throwStartY - curveY[curveY.length - 1] - 12;
                // throwFrame returns to -1 so drawIndicators stops drawing the grenade.
                throwFrame = -1;
                // Every visible enemy is tested against the landing point.
                for (int i = 0; i < enemies.size(); i++) {
                    currentEnemy = (Tower) enemies.elementAt(i);
                    // Enemies are compared on screen terms. posX is shifted by prefs.viewX, as
                    // blocks are. posY plus topOffset must be within 30 px of a point 50 px below
                    // the landing point.
                    if (Math.abs(impactX - (currentEnemy.posX - prefs.viewX)) < attackRange && Math.abs((impactY + 50) - (topOffset + currentEnemy.posY)) < 30) {
                        // shield is used up before hitPoints, and any excess from a hit is lost. A
                        // hit of 5 on shield 3 leaves shield at 0 and hitPoints unchanged.
                        if (currentEnemy.shield > 0) {
                            currentEnemy.shield -= BosPrefClass.weaponDamages[0];
                            if (currentEnemy.shield < 0) {
                                currentEnemy.shield = 0;
                            }
                        } else {
                            currentEnemy.hitPoints -= BosPrefClass.weaponDamages[0];
                            // The !dead test makes the kill, and a boss's three queued
                            // explosions, happen once. updateExplosions then counts deathCount up to
                            // 38 before removing the enemy.
                            if (currentEnemy.hitPoints <= 0 && !currentEnemy.dead) {
                                if (currentEnemy.kind == 3) {
                                    System.out.println("explosion du Boss");
                                    deathXs.addElement(new Integer(currentEnemy.posX));
                                    deathYs.addElement(new Integer(currentEnemy.posY + topOffset + 10));
                                    deathFrames.addElement(new Integer(0));
                                    deathXs.addElement(new Integer(currentEnemy.posX + 5));
                                    deathYs.addElement(new Integer(currentEnemy.posY + topOffset + 5));
                                    deathFrames.addElement(new Integer(0));
                                    deathXs.addElement(new Integer(currentEnemy.posX + 10));
                                    deathYs.addElement(new Integer(currentEnemy.posY + topOffset + 7));
                                    deathFrames.addElement(new Integer(0));
                                    bonusCounting = false;
                                }
                                currentEnemy.hitPoints = 0;
                                currentEnemy.dead = true;
                            } else {
                                // A hit that does not kill starts the reaction that
                                // updateExplosions plays until hurtFrame reaches 5.
                                currentEnemy.hurt = true;
                            }
                        }
                    }
                }
                // A tank is hit when the landing x lies inside its screen span and the landing y
                // plus 50 is within tankHeight of its y.
                if (prefs.tankFound && impactX > prefs.tankX - (prefs.viewX) && impactX < prefs.tankX - (prefs.viewX) + prefs.tankWidth && Math.abs((impactY + 50) - prefs.tankY) < prefs.tankHeight) {
                    deathXs.addElement(new Integer(prefs.tankX + 50));
                    deathYs.addElement(new Integer(prefs.tankY - 15));
                    deathFrames.addElement(new Integer(0));
                    deathXs.addElement(new Integer(prefs.tankX + 25));
                    deathYs.addElement(new Integer(prefs.tankY - 10));
                    deathFrames.addElement(new Integer(0));
                    // tankHits counts the hits left and is tested before the decrement below.
                    // With tankHits 1, this hit destroys the tank and leaves the count at 0.
                    if ((prefs.tankHits - 1) == 0) {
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
                        deathFrames.addElement(new Integer(0));
                        // A destroyed tank also clears special tiles on the map.
                        prefs.removeSpecialTiles();
                        if (enemies.isEmpty()) {
                            canAdvance = true;
                        }
                    }
                    // tankHits drops on every tank hit.
                    prefs.tankHits--;
                }
            }
        } else if (impacting) {
            if (impactFrame < 11) {
                impactFrame++;
            } else {
                impacting = false;
            }
        }
        // Only the first set flag among throwStarting, firingRifle, firingShotgun, firingMachineGun and
        // firingRocket advances per call. The throw and impact above advance independently of these.
        if (throwStarting) {
            // Phase 0 stamps the start; after 120 ms the grenade leaves from the current position;
            // 100 ms later the throw pose ends.
            if (fireStage == 0) {
                fireStage++;
                stageStartTime = System.currentTimeMillis();
            } else {
                if (fireStage == 1) {
                    if (System.currentTimeMillis() - stageStartTime > 120) {
                        fireStage++;
                        stageStartTime = System.currentTimeMillis();
                        throwStartX = prefs.playerX;
                        throwStartY = prefs.playerY;
                        throwSide = prefs.facing;
                        throwing = true;
                    }
                } else if (System.currentTimeMillis() - stageStartTime > 100) {
                    throwStarting = false;
                    fireStage = 0;
                    // weapon returns to lastWeapon, the slot saved when '0' switched away from
                    // secondWeapon.
                    prefs.weapon = prefs.lastWeapon;
                    if (armed) {
                        prefs.crouched = 1;
                        prefs.walkFrame = prefs.standFrame;
                        prefs.movingRight = false;
                        prefs.movingLeft = false;
                        armed = false;
                    }
                }
            }
        } else if (firingRifle) {
            // Three frames, 0 to 2, then reset; extraWidth falls by one per frame.
            if (rifleFrame < 2) {
                rifleFrame++;
                extraWidth--;
            } else {
                firingRifle = false;
                rifleFrame = -1;
                extraWidth = 0;
                if (armed) {
                    prefs.crouched = 1;
                    prefs.walkFrame = prefs.standFrame;
                    prefs.movingRight = false;
                    prefs.movingLeft = false;
                    armed = false;
                }
            }
        } else if (firingShotgun) {
            // Same three-frame pattern for the shotgun.
            if (shotgunFrame < 2) {
                shotgunFrame++;
                extraWidth--;
            } else {
                firingShotgun = false;
                shotgunFrame = -1;
                extraWidth = 0;
                if (armed) {
                    prefs.crouched = 1;
                    prefs.walkFrame = prefs.standFrame;
                    prefs.movingRight = false;
                    prefs.movingLeft = false;
                    armed = false;
                }
            }
        } else if (firingMachineGun) {
            // While firingMachineGun, machineGunFrame cycles 0, 1, 2 and extraWidth alternates between 0 and 2 on
            // every tick.
            machineGunFrame = machineGunFrame < 2 ? machineGunFrame + 1 : 0;
            // extraWidth alternates 0 and 2 on every tick.
            extraWidth = extraWidth == 0 ? 2 : 0;
            outOfAmmo = false;
            // Each firing tick first spends one unit of firstAmmo or secondAmmo, depending on
            // which of the two the selection equals. Other selections have no limit here. With
            // firstAmmo 3, three ticks deal damage and the fourth sets outOfAmmo and stops
            // firingMachineGun.
            if (prefs.weapon == prefs.firstWeapon) {
                if (prefs.firstAmmo > 0) {
                    prefs.firstAmmo--;
                } else {
                    outOfAmmo = true;
                    firingMachineGun = false;
                }
            } else if (prefs.weapon == prefs.secondWeapon) {
                if (prefs.secondAmmo > 0) {
                    prefs.secondAmmo--;
                } else {
                    outOfAmmo = true;
                    firingMachineGun = false;
                }
            }
            // With ammunition left, each tick hits the target or the selected tile as a press
            // does.
            if (!outOfAmmo) {
                if (targetEnemy != null && targetInSight) {
                    if (targetEnemy.shield > 0) {
                        targetEnemy.shield -= BosPrefClass.weaponDamages[prefs.weapon];
                        if (targetEnemy.shield < 0) {
                            targetEnemy.shield = 0;
                        }
                    } else {
                        targetEnemy.hitPoints -= BosPrefClass.weaponDamages[prefs.weapon];
                        if (targetEnemy.hitPoints <= 0 && !targetEnemy.dead) {
                            if (targetEnemy.kind == 3) {
                                System.out.println("explosion du Boss");
                                deathXs.addElement(new Integer(targetEnemy.posX));
                                deathYs.addElement(new Integer(targetEnemy.posY + topOffset + 10));
                                deathFrames.addElement(new Integer(0));
                                deathXs.addElement(new Integer(targetEnemy.posX + 5));
                                deathYs.addElement(new Integer(targetEnemy.posY + topOffset + 5));
                                deathFrames.addElement(new Integer(0));
                                deathXs.addElement(new Integer(targetEnemy.posX + 10));
                                deathYs.addElement(new Integer(targetEnemy.posY + topOffset + 7));
                                deathFrames.addElement(new Integer(0));
                                bonusCounting = false;
                            }
                            targetEnemy.dead = true;
                        } else {
                            targetEnemy.hurt = true;
                        }
                    }
                } else if (selectedCell != null && !targetInSight) {
                    // The same tile change as a single shot, without the money reward.
                    if (selectedCell.type == 2) {
                        selectedCell.type = 3;
                        lastSegment.state = -3;
                    } else if (selectedCell.type == 4) {
                        selectedCell.type = 5;
                        lastSegment.state = -5;
                        deathXs.addElement(new Integer(selectedCell.column * 25 + (7 - selectedCell.row - 1) * 7));
                        deathYs.addElement(new Integer(topOffset + selectedCell.row * 15));
                        deathFrames.addElement(new Integer(0));
                    }
                }
            }
        } else if (firingRocket) {
            // The rocket shot ends when rocketFrame reaches 12, the last entry of
            // rocketSteps. Starting from -1, that takes 13 calls.
            if (rocketFrame == rocketSteps[rocketSteps.length - 1]) {
                firingRocket = false;
                rocketFrame = -1;
                if (armed) {
                    prefs.crouched = 1;
                    prefs.walkFrame = prefs.standFrame;
                    prefs.movingRight = false;
                    prefs.movingLeft = false;
                    armed = false;
                }
            } else {
                rocketFrame++;
            }
        }
    }

    public final void updateTargeting() {
        // A new target is searched only when none is locked or the locked one is not in sight.
        if (!targetLocked || !targetInSight) {
            // Targeting runs only while prefs.walkFrame is 0 or equals standFrame, the value that
            // finished actions restore. Otherwise the target and the selected block are dropped.
            if (prefs.walkFrame == 0 || prefs.walkFrame == prefs.standFrame) {
                // nearest enemy in front of the player, in weapon range and on the same line
                minDistance = 250;
                // Each enemy closer than the best so far replaces it; targetInSight is reset until
                // the tile scan below confirms the line.
                for (int i = 0; i < enemies.size(); i++) {
                    currentEnemy = (Tower) enemies.elementAt(i);
                    // prefs.facing: 0 measures to the right and anything else to
                    // the left, so distance is positive only for enemies ahead.
                    distance = prefs.facing == 0 ? currentEnemy.posX - prefs.playerWorldX : prefs.playerWorldX - currentEnemy.posX;
                    distanceY = Math.abs(prefs.playerWorldY - currentEnemy.posY);
                    // A candidate must be past attackRange, within weaponRanges[weapon]
                    // columns of 25 px, on the same 15 px line, and nearer than the best so far.
                    // Because minDistance starts at 250, anything 250 px or farther away is never
                    // chosen.
                    if (distance > attackRange && distance < BosPrefClass.weaponRanges[prefs.weapon] * 25 && distanceY < 15 && minDistance > distance) {
                        minDistance = distance;
                        targetInSight = false;
                        targetEnemy = currentEnemy;
                        targetLocked = true;
                    }
                }
                // With no enemy found, both targets are dropped.
                if (!targetLocked) {
                    targetEnemy = null;
                    selectedCell = null;
                    return;
                }
                // a breakable block between the player and the target is hit instead of the target
                int i = 0;
                // Scans the player's row for tiles between the player and the target.
                while (i < prefs.tileLists[activeRow].size()) {
                    currentBlock = (MapTile) prefs.tileLists[activeRow].elementAt(i);
                    cellX = currentBlock.column * 25 + (7 - activeRow - 1) * 7 - (prefs.viewX);
                    // A tile counts when its screen x is right of the player and left of the
                    // target's screen x.
                    if (cellX - prefs.playerX > 0 && (cellX - targetEnemy.posX + (prefs.viewX)) < 0) {
                        // tileClasses is indexed by kind - 1, so block kinds run from 1 to
                        // 39. Only kinds whose entry is 0 are checked for an offset of -2 or -4.
                        if (tileClasses[currentBlock.type - 1] == 0) {
                            if (currentBlock.state < 0) {
                                if (-currentBlock.state == 2) {
                                    // The next element in the row is taken as the tile behind the
                                    // breakable one, and the scan ends.
                                    selectedCell = (MapTile) prefs.tileLists[activeRow].elementAt(i + 1);
                                    lastSegment = currentBlock;
                                    i = prefs.tileLists[activeRow].size();
                                } else if (-currentBlock.state == 4) {
                                    selectedCell = (MapTile) prefs.tileLists[activeRow].elementAt(i + 1);
                                    lastSegment = currentBlock;
                                    i = prefs.tileLists[activeRow].size();
                                }
                            } else if (i == prefs.tileLists[activeRow].size() - 1) {
                                i = prefs.tileLists[activeRow].size();
                                targetInSight = true;
                            }
                        } else if (i == prefs.tileLists[activeRow].size() - 1) {
                            i = prefs.tileLists[activeRow].size();
                            targetInSight = true;
                        }
                    } else if (cellX > targetEnemy.posX - (prefs.viewX) || i == prefs.tileLists[activeRow].size() - 1) {
                        // A tile past the target, or the last tile of the row, ends the scan with
                        // the target in sight.
                        i = prefs.tileLists[activeRow].size();
                        targetInSight = true;
                    }
                    // The loop increment also runs after i jumps to the end, which still ends the
                    // loop.
                    i++;
                }
            } else {
                // While walking, targets are dropped and the lock is cleared.
                targetEnemy = null;
                selectedCell = null;
                targetLocked = false;
            }
        }
    }

    public final void updateExplosions() {
        // The pulse changes only on ticks where frameCount is 0.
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
            // frameCount alternates 0 and 1.
            frameCount = frameCount == 1 ? 0 : frameCount + 1;
        }
        // Dead enemies count toward removal; hurt ones play the hit reaction.
        for (int i = 0; i < enemies.size(); i++) {
            currentEnemy = (Tower) enemies.elementAt(i);
            if (currentEnemy.dead) {
                // A dead enemy counts deathCount up to 38; at 38 it pays killBonuses for its kind
                // and leaves both lists.
                if (currentEnemy.deathCount == 38) {
                    currentEnemy.dead = false;
                    currentEnemy.deathCount = -1;
                    prefs.money += BosPrefClass.killBonuses[currentEnemy.kind - 1];
                    enemies.removeElement(currentEnemy);
                    prefs.mapEnemies.removeElement(currentEnemy);
                    // i steps back because the removal shifted the next enemy into this index.
                    i--;
                    if (enemies.isEmpty()) {
                        // Only the last enemy's kind decides what happens next. A boss adds
                        // bossBonus and flags the bonus. Otherwise the stage advances if there is
                        // no tank, or if the tank lies past segmentEnds[segment] * 25 px (a value
                        // of 8 gives 200).
                        if (currentEnemy.kind == 3) {
                            prefs.money += bossBonus;
                            completeOpen = true;
                            deathTime = System.currentTimeMillis();
                        } else {
                            System.out.println("(" + prefs.tankFound + " && " + prefs.tankX + ">" + prefs.segmentEnds[prefs.segment] + ")");
                            if (!prefs.tankFound || prefs.tankFound && prefs.tankX > prefs.segmentEnds[prefs.segment] * 25) {
                                canAdvance = true;
                            }
                        }
                    }
                } else {
                    currentEnemy.deathCount++;
                }
            } else if (currentEnemy.hurt) {
                // The hit reaction lasts until hurtFrame reaches 5, then resets to -1.
                if (currentEnemy.hurtFrame == 5) {
                    currentEnemy.hurt = false;
                    currentEnemy.hurtFrame = -1;
                } else {
                    currentEnemy.hurtFrame++;
                }
            }
        }
        try {
            int i = 0;
            // Each effect steps once per call from frame 0 to 12.
            while (i < deathFrames.size()) {
                System.out.println("Animation de l'explosion : i :" + i + " TMP_stepExplosions.length : " + deathFrames.size());
                explosionStep = ((Integer) deathFrames.elementAt(i)).intValue();
                // Finished effects are removed from all three vectors at once, and i steps back to
                // keep the scan aligned.
                if (explosionStep == 12) {
                    deathFrames.removeElementAt(i);
                    deathXs.removeElementAt(i);
                    deathYs.removeElementAt(i);
                    i--;
                } else {
                    // The frame is stored before the damage test, so the damage happens on the
                    // call that moves the frame from 6 to 7.
                    deathFrames.setElementAt(new Integer(explosionStep + 1), i);
                    // the blast damages everything near it once, halfway through the animation
                    if (explosionStep == 6) {
                        for (int j = 0; j < enemies.size(); j++) {
                            currentEnemy = (Tower) enemies.elementAt(j);
                            // Range: under 75 px across and 45 px vertically, comparing the
                            // enemy's posY + topOffset with the stored y.
                            if (Math.abs(currentEnemy.posX - ((Integer) deathXs.elementAt(i)).intValue()) < 75 && Math.abs(currentEnemy.posY + topOffset - ((Integer) deathYs.elementAt(i)).intValue()) < 45) {
                                // Unlike a thrown or fired hit, the blast lowers hitPoints by 5 even
                                // while shield is above zero, and it lowers shield by 5 as
                                // well.
                                currentEnemy.hitPoints -= 5;
                                if (currentEnemy.shield > 0) {
                                    currentEnemy.shield -= 5;
                                    if (currentEnemy.shield < 0) {
                                        currentEnemy.shield = 0;
                                    }
                                } else if (currentEnemy.hitPoints <= 0 && !currentEnemy.dead) {
                                    System.out.println("mort de l'enemy");
                                    if (currentEnemy.kind == 3) {
                                        System.out.println("explosion du Boss");
                                        deathXs.addElement(new Integer(currentEnemy.posX));
                                        deathYs.addElement(new Integer(currentEnemy.posY + topOffset + 10));
                                        deathFrames.addElement(new Integer(0));
                                        deathXs.addElement(new Integer(currentEnemy.posX + 5));
                                        deathYs.addElement(new Integer(currentEnemy.posY + topOffset + 5));
                                        deathFrames.addElement(new Integer(0));
                                        deathXs.addElement(new Integer(currentEnemy.posX + 10));
                                        deathYs.addElement(new Integer(currentEnemy.posY + topOffset + 7));
                                        deathFrames.addElement(new Integer(0));
                                        bonusCounting = false;
                                    }
                                    currentEnemy.dead = true;
                                } else {
                                    currentEnemy.hurt = true;
                                }
                            }
                        }
                        // The player is tested with the same range, using playerWorldY +
                        // topOffset.
                        if (Math.abs(prefs.playerWorldX - ((Integer) deathXs.elementAt(i)).intValue()) < 75 && Math.abs(prefs.playerWorldY + topOffset - ((Integer) deathYs.elementAt(i)).intValue()) < 45) {
                            // armour absorbs blast damage first, and health is hit only
                            // once armour is 0. The < 1 test sees the unclamped value:
                            // health 4 drops to -1, starts dying, and is then clamped to 0.
                            if (prefs.armour == 0) {
                                prefs.health -= 5;
                                if (prefs.health < 1) {
                                    dying = true;
                                    prefs.movingRight = false;
                                    prefs.movingLeft = false;
                                    prefs.movingDown = false;
                                    prefs.movingUp = false;
                                } else {
                                    hurting = true;
                                }
                                if (prefs.health < 0) {
                                    prefs.health = 0;
                                }
                            } else {
                                prefs.armour -= 5;
                                if (prefs.armour < 0) {
                                    prefs.armour = 0;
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
            // deathSteps. From then on, each call sets failedOpen and deathTime.
            if (deathFrame == deathSteps[deathSteps.length - 1]) {
                failedOpen = true;
                deathTime = System.currentTimeMillis();
            } else {
                deathFrame++;
            }
        } else if (hurting) {
            // hurtFrame runs 0 to 5 and then -1 ends hurting, seven calls from -1.
            hurtFrame = hurtFrame == 5 ? -1 : hurtFrame + 1;
            if (hurtFrame == -1) {
                hurting = false;
            }
        }
    }
    /**
     * Indexed by kind - 1, plus chapter for kind 3, so kinds 1 and 2 use entries 0 and 1 and kind
     * 3 uses 2 to 4.
     */
    public static final int[] bulletSpeeds = new int[]{5, 5, 6, 5, 6};
    /**
     * Per enemy kind, how many pixels above playerWorldY an enemy may stand and still fire.
     */
    public static final int[] reachAbove = new int[]{2, 2, 3};

    /**
     * Runs one tick of enemy logic: enemies in their firing window shoot, others in sight step
     * toward or away from the player, and every attackRange ticks the ground shots are tested and
     * advanced.
     */
    public final void updateEnemies() {
        // Each visible enemy either fires, moves, or stays.
        for (int i = 0; i < enemies.size(); ++i) {
            currentEnemy = (Tower) enemies.elementAt(i);
            // Horizontal gap only; the vertical test is done against playerWorldY in the condition
            // below.
            distance = Math.abs(currentEnemy.posX - prefs.playerWorldX);
            // Firing window: gap above attackRange, below enemyRanges[kind-1]*25, and posY within
            // playerWorldY-reachAbove..playerWorldY+reachBelow. For kind 1 that is
            // playerWorldY-2..playerWorldY+5. kind must be 1..3 to index these arrays.
            if (distance > attackRange && distance < BosPrefClass.enemyRanges[currentEnemy.kind - 1] * 25
                    && prefs.playerWorldY + reachBelow[currentEnemy.kind - 1] >= currentEnemy.posY
                    && prefs.playerWorldY - reachAbove[currentEnemy.kind - 1] <= currentEnemy.posY) {
                // Setting prefs.ambushDone makes this fire once; later kind 3 enemies skip it until
                // ambushDone is cleared elsewhere.
                if (!prefs.ambushDone && currentEnemy.kind == 3) {
                    ambush = true;
                    bossBonus = 250;
                    if (prefs.currentLevel == 8 || prefs.currentLevel == 12) {
                        bossBonus += 250;
                    }
                    animCounter = 0;
                    chargeLevel = 0;
                    prefs.ambushDone = true;
                    bonusCounting = true;
                    hitTime = System.currentTimeMillis();
                }
                // An enemy fires when its fire interval for its kind has passed since its last
                // shot.
                if (currentEnemy.lastShotTime + currentEnemy.fireIntervals[currentEnemy.kind - 1]
                        < System.currentTimeMillis()) {
                    currentEnemy.lastShotTime = System.currentTimeMillis();
                    // Only enemies with hitPoints left fire.
                    if (currentEnemy.hitPoints > 0) {
                        // An enemy right of the player must face 1 to fire; otherwise it turns and
                        // fires on a later tick.
                        if (currentEnemy.posX > prefs.playerWorldX) {
                            // facing 1 means facing left. An enemy on the wrong facing spends this
                            // shot turning and fires on a later tick.
                            if (currentEnemy.facing == 1) {
                                if (currentEnemy.kind == 3) {
                                    // kind 3 fires a pair 5 apart in height, and its bulletSpeeds
                                    // index adds chapter, so chapter must stay 0..2 for the
                                    // five-entry table.
                                    bullets.addElement(new Point(this, currentEnemy.posX, currentEnemy.posY
                                            - 24 - 5, 0, bulletSpeeds[currentEnemy.kind - 1 + chapter]));
                                    bullets.addElement(new Point(this, currentEnemy.posX, currentEnemy.posY
                                            - 29 - 5, 0, bulletSpeeds[currentEnemy.kind - 1 + chapter]));
                                } else {
                                    bullets.addElement(new Point(this, currentEnemy.posX, currentEnemy.posY
                                            - 40 - 5, 0, bulletSpeeds[currentEnemy.kind - 1]));
                                }
                            } else {
                                currentEnemy.facing = 1;
                            }
                        } else if (currentEnemy.facing == 0) {
                            if (currentEnemy.kind == 3) {
                                // Shots of an enemy facing 0 start 50 px right, at the far side of
                                // its sprite.
                                bullets.addElement(new Point(this, currentEnemy.posX + 50, currentEnemy.posY - 24,
                                        1,
                                        bulletSpeeds[currentEnemy.kind - 1 + chapter]));
                                bullets.addElement(new Point(this, currentEnemy.posX + 50, currentEnemy.posY - 29,
                                        1,
                                        bulletSpeeds[currentEnemy.kind - 1 + chapter]));
                            } else {
                                bullets.addElement(new Point(this, currentEnemy.posX + 50, currentEnemy.posY - 40,
                                        1,
                                        bulletSpeeds[currentEnemy.kind - 1]));
                            }
                        } else {
                            currentEnemy.facing = 0;
                        }
                    }
                }
            } else if (currentEnemy.hitPoints > 0 && distance < BosPrefClass.enemyRanges[currentEnemy.kind - 1] * 25) {
                // Out of firing range but within sight range, the enemy first steps toward the
                // player's line, then sideways by variant.
                blocked = false;
                enemyRow = (currentEnemy.posY - 4) / 15;
                // The player is more than reachAbove below the enemy, so the enemy steps down
                // unless canDropToNextRow finds a block.
                if (prefs.playerWorldY - reachAbove[currentEnemy.kind - 1] > currentEnemy.posY) {
                    if (!canDropToNextRow()) {
                        currentEnemy.posY += currentEnemy.tier;
                        // Each step advances cooldown, which also picks the walk frame in
                        // drawEnemy, wrapping at fireRange.
                        if (currentEnemy.cooldown + 1 == currentEnemy.fireRange) {
                            currentEnemy.cooldown = 0;
                        } else {
                            ++currentEnemy.cooldown;
                        }
                    } else {
                        blocked = true;
                    }
                } else if (prefs.playerWorldY + reachBelow[currentEnemy.kind - 1] < currentEnemy.posY) {
                    // The player is more than reachBelow above the enemy, so the enemy steps up
                    // unless canShotMoveLeft finds a block.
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
                // bounded by segmentEnds[segment] on the right and segmentStarts[leftSegment] on the
                // left. Other variants never move sideways.
                switch (currentEnemy.variant) {
                    // Variant 1 turns toward the player and closes in while more than 75 px away.
                    case 1:
                        if (currentEnemy.posX - prefs.playerWorldX > 0) {
                            if (!isShotBlockedBehind()) {
                                currentEnemy.facing = 1;
                                if (distance > 75) {
                                    currentEnemy.posX -= currentEnemy.tier;
                                    if (currentEnemy.cooldown + 1 == currentEnemy.fireRange) {
                                        currentEnemy.cooldown = 0;
                                    } else {
                                        ++currentEnemy.cooldown;
                                    }
                                    blocked = false;
                                }
                            }
                        } else if (!isBlockedAtShot()) {
                            currentEnemy.facing = 0;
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
                    // Variant 2 turns toward the player and steps away while nearer than 150 px,
                    // inside the segment bounds.
                    case 2:
                        if (currentEnemy.posX - prefs.playerWorldX > 0) {
                            if (!isBlockedAtShot()) {
                                currentEnemy.facing = 1;
                                if (distance < 150
                                        && currentEnemy.posX + 50
                                        < prefs.segmentEnds[prefs.segment]) {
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
                            currentEnemy.facing = 0;
                            if (distance < 150
                                    && currentEnemy.posX
                                    > prefs.segmentStarts[prefs.leftSegment]) {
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

                // An enemy still blocked shows frame 0.
                if (blocked) {
                    currentEnemy.cooldown = 0;
                }
            }
        }

        // Every attackRange frames, check the ground shots against the player and advance their phase
        if (frameIndex == attackRange - 1) {
            frameIndex = 0;

            // Every active ground shot is tested against the player and then advanced.
            for (int i = 0; i < prefs.flagActive.length; ++i) {
                if (prefs.flagXs[i] != -1) {
                    System.out.println("Nolan : (" + prefs.playerWorldX + "," + prefs.playerWorldY + ") tir :(" + (prefs.flagXs[i] * 25 + (7 - prefs.flagYs[i] - prefs.flagActive[i] - 1) * 7) + "," + ((prefs.flagYs[i] + prefs.flagActive[i] - 1) * 15 + 17) + ")");
                    // Hit when the player is within 25 px across and 15 px vertically of the
                    // shot's current row position.
                    if (Math.abs(prefs.playerWorldX - (prefs.flagXs[i] * 25 + (7 - prefs.flagYs[i] - prefs.flagActive[i] - 1) * 7)) < 25 && Math.abs(prefs.playerWorldY - ((prefs.flagYs[i] + prefs.flagActive[i] - 1) * 15 + 17)) < 15) {
                        // armour absorbs damage first; health drops only once armour is
                        // zero. A ground shot costs 2.
                        if (prefs.armour == 0) {
                            prefs.health -= 2;
                            if (prefs.health < 1) {
                                prefs.movingRight = false;
                                prefs.movingLeft = false;
                                prefs.movingDown = false;
                                prefs.movingUp = false;
                                dying = true;
                            } else {
                                // The hurt marker is drawn 38 px above the player's y.
                                hurtY = prefs.playerWorldY - 30 - 8;
                                hurting = true;
                            }
                        } else {
                            // Armour absorbs the hit until it is empty.
                            prefs.armour -= 2;
                        }

                        if (prefs.armour < 0) {
                            prefs.armour = 0;
                        }

                        if (prefs.health < 0) {
                            prefs.health = 0;
                        }
                    }

                    // flagActive cycles 1, 2, 3, 1, moving the shot down and back.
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
            // bulletHit is reset per bullet.
            bulletHit = false;
            currentBullet = (Point) bullets.elementAt(i);
            // Tile row from the bullet y plus 45, capped at row 6.
            tileRow = (currentBullet.y + 40 + 5) / 15;
            if (tileRow > 6) {
                tileRow = 6;
            }

            // Tests the bullet against the tiles of its row.
            for (int j = 0; j < prefs.tileLists[tileRow].size(); ++j) {
                currentBlock = (MapTile) prefs.tileLists[tileRow].elementAt(j);
                // Screen x of the tile: column*25 plus a 7 per row stagger, less the scroll in
                // viewX.
                cellX = currentBlock.column * 25 + (7 - tileRow - 1) * 7 - prefs.viewX;
                // Tiles past the right edge end the scan. A bullet stops on a tile it lies over
                // horizontally when that tile's state is negative and enabledFlags allows it.
                if (cellX > screenWidth) {
                    j = prefs.tileLists[tileRow].size();
                } else if (cellX + tileWidths[currentBlock.type - 1] > 0 && currentBullet.x > cellX + prefs.viewX && currentBullet.x < cellX + prefs.viewX + tileWidths[currentBlock.type - 1] && currentBlock.state < 0 && enabledFlags[-currentBlock.state - 1] == 1) {
                    // -2 and -4 tiles break as they do under a player shot, changing the tile
                    // after them.
                    if (currentBlock.state == -2) {
                        ((MapTile) prefs.tileLists[tileRow].elementAt(j + 1)).type = 3;
                        currentBlock.state = -3;
                    } else if (currentBlock.state == -4) {
                        ((MapTile) prefs.tileLists[tileRow].elementAt(j + 1)).type = 5;
                        currentBlock.state = -5;
                        // The effect is placed at the broken tile's row position.
                        deathXs.addElement(new Integer(((MapTile) prefs.tileLists[tileRow].elementAt(j + 1)).column * 25 + (7 - ((MapTile) prefs.tileLists[tileRow].elementAt(j + 1)).row - 1) * 7));
                        deathYs.addElement(new Integer(topOffset + ((MapTile) prefs.tileLists[tileRow].elementAt(j + 1)).row * 15));
                        deathFrames.addElement(new Integer(0));
                    }

                    // i steps back because the bullet was removed.
                    bullets.removeElement(currentBullet);
                    --i;
                    bulletHit = true;
                    // The bullet is gone, so the row's other tiles are not tested with it.
                    j = prefs.tileLists[tileRow].size();
                }
            }

            if (!bulletHit) {
                // Player hit box: bullet centre within 10 of (playerWorldX+13, playerWorldY-38), and
                // only while crouched is zero.
                if (Math.abs(currentBullet.x + 5 - (prefs.playerWorldX + 13)) < 10 && Math.abs(currentBullet.y + 5 - (prefs.playerWorldY - 30 - 8)) < 10 && prefs.crouched == 0) {
                    bullets.removeElement(currentBullet);
                    --i;
                    // Armour absorbs the hit until it is empty.
                    if (prefs.armour == 0) {
                        if (!enemies.isEmpty()) {
                            // Damage is enemyDamages of the first enemy's kind, or 1 with no enemies
                            // left.
                            prefs.health -= enemyDamages[((Tower) enemies.firstElement()).kind - 1];
                        } else {
                            --prefs.health;
                        }

                        // Out of health: these four prefs flags are cleared and the dying
                        // flag is raised.
                        if (prefs.health < 1) {
                            prefs.movingRight = false;
                            prefs.movingLeft = false;
                            prefs.movingDown = false;
                            prefs.movingUp = false;
                            dying = true;
                        } else {
                            hurtY = currentBullet.y;
                            hurting = true;
                        }
                    } else if (!enemies.isEmpty()) {
                        prefs.armour -= enemyDamages[((Tower) enemies.firstElement()).kind - 1];
                    } else {
                        --prefs.armour;
                    }

                    if (prefs.armour < 0) {
                        prefs.armour = 0;
                    }

                    if (prefs.health < 0) {
                        prefs.health = 0;
                    }
                } else if (currentBullet.x - prefs.viewX >= 0 && currentBullet.x - prefs.viewX <= screenWidth && currentBullet.y >= -55 && currentBullet.y + topOffset <= screenHeight) {
                    // Inside the screen the bullet moves; off screen it is dropped.
                    currentBullet.move();
                } else {
                    bullets.removeElement(currentBullet);
                    --i;
                }
            }
        }
    }

    public final void finishRound() {
        // savedLevel is set to 4 and finished shows the victory screen.
        prefs.savedLevel = 4;
        completeOpen = false;
        finished = true;
    }

    public final void advanceState() {
        // Progress only when replaying the furthest unlocked stage: chapter must equal savedChapter
        // and savedLevel must equal levelInChapter.
        if (chapter == prefs.savedChapter && prefs.savedLevel == levelInChapter) {
            // At a chapter's last level the next chapter opens at level 1 and prefs are saved; in
            // chapter 2 screenState becomes 19 instead.
            if (prefs.savedLevel == BosPrefClass.levelsPerChapter[prefs.savedChapter]) {
                if (prefs.savedChapter == 2) {
                    screenState = 19;
                } else {
                    ++prefs.savedChapter;
                    prefs.savedLevel = 1;
                    prefs.save();
                }
            } else {
                // Otherwise the next level unlocks, without a save call here.
                ++prefs.savedLevel;
            }
        }
    }
    /**
     * Set by the vertical step checks in updateEnemies and cleared by a sideways move; still set
     * at the end, it resets cooldown.
     */
    public boolean blocked;
    /**
     * Tile row of the bullet being tested in updateBullets.
     */
    public int tileRow;
}
