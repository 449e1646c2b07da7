/*
 * Runs the exercise screen three times. With a blank calorie field, Continue brings an error alert
 * and nothing is stored. After settings are saved, a whole and a decimal hourly figure are each
 * stored with the timed session, and the newest session sits at index 0 of the history.
 */
package com.zaldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExerciseTest extends MidletHarness {

	@Test
	public void blankCaloriesNeedAFitnessTestAndTypedOnesAreSavedWithTheSession() throws Exception {
		register();
		go(2);
		key(Canvas.FIRE);
		shown("Calories per hour");
		command("Continue");
		assertEquals(AlertType.ERROR, ((Alert) shown("FITNESS INSTRUCTOR")).getType());
		assertNull(RecordStorage.loadTrainingHistory(50));

		settings("1980", "80", "180", "1");
		exercise("9999", 1500);
		TrainingRecord[] history = RecordStorage.loadTrainingHistory(50);
		assertEquals(1, history.length);
		assertTrue("timed " + history[0].duration, history[0].duration >= 1500);
		// Calories are the minutes exercised times the hourly figure over 60, truncated: 1.5 s at
		// 9999 gives 0.025 × 9999 / 60 ≈ 4.17, stored as 4.
		assertEquals((int) (history[0].duration / 60000.0 * 9999 / 60), history[0].calories);
		assertTrue(history[0].calories > 0);
		assertEquals(2, canvas.screen);

		// the field takes decimals
		exercise("12.5", 1000);
		history = RecordStorage.loadTrainingHistory(50);
		assertEquals(2, history.length);
		assertEquals((int) (history[0].duration / 60000.0 * 12.5 / 60), history[0].calories);
	}
}
