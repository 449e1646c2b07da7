/*
 * Steps right through all seven screens, from screen 1 round to 1 again, then left once to 0, and
 * checks that no paint is still running 300 ms later.
 */
package com.zaldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest extends MidletHarness {

	@Test
	public void rightSevenTimesComesBackAndLeftReachesScreenZero() throws Exception {
		register();
		int[] screens = {2, 3, 4, 5, 6, 0, 1};
		for (int i = 0; i < screens.length; i++) {
			key(Canvas.RIGHT);
			assertEquals(screens[i], canvas.screen);
		}
		key(Canvas.LEFT);
		assertEquals(0, canvas.screen);
		Thread.sleep(300);
		assertFalse("paint ended", canvas.painting);
	}
}
