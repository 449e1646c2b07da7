/*
 * Counts resting pulses with settings stored and checks which ones Save keeps. A count over 0.9 s
 * is stored. A count that is too fast or too slow brings a warning alert instead and leaves the
 * stored pulse as it was.
 */
package com.zaldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class RestingPulseTest extends MidletHarness {

	@Test
	public void aRestingPulseIsSavedAndOneOver100IsNot() throws Exception {
		register();
		settings("1980", "80", "180", "1");
		Alert alert = pulse(900);
		assertEquals(" pulse monitor", alert.getTitle());
		int bpm = bpm(alert);
		command("Save");
		canvasShown();
		assertEquals(bpm, RecordStorage.loadRestingPulse());

		// With one beat to count, a 0.1 s count gives a rate over 100, so Save warns instead of
		// storing.
		pulse(100);
		command("Save");
		Alert warning = (Alert) shown("WARNING !!!");
		assertTrue(warning.getString(), warning.getString().startsWith("TACHYCARDIA DETECTED"));
		assertEquals(bpm, RecordStorage.loadRestingPulse());
	}

	@Test
	public void aRestingPulseUnder40IsNotSaved() throws Exception {
		register();
		settings("1980", "80", "180", "1");
		int stored = RecordStorage.loadRestingPulse();
		// One beat over 2 s gives a rate under 40, the bradycardia case.
		pulse(2000);
		command("Save");
		Alert warning = (Alert) shown("WARNING !!!");
		assertTrue(warning.getString(), warning.getString().startsWith("BRADYCARDIA DETECTED"));
		assertEquals(stored, RecordStorage.loadRestingPulse());
	}
}
