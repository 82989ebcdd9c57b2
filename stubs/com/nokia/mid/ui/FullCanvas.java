/*
 * Device stand-in for the Nokia UI API's FullCanvas, which no registry serves.
 * It is not the phone's own class: it only takes the full screen, through MIDP 2.0.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas that takes the full screen.
 */
public abstract class FullCanvas extends Canvas {

    // +++ Construction

    /**
     * Switches the canvas to full screen mode.
     */
    protected FullCanvas() {
        // Unlike Nokia's, commands can still be added.
        setFullScreenMode(true);
    }

}
