package com.zaldedor;

import java.util.TimerTask;

/**
 * A task that refreshes the canvas header while it is not painting.
 */
public final class PeriodicSaveTask extends TimerTask {
	
	private MonitorCanvas target;
	
	public PeriodicSaveTask(MonitorCanvas target) {
		this.target = target;
	}
	
	/**
	 * Timer action
	 */
	public final void run() {

		// Skips the refresh while the canvas is mid-paint; that tick is dropped, not queued.
		if (target.painting == false) {
			target.refreshContent();
		}
	}	

}
