package com.zaldedor;

/**
 * Computes the day-of-week indices of a window centred on a given day,
 * wrapping around the week. 
 */
public final class DayWindowIndexer {
	
	private int daysPerWeek = 7;
	private int size;
	private int half;
	private int[] indices;
	
	public DayWindowIndexer(int days, int size) {
		this.size = size ;
		this.half = size >> 1;
		// Holds size + 1 slots: half the days before the centre day, the day itself, and the rest
		// after it.
		indices = new int[size + 1];
	}
	
	/**
	 * Translates day into its index within an interval window,
	 * then advances to next day in interval. 
	 * 
	 * @param day: day of week
	 * @param period: offset in days to shift the window back (negative treated as 0)
	 * 
	 * @return integer array index of the day
	 */
	public final int[] windowIndices(int day, int period) {

		for (int i = 0; i < size + 1; i++) {
			
			if (period < 0) {
				period = 0;
			}
			
			// Example: size 4, day 1, period 0 gives 6, 0, 1, 2, 3. A single wrap only handles
			// pointers from -7 to 13.
			int pointer = day - half + i - period;
				
			if (pointer < 0) {
				pointer = daysPerWeek + pointer;
			}
			
			if (pointer >= daysPerWeek) {
				pointer = pointer - daysPerWeek;
			}
			
			indices[i] = pointer;
		}
		
		// The same array is returned on every call and is overwritten by the next call.
		return indices;
	}
	
	
	/**
	 * Gets the number of days per week.
	 * 
	 * @return number of days per week
	 */
	public final int getDaysPerWeek() {
		return daysPerWeek;
	}

}
