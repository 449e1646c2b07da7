/*
 * Timer task that calls stepTransition on the canvas, skipping ticks while it paints.
 */
package com.zaldedor;

import java.util.TimerTask;

public final class ResultCheckTask extends TimerTask {
	private MonitorCanvas canvas;
	public ResultCheckTask(MonitorCanvas c){
		canvas = c;
	}
	public final void run(){
		if(!canvas.painting){
			canvas.stepTransition();
		}
	}
}
