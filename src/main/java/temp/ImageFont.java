/*
 * Draws text from a bitmap font and loads the game's translated strings. Each character code
 * indexes three parallel tables: a pixel width and the X and Y position of its glyph in the font
 * sheet. drawChar clips a cell of that width and lineHeight, then draws the whole sheet shifted so
 * the glyph lands inside the cell. The string methods advance by the width plus letterSpacing.
 * wrapLineCount and drawWrappedText apply the same break rule, so a line count taken first matches
 * what drawing produces. loadLanguage fills texts with one line per entry from the chosen language
 * file.
 */
package temp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageFont {

    // Language names, indexed like the language files in /lang/
    public final static String[] languageNames = {
            "ENGLISH", "FRANCAIS", "ESPANOL", "DEUTSCH", "ITALIANO"
    };
    /**
     * loadLanguage reads exactly this many lines, so the language file must supply at least 71.
     */
    public String[] texts = new String[71]; // All text items loaded from language pack
    /**
     * Forces a line break in wrapLineCount and drawWrappedText even when the width still fits.
     */
    public static int breakChar = '\\'; // Special 'line break' (custom) character
    private Image fontImage; // Image containing all the font characters as spritesheet
    public static int charSpacing = 4; // Width of the space character
    public static int lineHeight = 13; // Height of a line of text
    public static int letterSpacing = 0; // Extra space between letters
    /**
     * Indexed by char code, and a code past the end throws in every method that looks it up. The
     * space entry copies charSpacing when the class initialises, so later changes to charSpacing
     * do not alter the space width. A width of 0 gives an empty clip, so that character draws
     * nothing and advances only by letterSpacing.
     */
    private static int[] charWidths = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, charSpacing, 4, 7, 9, 9, 9, 9, 4, 4, 4, 9, 8, 4, 7, 4, 9, 9, 5, 9, 9, 9, 9, 9, 9, 9, 9, 4, 4, 0,
            9, 0, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 4, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 8, 9, 9, 9, 9, 8, 9, 0, 0, 0, 0, 0, 0,
            9, 9, 9, 9, 9, 9, 9, 9, 4, 5, 9, 7, 9, 9, 9, 9, 9, 9, 9, 8, 9, 9, 9, 9, 8, 9, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0,
            10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 9, 9, 9, 9, 9, 0, 0, 7, 9, 9, 9, 9, 4,
            4, 6, 6, 0, 9, 9, 9, 9, 9, 9, 0, 0, 9, 9, 9, 9, 0, 7, 9, 9, 9, 9, 0, 9, 0, 0, 9, 9, 9, 9, 9, 4, 4, 6, 6, 0,
            9, 9, 9, 9, 0, 9, 0, 0, 9, 9, 9, 9, 0, 0, 0
    };
    /**
     * Gives the left edge of each glyph in the font sheet, parallel to charWidths.
     */
    private static int[] charOffsetX = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 500, 0, 5, 12, 35, 21, 30, 17, 39, 44, 49, 58, 66, 70, 82, 86, 0, 9, 14, 23, 32, 41, 50, 59, 68,
            77, 86, 90, 0, 94, 0, 102, 0, 9, 18, 27, 36, 45, 54, 63, 72, 81, 85, 94, 103, 0, 9, 18, 27, 36, 45, 54, 63,
            71, 80, 89, 98, 0, 8, 0, 0, 0, 0, 0, 0, 44, 53, 62, 71, 80, 89, 98, 0, 9, 13, 18, 27, 34, 43, 52, 61, 70,
            79, 88, 97, 0, 9, 18, 27, 36, 45, 0, 0, 0, 77, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 21, 0, 0, 0, 0, 0, 0, 0, 25, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 35, 44, 53, 62, 0, 71, 0, 0, 26, 80, 89, 98, 0, 9, 13, 17, 23, 0, 29, 38, 47, 56,
            0, 65, 49, 0, 83, 92, 101, 0, 0, 9, 17, 54, 63, 72, 0, 81, 0, 0, 26, 90, 99, 0, 9, 18, 22, 26, 32, 0, 29,
            38, 47, 56, 0, 65, 0, 9, 74, 83, 92, 101, 0, 0, 0
    };
    /**
     * Unlike the other two tables this one is per instance. Values such as 13, 26 and 39 step down
     * the sheet by rows of lineHeight.
     */
    private int[] charOffsetY = {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            250, 0, 0, 0, 78, 0, 0, 52, 0, 0, 0, 0, 0, 0, 0, 0, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 13, 0, 13,
            0, 13, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 39, 39, 39, 39, 39, 39, 39, 39, 39, 39, 39, 39,
            52, 52, 0, 0, 0, 0, 0, 0, 78, 78, 78, 78, 78, 78, 78, 91, 91, 91, 91, 91, 91, 91, 91, 91, 91, 91, 91, 91,
            104, 104, 104, 104, 104, 104, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 52, 0, 0, 0, 0, 0, 0, 0, 52, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 52, 52, 52, 52, 52, 52, 0, 0, 78, 52, 52, 52, 65, 65, 65, 65, 65, 0, 65, 65, 65, 65,
            65, 65, 0, 77, 65, 65, 65, 78, 77, 78, 78, 104, 104, 104, 0, 104, 0, 0, 78, 104, 104, 117, 117, 117, 117,
            117, 117, 0, 65, 117, 117, 117, 0, 117, 0, 9, 117, 117, 117, 117, 0, 0, 0
    };

    /**
     * Loads the font image and the given language
     */
    public ImageFont(int language) {
        // A failed load is swallowed and leaves fontImage null, and drawImage then throws
        // NullPointerException at the first drawChar.
        try {
            fontImage = Image.createImage("/images/" + "big" + "/police.png");
        } catch (Exception e) {
        }
        loadLanguage(language);
    }

    /**
     * Draws a char on the screen
     */
    public final void drawChar(Graphics g, char ch, int x, int y) {
        // Replaces any clip the caller set. After text is drawn, the clip is left on the last
        // glyph's cell, so callers must reset it.
        g.setClip(x, y, charWidths[ch], lineHeight);
        // For a glyph at (9, 13) drawn at (100, 50), the sheet is placed at (91, 37), so sheet
        // pixel (9, 13) lands at (100, 50).
        g.drawImage(fontImage, x - charOffsetX[ch], y - charOffsetY[ch], 0);
    }

    /**
     * Returns a char width
     */
    public static int charWidth(char ch) {
        return charWidths[ch];
    }

    /**
     * Draws a string, centered at a X position
     */
    public final void drawStringCentered(Graphics g, int cx, int y, String s) {
        int totalWidth = stringWidth(s);
        // With letterSpacing 0, a string 18 pixels wide starts at cx - 9. Any non-zero spacing
        // shifts the start right by the length times the spacing.
        int x = cx - (totalWidth / 2 - s.length() * letterSpacing);
        for (int i = 0; i < s.length(); i++) {
            drawChar(g, s.charAt(i), x, y);
            x += charWidths[s.charAt(i)] + letterSpacing;
        }
    }

    /**
     * Draws a string at a X position
     */
    public final void drawStringLeft(Graphics g, int x, int y, String s) {
        for (int i = 0; i < s.length(); i++) {
            drawChar(g, s.charAt(i), x, y);
            x += charWidths[s.charAt(i)] + letterSpacing;
        }
    }

    /**
     * Draws a sub-string, from position 'start' to position 'end'
     */
    public final void drawStringRange(Graphics g, int x, int y, String s, int start, int end) {
        // end is exclusive, so characters start through end - 1 are drawn.
        for (int i = start; i < end; i++) {
            drawChar(g, s.charAt(i), x, y);
            x += charWidths[s.charAt(i)] + letterSpacing;
        }
    }

    /**
     * Returns a string's width in pixels
     */
    public static int stringWidth(String str) {
        // The spacing is added after every character, including the last one.
        int sum = 0;
        for (int i = 0; i < str.length(); i++) {
            sum += charWidths[str.charAt(i)] + letterSpacing;
        }
        return sum;
    }

    /**
     * Returns line count (breaks lines by width and by breakChars)
     */
    public static int wrapLineCount(int maxPixelWidth, String str) {

        int lineCount = 0, currentPixelWidth = 0;
        int lastSeparatorIndex = 0;
        char ch;
        int pixelWidth;

        // An empty string counts as zero lines, while any other string counts as at least one.
        if (str.length() == 0) {
            return 0;
        }

        for (int i = 0; i < str.length(); i++) {
            ch = str.charAt(i);
            pixelWidth = charWidth(ch);
            if (ch == ' ') {
                lastSeparatorIndex = i;
            }
            // Breaks where drawWrappedText does: once the next character would exceed maxPixelWidth.
            if ((currentPixelWidth + pixelWidth > maxPixelWidth) || (ch == breakChar)) {
                lineCount++;
                currentPixelWidth = 0;
                // The part of the word after the last space moves to the new line, so its width is
                // counted again. Before any space has been seen, lastSeparatorIndex is 0 and the
                // count restarts from index 1. With maxPixelWidth 20, letters 9 wide and a space 4
                // wide, "AB CD" reaches 18 after "AB", and the space would make 22. That breaks
                // with a width of 0, then "CD" reaches 18, and the method returns 2.
                for (int j = lastSeparatorIndex + 1; j <= i; j++) {
                    currentPixelWidth += charWidth(str.charAt(j)) + letterSpacing;
                }
            } else {
                currentPixelWidth += pixelWidth + letterSpacing;
            }
        }
        return lineCount + 1;
    }

    /**
     * Draws a wrapped string, breaking by maxPixelWidth
     */
    public final void drawWrappedText(Graphics g, int x, int y, int maxPixelWidth, int startLine, int endLine, String str) {

        int currentPixelWidth, pixelWidth, yPos, currentLine, i, j;
        char ch;
        int lastSeparatorIndex, lastDrawnIndex;

        currentPixelWidth = 0;
        yPos = y;
        i = 0;
        j = 0;
        currentLine = 1;
        lastSeparatorIndex = 0;
        lastDrawnIndex = 0;

        for (i = 0; i < str.length(); i++) {
            ch = str.charAt(i);
            pixelWidth = charWidth(ch);
            if (ch == ' ') {
                lastSeparatorIndex = i;
            }
            if ((currentPixelWidth + pixelWidth > maxPixelWidth) || (ch == breakChar)) {
                if (currentLine >= startLine && currentLine <= endLine) {
                    drawStringRange(g, x, yPos, str, lastDrawnIndex, lastSeparatorIndex);
                    yPos += lineHeight;
                }
                currentLine++;
                currentPixelWidth = 0;
                // The next line starts just after the space where this one stopped, so that space
                // is never drawn.
                lastDrawnIndex = lastSeparatorIndex + 1;
                for (j = lastSeparatorIndex + 1; j <= i; j++) {
                    currentPixelWidth += charWidth(str.charAt(j)) + letterSpacing;
                }
            } else {
                currentPixelWidth += pixelWidth + letterSpacing;
            }
        }
        // The trailing text from the last break to the end of the string is drawn here.
        if (currentLine >= startLine && currentLine <= endLine) {
            drawStringRange(g, x, yPos, str, lastDrawnIndex, str.length());
        }
    }

    /**
     * Loads a language pack by index (see 'languageNames[]')
     */
    public final void loadLanguage(int languageIndex) {
        // languageIndex must be 0 to 4. Any other value leaves inputStream null, and the reader
        // constructor then throws NullPointerException. That exception is not an IOException, so
        // it leaves this method and also the constructor.
        char c;
        InputStream inputStream = null;
        InputStreamReader reader = null;
        try {
            switch (languageIndex) {
                case 0:
                    inputStream = getClass().getResourceAsStream("/images/" + "big" + "/lang/EN.txt");
                    break;
                case 1:
                    inputStream = getClass().getResourceAsStream("/images/" + "big" + "/lang/FR.txt");
                    break;
                case 2:
                    inputStream = getClass().getResourceAsStream("/images/" + "big" + "/lang/ES.txt");
                    break;
                case 3:
                    inputStream = getClass().getResourceAsStream("/images/" + "big" + "/lang/DE.txt");
                    break;
                case 4:
                    inputStream = getClass().getResourceAsStream("/images/" + "big" + "/lang/IT.txt");
                    break;
            }
            reader = new InputStreamReader(inputStream);
            for (int i = 0; i < texts.length; i++) {
                String currentLine = "";
                c = ' ';
                // Each entry ends at '\n'. Any '\r' is dropped, so files with either "\n" or
                // "\r\n" line endings give the same texts.
                while (c != '\n') {
                    if ((c = (char) reader.read()) != '\r' && (c != '\n')) {
                        currentLine = currentLine + c;
                    }
                }
                texts[i] = currentLine;
            }
            // Returning inside the try still runs the finally block, which closes the reader.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
