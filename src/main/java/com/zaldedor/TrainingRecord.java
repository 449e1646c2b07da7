package com.zaldedor;

/**
 * One stored training run. recordedAt is epoch milliseconds at save time.
 */
final class TrainingRecord {

		public int pulse;
		public long elapsedTime;
		public int level;
		public long recordedAt;
		
}
