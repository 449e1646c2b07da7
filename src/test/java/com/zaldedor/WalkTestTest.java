/*
 * Walks for one second, then checks that the stored work time lies between 1 and 3 s and that a
 * working pulse was stored. It also checks that a fresh model reads that time back and gives a
 * nonzero VO2max.
 */
package com.zaldedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkTestTest extends MidletHarness {

	@Test
	public void theWalkTestStoresWorkTimeAndPulseAndGivesAVo2Max() throws Exception {
		register();
		settings("1980", "80", "180", "1");
		walk(1000);
		shown("FITNESS INSTRUCTOR");
		long workTime = RecordStorage.loadWorkTime();
		assertTrue("walked " + workTime, workTime >= 1000 && workTime < 3000);
		assertTrue(RecordStorage.loadWorkingPulse() > 0);
		PulseModel model = new PulseModel();
		assertEquals(workTime, model.workTime);
		assertTrue(model.estimateVo2Max() != 0);
	}
}
