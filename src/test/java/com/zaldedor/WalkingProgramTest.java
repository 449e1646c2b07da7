/*
 * After a walk test, the program screen asks for a new program. Reset stores the VO2max the model
 * computes and sets the week count to 0, and the screen then shows week 1.
 */
package com.zaldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class WalkingProgramTest extends MidletHarness {

	@Test
	public void resetStoresVo2MaxAndStartsTheProgramAtWeekOne() throws Throwable {
		register();
		settings("1980", "80", "180", "1");
		walk(1000);
		go(6);
		assertTrue(drawn(canvas).indexOf("generate new program?") >= 0);
		key(Canvas.FIRE);
		shown("RESET program?");
		command("Reset");
		canvasShown();
		String text = drawn(canvas);
		assertTrue(text, text.indexOf("W 1\nweek") >= 0);
		PulseModel model = new PulseModel();
		assertEquals(0, model.vo2IntervalWeeks);
		assertEquals(model.estimateVo2Max(), model.getStoredVo2(), 0);
		assertTrue(model.getStoredVo2() != 0);
	}
}
