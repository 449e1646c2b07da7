package com.zaldedor;

/**
 * One stored training run. date is epoch milliseconds at save time.
 */
final class TrainingRecord {

		public int pulse;
		public long duration;
		public int calories;
		public long date;
		
}
