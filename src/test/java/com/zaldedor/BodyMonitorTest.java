/*
 * Saves settings and a resting pulse, moves left from screen 1 to screen 0, then checks the basal
 * metabolic rate a fresh model computes and that the drawn screen holds the heart-rate zones.
 */
package com.zaldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BodyMonitorTest extends MidletHarness {

	@Test
	public void screenZeroPaintsTheGaugeAndTheBasalMetabolicRate() throws Throwable {
		register();
		settings("1980", "80", "180", "1");
		pulse(900);
		command("Save");
		key(Canvas.LEFT);
		int age = Calendar.getInstance().get(Calendar.YEAR) - 1980;
		// Gender 0 with metric units; at age 40 this is 66 + 1096 + 900 - 272 = 1790.
		int bmr = (int) (66 + 13.7 * 80 + 5 * 180 - 6.8 * age);
		assertEquals(bmr, new PulseModel().estimateBasalMetabolicRate());
		// the heart-rate zones show once settings and a resting pulse are stored
		String text = drawn(canvas);
		assertTrue(text, text.indexOf("maxHR") >= 0);
	}
}
