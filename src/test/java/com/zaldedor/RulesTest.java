/*
 * Tests the model's rules directly once the licence is passed for the class: the VO2max and basal
 * metabolic rate branches, the wrapping window of the week icons, the beat-count default, the
 * 50-record cap and the end of the walking program.
 */
package com.zaldedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest extends MidletHarness {

	@BeforeClass
	public static void behindTheLicence() throws Exception {
		register();
	}

	/**
	 * Sets every body field, so the stored settings a new model loads do not matter. Metric 0
	 * takes kg and cm and 1 takes lb and inches, as the cases below and SettingsTest's labels
	 * show.
	 */
	private static PulseModel model(int weight, int height, int age, int gender, int metric) {
		PulseModel model = new PulseModel();
		model.weight = weight;
		model.height = height;
		model.age = age;
		model.gender = gender;
		model.metric = metric;
		return model;
	}

	@Test
	public void vo2MaxNeedsEveryInputAndAnAgeFrom1To119() {
		// the comment's example: 70 kg, age 30, male, 12 min and pulse 150 give about 53.0
		PulseModel model = model(70, 0, 30, 0, 0);
		model.workTime = 720000;
		model.workingPulse = 150;
		assertEquals(53.0, model.estimateVo2Max(), 0.05);
		model.metric = 1;
		// 720000 ms is 12 minutes, and this branch's terms give 132.853 - 5.383 - 11.631 + 6.315 -
		// 39.179 - 23.475 ≈ 59.5.
		assertEquals(132.853 - 0.0769 * 70 - 0.3877 * 30 + 6.315 - 3.2649 * 12 - 0.1565 * 150, model.estimateVo2Max(), 1e-9);
		model.age = 120;
		assertEquals(0, model.estimateVo2Max(), 0);
		model.age = 0;
		assertEquals(0, model.estimateVo2Max(), 0);
		model.age = 30;
		model.workingPulse = 0;
		assertEquals(0, model.estimateVo2Max(), 0);
	}

	@Test
	public void basalMetabolicRateHasABranchForEachGenderAndUnit() {
		assertEquals((int) (66 + 13.7 * 80 + 5 * 180 - 6.8 * 40), model(80, 180, 40, 0, 0).estimateBasalMetabolicRate());
		assertEquals((int) (66 + 6.23 * 176 + 12.7 * 71 - 6.8 * 40), model(176, 71, 40, 0, 1).estimateBasalMetabolicRate());
		assertEquals((int) (655 + 9.6 * 60 + 1.8 * 165 - 4.7 * 40), model(60, 165, 40, 1, 0).estimateBasalMetabolicRate());
		assertEquals((int) (655 + 4.35 * 132 + 4.7 * 65 - 4.7 * 40), model(132, 65, 40, 1, 1).estimateBasalMetabolicRate());
		assertEquals(0, model(0, 180, 40, 0, 0).estimateBasalMetabolicRate());
	}

	@Test
	public void theIconWindowWrapsAroundTheWeekBothWays() {
		DayWindowIndexer indexer = new DayWindowIndexer(7, 4);
		// Five indices around the day, modulo 7: day 1 reaches back to 6 and day 6 forward to 0. A
		// second argument of 1 moves day 6's window one day back, and -1 on day 1 gives the same
		// window as 0.
		assertArrayEquals(new int[] {6, 0, 1, 2, 3}, indexer.windowIndices(1, 0));
		assertArrayEquals(new int[] {4, 5, 6, 0, 1}, indexer.windowIndices(6, 0));
		assertArrayEquals(new int[] {3, 4, 5, 6, 0}, indexer.windowIndices(6, 1));
		assertArrayEquals(new int[] {6, 0, 1, 2, 3}, indexer.windowIndices(1, -1));
	}

	@Test
	public void aStoredBeatCountOf0LoadsAs10() {
		PulseModel model = model(70, 175, 0, 1, 1);
		model.birthYear = 1990;
		model.beatsToCount = 0;
		model.saveSettings();
		PulseModel loaded = new PulseModel();
		assertEquals(1990, loaded.birthYear);
		assertEquals(10, loaded.beatsToCount);
	}

	@Test
	public void theTrainingHistoryKeepsThe50Newest() {
		PulseModel model = new PulseModel();
		for (int i = 1; i <= 52; i++) {
			// Record i has pulse 100+i, i seconds and i calories. Only the newest 50 remain,
			// newest first, so index 0 is record 52 and index 49 is record 3.
			model.saveTrainingRecord(100 + i, 1000L * i, i);
		}
		TrainingRecord[] history = RecordStorage.loadTrainingHistory(50);
		assertEquals(50, history.length);
		assertEquals(52, history[0].calories);
		assertEquals(152, history[0].pulse);
		assertEquals(52000L, history[0].duration);
		assertEquals(3, history[49].calories);
		assertEquals(50, model.trainingHistory.length);
	}

	@Test
	public void theWalkingProgramEndsAfterItsTwentiethWeek() throws Throwable {
		// a fit walker: 70 kg, age 30, 12 min and pulse 150 give VO2max 53, the top level
		PulseModel model = model(70, 175, 30, 0, 0);
		model.workTime = 720000;
		model.workingPulse = 150;
		model.saveVo2();
		MonitorCanvas program = new MonitorCanvas(midlet, model);
		program.screen = 6;
		model.vo2IntervalWeeks = 19;
		assertTrue(drawn(program).indexOf("W 20\nweek") >= 0);
		// Weeks count from 0, so 19 draws week 20 and 20 draws the new-program prompt.
		model.vo2IntervalWeeks = 20;
		assertTrue(drawn(program).indexOf("generate new program?") >= 0);
	}
}
