package temp;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BosCanvas extends FullCanvas implements Runnable {

	/** Game definitions */
	public int screenWidth;
	public int screenHeight;
	public ImageFont font;
	public BosPrefClass prefs;
	public Image[] screenImages;
	public Image[] images;
	private int keyCode;

	public boolean running;
	private int screenState = 0;
	public int arrowHeight;
	public int auxCounter;
	public int auxValue;

	public static final int[] itemCounts = { 5, 5, 0 };
	public static int[] activeSet = { 2, 3, 4, 5, 6 };

	/**
	 * Parallel to itemWidths and itemHeights. All three hold 39 entries indexed alike, and every
	 * zero width pairs with a zero height.
	 */
	public static final int[] enabledFlags = { 1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
			1, 1, 1, 1, 1 };
	public static final int[] itemWidths = { 297, 299, 220, 290, 221, 302,
			207, 0, 207, 0, 262, 0, 273, 0, 90, 0, 223, 0, 262, 0, 180, 148, 0,
			288, 0, 291, 244, 194, 148, 264, 0, 303, 0, 250, 218, 0, 299, 140,
			0 };
	public static final int[] itemHeights = { 30, 30, 24, 27, 22, 30, 29, 0,
			31, 0, 31, 0, 55, 0, 122, 0, 36, 0, 56, 0, 29, 107, 0, 55, 0, 25,
			41, 104, 30, 36, 0, 54, 0, 30, 110, 0, 27, 78, 0 };

	/** Level selection screen */
	public int counterC;
	public int cursor;

	public String text = "";
	public boolean firstRun;
	public int choiceAg;
	public int choiceAh;
	public int expectedLevel;

	/** Draws the level selection screen */
	private void paintList(Graphics g) {
		drawBackground2(g);
		drawTitleBar(g);

		// Calculate height
		int st = 44;
		int off = 13;
		// Centres the chapter title, icons and level rows between the 44-pixel title bar and the
		// arrows. The result is the y of the first row.
		int draw = (screenHeight - st - arrowHeight - 65
				- BosPrefClass.lineCounts[prefs.savedScore] + 1
				- images[5].getHeight() / 3 - 12) / 2 + st + off + 12
				+ images[5].getHeight() / 3; // Starting position

		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x79686A);

		// Chapter title
		g.fillRect(0, draw - off - 12 - images[5].getHeight() / 3, screenWidth,
				off);
		font.drawStringCentered(g, screenWidth / 2, draw - off - 12
				- images[5].getHeight() / 3,
				font.texts[20 + counterC]);

		int l = ImageFont.stringWidth(font.texts[23] + " 4");
		int x = (screenWidth - l) / 2 - 18 - 2;

		// Chapter icons
		g.setClip((screenWidth - images[5].getWidth()) * (1) / 4, draw - 6
				- images[5].getHeight() / 3,
				images[5].getWidth() * 1 / 3, images[5].getHeight() / 3);
		// images[5] is cut into thirds. Each clip shows the next column at a quarter step. With a
		// 176-pixel screen and a 90-pixel-wide sheet, the icons start at 21, 73 and 124, leaving
		// gaps of 21, 22 and 22.
		g.drawImage(images[5], (screenWidth - images[5].getWidth()) * (1) / 4,
				draw - 6 - images[5].getHeight() / 3, 20);
		g.setClip((screenWidth - images[5].getWidth()) * (2) / 4
				+ images[5].getWidth() * 1 / 3, draw - 6
				- images[5].getHeight() / 3, images[5].getWidth() * 1 / 3,
				images[5].getHeight() / 3);
		g.drawImage(images[5], (screenWidth - images[5].getWidth()) * (2) / 4,
				draw - 6 - images[5].getHeight() / 3, 20);
		g.setClip((screenWidth - images[5].getWidth()) * (3) / 4
				+ images[5].getWidth() * 2 / 3, draw - 6
				- images[5].getHeight() / 3, images[5].getWidth() * 1 / 3,
				images[5].getHeight() / 3);
		g.drawImage(images[5], (screenWidth - images[5].getWidth()) * (3) / 4,
				draw - 6 - images[5].getHeight() / 3, 20);
		g.setClip(0, 0, screenWidth, screenHeight);

		// Draw yellow box with black rim
		g.setColor(0xFFF600);
		// The highlight's x matches the clip x of icon counterC, so the yellow and black rims
		// frame the current chapter's icon.
		g.drawRect((screenWidth - images[5].getWidth()) * (1 + counterC) / 4
				+ counterC * images[5].getWidth() * 1 / 3 - 1, draw - 6
				- images[5].getHeight() / 3 - 1, images[5].getWidth() * 1 / 3
				+ 1, images[5].getHeight() / 3 + 1);
		g.drawRect((screenWidth - images[5].getWidth()) * (1 + counterC) / 4
				+ counterC * images[5].getWidth() * 1 / 3 - 2, draw - 6
				- images[5].getHeight() / 3 - 2,
				images[5].getWidth() * 1 / 3 + 3, images[5].getHeight() / 3 + 3);
		g.setColor(0x000000);
		g.drawRect((screenWidth - images[5].getWidth()) * (1 + counterC) / 4
				+ counterC * images[5].getWidth() * 1 / 3, draw - 6
				- images[5].getHeight() / 3, images[5].getWidth() * 1 / 3 - 1,
				images[5].getHeight() / 3 - 1);

		for (int i = 0; i < BosPrefClass.lineCounts[counterC]; i++) {
			// A row is highlighted only when the chapter is open. In a closed chapter the cursor
			// row is drawn as locked.
			if (i == cursor && counterC <= prefs.savedScore) { // Selected level
				// Tiles a 28-pixel-wide strip from images[3] across the full width. The offsets
				// pick that strip out of the sheet.
				for (int k = 0; screenWidth > k * 28; k++) {
					g.setClip(k * 28, draw + i * off + i, 28, off);
					g.drawImage(images[3], k * 28 - 72, draw + i * off + i - st
							- 30, 20);
				}
				g.setClip(x, draw + i * off + i, 18, off);
				g.drawImage(images[3], x, draw + i * off + i - st - 30,
						20);

			} else {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0x79686A);
				g.fillRect(0, draw + i * off + i, screenWidth, off);

				// A row is locked when it lies past savedLevel in chapter savedScore, or anywhere
				// in a later chapter.
				if (i > prefs.savedLevel - 1
						&& counterC == prefs.savedScore
						|| counterC > prefs.savedScore) { // Locked
					g.setClip(x, draw + i * off + i, 18, off);
					g.drawImage(images[3], x - 54, draw + i * off + i - st
							- 30, 20);
				}
			}

			// Labels assume four levels per chapter, so row 0 of chapter 1 reads 5.
			font.drawStringCentered(g, screenWidth / 2, draw + i * off + i,
					font.texts[23] + " " + (i + 1 + 4 * counterC));
		}

		drawArrows(g);

		// Amount with its icon
		font.drawStringCentered(g, screenWidth / 2 + 9 + 1, screenHeight
				- off, "" + this.prefs.timeLeft);
		// The icon goes to the left of the amount. The text is centred 10 pixels right of the
		// middle to leave room for the 18-pixel icon and a 2-pixel gap.
		g.setClip((screenWidth - ImageFont.stringWidth(this.prefs.timeLeft
				+ "$")
				- 18 - 2) / 2, screenHeight - off, 18, off);
		g.drawImage(images[3], (screenWidth
				- ImageFont.stringWidth(this.prefs.timeLeft + "$") - 18 - 2)
				/ 2 - 100, screenHeight - off - 30 - st, 20);
	}

	/** Handles keys on the level selection screen */
	private void handleKey(int key) {
		if (key == -6) {
			screenState = 6;
			cursor = 0;
		} // Left soft key
		else if (key == -7 || key == 53 || keyCode == Canvas.FIRE) {
			// Chapters before savedScore are fully open. In chapter savedScore only the first
			// savedLevel rows are open, and later chapters are closed.
			if (prefs.savedScore > counterC
					|| (prefs.savedScore == counterC && cursor + 1 <= prefs.savedLevel)) {
				screenState = 18;
				selectMode(1);
				// This turns the row into an overall level number by adding the row counts of
				// earlier chapters. Row 2 of chapter 2 becomes 2 + lineCounts[0] + lineCounts[1].
				// expectedLevel keeps the number within the chapter.
				prefs.currentLevel = cursor + 1;
				this.expectedLevel = prefs.currentLevel;
				if (counterC > 0) {
					prefs.currentLevel += BosPrefClass.lineCounts[0];
				}
				if (counterC == 2) {
					prefs.currentLevel += BosPrefClass.lineCounts[1];
				}
			}
		} // Start the selected level if it is unlocked
		else if (key != 52 && keyCode != Canvas.LEFT) {
			// Next chapter
			if (key == 54 || keyCode == Canvas.RIGHT) {
				// Chapters wrap within 0..2.
				counterC = counterC == 2 ? 0 : (counterC + 1);
				if (counterC == prefs.savedScore) {
					cursor = prefs.savedLevel - 1;
				}
				cursor = 0;
			}
			else if (key != 50 && keyCode != Canvas.UP) {
				// Moving down stops at the last open row and at the chapter's last row.
				if ((key == 56 || keyCode == Canvas.DOWN)
						&& (cursor < prefs.savedLevel - 1
						&& counterC == prefs.savedScore
						|| counterC < prefs.savedScore)
						&& cursor < BosPrefClass.lineCounts[counterC] - 1) {
					cursor++;
				} // Move cursor down
			} else {
				if (cursor > 0) {
					cursor--;
				}
			} // Move cursor up
		} else {
			counterC = counterC == 0 ? 2 : (counterC - 1);
			if (counterC == prefs.savedScore) {
				cursor = prefs.savedLevel - 1;
			}
			cursor = 0;
		} // Previous chapter
	}

	/** Options */
	private void paintOptions(Graphics g) {
		drawBackground2(g);
		drawTitleBar(g);

		// Calculate height
		int st = 44;
		int draw = (screenHeight - st - arrowHeight - 52 + 2
				- images[5].getHeight() / 3 - 12) / 2 + st; // Starting position
		int iconY = draw + 1 + 13 + 4;
		int left = (screenWidth - images[5].getWidth() - 4 - 36) / 2;

		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x79686A);

		g.fillRect(0, draw, screenWidth, 13);
		g.fillRect(0, draw + 1 + 13 + 8 + images[5].getHeight() / 3,
				screenWidth, 13);
		if (firstRun) {
			font.drawStringCentered(g, screenWidth / 2, draw + 1,
					font.texts[25] + " " + font.texts[27]);
			font.drawStringCentered(g, screenWidth / 2, draw + 1 + 13 + 8
					+ images[5].getHeight() / 3, font.texts[65 + choiceAg]);
		} else {
			font.drawStringCentered(g, screenWidth / 2, draw + 1,
					font.texts[26] + " " + font.texts[27]);
			font.drawStringCentered(g, screenWidth / 2, draw + 1 + 13 + 8
					+ images[5].getHeight() / 3, font.texts[65 + choiceAh]);
		}

		// Show price
		String s = font.texts[28];
		String num;
		if (firstRun) {
			num = "" + BosPrefClass.levelStats[choiceAg];
			if (choiceAg == 3 && !prefs.helpShown) {
				// The price text is the same either way. The texts[29] suffix is added only when
				// timeLeft reaches the price.
				s = (prefs.timeLeft < 3550 ? 3550 + "$" : 3550 + "$"
						+ " (" + font.texts[29] + ")");
			} else if (choiceAg == 4 && !prefs.tutorialDone) {
				s = (prefs.timeLeft < 9000 ? 9000 + "$" : 9000 + "$"
						+ " (" + font.texts[29] + ")");
			}
		} else {
			num = "" + BosPrefClass.levelStats[choiceAh];
			if (choiceAh == 3 && !prefs.helpShown) {
				s = (prefs.timeLeft < 3550 ? "$" + 3550 : "$" + 3550
						+ " (" + font.texts[29] + ")");
			} else if (choiceAh == 4 && !prefs.tutorialDone) {
				s = (prefs.timeLeft < 9000 ? "$" + 9000 : "$" + 9000
						+ " (" + font.texts[29] + ")");
			}
		}
		font.drawStringCentered(g, screenWidth / 2, draw + 1 + 26 + 8
				+ images[5].getHeight() / 3, s);
		font.drawStringCentered(g, screenWidth / 2, draw + 1 + 39 + 8
				+ images[5].getHeight() / 3, "~" + num);

		// Previous choice, wrapping around to 4
		int prevSpeed = (firstRun ? choiceAg : choiceAh) - 1;
		if (prevSpeed == 0) {
			prevSpeed = 4;
		}
		g.setClip(left, iconY, images[5].getWidth() / 3,
				images[5].getHeight() / 3);
		// The frame for choice n is column (n-1)%3 and row 1+n/4 of the sheet. Choices 1..3 sit in
		// row 1, and choice 4 sits in row 2, column 0.
		g.drawImage(images[5],
				left - images[5].getWidth() * ((prevSpeed - 1) % 3) / 3,
				iconY - images[5].getHeight() * (1 + prevSpeed / 4) / 3, 20);
		// The overlay tests choiceAg in both modes, so it marks the first pick even while the
		// second is shown.
		if (choiceAg == prevSpeed) {
			g.drawImage(images[5], left - images[5].getWidth() * 2 / 3,
					iconY - images[5].getHeight() * 2 / 3, 20);
			font.drawStringLeft(g, left + images[5].getWidth() / 3
					- ImageFont.charWidth('1') * 2, 11 + iconY, "1");
		}
		g.setClip(1 + left + images[5].getWidth() / 3, iconY
				+ (images[5].getHeight() / 3 - 13) / 2, 18, 13);
		g.drawImage(images[3], 1 + left + images[5].getWidth() / 3 - 36,
				iconY + (images[5].getHeight() / 3 - 13) / 2 - 44 - 30, 20);

		g.setClip(left + images[5].getWidth() / 3 + 18 + 2, iconY,
				images[5].getWidth() / 3, images[5].getHeight() / 3);

		// Current choice
		int choice = firstRun ? choiceAg : choiceAh;
		g.drawImage(images[5], left + images[5].getWidth() / 3 + 18 + 2
				- images[5].getWidth() * ((choice - 1) % 3) / 3,
				iconY - images[5].getHeight() * (1 + choice / 4) / 3, 20);
		if (choiceAg == choiceAh) {
			g.drawImage(images[5], left + images[5].getWidth() / 3 + 18 + 2
					- images[5].getWidth() * 2 / 3,
					iconY - images[5].getHeight() * 2 / 3, 20);
			font.drawStringLeft(g, left + images[5].getWidth() / 3 + 18 + 2
					+ images[5].getWidth() / 3 - ImageFont.charWidth('1') * 2,
					11 + iconY, "1");
		}
		g.setClip(3 + left + images[5].getWidth() * 2 / 3 + 18, iconY
				+ (images[5].getHeight() / 3 - 13) / 2, 18, 13);
		g.drawImage(images[3], 3 + left + images[5].getWidth() * 2 / 3,
				iconY + (images[5].getHeight() / 3 - 13) / 2 - 44 - 30, 20);

		// Next choice, wrapping around to 1
		int nextSpeed = (firstRun ? choiceAg : choiceAh) + 1;
		if (nextSpeed == 5) {
			nextSpeed = 1;
		}
		g.setClip(left + images[5].getWidth() * 2 / 3 + 36 + 4, iconY,
				images[5].getWidth() / 3, images[5].getHeight() / 3);
		g.drawImage(images[5], left + images[5].getWidth() * 2 / 3 + 36 + 4
				- images[5].getWidth() * ((nextSpeed - 1) % 3) / 3,
				iconY - images[5].getHeight() * (1 + nextSpeed / 4) / 3, 20);
		if (choiceAg == nextSpeed) {
			g.drawImage(images[5], left + images[5].getWidth() * 2 / 3 + 36 + 4
					- images[5].getWidth() * 2 / 3,
					iconY - images[5].getHeight() * 2 / 3, 20);
			font.drawStringLeft(g, left + images[5].getWidth() * 2 / 3 + 36 + 4
					+ images[5].getWidth() / 3 - ImageFont.charWidth('1') * 2,
					11 + iconY, "1");
		}
		if ((choiceAg == 3 && !prefs.helpShown)
				|| (choiceAg == 4 && !prefs.tutorialDone)
				|| (choiceAh == 3 && !prefs.helpShown)
				|| (choiceAh == 4 && !prefs.tutorialDone)) {
			g.setClip((screenWidth - ImageFont.stringWidth(s)) / 2 - 20,
					draw + 1 + 26 + 8 + images[5].getHeight() / 3, 18, 13);
			g.drawImage(images[3],
					(screenWidth - ImageFont.stringWidth(s)) / 2 - 20 - 54,
					draw + 1 + 26 + 8 + images[5].getHeight() / 3 - 30 - 44,
					20);
		}

		g.setClip(0, 0, screenWidth, screenHeight); // Reset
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
				- 13, "" + this.prefs.timeLeft);
		g.setClip((screenWidth - ImageFont.stringWidth(this.prefs.timeLeft
				+ "$")
				- 18 - 2) / 2, screenHeight - 13, 18, 13);
		g.drawImage(images[3], (screenWidth
				- ImageFont.stringWidth(this.prefs.timeLeft + "$") - 18 - 2)
				/ 2 - 100, screenHeight - 13 - 30 - st, 20);
	}

	/**
	 * Mode 1 starts the first pick at the saved default and marks the second as unset with -1. Any
	 * other mode starts the second pick at 1, or at 2 when the first pick is 1, so the two start
	 * out different.
	 */
	public final void selectMode(int i) {
		if (i == 1) {
			firstRun = true;
			choiceAg = prefs.defaultSpeed;
			choiceAh = -1;
			return;
		} else if (choiceAg == 1) {
			choiceAh = 2;
		} else {
			choiceAh = 1;
		}
		firstRun = false;
	}

}
