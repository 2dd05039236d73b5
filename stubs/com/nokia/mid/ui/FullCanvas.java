/*
 * Stand-in for the Nokia UI FullCanvas, which no package registry serves: a plain MIDP 2.0
 * Canvas that asks for the whole screen. It is not the Nokia class.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
