/*
 * Full-screen canvas that shows a centred loading message while the MIDlet sets up its screens.
 */
package com.zaldedor;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class LoadingCanvas extends Canvas {
	
	LoadingCanvas() {
		setFullScreenMode (true);
	}
	
	public final void paint(Graphics g) {
		g.setColor(0);//black
		g.drawString("u-MON Loading...", getWidth()/2, getHeight()/2, Graphics.TOP|Graphics.HCENTER);	
	}

}
