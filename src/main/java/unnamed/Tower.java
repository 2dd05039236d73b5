/*
 * Sets a tower's grid cell, screen position, starting hit points and shield from its kind and an
 * index.
 */
package unnamed;

import java.util.Random;

import temp.BosCanvas;

public final class Tower {
	public int column;
	public int row;
	public int kind;
	public int posX;
	public int posY;
	public int shield = 0;
	public int fullShield = 0;
	public boolean dead = false;
	public int deathCount = -1;
	public boolean hurt = false;
	public int hurtFrame = -1;
	public int[] fireIntervals = { 1800, 1500, 1300 };
	public long lastShotTime = 0L;
	public int fireRange = 15;
	public int cooldown = 0;
	public int facing = 1;
	public int hitPoints;
	public int fullHitPoints;
	public int tier = 2;
	public int variant;

	public Tower(int column, int row, int kind, int index) {
		this.column = column;
		this.row = row;
		this.kind = kind;
		// Lower rows shift left; column 2, row 3 gives posX 50 + 21 = 71 and posY 60.
		this.posX = this.column * 25 + (7 - this.row - 1) * 7;
		this.posY = (this.row + 1) * 15;
		facing = 1;
		if (this.kind == 3) {
			// Kind counts from 1 into baseHitPoints; the bonus multiplies before dividing, so
			// index 6 adds 50 / 4 = 12.
			hitPoints = BosCanvas.baseHitPoints[kind - 1] + 10 * (index - 1) / 4;
			shield = 100;
			if (index == 8 || index == 12) {
				hitPoints += 15;
				shield += 50;
			}
		} else {
			// Indices 1 to 4 give base hit points, 5 to 8 double them.
			hitPoints = BosCanvas.baseHitPoints[kind - 1] * ((index - 1) / 4 + 1);
		}
		fullHitPoints = hitPoints;
		// Only kind 3 gets a shield; other kinds keep 0.
		fullShield = shield;
		// random variant in the range 0..2
		variant = Math.abs(new Random().nextInt() % 3);
	}
}
