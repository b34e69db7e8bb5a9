/*
 * Stand-in for the Nokia UI API's FullCanvas (served by no registry): a Canvas that paints over
 * the whole screen, with no command area.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
