package temp;

import com.nokia.mid.ui.FullCanvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BosCanvas extends FullCanvas implements Runnable
{
  public String text = "";
  public boolean paused2 = false;
  private int screenState = 0;
  
  public Image[] arrowImages;
  public Image[] images;
  public final static int [] armHeights = new int [] { 49, 40, 32, 32, 23 };
  public static int [] levelOffsets = new int [] { 60, 68, 70, 0 };
  /**
   * Pairs with itemHeights by index. Both hold 39 entries with zeros at the same indices, so they
   * must be edited together.
   */
  public final static int [] itemWidths = new int [] {
      297, 299, 220, 290, 221, 302, 207, 0, 207, 0, // entries 0 - 9
      262, 0, 273, 0, 90, 0, 223, 0, 262, 0,        // entries 10 - 19
      180, 148, 0, 288, 0, 291, 244, 194, 148, 264, // entries 20 - 29
       0,  303, 0, 250, 218, 0, 299, 140, 0         // entries 30 - 38
  };
  public final static int [] itemHeights = new int [] {
      30, 30, 24, 27, 22, 30, 29, 0, 31, 0,         // entries 0 - 9
      31, 0, 55, 0, 122, 0, 36, 0, 56, 0,           // entries 10 - 19
      29, 107, 0, 55, 0, 25, 41, 104, 30, 36,       // entries 20 - 29
      0, 54, 0, 30, 110, 0, 27, 78, 0               // entries 30 - 38
  };
  
  public int screenHeight, screenWidth,
             bottomY,
             bottomBarY,
             ammo3,
             scrollY,
             scrollX,
             bgWidth,
             arrowWidth,
             barX,
             barY,
             barMargin;
  
  public int attackRange;
  public int cursorRow2;
  
  public int arrowHeight;
  private int[] counts;
  public static int[] defaultSet = new int[2];
  private long lastUpdateMs;
  public boolean running;
  private int keyCode;
  public BosPrefClass prefs;
  public ImageFont font;
  public boolean hasPenalty, flagH, flagN; 
  public boolean canAdvance;
  public boolean armed; 
  public int cursorX, counterW, hoverIndex, firstLine, 
             savedIndex, flashDir, activeRow, cursor;   
  public long deathTime;
  public boolean firstRun;
  public int firstChoice;
  public int secondChoice;
  public long hitTime;
  public boolean alert;
  public int chargeLevel;
  public int animCounter;
  public int ammo2;
  
  public int arrowStepWidth;
  public int listWidth;
  public int listHeight;
  public int listTop;
  public int lineCount;
  public int visibleLines;
  public int scrollTrack;
  public int scrollThumbY;

  
  static 
  {
    defaultSet[0] = 14;
    defaultSet[1] = 15;
  }
  
  // -6 is the left soft key; -7, 5 or fire confirms: items 3 and 4 are bought
  // when still locked and affordable, otherwise the choice is applied; 4 and 6 cycle it.
  private void handleMenuKey(int key)
  {
    if (key == -6)
    {
      if (firstRun == false)
      {
        selectMode(1);
      } else
      {
        screenState = 11;
      }
    } else
    if ((key == -7 || key == 53 || keyCode == 8))
    {
      if (firstRun == true)
      {
        if (firstChoice == 3 && prefs.helpShown == false)
        {
          // Item 3 costs 3550. With too little balance the key does nothing and the flag stays
          // false.
          if (prefs.timeLeft >= 3550)
          {
            prefs.helpShown = true;
            prefs.timeLeft -= 3550;
          }
        } else
        if (firstChoice == 4 && prefs.tutorialDone == false)
        {
          // Item 4 costs 9000 under the same rule.
          if (prefs.timeLeft >= 9000)
          {
            prefs.tutorialDone = true;
            prefs.timeLeft -= 9000;
          }
        } else
        {
          selectMode(2);
        }
      } else
      if (secondChoice == 3 && prefs.helpShown == false)
      {
        if (prefs.timeLeft >= 3550)
        {
          prefs.helpShown = true;
          prefs.timeLeft -= 3550;
        }
      } else
      if (secondChoice == 4 && prefs.tutorialDone == false)
      {
        if (prefs.timeLeft >= 9000)
        {
          prefs.tutorialDone = true;
          prefs.timeLeft -= 9000;
        }
      } else
      if (secondChoice != firstChoice)
      {
        // The first choice is stored as the speed and the second as the mode.
        prefs.defaultSpeed = firstChoice;
        prefs.defaultMode = secondChoice;
        screenState = 13;
      }
    } else
    if (key == 52 || keyCode == 2)
    {
      if (firstRun == true)
      {
        // Choices run 1..4; stepping left from 1 wraps to 4.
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
    if (key == 54 || keyCode == 5)
    {
      if (firstRun == true)
      {
        // Stepping right from 4 wraps to 1.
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
  
  private void paintLevelSelect(Graphics graphics)
  {

    drawBackground2(graphics);
    drawTitleBar(graphics);
    // Centres the header and two rows between the 44 px title area and the arrows. With height 208
    // and arrows 16, this gives rowY 117.
    int rowY = (screenHeight - arrowHeight - 52 - 1 - 44) / 2 + 26 + 44;
    // Aligns the marker to the wider of the two labels.
    int textLeft = (screenWidth - Math.max(ImageFont.stringWidth(font.texts[17]), ImageFont.stringWidth(font.texts[18]))) / 2;


    int markerX = textLeft - 18 - 2;
    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(7956586);
    graphics.fillRect(0, rowY - 26, screenWidth, 13);
    font.drawStringCentered(graphics, screenWidth / 2, rowY - 26, font.texts[16]);
    int row = 0;
    do
    {
      if(row >= 2)
        break;
      if(row == cursor)
      {
        // Tiles a 28x13 window of images[3] across the row. The image is offset so each clip shows
        // the sheet area starting at x 72, y 74.
        for(int col = 0; screenWidth > col * 28; col++)
        {
          // Rows are 13 high with a 1 px gap, so row n starts at rowY + 14n.
          graphics.setClip(col * 28, rowY + row * 13 + row, 28, 13);
          graphics.drawImage(images[3], col * 28 - 72, rowY + row * 13 + row - 44 - 30, 20);
        }

        graphics.setClip(markerX, rowY + row * 13 + row, 18, 13);
        // Same sheet row, taken from x 0, as an 18 px marker beside the text.
        graphics.drawImage(images[3], markerX, rowY + row * 13 + row - 44 - 30, 20);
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
  
  private void handleSelectKey(int key)
  {
    if (key == -6)
    {
      // The cursor is reset so the next screen starts on its first row.
      cursor = 0;
      screenState = 6;
    } else
    
    if (key == -7 || key == 53 || keyCode == 8)
    {
      if (cursor == 0)
      {
        screenState = 11;
        savedIndex = prefs.savedScore;
        // savedLevel is 1-based and the cursor is 0-based.
        cursor = prefs.savedLevel - 1;
      } else
      if (cursor == 1)
      {
        screenState = 17;
        cursor = 0;
      }
    } else
    if (key == 50 || keyCode == 1 
        || key == 56 || keyCode == 6)
    {
      // A two-row toggle; any non-zero cursor returns to 0.
      cursor = (cursor != 0 ? 0 : 1);
    }
  }
  
  private void paintStatsScreen(Graphics graphics)
  {


    drawBackground2(graphics);
    drawTitleBar(graphics);
    int i = 26;
    // Centres the title row, the two thirds of the sheet height, the 12 px gap and the footer row.
    int j = (screenHeight - 44 - arrowHeight - i - images[5].getHeight() * 2 / 3 - 12) / 2 + 44;
    

    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(7956586);
    graphics.fillRect(0, j, screenWidth, 13);
    graphics.fillRect(0, (j + 13 + 12) + images[5].getHeight() * 2 / 3, screenWidth, 13);
    font.drawStringCentered(graphics, screenWidth / 2, j, new StringBuffer()
        .append(font.texts[20 + savedIndex]).append(" : ")
        .append(font.texts[23]).append(" ").append(prefs.savedLevel).toString());
    font.drawStringCentered(graphics, screenWidth / 2, (j + 13 + 12) + images[5].getHeight() * 2 / 3, font.texts[30]);
    graphics.setClip((screenWidth - images[5].getWidth() / 3) / 2, j + 13 + 4, images[5].getWidth() / 3, images[5].getHeight() / 3);
    // Row 0 of the sheet, with the column chosen by savedIndex.
    graphics.drawImage(images[5], (screenWidth - images[5].getWidth() / 3) / 2 - savedIndex * images[5].getWidth() / 3, j + 13 + 4, 20);
    graphics.setClip((screenWidth - images[5].getWidth() - 20) / 2, images[5].getHeight() / 3 + (j + 13) + 8, images[5].getWidth() / 3, images[5].getHeight() / 3);
    // images[5] is cut into 3x3 cells. Value v picks column (v-1)%3 and row 1+v/4, so speed 1..3
    // map to row 1 and speed 4 maps to column 0, row 2.
    graphics.drawImage(images[5], ((screenWidth - images[5].getWidth()) - 20) / 2 - images[5].getWidth() * ((prefs.defaultSpeed - 1) % 3) / 3, images[5].getHeight() / 3 + (j + 13) + 8 - images[5].getHeight() * (1 + prefs.defaultSpeed / 4) / 3, 20);
    graphics.setClip((screenWidth - images[5].getWidth() - 20) / 2 + images[5].getWidth() / 3 + 10, images[5].getHeight() / 3 + (j + 13) + 8, images[5].getWidth() / 3, images[5].getHeight() / 3);
    // Same cell rule as the speed cell, applied to defaultMode and shifted one cell plus a 10 px
    // gap to the right.
    graphics.drawImage(images[5], ((screenWidth - images[5].getWidth()) - 20) / 2 + images[5].getWidth() / 3 + 10 - images[5].getWidth() * ((prefs.defaultMode - 1) % 3) / 3, images[5].getHeight() / 3 + (j + 13) + 8 - images[5].getHeight() * (1 + prefs.defaultMode / 4) / 3, 20);
    graphics.setClip(((screenWidth - images[5].getWidth()) - 20) / 2 + images[5].getWidth() * 2 / 3 + 20, images[5].getHeight() / 3 + (j + 13) + 8, images[5].getWidth() / 3, images[5].getHeight() / 3);
    // The image x is one cell left of the clip x, so this always shows column 1 of row 2.
    graphics.drawImage(images[5], ((screenWidth - images[5].getWidth()) - 20) / 2 + images[5].getWidth() / 3 + 20, images[5].getHeight() / 3 + (j + 13) + 8 - images[5].getHeight() * 2 / 3, 20);
    drawArrows(graphics);
 
    // money amount at the bottom, with its icon to the left
    font.drawStringCentered(graphics, screenWidth / 2 + 9 + 1, screenHeight - 13, new StringBuffer().append("").append(prefs.timeLeft).toString());
    // Centres the icon, a 2 px gap and the amount with "$" as one group, and takes the group's
    // left end.
    graphics.setClip((screenWidth - ImageFont.stringWidth(new StringBuffer().append(prefs.timeLeft).append("$").toString()) - 18 - 2) / 2, screenHeight - 13, 18, 13);
    // The icon is the 18x13 area of images[3] at x 100, y 74.
    graphics.drawImage(images[3], (screenWidth - ImageFont.stringWidth(new StringBuffer().append(prefs.timeLeft).append("$").toString()) - 18 - 2) / 2 - 100, screenHeight - 13 - 30 - 44, 20);

  }
  
  private void handleBackKey(int key)
  {
    if (key == -6)
    {
      screenState = 18;
      selectMode(2);
    } else
    
    if ((key == -7 || key == 53 || keyCode == 8))
    {
      screenState = 15;
      loadScreen(1, 0);
    }
  }
  
  public final void initGameState()
  {
    // images 1, 2, 5 and 7 and arrowImages[1] must be loaded before this runs.
    barY = images[5].getWidth();

    barX = images[7].getWidth();

    bgWidth = images[1].getWidth();

    arrowWidth = images[2].getWidth();

    bottomY = screenHeight - 15; 
    bottomBarY = (screenHeight - images[1].getHeight()) - 4;
    
    // Depends on bottomBarY, so it must stay after it.
    ammo3 = bottomBarY - images[2].getHeight();
    // Needs savedLevel at least 1. Offset entry 3 is 0, which leaves scrollX equal to bottomBarY.
    scrollX = bottomBarY - levelOffsets[BosPrefClass.spawnGrid[prefs.savedLevel - 1][2]];
    // Works out to screenHeight - 118, so 208 gives 90.
    scrollY = (bottomY - 70 - 35) + 2;

    // A width of 176 gives 17.
    barMargin = screenWidth / 4 - 27;
    prefs.shotsFired = 30;
    prefs.bonusCounter = 33;
    // Goes negative on any real width, for example 33 - 3*176 = -495.
    prefs.startTime = prefs.bonusCounter - screenWidth * 3;
    // 30 / 15 gives row 2.
    activeRow = prefs.shotsFired / 15;
    prefs.savedMode = 0;
    prefs.hits = prefs.bonusCounter;
    prefs.misses = scrollY + prefs.shotsFired;
    attackRange = 17;
    prefs.columnCount = 6;
    prefs.rowCount = 12;
    prefs.spawnCount = 0;
    prefs.spawnIndex = 0;
    canAdvance = false;
    hitTime = -1;
    alert = false;
    chargeLevel = 0;
    animCounter = 0;
    ammo2 = 0;
    armed = false;
    hasPenalty = false;
    cursorX = -1;
    counterW = 0;
    flagN = false;
    hoverIndex = -1;
    // arrowImages[1] is read everywhere as five equal frames, and this is one frame's width.
    arrowStepWidth = (arrowImages[1].getWidth()) / 5;
   
  }
  
  public final void paintItemList(Graphics graphics)
  {


    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(8337462);
    graphics.fillRect(10, 30, screenWidth - 20, screenHeight - 60);
    graphics.setColor(7956586);
    graphics.fillRect(10, 30, screenWidth - 20, 13);
    graphics.setColor(16777215);
    graphics.drawRect(10, 30, screenWidth - 20, screenHeight - 60);
    font.drawStringCentered(graphics, (screenWidth + 24) / 2, 30, font.texts[31]);
    graphics.setClip(12, 32, 24, 25);
    // Anchor 36 is BOTTOM|LEFT, so the 24x25 clip shows the bottom-left corner of images[9].
    graphics.drawImage(images[9], 12, 32 + 25, 36);
    // scroll bar, only when the text does not fit
    if (scrollThumbY != -1)
    {
      int i;
      // On the last scroll position the thumb is pinned to the track bottom, because the integer
      // step below can leave it short. With a track of 100 and 13 positions, the step is 7, so the
      // formula would stop 16 px early.
      if (firstLine == (lineCount - visibleLines) + 1)
      {
        i = (listTop + listHeight) - 4 - ImageFont.lineHeight * 2;
      } else
      {
        // Integer division runs before the multiply, so each step is the floored track share times
        // the zero-based line offset.
        i = listTop + scrollTrack / (lineCount - visibleLines + 1) * (firstLine - 1) + 4;
      }
      scrollThumbY = i;
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(16777215);
      graphics.drawLine((screenWidth - 10) - 3, listTop + 1, (screenWidth - 10) - 3, (listTop + listHeight) - 2);
      graphics.fillRect((screenWidth - 10) - 4, scrollThumbY, 3, ImageFont.lineHeight * 2);
    }
    // Lines are 1-based and inclusive, so visibleLines lines are drawn from firstLine.
    font.drawWrappedText(graphics, 37, listTop, listWidth, firstLine, (firstLine + visibleLines) - 1, font.texts[31 + prefs.currentLevel]);
    // Image x is a full strip width left of the clip and clip x is one frame left, so this shows
    // frame 4 of the five-frame strip.
    graphics.setClip((screenWidth - 2) - (arrowImages[1].getWidth() / 5) - 10, screenHeight - 2 - arrowHeight - 30, arrowImages[1].getWidth() / 5, arrowHeight);
    graphics.drawImage(arrowImages[1], ((screenWidth - 2) - arrowImages[1].getWidth()) - 10, screenHeight - 2 - arrowHeight - 30, 20);

  }
  
  public final void setupListLayout()
  {
    firstLine = 1;
    // Panel margins 20, scroll bar 6, icon 24, gap 2. A 176 px screen gives 124.
    listWidth = ((screenWidth - 20) - 6) - 24 - 2;
    listHeight = (screenHeight - 26 - 35) - 25;
    int i = 43;
    listTop = i;
    lineCount = ImageFont.wrapLineCount(listWidth, font.texts[31 + prefs.currentLevel]);
    // Floors, so a partly fitting last line is not counted.
    visibleLines = listHeight / ImageFont.lineHeight;
    scrollTrack = (listHeight - 8) - ImageFont.lineHeight;
    int j;
    // -1 marks "fits without scrolling". paintItemList tests this value to skip the scroll bar.
    if (lineCount <= visibleLines)
    {
      j = -1;
    } else
    {
      // firstLine was just reset to 1, so this always yields listTop + 4.
      j = listTop + scrollTrack / (lineCount - visibleLines + 1) * (firstLine - 1) + 4;
    }
    scrollThumbY = j;

  }
  
  public final void paintSplash(Graphics graphics)
  {
    // After 1 s the frame is cleared to black. Before that, the indicators draw over the previous
    // frame.
    if (System.currentTimeMillis() - deathTime > 1000)
    {
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.setColor(0);
      graphics.fillRect(0, 0, screenWidth, screenHeight);
    }
    drawIndicators(graphics);
    graphics.setClip(0, 0, screenWidth, screenHeight);
    // The menu appears only after 2 s.
    if (System.currentTimeMillis() - deathTime > 2000)
    {
      int i = (screenHeight - 39 - armHeights[armHeights.length - 1] - 1) / 2;

      graphics.setColor(7956586);
      for (int j = 0; j		 < 2; j++)
      {
        graphics.fillRect(0, i + (j + 2) * 13 + j, screenWidth, 13);
      }
      graphics.setColor(11243921);
      // Cursor rows 0..1 sit two rows below the title, with a 1 px gap each.
      graphics.fillRect(0, (i + (cursor + 2) * 13) + cursor, screenWidth, 13);
      font.drawStringCentered(graphics, screenWidth / 2, i, font.texts[47]);
      font.drawStringCentered(graphics, screenWidth / 2, i + 26, font.texts[17]);
      font.drawStringCentered(graphics, screenWidth / 2, i + 39 + 1, font.texts[6]);

      graphics.setClip((screenWidth - 2) - (arrowImages[1].getWidth() / 5), screenHeight - 2 - arrowHeight, arrowImages[1].getWidth() / 5, arrowHeight);
      graphics.drawImage(arrowImages[1], (screenWidth - 2) - arrowImages[1].getWidth(), screenHeight - 2 - arrowHeight, 20);
      graphics.setClip(2, screenHeight - 2 - arrowHeight, arrowImages[1].getWidth() / 5, arrowHeight);

      // This offset shows frame 2 of the strip for the left soft key.
      graphics.drawImage(arrowImages[1], 2 - arrowImages[1].getWidth() * 2 / 5, screenHeight - 2 - arrowHeight, 20);

    }
  }
  
  public final void paintMainMenu(Graphics graphics)
  {

    int i = 5;
    // Vertically centres a panel of title, four rows and two arrow heights.
    int j = (((screenHeight - 52 - 13 - i) - arrowHeight * 2) / 2);

    graphics.setClip(0, 0, screenWidth, screenHeight);
    graphics.setColor(8337462);
    graphics.fillRect(10, j, screenWidth - 20, 5 + arrowHeight * 2 + 65);
    graphics.setColor(7956586);
    graphics.fillRect(10, j, screenWidth - 20, 13);

    for (int k = 0; k < 4; k++)
    {
     graphics.fillRect(10, j + arrowHeight + (k + 1) * 13 + k, screenWidth - 20, 13);
    }


    graphics.setColor(11243921);
    // The cursor must stay in 0..3 to land on a drawn row.
    graphics.fillRect(10, j + arrowHeight + (cursor + 1) * 13 + cursor, screenWidth - 20, 13);
    graphics.setColor(16777215);
    graphics.drawRect(10, j - 1, screenWidth - 20, 5 + arrowHeight * 2 + 65 + 1);
    font.drawStringCentered(graphics, screenWidth / 2, j, font.texts[44]);
    font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 13, font.texts[17]);
    
    
    // The value after texts[15] is texts[1] when dirty, otherwise texts[0].
    if (prefs.dirty)
    {
      font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 26 + 1, new StringBuffer().append(font.texts[15]).append(" : ").append(font.texts[1]).toString());
    } else
    {
      font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 26 + 1, new StringBuffer().append(font.texts[15]).append(" : ").append(font.texts[0]).toString());
    }
    font.drawStringCentered(graphics, screenWidth / 2, (j + arrowHeight + 39) + 2, font.texts[18]);
    font.drawStringCentered(graphics, screenWidth / 2, (j + arrowHeight + 52) + 3, font.texts[6]);
    

    graphics.setClip((screenWidth - 2) - (arrowImages[1].getWidth() / 5) - 10, j + arrowHeight + 65 + 4, arrowImages[1].getWidth() / 5, arrowHeight);
    graphics.drawImage(arrowImages[1], ((screenWidth - 2) - arrowImages[1].getWidth()) - 10, j + arrowHeight + 65 + 4, 20);
    graphics.setClip(12, j + arrowHeight + 65 + 4, arrowImages[1].getWidth() / 5, arrowHeight);

    graphics.drawImage(arrowImages[1], 2 - arrowImages[1].getWidth() * 2 / 5 + 10, j + arrowHeight + 65 + 4, 20);
 
  }
  
  public final void paintOptionsMenu(Graphics graphics)
  {

    int i = 1;
    // Same layout as the settings panel; only the title text differs.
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
    font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 13, font.texts[1]);
    font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 26 + 1, font.texts[0]);
    graphics.setClip((screenWidth - 2) - (arrowImages[1].getWidth() / 5) - 10, j + arrowHeight + 39 + 1, arrowImages[1].getWidth() / 5, arrowHeight);
    graphics.drawImage(arrowImages[1], ((screenWidth - 2) - arrowImages[1].getWidth()) - 10, j + arrowHeight + 39 + 1, 20);
    graphics.setClip(12, j + arrowHeight + 39 + 1, arrowImages[1].getWidth() / 5, arrowHeight);
    graphics.drawImage(arrowImages[1], 2 - arrowImages[1].getWidth() * 2 / 5 + 10, j + arrowHeight + 39 + 1, 20);

  }
  
  public final void paintSettingsMenu(Graphics graphics)
  {

        int i = 1;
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
        font.drawStringCentered(graphics, screenWidth / 2, j, font.texts[45]);
        font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 13, font.texts[1]);
        font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 26 + 1, font.texts[0]);
        graphics.setClip((screenWidth - 2) - (arrowImages[1].getWidth() / 5) - 10, j + arrowHeight + 39 + 1, arrowImages[1].getWidth() / 5, arrowHeight);
        graphics.drawImage(arrowImages[1], ((screenWidth - 2) - arrowImages[1].getWidth()) - 10, j + arrowHeight + 39 + 1, 20);
        graphics.setClip(12, j + arrowHeight + 39 + 1, arrowImages[1].getWidth() / 5, arrowHeight);
        graphics.drawImage(arrowImages[1], 2 - arrowImages[1].getWidth() * 2 / 5 + 10, j + arrowHeight + 39 + 1, 20);

  }
  
  public final void paintCashPanel(Graphics graphics)
  {


    int i = 1;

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
    if (25 * (12 - prefs.rowCount) > prefs.timeLeft)
    {
      font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 13, font.texts[52]);
    } else
    {
      font.drawStringCentered(graphics, screenWidth / 2, j + arrowHeight + 13, new StringBuffer().append("$").append(25 * (12 - prefs.rowCount)).toString());
    }
    graphics.setClip((screenWidth - 2) - (arrowImages[1].getWidth() / 5) - 10, j + arrowHeight + 26 + 1, arrowImages[1].getWidth() / 5, arrowHeight);
    graphics.drawImage(arrowImages[1], ((screenWidth - 2) - arrowImages[1].getWidth()) - 10, j + arrowHeight + 26 + 1, 20);
    graphics.setClip(12, j + arrowHeight + 26 + 1, arrowImages[1].getWidth() / 5, arrowHeight);
    graphics.drawImage(arrowImages[1], 2 - arrowImages[1].getWidth() * 2 / 5 + 10, j + arrowHeight + 26 + 1, 20);
 
  }
  
}
