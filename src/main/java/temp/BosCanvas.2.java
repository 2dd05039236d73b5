package temp;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class BosCanvas extends FullCanvas implements Runnable {

    public String text = "";
    public boolean paused = false;
    public boolean paused2 = false;
    private int screenState = 0;
    public Image[] arrowImages;
    public Image[] images;
    public int screenHeight;
    public int screenWidth;
    public int barMargin;
    public int scrollY;
    public int scrollX;
    public int blockDistance;
    public int bgOffsetX;
    public int bgOffsetY;
    public int bgWidth;
    public int bottomY;
    public int ammo;
    public int cursorRow;
    public int baseLine;
    /**
     * These are parallel 39-entry tables read with one shared index. Every zero width pairs with a
     * zero height.
     */
    public static final int[] itemWidths = {297, 299, 220, 290, 221, 302, 207, 0, 207, 0, 262, 0, 273, 0, 90, 0, 223, 0, 262, 0, 180, 148, 0, 288, 0, 291, 244, 194, 148, 264, 0, 303, 0, 250, 218, 0, 299, 140, 0};
    public static final int[] itemHeights = {30, 30, 24, 27, 22, 30, 29, 0, 31, 0, 31, 0, 55, 0, 122, 0, 36, 0, 56, 0, 29, 107, 0, 55, 0, 25, 41, 104, 30, 36, 0, 54, 0, 30, 110, 0, 27, 78, 0};
    public static final int[] cellHeights = {35, 35, 13, 46, 14, 40, 67, 0, 67, 0, 67, 0, 55, 0, 90, 0, 43, 0, 41, 0, 32, 56, 0, 70, 0, 39, 50, 194, 58, 41, 0, 30, 0, 56, 70, 0, 37, 140, 0};
    public static final int[] cellXOffsets = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] ammoCosts = {2, 3, 2};
    public static final int[] animTimes = {2, 3, 20, 0};
    public static final int[] flagsY = {0, 0, 2, 0, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 2, 1, 1, 1, 1, 2, 1, 2, 0, 0, 0, 0, 0, 1, 1, 1, 2, 1, 1};
    public int arrowHeight;
    /**
     * These are indices into font.texts for the main-menu labels. The down-key wrap follows this
     * length.
     */
    public static int[] activeSet = {2, 3, 4, 5, 6};
    public static int[] defaultSet = {14, 15};
    public boolean running;
    // game action of the last key press: 8 fire, 1 up, 6 down
    private int keyCode;
    public BosPrefClass prefs;
    public ImageFont font;
    public int firstLine;
    public int startScore;
    public int selectedItem;
    public int cursor;
    public int textWidth;
    public int listHeight;
    public int listTop;
    public int lineCount;
    public int visibleLines;
    public int trackHeight;
    public int thumbY;
    public boolean detailMode;
    public boolean optionChosen;
    public boolean finished;

    /**
     * Clears the screen to black and centres images[0].
     */
    private void drawSplash2(Graphics graphics) {
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(images[0], screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void handleFireKey(int key) {
        // -7 is the right soft key, 53 the 5 key and game action 8 fire. Any of them advances.
        if (key == -7 || key == 53 || keyCode == 8) {
            advanceScreen();
        }
    }

    private void drawMainMenu(Graphics g) {
        int maxWidth;
        int top, baseY, left;

        drawBackground2(g);
        drawTitleBar(g);
        baseY = 44;
        // Rows are 13 pixels tall with 1-pixel gaps, so n rows take 13n + n - 1 pixels. With 5
        // rows that is 69, centred between the 44-pixel title and the arrow row.
        top = baseY + (screenHeight - baseY - arrowHeight - (13 * activeSet.length) - activeSet.length + 1) / 2;
        maxWidth = ImageFont.stringWidth(font.texts[activeSet[0]]);
        for (int i = 1; i < activeSet.length; i++) {
            if (maxWidth < ImageFont.stringWidth(font.texts[activeSet[i]])) {
                maxWidth = ImageFont.stringWidth(font.texts[activeSet[i]]);
            }
        }
        // The marker is 18 pixels wide and sits 2 pixels left of the widest label, so every row
        // shares one marker column.
        left = (screenWidth - maxWidth) / 2 - 18 - 2;
        for (int i = 0; i < activeSet.length; i++) {
            if (i == cursor) {
                // The highlight bar is built from 28-pixel slices of images[3] taken at source x
                // 72, y 74. An 18-pixel marker from source x 0 is then drawn at left.
                for (int col = 0; screenWidth > col * 28; col++) {
                    g.setClip(col * 28, top + i * 13 + i, 28, 13);
                    g.drawImage(images[3], col * 28 - 72, top + i * 13 + i - 44 - 30, Graphics.TOP | Graphics.LEFT);
                }
                g.setClip(left, top + i * 13 + i, 18, 13);
                g.drawImage(images[3], left, top + i * 13 + i - 44 - 30, Graphics.TOP | Graphics.LEFT);
            } else {
                // Unselected rows reset the clip, because the highlight slices of an earlier row
                // left it narrowed.
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0x79686a);
                g.fillRect(0, top + i * 13 + i, screenWidth, 13);
            }
            font.drawStringCentered(g, screenWidth / 2, top + i * 13 + i, font.texts[activeSet[i]]);
        }
        drawArrows(g);
    }

    private void handleMainKey(int key) {
        if (key == -6) {
            screenState = 7;
            cursor = 0;
            return;
        }
        if (key == -7 || key == 53 || keyCode == 8) {
            switch (cursor) {
                case 0:
                    // Any saved progress goes to state 12. Otherwise state 11 starts from the
                    // saved score.
                    if (prefs.savedLevel > 1 || prefs.savedScore > 0) {
                        screenState = 12;
                    } else {
                        screenState = 11;
                        startScore = prefs.savedScore;
                        // This branch is reached only with savedLevel at most 1, so a saved level
                        // of 1 gives cursor 0.
                        cursor = prefs.savedLevel - 1;
                    }
                    break;
                case 1:
                    screenState = 10;
                    break;
                case 2:
                    detailMode = false;
                    firstLine = 1;
                    layoutDetail();
                    screenState = 9;
                    break;
                case 3:
                    firstLine = 1;
                    layoutList();
                    screenState = 8;
                    break;
                case 4:
                    if (paused) {
                        // When paused, row 4 hands text to the platform. A
                        // ConnectionNotFoundException is ignored and the screen stays.
                        try {
                            ((MIDlet) BetOnSoldier.instance).platformRequest(text);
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
            // The cursor resets after every fire choice, including row 4 when the request fails.
            cursor = 0;
        } else if (key == 50 || keyCode == 1) {
            if (cursor == 0) {
                cursor = paused ? 5 : 4;
            } else {
                cursor--;
            }
        } else if (key == 56 || keyCode == 6) {
            if (cursor == activeSet.length - 1) {
                cursor = 0;
            } else {
                cursor++;
            }
        }
    }

    private void drawBackground2(Graphics g) {
        // images[3] is used as a sheet. The top 44 rows are the title, the 30-pixel band from y 44
        // is the background tile, and the band from y 74 is the highlight used by the menus.
        for (int col = 0; screenWidth > col * images[3].getWidth(); col++) {
            for (int row = 0; screenHeight > row * 30; row++) {
                g.setClip(col * images[3].getWidth(), row * 30, images[3].getWidth(), 30);
                g.drawImage(images[3], col * images[3].getWidth(), row * 30 - 44, Graphics.TOP | Graphics.LEFT);
            }
        }
        // The clip must be reset after tiling, or the footer image would be cut to the last tile.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(images[4], 0, screenHeight - images[4].getHeight(), Graphics.TOP | Graphics.LEFT);
    }

    private void drawTitleBar(Graphics g) {
        // Only the top 168 by 44 region of images[3] shows, centred one pixel below the screen
        // top.
        g.setClip((screenWidth - 168) / 2, 1, 168, 44);
        g.drawImage(images[3], (screenWidth - 168) / 2, 1, Graphics.TOP | Graphics.LEFT);
    }

    private void drawArrows(Graphics g) {
        if (screenState == 1 || screenState == 2 || screenState == 3 || (screenState == 9 && !detailMode)) {
            // arrowImages[1] holds five frames of equal width side by side. The clip is one frame
            // wide and the draw offset picks the frame. Shifting the image left by four fifths
            // shows frame 3; the next branch shifts by the full width and shows frame 4.
            g.setClip(screenWidth - 2 - arrowImages[1].getWidth() / 5, screenHeight - 2 - arrowHeight, arrowImages[1].getWidth() / 5, arrowHeight);
            g.drawImage(arrowImages[1], screenWidth - 2 - arrowImages[1].getWidth() * 4 / 5, screenHeight - 2 - arrowHeight, Graphics.TOP | Graphics.LEFT);
        } else if (screenState == 4 || screenState == 5 || screenState == 6 || screenState == 7 || screenState == 10 || screenState == 12 || screenState == 17 || screenState == 11 || screenState == 18 || screenState == 13 || finished) {
            g.setClip(screenWidth - 2 - arrowImages[1].getWidth() / 5, screenHeight - 2 - arrowHeight, arrowImages[1].getWidth() / 5, arrowHeight);
            g.drawImage(arrowImages[1], screenWidth - 2 - arrowImages[1].getWidth(), screenHeight - 2 - arrowHeight, Graphics.TOP | Graphics.LEFT);
        }
        if (screenState == 7 || screenState == 17 || screenState == 6) {
            // On the left, a shift of one fifth shows frame 1 and a shift of two fifths shows
            // frame 2. Frame 0 is never drawn here.
            g.setClip(2, screenHeight - 2 - arrowHeight, arrowImages[1].getWidth() / 5, arrowHeight);
            g.drawImage(arrowImages[1], 2 - arrowImages[1].getWidth() / 5, screenHeight - 2 - arrowHeight, Graphics.TOP | Graphics.LEFT);
        } else if (screenState == 8 || screenState == 9 || screenState == 10 || screenState == 12 || screenState == 11 || screenState == 18 || screenState == 13) {
            g.setClip(2, screenHeight - 2 - arrowHeight, arrowImages[1].getWidth() / 5, arrowHeight);
            g.drawImage(arrowImages[1], 2 - arrowImages[1].getWidth() * 2 / 5, screenHeight - 2 - arrowHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void drawOptionsMenu(Graphics g) {
        int maxWidth;
        int top, left;

        drawBackground2(g);
        drawTitleBar(g);
        // The header and two rows, with gaps, span 53 pixels, from top - 26 to top + 27, centred
        // below the title. Adding 26 moves from the header's top to the first row.
        top = (screenHeight - arrowHeight - 52 - 1 - 44) / 2 + 26 + 44;
        maxWidth = ImageFont.stringWidth(font.texts[0]);
        if (maxWidth < ImageFont.stringWidth(font.texts[1])) {
            maxWidth = ImageFont.stringWidth(font.texts[1]);
        }
        left = (screenWidth - maxWidth) / 2 - 18 - 2;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x79686a);
        g.fillRect(0, top - 13 - 13, screenWidth, 13);
        font.drawStringCentered(g, screenWidth / 2, top - 13 - 13, font.texts[9]);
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

    private void handleOptionsKey(int key) {
        boolean fire = key == -7 || key == 53 || keyCode == 8;
        // Back, or fire on row 0, returns to state 6. Fire on row 1 quits. Up and down toggle
        // between the two rows.
        if (key == -6 || fire && cursor == 0) {
            cursor = 0;
            screenState = 6;
        } else if (fire) {
            running = false;
            BetOnSoldier.quitApp();
        } else if (key == 50 || keyCode == 1 || key == 56 || keyCode == 6) {
            cursor = cursor == 0 ? 1 : 0;
        }
    }

    private void drawConfirmMenu(Graphics g) {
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

    private void handleConfirmKey(int key) {
        boolean fire = key == -7 || key == 53 || keyCode == 8;
        // Back, or fire on row 0, goes to state 12. Fire on row 1 clears the saved settings and
        // starts state 11 from score 0.
        if (key == -6 || fire && cursor == 0) {
            cursor = 0;
            screenState = 12;
        } else if (fire) {
            prefs.resetSettings();
            cursor = 0;
            startScore = 0;
            screenState = 11;
        } else if (key == 50 || keyCode == 1 || key == 56 || keyCode == 6) {
            cursor = cursor == 0 ? 1 : 0;
        }
    }

    private void drawScrollList(Graphics g) {
        int baseY;

        drawBackground2(g);
        drawTitleBar(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x79686a);
        g.fillRect(0, listTop, screenWidth, listHeight);
        if (thumbY != -1) {
            // On the last scroll position the thumb is pinned to the bottom, because the integer
            // step from trackHeight leaves a gap. Example: listHeight 100 and lineHeight 10 give
            // trackHeight 82. With 20 lines and 10 visible there are 11 positions and a step of 82
            // / 11 = 7, so position 11 would sit at listTop + 74 but is pinned to listTop + 76.
            baseY = (firstLine == (lineCount - visibleLines + 1))
                    ? (listTop + listHeight - 4) - (2 * ImageFont.lineHeight)
                    : (trackHeight / (lineCount - visibleLines + 1)) * (firstLine - 1) + listTop + 4;
            thumbY = baseY;
            g.setColor(0x373737);
            g.drawLine(screenWidth - 3, listTop + 1,
                    screenWidth - 3, listTop + listHeight - 2);
            g.fillRect(screenWidth - 4, thumbY, 3, 2 * ImageFont.lineHeight);
        }
        // Draws the wrapped lines firstLine through firstLine + visibleLines - 1, inclusive and
        // 1-based.
        font.drawWrappedText(g, 2, listTop, textWidth,
                firstLine, firstLine + visibleLines - 1, font.texts[10]);
        drawArrows(g);
    }

    public final void layoutList() {
        firstLine = 1;
        textWidth = screenWidth - 2 - 6;
        listHeight = screenHeight - 44 - 2 * arrowHeight - 4;
        listTop = 44 + arrowHeight;
        lineCount = ImageFont.wrapLineCount(textWidth, font.texts[10]);
        visibleLines = listHeight / ImageFont.lineHeight;
        trackHeight = listHeight - 8 - ImageFont.lineHeight;

        // A thumbY of -1 means the text fits. It hides the scroll bar and blocks scrolling in
        // handleListKey.
        if (lineCount <= visibleLines) {
            thumbY = -1;
        }
    }

    private void handleListKey(int key) {
        if (key == -6) {
            screenState = 6;
            return;
        }
        if (key == 50 || keyCode == 1) {
            if (firstLine > 1 && thumbY != -1) {
                firstLine--;
            }
        } else if (key == 56 || keyCode == 6) {
            // The largest firstLine is lineCount - visibleLines + 1, where the last wrapped line
            // comes into view.
            if (firstLine <= lineCount - visibleLines && thumbY != -1) {
                firstLine++;
            }
        }
    }

    private void drawDetailList(Graphics g) {
        int baseY;

        drawBackground2(g);
        drawTitleBar(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x79686a);
        g.fillRect(0, listTop, screenWidth, listHeight);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x79686a);
        g.fillRect(0, listTop - 1 - 13, screenWidth, 13);

        if (detailMode) {
            font.drawStringCentered(g, screenWidth / 2, listTop - 1 - 13, font.texts[12]);
        } else {
            font.drawStringCentered(g, screenWidth / 2, listTop - 1 - 13, font.texts[4]);
        }
        if (thumbY != -1) {
            // Thumb placement is the same as in drawScrollList, with the last position pinned to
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
        if (detailMode) {
            font.drawWrappedText(g, 2, listTop, textWidth,
                    firstLine, firstLine + visibleLines - 1, font.texts[13]);
        } else {
            font.drawWrappedText(g, 2, listTop, textWidth,
                    firstLine, firstLine + visibleLines - 1, font.texts[11]);
        }
        drawArrows(g);
    }

    public final void layoutDetail() {
        firstLine = 1;
        textWidth = screenWidth - 2 - 6;
        // Reserves a 13-pixel heading row and a 1-pixel gap above the list. The heading is drawn
        // at listTop - 14.
        listHeight = screenHeight - 44 - 2 * arrowHeight - (1 << 2) - 1 - 13;
        listTop = 44 + arrowHeight + 13 + 1;
        lineCount = detailMode
                ? ImageFont.wrapLineCount(textWidth, font.texts[13])
                : ImageFont.wrapLineCount(textWidth, font.texts[11]);
        visibleLines = listHeight / ImageFont.lineHeight;
        trackHeight = listHeight - 8 - ImageFont.lineHeight;

        // firstLine is 1 here, so a scrollable text starts with the thumb at listTop + 4.
        thumbY = (lineCount > visibleLines)
                ? trackHeight / (lineCount - visibleLines + 1) * (firstLine - 1) + listTop + 4
                : -1;
    }

    private void handleDetailKey(int key) {
        if (key == -6) {
            if (detailMode) {
                detailMode = false;
                layoutDetail();
            } else {
                screenState = 6;
            }
            return;
        }
        // Only the right soft key enters detail mode. The 5 key and fire do nothing on this
        // screen.
        if (key == -7) {
            detailMode = true;
            layoutDetail();
            return;
        }
        if (key == 50 || keyCode == 1) {
            if (firstLine > 1 && thumbY != -1) {
                firstLine--;
            }
        } else if (key == 56 || keyCode == 6) {
            if (firstLine <= lineCount - visibleLines && thumbY != -1) {
                firstLine++;
            }
        }
    }

    private void drawOptionMenu(Graphics g) {
        int top, baseY, left;

        drawBackground2(g);
        drawTitleBar(g);
        baseY = 44;
        top = baseY + (screenHeight - baseY - arrowHeight - (13 * defaultSet.length) - defaultSet.length + 1) / 2;
        int maxWidth = ImageFont.stringWidth(font.texts[defaultSet[0]]);
        for (int i = 1; i < defaultSet.length; i++) {
            if (maxWidth < ImageFont.stringWidth(font.texts[defaultSet[i]])) {
                maxWidth = ImageFont.stringWidth(font.texts[defaultSet[i]]);
            }
        }
        left = (screenWidth - maxWidth) / 2 - 18 - 2;
        for (int i = 0; i < defaultSet.length; i++) {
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
            font.drawStringCentered(g, screenWidth / 2, top + i * 13 + i, font.texts[defaultSet[i]]);
        }
        drawArrows(g);
    }

    private void handleSettingsKey(int key) {
        if (key == -6) {
            cursor = 0;
            screenState = 6;
            return;
        }
        if (key == -7 || key == 53 || keyCode == 8) {
            if (cursor == 0) {
                screenState = 4;
                // On entering state 4, cursor holds prefs.savedHighScore rather than a row index.
                cursor = prefs.savedHighScore;
            } else {
                cursor = 0;
                screenState = 5;
            }
            // optionChosen is set for either row.
            optionChosen = true;
            return;
        }
        if (key == 50 || keyCode == 1 || key == 56 || keyCode == 6) {
            cursor = cursor == 0 ? 1 : 0;
        }
    }

}
