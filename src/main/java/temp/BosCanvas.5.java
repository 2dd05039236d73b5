package temp;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BosCanvas extends FullCanvas implements Runnable {
    public static final int[] armHeights = new int[]{49, 40, 32, 32, 23};
    public int ammo2;
    public int ammo3;
    public int arrowHeight;
    public int arrowStepWidth;
    public int arrowWidth;
    public int bgWidth;
    public boolean bonusPending;
    public boolean canAdvance;
    public boolean cancelOpen;
    public int chargeLevel;
    public boolean confirmOpen;
    public int cursor;
    public int cursorRow;
    public int enemyLane;
    public int expectedLevel;
    public boolean finished;
    public ImageFont font;
    public boolean fightMenuOpen;
    public boolean settingsMenuOpen;
    public boolean hitBonus;
    public boolean ambush;
    public boolean alert;
    public boolean menuOpen;
    public int bgOffsetX;
    public int bgOffsetY;
    public int scrollX;
    public int scrollY;
    public int bottomY;
    public int bottomBarY;
    public int baseY2;
    public long deathTime;
    public int screenWidth;
    public int screenHeight;
    public int extraWidth;
    public boolean statsPanelOpen;
    public Image[] arrowImages;
    public Image[] images;
    public int animCounter;
    public BosPrefClass prefs;
    public int panelSelection;
    public int opponentIndex;

    public boolean paused = false;
    public int frameCount;
    public int stepCount;

    public String text = "";

    public final void drawSplash(Graphics graphics) {
        // During the first second nothing is painted here, so the scene drawn beneath by drawScene
        // stays visible. After that the screen is blacked out.
        if(System.currentTimeMillis() - this.deathTime > 1000L) {
            graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        }

        if(System.currentTimeMillis() - this.deathTime > 1000L) {
            // The 36x17 clip, with the image shifted left by 24 and up by 33, shows the part of
            // images[9] starting at that pixel, placed around the hits/misses point.
            graphics.setClip(this.prefs.hits - 4, this.prefs.misses - 10, 36, 17);
            graphics.drawImage(this.images[9], this.prefs.hits - 4 - 24, this.prefs.misses - 10 - 33, 20);

            this.drawIndicators(graphics);
        }

        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The menu appears only after 2.5 seconds.
        if(System.currentTimeMillis() - this.deathTime > 2500L) {
            // This centers a block 39 + armHeights[0] + 1 high. On a 208-pixel screen, with the
            // first entry 49, it gives top = 59.
            int top = (this.screenHeight - 39 - armHeights[0] - 1) / 2;
            graphics.setColor(7956586);
            for(int row = 0 ; row < 2 ; ++row) {
                // The bars sit on text rows 2 and 3. Each is 13 pixels tall, with a one-pixel gap
                // after the first, and the two option strings below are drawn on them.
                graphics.fillRect(0, top + (row + 2) * 13 + row, this.screenWidth, 13);
            }

            // highlight the selected row
            graphics.setColor(11243921);
            // cursor has to be 0 or 1 to land on one of the two bars.
            graphics.fillRect(0, top + (this.cursor + 2) * 13 + this.cursor, this.screenWidth, 13);
            this.font.drawStringCentered(graphics, this.screenWidth / 2, top, this.font.texts[48]);
            this.font.drawStringCentered(graphics, this.screenWidth / 2, top + 26, this.font.texts[17]);
            this.font.drawStringCentered(graphics, this.screenWidth / 2, top + 39 + 1, this.font.texts[6]);
            // arrowImages[1] holds five frames side by side. Drawing it at the right edge minus
            // its full width leaves the fifth frame inside the clip.
            graphics.setClip(this.screenWidth - 2 - this.arrowImages[1].getWidth() / 5, this.screenHeight - 2 - this.arrowHeight, this.arrowImages[1].getWidth() / 5, this.arrowHeight);
            graphics.drawImage(this.arrowImages[1], this.screenWidth - 2 - this.arrowImages[1].getWidth(), this.screenHeight - 2 - this.arrowHeight, 20);
            graphics.setClip(2, this.screenHeight - 2 - this.arrowHeight, this.arrowImages[1].getWidth() / 5, this.arrowHeight);
            // Shifting left by two frame widths puts the third frame under the left clip; e.g. a
            // 50-pixel strip shows its pixels 20 to 29.
            graphics.drawImage(this.arrowImages[1], 2 - this.arrowImages[1].getWidth() * 2 / 5, this.screenHeight - 2 - this.arrowHeight, 20);
        }
    }

    public final void drawStats(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        // This splits the height left after the image, the six 13-pixel text lines and the arrow
        // area into three equal gaps. For example, a screen 208 high with an 80-pixel image and
        // 10-pixel arrows gives top 17 and text at 114.
        int top = (this.screenHeight - this.images[12].getHeight() - this.arrowHeight - 2 - 65) / 3;
        int textY;
        // On a screen too short for that, the image is pinned to the top and the text is anchored
        // just above the arrow area, so the two may overlap.
        if(top < 0) {
            top = 0;
            textY = this.screenHeight - this.arrowHeight - 65 - 2;
        } else {
            textY = 2 * top + this.images[12].getHeight();
        }

        graphics.drawImage(this.images[12], this.screenWidth / 2, top, 17);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, textY, this.font.texts[59]);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, textY + 13, this.font.texts[60]);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, textY + 26, this.font.texts[61]);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, textY + 39, this.font.texts[62]);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, textY + 52, this.font.texts[63]);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, textY + 65, this.font.texts[64] + " " + this.prefs.timeLeft);
    }

    // Draws the scene, the HUD and whichever overlay is currently active.
    private void drawScene(Graphics graphics) {
        // Background, grid and HUD are painted first so every overlay lands on top of them.
        this.drawBackground(graphics);
        this.drawGrid(graphics);
        if(!this.cancelOpen && !this.confirmOpen && !this.bonusPending && !this.finished) {
            this.drawHud(graphics);
        }

        if(this.canAdvance) {
            this.drawHintIcon(graphics);
        }

        // Only one overlay is drawn per frame. When several flags are set, the earlier branch
        // wins.
        if(this.cancelOpen) {
            this.drawCancelDialog(graphics);
        } else if(this.confirmOpen) {
            this.drawConfirmDialog(graphics);
        } else if(this.menuOpen) {
            this.paintMainMenu(graphics);
        } else if(this.settingsMenuOpen) {
            this.paintSettingsMenu(graphics);
        } else if(this.bonusPending) {
            this.drawSplash(graphics);
        } else if(this.fightMenuOpen) {
            this.paintOptionsMenu(graphics);
        } else if(this.hitBonus) {
            this.paintCashPanel(graphics);
        } else if(this.statsPanelOpen) {
            this.drawStatsPanel(graphics);
        } else if(this.ambush) {
            this.drawVersusBanner(graphics);
        } else if(this.finished) {
            this.drawStats(graphics);
        }

        // The money bar is drawn last so it sits above any overlay, but it is skipped while the
        // splash, the end stats or the confirm dialog are up.
        if(this.alert && !this.bonusPending && !this.finished && !this.confirmOpen) {
            this.drawMoneyBar(graphics);
        }
    }

    public final void drawMoneyBar(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, this.screenWidth, 13);
        graphics.setColor(11142919);
        // The bar is full at 250. For example, 125 on a 176-pixel screen fills 88 pixels, and
        // larger values run past the right edge.
        graphics.fillRect(0, 0, this.ammo2 * this.screenWidth / 250, 13);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, 0, "$" + this.ammo2);
    }

    public final void drawVersusBanner(Graphics graphics) {
        // The spare height around the fixed bands is split into three parts. Each band is framed
        // by three lines per side, in three colors, before its black fill.
        int offset = (this.screenHeight - 52 - this.images[10].getHeight() / 7 - 18) / 3;
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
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
        // images[10] is a vertical strip of seven frames. Shifting it up by chargeLevel frame
        // heights under a one-frame clip shows frame chargeLevel, so chargeLevel has to stay from
        // 0 to 6.
        graphics.drawImage(this.images[10], (this.screenWidth - this.images[10].getWidth()) / 2, 49 - this.chargeLevel * this.images[10].getHeight() / 7 + offset, 20);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, 16, this.font.texts[53]);
        // The versus lines appear only when this opponent's lineCounts entry equals expectedLevel.
        // The two copies move in opposite directions as animCounter changes.
        if(BosPrefClass.lineCounts[this.opponentIndex] == this.expectedLevel) {
            this.font.drawStringCentered(graphics, this.screenWidth * 6 / 7 - this.animCounter, 19 + offset + 13, "NOLAN VS " + BosPrefClass.playerNames[this.opponentIndex]);
            this.font.drawStringCentered(graphics, this.screenWidth / 7 + this.animCounter, 27 + offset + 26 + this.images[10].getHeight() / 7, "NOLAN VS " + BosPrefClass.playerNames[this.opponentIndex]);
        }
    }

    public final void drawStatsPanel(Graphics graphics) {
        // The panel is seven 13-pixel text rows plus one cell frame and the arrow height, centered
        // vertically.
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
        graphics.setClip(10 + (this.screenWidth - 20 - this.images[0].getWidth()) / 4, top + 26, this.images[0].getWidth() / 3, this.images[0].getHeight() / 3);
        // images[0] is a sheet three frames wide and three high. Value n picks column (n-1)%3 and
        // row 1+n/4, so n=1 is column 0 row 1 and n=4 is column 0 row 2.
        graphics.drawImage(this.images[0], 10 + (this.screenWidth - 20 - this.images[0].getWidth()) / 4 - this.images[0].getWidth() * ((this.prefs.defaultSpeed - 1) % 3) / 3, top + 26 - this.images[0].getHeight() * (1 + this.prefs.defaultSpeed / 4) / 3, 20);
        graphics.setClip(10 + this.images[0].getWidth() / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * 2 / 4, top + 26, this.images[0].getWidth() / 3, this.images[0].getHeight() / 3);
        graphics.drawImage(this.images[0], 10 + this.images[0].getWidth() / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * 2 / 4 - this.images[0].getWidth() * ((this.prefs.defaultMode - 1) % 3) / 3, top + 26 - this.images[0].getHeight() * (1 + this.prefs.defaultMode / 4) / 3, 20);
        graphics.setClip(10 + this.images[0].getWidth() * 2 / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * 3 / 4, top + 26, this.images[0].getWidth() / 3, this.images[0].getHeight() / 3);
        // This cell always shows column 1, row 2, the same frame the HUD uses when selectedSpeed
        // is 0.
        graphics.drawImage(this.images[0], 10 + this.images[0].getWidth() * 2 / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * 3 / 4 - this.images[0].getWidth() / 3, top + 26 - this.images[0].getHeight() * 2 / 3, 20);
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Each highlight is three nested rectangles: white outside, red in the middle and white
        // inside.
        if(this.panelSelection == 3) {
            graphics.setColor(16777215);
            graphics.drawRect(20, top + 65 + this.images[0].getHeight() / 3 - 3, this.screenWidth - 40, 18);
            graphics.drawRect(22, top + 65 + this.images[0].getHeight() / 3 - 1, this.screenWidth - 40 - 4, 14);
            graphics.setColor(16711680);
            graphics.drawRect(21, top + 65 + this.images[0].getHeight() / 3 - 2, this.screenWidth - 40 - 2, 16);
        } else {
            graphics.setColor(16777215);
            // Cell i starts at 10, plus i thirds of the sheet width, plus (i+1) quarters of the
            // spare width, matching the clips above. Selections 0 to 2 outline a cell, and 3
            // outlines the bottom row instead.
            graphics.drawRect(10 + this.images[0].getWidth() * this.panelSelection / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * (this.panelSelection + 1) / 4, top + 13 + 2, this.images[0].getWidth() / 3 - 1, this.images[0].getHeight() / 3 + 52 - 5);
            graphics.drawRect(10 + this.images[0].getWidth() * this.panelSelection / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * (this.panelSelection + 1) / 4 - 2, top + 13, this.images[0].getWidth() / 3 + 3, this.images[0].getHeight() / 3 + 52 - 1);
            graphics.setColor(16711680);
            graphics.drawRect(10 + this.images[0].getWidth() * this.panelSelection / 3 + (this.screenWidth - 20 - this.images[0].getWidth()) * (this.panelSelection + 1) / 4 - 1, top + 13 + 1, this.images[0].getWidth() / 3 + 1, this.images[0].getHeight() / 3 + 52 - 3);
        }

        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() / 6 + (this.screenWidth - 20 - this.images[0].getWidth()) / 4, top + 26 + this.images[0].getHeight() / 3, this.prefs.speedDelay + "/" + BosPrefClass.levelDelays[this.prefs.defaultSpeed]);
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() / 2 + (this.screenWidth - 20 - this.images[0].getWidth()) * 2 / 4, top + 26 + this.images[0].getHeight() / 3, this.prefs.moveDelay + "/" + BosPrefClass.levelDelays[this.prefs.defaultMode]);
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() * 5 / 6 + (this.screenWidth - 20 - this.images[0].getWidth()) * 3 / 4, top + 26 + this.images[0].getHeight() / 3, this.prefs.lives + "/" + BosPrefClass.levelDelays[0]);
        // Each stat is bought in whole blocks of durations[i] at scoreValues[i] apiece, so the
        // cost is the missing amount divided by the block size, times the price; e.g. cap 10,
        // current 3 and block 3 give 7/3 = 2 blocks.
        int speedCost = (BosPrefClass.levelDelays[this.prefs.defaultSpeed] - this.prefs.speedDelay) / BosPrefClass.durations[this.prefs.defaultSpeed] * BosPrefClass.scoreValues[this.prefs.defaultSpeed];
        int modeCost = (BosPrefClass.levelDelays[this.prefs.defaultMode] - this.prefs.moveDelay) / BosPrefClass.durations[this.prefs.defaultMode] * BosPrefClass.scoreValues[this.prefs.defaultMode];
        int livesCost = (BosPrefClass.levelDelays[0] - this.prefs.lives) / BosPrefClass.durations[0] * BosPrefClass.scoreValues[0];
        // A partial block still costs a full block, so this rounds the division up; in the example
        // above, the remainder 1 adds a third block.
        if((BosPrefClass.levelDelays[this.prefs.defaultSpeed] - this.prefs.speedDelay) % BosPrefClass.durations[this.prefs.defaultSpeed] != 0) {
            speedCost += BosPrefClass.scoreValues[this.prefs.defaultSpeed];
        }

        if((BosPrefClass.levelDelays[this.prefs.defaultMode] - this.prefs.moveDelay) % BosPrefClass.durations[this.prefs.defaultMode] != 0) {
            modeCost += BosPrefClass.scoreValues[this.prefs.defaultMode];
        }

        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() / 6 + (this.screenWidth - 20 - this.images[0].getWidth()) / 4, top + 39 + this.images[0].getHeight() / 3, "$" + BosPrefClass.scoreValues[this.prefs.defaultSpeed]);
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() / 2 + (this.screenWidth - 20 - this.images[0].getWidth()) * 2 / 4, top + 39 + this.images[0].getHeight() / 3, "$" + BosPrefClass.scoreValues[this.prefs.defaultMode]);
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() * 5 / 6 + (this.screenWidth - 20 - this.images[0].getWidth()) * 3 / 4, top + 39 + this.images[0].getHeight() / 3, "$" + BosPrefClass.scoreValues[0]);
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() / 6 + (this.screenWidth - 20 - this.images[0].getWidth()) / 4, -2 + top + 52 + this.images[0].getHeight() / 3, BosPrefClass.durations[this.prefs.defaultSpeed] + "~");
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() / 2 + (this.screenWidth - 20 - this.images[0].getWidth()) * 2 / 4, -2 + top + 52 + this.images[0].getHeight() / 3, BosPrefClass.durations[this.prefs.defaultMode] + "~");
        this.font.drawStringCentered(graphics, 10 + this.images[0].getWidth() * 5 / 6 + (this.screenWidth - 20 - this.images[0].getWidth()) * 3 / 4, -2 + top + 52 + this.images[0].getHeight() / 3, BosPrefClass.durations[0] + "~");
        this.font.drawStringCentered(graphics, this.screenWidth / 2, top + 65 + this.images[0].getHeight() / 3, this.font.texts[51]);
        this.font.drawStringCentered(graphics, this.screenWidth / 2, top + 78 + this.images[0].getHeight() / 3 + 3, "$" + (speedCost + modeCost + livesCost));
        graphics.setClip(this.screenWidth - 2 - this.arrowImages[1].getWidth() / 5 - 10, top + 91 + this.images[0].getHeight() / 3 - 1, this.arrowImages[1].getWidth() / 5, this.arrowHeight);
        graphics.drawImage(this.arrowImages[1], this.screenWidth - 2 - this.arrowImages[1].getWidth() - 10, top + 91 + this.images[0].getHeight() / 3 - 1, 20);
        graphics.setClip(12, top + 91 + this.images[0].getHeight() / 3 - 1, this.arrowImages[1].getWidth() / 5, this.arrowHeight);
        graphics.drawImage(this.arrowImages[1], 2 - this.arrowImages[1].getWidth() * 2 / 5 + 10, top + 91 + this.images[0].getHeight() / 3 - 1, 20);
    }

    public final void drawHud(Graphics graphics) {
        graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(4747199);
        graphics.fillRect(3 + this.arrowStepWidth, this.screenHeight - 13, this.screenWidth, 13);
        graphics.setColor(16578);
        graphics.drawLine(3 + this.arrowStepWidth, this.screenHeight - 13 - 1, this.screenWidth, this.screenHeight - 13 - 1);
        graphics.setColor(4747199);
        graphics.fillRect(2 + this.arrowStepWidth, this.screenHeight - 15, 59, 15);
        graphics.setColor(16578);
        graphics.drawRect(2 + this.arrowStepWidth, this.screenHeight - 15, 58, 15);
        graphics.setColor(0);
        graphics.fillRect(4 + this.arrowStepWidth, this.screenHeight - 15 + 2, 55, 6);
        graphics.setColor(12129264);
        // Both gauges are 55 pixels wide. The top one is full at rowCount 12 and the lower one at
        // columnCount 6; e.g. columnCount 3 fills 27 pixels.
        graphics.fillRect(4 + this.arrowStepWidth, this.screenHeight - 15 + 2, 55 * this.prefs.rowCount / 12, 6);
        graphics.setColor(0);
        graphics.fillRect(4 + this.arrowStepWidth, this.screenHeight - 6, 55, 5);
        if(this.prefs.columnCount < 3) {
            graphics.setColor(16711680);
        } else if(this.prefs.columnCount < 2) {
            graphics.setColor(13615169);
        } else {
            graphics.setColor(65280);
        }

        if(-4 + 55 * this.prefs.columnCount / 6 == 0) {
            graphics.fillRect(4 + this.arrowStepWidth, this.screenHeight - 6, 1, 5);
        }

        graphics.fillRect(4 + this.arrowStepWidth, this.screenHeight - 6, 55 * this.prefs.columnCount / 6, 5);
        // A red strip goes behind the counter when the selected stat has reached zero.
        if(this.prefs.selectedSpeed == this.prefs.defaultSpeed) {
            if(this.prefs.speedDelay == 0) {
                graphics.setColor(16711680);
                graphics.fillRect(this.screenWidth - this.images[0].getWidth() / 3 - 1 - ImageFont.stringWidth(" ~ " + this.prefs.speedDelay), this.screenHeight - 13, this.screenWidth / 2, 13);
            }
        } else if(this.prefs.selectedSpeed == this.prefs.defaultMode) {
            if(this.prefs.moveDelay == 0) {
                graphics.setColor(16711680);
                graphics.fillRect(this.screenWidth - this.images[0].getWidth() / 3 - 1 - ImageFont.stringWidth(" ~ " + this.prefs.moveDelay), this.screenHeight - 13, this.screenWidth / 2, 13);
            }
        } else if(this.prefs.selectedSpeed == 0 && this.prefs.lives == 0) {
            graphics.setColor(16711680);
            graphics.fillRect(this.screenWidth - this.images[0].getWidth() / 3 - 1 - ImageFont.stringWidth(" ~ " + this.prefs.lives), this.screenHeight - 13, this.screenWidth / 2, 13);
        }

        graphics.setColor(0);
        // This blacks out the left arrow area so the scene does not show behind the arrow.
        graphics.fillRect(0, this.screenHeight - 2 - this.arrowHeight, this.arrowStepWidth + 2, this.arrowHeight + 2);
        this.font.drawStringLeft(graphics, 7 + this.arrowStepWidth + 55, this.screenHeight - 13, "$" + this.prefs.timeLeft);
        // selectedSpeed is checked against defaultSpeed before defaultMode, so if both match,
        // speedDelay is shown. Any other selection shows lives.
        if(this.prefs.selectedSpeed == this.prefs.defaultSpeed) {
            this.font.drawStringLeft(graphics, this.screenWidth - this.images[0].getWidth() / 3 - 1 - ImageFont.stringWidth(" ~ " + this.prefs.speedDelay), this.screenHeight - 13, " ~ " + this.prefs.speedDelay);
        } else if(this.prefs.selectedSpeed == this.prefs.defaultMode) {
            this.font.drawStringLeft(graphics, this.screenWidth - this.images[0].getWidth() / 3 - 1 - ImageFont.stringWidth(" ~ " + this.prefs.moveDelay), this.screenHeight - 13, " ~ " + this.prefs.moveDelay);
        } else {
            this.font.drawStringLeft(graphics, this.screenWidth - this.images[0].getWidth() / 3 - 1 - ImageFont.stringWidth(" ~ " + this.prefs.lives), this.screenHeight - 13, " ~ " + this.prefs.lives);
        }

        graphics.setClip(1, this.screenHeight - 1 - this.arrowHeight, this.arrowImages[1].getWidth() / 5, this.arrowHeight);
        graphics.drawImage(this.arrowImages[1], 1, this.screenHeight - 1 - this.arrowHeight, 20);
        if(this.prefs.selectedSpeed == 0) {
            // Selection 0 uses the fixed frame at column 1, row 2. Other values use the same
            // column and row mapping as the stats panel.
            graphics.setClip(this.screenWidth - this.images[0].getWidth() / 3, this.screenHeight - this.images[0].getHeight() / 3, this.images[0].getWidth() / 3, this.images[0].getHeight() / 3);
            graphics.drawImage(this.images[0], this.screenWidth - this.images[0].getWidth() / 3 - this.images[0].getWidth() / 3, this.screenHeight - this.images[0].getHeight(), 20);
        } else {
            graphics.setClip(this.screenWidth - this.images[0].getWidth() / 3, this.screenHeight - this.images[0].getHeight() / 3, this.images[0].getWidth() / 3, this.images[0].getHeight() / 3);
            graphics.drawImage(this.images[0], this.screenWidth - this.images[0].getWidth() / 3 - this.images[0].getWidth() * ((this.prefs.selectedSpeed - 1) % 3) / 3, this.screenHeight - this.images[0].getHeight() / 3 - this.images[0].getHeight() * (1 + this.prefs.selectedSpeed / 4) / 3, 20);
        }

    }

    private void drawBackground(Graphics graphics) {
        graphics.setColor(this.baseY2);
        // Only the upper half is filled with the color held in baseY2.
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight / 2);
        // Anchor 36 is BOTTOM|LEFT, so scrollX is the y of this image's bottom edge. The other
        // draws use 20, which is TOP|LEFT.
        graphics.drawImage(this.images[3], 0, this.scrollX, 36);
        // The second copy starts one tile width after the first, so the strip stays unbroken while
        // the offset lies between minus one tile width and zero.
        graphics.drawImage(this.images[2], this.bgOffsetY, this.ammo3, 20);
        graphics.drawImage(this.images[2], this.bgOffsetY + this.bgWidth, this.ammo3, 20);
        graphics.drawImage(this.images[1], this.bgOffsetX, this.bottomBarY, 20);
        graphics.drawImage(this.images[1], this.bgOffsetX + this.arrowWidth, this.bottomBarY, 20);
    }
}
