package com.zaldedor;

import java.util.TimerTask;

/**
 * A task that refreshes the canvas header while it is not painting.
 */
public final class PeriodicSaveTimerTask extends TimerTask {
	
	private MonitorCanvas target;
	
	public PeriodicSaveTimerTask(MonitorCanvas target) {
		this.target = target;
	}
	
	/**
	 * Timer action
	 */
	public final void run() {

		// Skips the header refresh while the canvas is painting; that tick is simply lost.
		if (target.painting == false) {
			target.refreshContent();
		}
	}
	

}
