package temp;

import com.nokia.mid.ui.FullCanvas;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MapTile;
import unnamed.Tower;

/**
 * Full-screen canvas that paints the map back to front, one row at a time, with the player,
 * enemies, bullets and effects placed among the rows. Most sprites are drawn by clipping to one
 * frame and offsetting the whole sprite sheet so that frame lands inside the clip.
 */
public class BosCanvas extends FullCanvas implements Runnable
{
    public String text = "";
    public boolean paused = false;
    public Image[] images;
    public int screenHeight;
    public int screenWidth;
    public int scrollY;
    public int scrollX;
    public int flipOffset;
    public int barX;
    
    /**
     * Eleven points of the bonus flight path relative to baseX/baseY, indexed by bonusIndex / 2,
     * so bonusIndex must stay within 0..21.
     */
    public static final int[] curveX = new int[] {10, 21, 31, 46, 62, 77, 93, 107, 124, 140, 154};
    public static final int[] curveY = new int[] {58, 62, 66, 69, 70, 70, 69, 66, 57, 47, 30};
    
    public static final int[] attackPhases = new int[] {18, 48, 0};
    public static final int[] leftOffsets = new int[] {212, 177, 0, 179, 99};
    public static final int[] bossSpriteX = new int[] {79, 70, 120, 109, 116};
    public static final int[] bodyHeights = new int[] {31, 27, 29, 29, 65};
    public static final int[] armHeights = new int[] {49, 40, 32, 32, 23};
    public static final int[] bossSpriteH = new int[] {15, 20, 25, 35, 50};
    
    public static final int[] bossHealthSteps = new int[] {29, 165, 161, 98, 40, 208};
    public static final int[] crouchOffsetY = new int[] {103, 127, 153, 152, 147, 123};
    public static final int[] bossEnergy = new int[] {18, 43, 51, 57, 53, 35};
    public static final int[] crouchHeights = new int[] {12, 18, 25, 31, 35, 42};
    public static final int[] crouchSteps = new int[] {2, 4, 6, 8, 10, 12};
    
    /**
     * Per-type tables, indexed by MapTile.type - 1. They all hold 39 entries, so type must be
     * 1..39, and an entry added to one must be added to all of them at the same index. A type
     * whose itemHeights entry is 0 is never drawn.
     */
    public static final int[] tileOffsetX = new int[] {112, 144, 118, 0, 142, 82, 135, 0, 104, 0, 73, 0, 200,
    		0, 182, 0, 164, 0, 108, 0, 164, 212, 0, 255, 0, 28, 0, 0, 182, 164, 0, 175, 0, 43, 200, 0, 53, 104, 0};
    
    public static final int[] itemWidths = new int[] {297, 299, 220, 290, 221, 302, 207, 0, 207, 0, 262,
    	0, 273, 0, 90, 0, 223, 0, 262, 0, 180, 148, 0, 288, 0, 291, 244, 194, 148, 264, 0, 303, 0, 250, 218, 0, 299, 140, 0};
    
    public static final int[] itemHeights = new int[] {30, 30, 24, 27, 22, 30, 29, 0, 31, 0, 31,
    	0, 55, 0, 122, 0, 36, 0, 56, 0, 29, 107, 0, 55, 0, 25, 41, 104, 30, 36, 0, 54, 0, 30, 110, 0, 27, 78, 0};
    
    public static final int[] cellHeights = new int[] {35, 35, 13, 46, 14, 40, 67, 0, 67, 0, 67,
    	0, 55, 0, 90, 0, 43, 0, 41, 0, 32, 56, 0, 70, 0, 39, 50, 194, 58, 41, 0, 30, 0, 56, 70,
    	0, 37, 140, 0};
    
    public static final int[] cellXOffsets = new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0,
    	0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    
    public static final int[] ammoCosts = new int[] {2, 3, 2};
    
