/*
 * Saves two exercise sessions and checks that the stats screen draws the newest one. UP then shows
 * the older one and DOWN returns to the newest.
 */
package com.zaldedor;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StatsTest extends MidletHarness {

	private static boolean shows(TrainingRecord record) throws Throwable {
		String text = drawn(canvas);
		// Matches the lines drawn for a session under a minute: 2.1 s gives 2100 / 1000 % 60 = 2,
		// so "Time 0 min 2 sec".
		return text.indexOf(record.calories + " Kcal\nTime 0 min " + record.duration / 1000 % 60 + " sec") >= 0;
	}

	@Test
	public void statsShowTheNewestSessionAndUpAndDownMoveBetweenThem() throws Throwable {
		register();
		settings("1980", "80", "180", "1");
		// a session under one calorie, the only one, still shows
		exercise("1", 1100);
		assertTrue(shows(RecordStorage.loadTrainingHistory(50)[0]));
		exercise("9999", 2100);
		TrainingRecord[] history = RecordStorage.loadTrainingHistory(50);
		assertTrue(shows(history[0]));
		key(Canvas.UP);
		assertTrue(shows(history[1]));
		key(Canvas.DOWN);
		assertTrue(shows(history[0]));
	}
}
