package temp;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the prefs, the font in the saved language and the canvas, then loads the
 * soft keys and the menu images.
 */
public class BetOnSoldier extends MIDlet {
    public static BetOnSoldier instance;
    public BosPrefClass pref;
    public ImageFont font;
    public BosCanvas MainCanvas;

    public BetOnSoldier() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after pauseApp; the game is built only once.
        if (MainCanvas != null) {
            Display.getDisplay(this).setCurrent(MainCanvas);
            return;
        }
        pref = new BosPrefClass();
        font = new ImageFont(pref.language);
        MainCanvas = new BosCanvas();
        Display.getDisplay(this).setCurrent(MainCanvas);
        MainCanvas.loadBigImages();
        // Group 0 is the menus; its logos are not needed again once shown.
        MainCanvas.loadImages(0, 1);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        MainCanvas.running = false;
    }

    /**
     * Saves the prefs and ends the MIDlet.
     */
    public static void quitApp() {
        instance.pref.save();
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