    /**
     * Indexed by MapTile.layer - 1. Each value 0..2 selects a lift from attackPhases: 18, 48 or 0
     * px.
     */
    public static final int[] flagsY = new int[] {0, 0, 2, 0, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0,
    	0, 0, 0, 2, 1, 1, 1, 1, 2, 1, 2, 0, 0, 0, 0, 0, 1, 1, 1, 2, 1, 1};
    
    public static final int[] enabledFlags = new int[] {1, 1, 0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
    	1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    
    public static int[] activeSet = new int[] {2, 3, 4, 5, 6};    
    
    private int[] locked;
    public BosPrefClass prefs;
    public Tower currentEntry;
    public Vector enemies;
    public Vector bullets;
    public MapTile currentBlock;
    public MapTile selectedCell;
    public boolean hasPenalty;
    public boolean bonusFlying;
    public boolean shooting;
    public boolean soundOn;
    public boolean crouching;
    public boolean aiming;
    public boolean exploding;
    public boolean dying;
    public boolean markerShown;
    public boolean hideSelection;
    public int tankX;
    public int deathStage;
    public int crouchFrame;
    public int crouchStage;
    public int hoverIndex;
    public int extraWidth;
    public int hp;
    public int numTower;
    public int cost;
    public int ammo;
    public int flagFrame;
    public int activeRow;
    public int leftFrame;
    public int rightFrame;
    public int aimFrame;
    public int fireStage;
    public int bonusIndex;
    public int bonusSide;
    public int baseX;
    public int explosionX;
    public int cellX;
    public int markerY;
    public int baseY;
    public int explosionY;
    public Vector deathXs;
    public Vector deathYs;
    public Vector deathFrames;
    
    private void drawGrid(Graphics g)
    { 	
        cellX = 0;
        for (int i = 0; i < prefs.tileLists.length; i++)
        {
            for (int cell = 0; cell < prefs.tileLists[i].size(); cell++)
            {
                currentBlock = (MapTile) prefs.tileLists[i].elementAt(cell);
                // Each row is shifted right by (6 - i) * 7, so deeper rows sit further right, and
                // prefs.savedMode is subtracted as the horizontal scroll. Example: column 3, row
                // 2, savedMode 50 gives 75 + 28 - 50 = 53.
                cellX = (currentBlock.column * 25) + (7 - i - 1) * 7 - prefs.savedMode;    
               	               	
                // Setting cell to the list size ends this row at the first tile past the right
                // edge, so the rest of the row is never drawn. Each list is expected to be in
                // ascending column order.
                if (cellX > screenWidth)
                    cell = prefs.tileLists[i].size();
                else if ( (cellX + itemHeights[currentBlock.type - 1]) <= 0 );
                else if (currentBlock.layer > 0 && itemHeights[currentBlock.type - 1] != 0)
            	{
                    //draw blocks background
                    g.setClip(cellX - cellXOffsets[currentBlock.type - 1], scrollY + (i + 1) * 15 - cellHeights[currentBlock.type - 1] - attackPhases[flagsY[currentBlock.layer - 1]], 
                    			itemHeights[currentBlock.type - 1], cellHeights[currentBlock.type - 1]);
                    // The sheet is offset so that the clip shows the sheet rectangle from x =
                    // tileOffsetX to tileOffsetX + itemHeights, ending at y = itemWidths and
                    // cellHeights tall. Example: type 1 shows sheet x 112..141, y 262..296.
                    g.drawImage(images[4], cellX - cellXOffsets[currentBlock.type - 1] - tileOffsetX [currentBlock.type - 1],
                    			scrollY + (i + 1) * 15 - attackPhases[ flagsY[currentBlock.layer - 1]] - itemWidths [currentBlock.type - 1], Graphics.TOP | Graphics.LEFT);
                    
                    // Only a layered tile that equals selectedCell gets the 21x21 images[9]
                    // overlay, and only while hideSelection is false.
                    if (currentBlock != selectedCell || hideSelection)
                        continue;
                    
            		g.setClip(cellX, scrollY + (i + 1) * 15 - attackPhases[ flagsY[currentBlock.layer - 1]] - 21, 21, 21);
                    g.drawImage(images[9], cellX, scrollY + (i + 1) * 15 - attackPhases[ flagsY[currentBlock.layer - 1]] - 21, Graphics.TOP | Graphics.LEFT);                  	
            	}
                else if (itemHeights[currentBlock.type - 1] != 0)
                {
                    //draw block without layer offset
                    g.setClip(cellX - cellXOffsets[currentBlock.type - 1], scrollY + (i + 1) * 15 - cellHeights[currentBlock.type - 1], 
                    				itemHeights[currentBlock.type - 1], cellHeights[currentBlock.type - 1]);
                    g.drawImage(images[4], cellX - cellXOffsets[currentBlock.type - 1] - tileOffsetX [currentBlock.type - 1], 
                    				scrollY + (i + 1) * 15 - itemWidths [currentBlock.type - 1], Graphics.TOP | Graphics.LEFT);
                }
            }
            // Drawing order is depth order. The player goes after its own row's tiles, so enemies
            // on that row and every later row paint over it.
            if (i == activeRow)
                drawIndicators(g);
            
            for (int enemy = 0; enemy < enemies.size(); enemy++)
            {
                currentEntry = (Tower) enemies.elementAt(enemy);             
                // Row of an enemy is (y - 4) / 15. Example: y 34 is row 2. Truncation puts y
                // -10..18 in row 0, and an enemy whose row is outside the tile lists is never
                // drawn.
                if ( (currentEntry.y - 4) / 15 == i)
                    drawEnemy(currentEntry, g);
            }
        }
        
        //draw bullets
        for (int i = 0; i < bullets.size(); i++)
            drawMarker( (Point) bullets.elementAt(i), g);

        //animation
        for (int i = 0; i < deathXs.size(); i++)
        {
            // deathXs, deathYs and deathFrames are parallel Integer lists and must stay the same
            // length and order. Each frame is a 44x50 cell held for 3 ticks. Example: deathFrames
            // 7 shows frame 2, 88 px into images[11].
            g.setClip( ( (Integer) deathXs.elementAt(i)).intValue() - prefs.savedMode, 
            		( (Integer) deathYs.elementAt(i)).intValue() - attackPhases[ 0] - 50, 44, 50);
            g.drawImage(images[11], ( ( (Integer) deathXs.elementAt(i)).intValue() -
                                     ( (Integer) deathFrames.elementAt(i)).intValue() / 3 * 44 - prefs.savedMode), 
                    			( (Integer) deathYs.elementAt(i)).intValue() - attackPhases[ 0] - 50, Graphics.TOP | Graphics.LEFT);
        }

        for (int flag = 0; flag < prefs.flagActive.length; flag++)
        {
            // flagXs of -1 marks an empty slot. A flag is drawn only within 40 px beyond either
            // screen edge. flagXs and flagYs must be at least as long as flagActive.
            if (prefs.flagXs[flag] != -1 && prefs.flagXs[flag] * 25 - prefs.savedMode > -40 && 
            	prefs.flagXs[flag] * 25 - prefs.savedMode < screenWidth + 40)
            {

                g.setClip(prefs.flagXs[flag] * 25 - prefs.savedMode +
                          (7 - prefs.flagYs[flag] - prefs.flagActive[flag] - 1) * 7 + 12, 
                             scrollY + (prefs.flagYs[flag] + prefs.flagActive[flag] - 1) * 15, 
                             8, 17);
                // Flag frames are 8 px wide and each lasts 3 ticks of flagFrame.
                g.drawImage(images[11],
                            prefs.flagXs[flag] * 25 - prefs.savedMode +
                            (7 - prefs.flagYs[flag] - prefs.flagActive[flag] - 1) * 7 + 12 - 4 - 36 - 10 - flagFrame / 3 * 8, 
                              scrollY + (prefs.flagYs[flag] + prefs.flagActive[flag] - 1) * 15 - 50, Graphics.TOP | Graphics.LEFT / 1);
            }
        }

        if (prefs.tankFound && prefs.tankX - prefs.savedMode < screenWidth)
        {
            // Clip is reset because the tile and flag draws left it narrowed.
            g.setClip(0, 0, screenWidth, screenHeight);
            g.setColor(0xff00);
            // The green bar is 50 px when tankFrames is 3. Example: tankFrames 2 gives 33 px.
            g.fillRect(prefs.tankX - prefs.savedMode + 25, prefs.tankY - (prefs.tankHeight * 3 / 2), (50 * prefs.tankFrames / 3), 3);
            g.setColor(0);
            g.drawRect(prefs.tankX - prefs.savedMode + 25, prefs.tankY - (prefs.tankHeight * 3 / 2), 51, 3);
        }

        // Clip is left covering the full screen for whatever paints next.
        g.setClip(0, 0, screenWidth, screenHeight);
    }
    
    private void drawIndicators(Graphics g)
    {
        if (dying)
        {
            // tankX is bucketed by the bossSpriteH thresholds 15, 20, 25, 35, 50. When no range
            // matches, deathStage keeps its previous value.
            if (tankX >= 0 && tankX <= bossSpriteH[0])
                deathStage = 0;
            else if (tankX > bossSpriteH[0] && tankX < bossSpriteH[1])
                deathStage = 1;
            else if (tankX > bossSpriteH[1] && tankX < bossSpriteH[2])
                deathStage = 2;
            else if (tankX > bossSpriteH[2] && tankX < bossSpriteH[3])
                deathStage = 3;          
            else if (tankX > bossSpriteH[3] && tankX < bossSpriteH[4])
                deathStage = 4;

            // Stage 0 shows sheet x 212..242, y 30..78 of images[7], with its bottom on playerY.
            g.setClip(prefs.playerX, prefs.playerY - armHeights[deathStage], bodyHeights[deathStage], armHeights[deathStage]);
            g.drawImage(images[7], prefs.playerX - leftOffsets[deathStage], prefs.playerY - bossSpriteX[deathStage], 
            				Graphics.TOP | Graphics.LEFT);
        }
        else
        {
            // Score 0 draws from images[7] with parts to the right of playerX. Any other score
            // uses images[8] with parts clipped to the left and shifted by flipOffset.
            if (prefs.score == 0)
            {
                g.setClip(prefs.playerX, prefs.playerY - 30, 27, 30);
                // Body frame is combo / gridHeight, 27 px each, so gridHeight must not be 0.
                // Example: combo 5, gridHeight 2 gives frame 2, 54 px in.
                g.drawImage(images[7], prefs.playerX - prefs.combo / prefs.gridHeight * 27, prefs.playerY - 30, 
                				Graphics.TOP | Graphics.LEFT);

                // Each elapsedTicks step moves every upper part 11 px down while the 30 px lower
                // part stays put.
                g.setClip(prefs.playerX, prefs.playerY - 30 - 24 + 11 * prefs.elapsedTicks, 27, 24);
                g.drawImage(images[7], prefs.playerX, prefs.playerY - 60 + 4 - 24 - 23 + 11 * prefs.elapsedTicks, 
                				Graphics.TOP | Graphics.LEFT);

                // selectedSpeed 1 and up picks arm frame selectedSpeed - 1, 35 px wide. Only one
                // of shooting, soundOn, aiming or crouching adds its overlay, in that priority.
                if (prefs.selectedSpeed > 0)
                {
                    g.setClip(prefs.playerX + extraWidth / 2 + 1, prefs.playerY - 30 - 23 + 4 + 11 * prefs.elapsedTicks,
                    						35, 23);
                    g.drawImage(images[7], prefs.playerX + 1 - 35 * (prefs.selectedSpeed - 1) + extraWidth / 2, 
                    						prefs.playerY - 60 - 23 + 11 * prefs.elapsedTicks + 4, Graphics.TOP | Graphics.LEFT);

                    if (shooting)
                    {
                        // A frame of -1 hides the 17x17 effect. Effect frames start 48 px into the
                        // sheet.
                        if (leftFrame > -1)
                        {
                            g.setClip(prefs.playerX + 34, prefs.playerY - 30 - 23 + 11 * prefs.elapsedTicks + 2, 17, 17);
                            g.drawImage(images[7], prefs.playerX + 34 - 48 - leftFrame * 17, 
                            		prefs.playerY - 60 - 46 - 17 + 11 * prefs.elapsedTicks - 4, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else if (soundOn)
                    {
                        if (rightFrame > -1)
                        {
                            g.setClip(prefs.playerX + 35, prefs.playerY - 30 - 23 + 2 + 11 * prefs.elapsedTicks + 4, 17, 17);
                            // soundOn frames follow the shooting frames, three 17 px cells further
                            // on.
                            g.drawImage(images[7], 
                                    prefs.playerX + 35 - 48 - (rightFrame + 3) * 17, prefs.playerY - 60 - 46 - 17 + 11 * prefs.elapsedTicks - 1, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else if (aiming)
                    {
                        if (aimFrame > -1)
                        {
                            g.setClip(prefs.playerX + 32, prefs.playerY - 30 - 23 + 11 * prefs.elapsedTicks + 9, 17, 17);
                            g.drawImage(images[7], prefs.playerX + 32 - 48 - aimFrame * 17, 
                            				prefs.playerY - 60 - 46 - 34 + 11 * prefs.elapsedTicks + 2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else if (crouching)
                    {
                        // crouchFrame is bucketed by crouchSteps 2..12 into stages 0..5. A value
                        // matching no range keeps the previous crouchStage.
                        if (crouchFrame >= 0 && crouchFrame <= crouchSteps[0])
                        {
                            crouchStage = 0;
                        }
                        else if (crouchFrame > crouchSteps[0] && crouchFrame < crouchSteps[1])
                        {
                            crouchStage = 1;
                        }
                        else if (crouchFrame > crouchSteps[1] && crouchFrame < crouchSteps[2])
                        {
                            crouchStage = 2;
                        }
                        else if (crouchFrame > crouchSteps[2] && crouchFrame < crouchSteps[3])
                        {
                            crouchStage = 3;
                        }
                        else if (crouchFrame > crouchSteps[3] && crouchFrame < crouchSteps[4])
                        {
                            crouchStage = 4;
                        }
                        else if (crouchFrame > crouchSteps[4] && crouchFrame < crouchSteps[5])
                        {
                            crouchStage = 5;
                        }

                        g.setClip(prefs.playerX + 36, prefs.playerY - 1 - 30 - crouchHeights[crouchStage], 
                        				bossEnergy[crouchStage], crouchHeights[crouchStage]);
                        g.drawImage(images[7], prefs.playerX + 36 - bossHealthSteps[crouchStage], 
                        				prefs.playerY - 1 - 30 - crouchOffsetY[crouchStage], Graphics.TOP | Graphics.LEFT);
                    }
                }
                else
                {
                    // Without a speed, fireStage selects a 35x23 frame at 35 * (1 + fireStage).
                    // Stage 2 is clipped at playerX rather than 7 px to its left.
                    if (fireStage == 2)
                    {
                        g.setClip(prefs.playerX, prefs.playerY - 30 - 23 + 11 * prefs.elapsedTicks, 35, 23);
                        g.drawImage(images[7], prefs.playerX + 1 - 35 * (1 + fireStage), 
                        		prefs.playerY - 30 - 72 - 4 + 11 * prefs.elapsedTicks, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        g.setClip(prefs.playerX - 7, prefs.playerY - 30 - 23 + 11 * prefs.elapsedTicks, 35, 23);
                        g.drawImage(images[7], prefs.playerX + 1 - 35 * (1 + fireStage) - 6, 
                        		prefs.playerY - 30 - 72 - 4 + 11 * prefs.elapsedTicks, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
            else
            {
                g.setClip(prefs.playerX, prefs.playerY - 30, 27, 30);
                g.drawImage(images[8], prefs.playerX + (prefs.combo / prefs.gridHeight + 1) * 27 - flipOffset, 
                		prefs.playerY - 30, Graphics.TOP | Graphics.LEFT);

                g.setClip(prefs.playerX, prefs.playerY - 30 - 24 + 2 + 11 * prefs.elapsedTicks, 27, 24);
                g.drawImage(images[8], -flipOffset + prefs.playerX + 27 - 1, prefs.playerY - 60 - 24 - 23 + 4 + 11 * prefs.elapsedTicks, 
                		Graphics.TOP | Graphics.LEFT);

                if (prefs.selectedSpeed > 0)
                {
                    g.setClip(prefs.playerX - 9 - extraWidth / 2, prefs.playerY - 30 - 23 + 4 + 11 * prefs.elapsedTicks, 35, 23);
                    g.drawImage(images[8], -flipOffset + prefs.playerX + 35 * prefs.selectedSpeed - 9 - extraWidth / 2, 
                    		prefs.playerY - 60 - 23 + 11 * prefs.elapsedTicks + 4, Graphics.TOP | Graphics.LEFT);

                    if (shooting)
                    {
                        if (leftFrame > -1)
                        {
                            g.setClip(prefs.playerX - 26, prefs.playerY - 30 - 23 + 11 * prefs.elapsedTicks + 2, 17, 17);
                            g.drawImage(images[8], -flipOffset - 26 + prefs.playerX + 48 + (leftFrame + 1) * 17, 
                            		prefs.playerY - 60 - 46 - 17 + 11 * prefs.elapsedTicks - 4, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else if (soundOn)
                    {
                        if (rightFrame > -1)
                        {
                            g.setClip(prefs.playerX - 25, prefs.playerY - 30 - 23 + 2 + 11 * prefs.elapsedTicks + 4, 17, 17);
                            g.drawImage(images[8], -flipOffset - 25 + prefs.playerX + 48 + (rightFrame + 4) * 17, 
                            		prefs.playerY - 60 - 46 - 17 + 11 * prefs.elapsedTicks - 1, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else if (aiming)
                    {
                        if (aimFrame > -1)
                        {
                            g.setClip(prefs.playerX - 20, prefs.playerY - 30 - 23 + 11 * prefs.elapsedTicks + 9, 17, 17);
                            g.drawImage(images[8], -flipOffset + prefs.playerX - 20 + 48 + (aimFrame + 1) * 17, 
                            		prefs.playerY - 60 - 46 - 34 + 11 * prefs.elapsedTicks + 2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    else if (crouching)
                    {
                        if (crouchFrame >= 0 && crouchFrame <= crouchSteps[0])
                        {
                            crouchStage = 0;
                        }
                        else if (crouchFrame > crouchSteps[0] && crouchFrame < crouchSteps[1])
                        {
                            crouchStage = 1;
                        }
                        else if (crouchFrame > crouchSteps[1] && crouchFrame < crouchSteps[2])
                        {
                            crouchStage = 2;
                        }
                        else if (crouchFrame > crouchSteps[2] && crouchFrame < crouchSteps[3])
                        {
                            crouchStage = 3;
                        }
                        else if (crouchFrame > crouchSteps[3] && crouchFrame < crouchSteps[4])
                        {
                            crouchStage = 4;
                        }
                        else if (crouchFrame > crouchSteps[4] && crouchFrame < crouchSteps[5])
                        {
                            crouchStage = 5;
                        }

                        g.setClip(prefs.playerX - 7 - bossEnergy[crouchStage], 
                        		prefs.playerY - 1 - 30 - crouchHeights[crouchStage], bossEnergy[crouchStage], crouchHeights[crouchStage]);
                        // Mirrored crouch frames are measured from the right edge of images[8], so
                        // this depends on that image's width.
                        g.drawImage(images[8], 
                        		prefs.playerX - 7 - images[8].getWidth() + bossHealthSteps[crouchStage], 
                                prefs.playerY - 1 - 30 - crouchOffsetY[crouchStage], Graphics.TOP | Graphics.LEFT);
                    }
                }
                else
                {
                    if (fireStage == 2)
                    {
                        g.setClip(prefs.playerX - 10, prefs.playerY - 30 - 23 + 1 + 11 * prefs.elapsedTicks, 35, 23);
                        g.drawImage(images[8], -flipOffset + prefs.playerX + 1 + 35 * (2 + fireStage) - 12, 
                        		prefs.playerY - 30 - 72 - 4 + 11 * prefs.elapsedTicks, Graphics.TOP | Graphics.LEFT);
                    }
                    else
                    {
                        g.setClip(prefs.playerX - 2, prefs.playerY - 30 - 23 + 1 + 11 * prefs.elapsedTicks, 35, 23);
                        g.drawImage(images[8], -flipOffset + prefs.playerX + 1 + 35 * (2 + fireStage) - 5, 
                        		prefs.playerY - 30 - 72 - 4 + 11 * prefs.elapsedTicks, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        	if (bonusFlying)
        	{
        	    if (bonusSide == 0)
        	    {
        		    if (bonusIndex > -1)
        		    {
                        g.setClip(baseX + curveX[bonusIndex / 2], baseY - curveY[bonusIndex / 2], 12, 12);
                        // The icon animates through 4 frames of 12 px. Example: bonusIndex 5 draws
                        // curve point 2 (31, 66) with frame 1.
                        g.drawImage(images[7], baseX + curveX[bonusIndex / 2] - bonusIndex % 4 * 12, 
                                baseY - curveY[bonusIndex / 2] - 76, Graphics.TOP | Graphics.LEFT);
        		    }
        	    }
        	    else
        	    {
        		    if (bonusIndex > -1)
        		    {
                        // bonusSide other than 0 mirrors the path to the left of baseX. The extra
                        // 12 keeps the clip on the icon's left edge.
                        g.setClip(baseX - 12 - curveX[bonusIndex / 2], baseY - curveY[bonusIndex / 2], 12, 12);
                        g.drawImage(images[8], -flipOffset + baseX - curveX[bonusIndex / 2] + bonusIndex % 4 * 12, 
                                baseY - curveY[bonusIndex / 2] - 76, Graphics.TOP | Graphics.LEFT);
        		    }
        	    }
        	}
        	else if (exploding)
        	{
                g.setClip(explosionX, explosionY, 44, 50);
                // ammo / 3 picks the 44x50 explosion frame.
                g.drawImage(images[11], explosionX - ammo / 3 * 44, explosionY, Graphics.TOP | Graphics.LEFT);
            }

            if (markerShown)
            {
                if (hoverIndex > -1)
                {
                    // The marker drifts 2 px left per hoverIndex step. Its 12 px frame advances
                    // every 2 steps, taken from the row 50 px above in images[11].
                    g.setClip(prefs.bonusCounter - prefs.savedMode - hoverIndex * 2, scrollY + markerY, 12, 12);
                    g.drawImage(images[11], 
                                prefs.bonusCounter - prefs.savedMode - 12 * (hoverIndex / 2) - hoverIndex * 2, 
                                scrollY + markerY - 50, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

}
