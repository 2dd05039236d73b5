package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Image helpers for the sprite sheets.
 */
public final class Sprite {
	/**
	 * Loads an image mirrored left to right.
	 */
	public static Image loadImage(String path) throws java.io.IOException {
		Image image = Image.createImage(path);
		return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
	}
}
