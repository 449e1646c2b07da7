/*
 * Full-screen splash canvas showing a centred loading message.
 */
package com.zaldedor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends Canvas {
    SplashCanvas() {
        setFullScreenMode(true);
    }
    public final void paint(Graphics g) {
        g.setColor(0);
        // Anchor 17 is HCENTER|TOP.
        g.drawString("u-MON Loading...", getWidth() / 2, getHeight() / 2, 17);
    }
}
