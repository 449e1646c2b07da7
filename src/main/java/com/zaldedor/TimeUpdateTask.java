/*
 * Timer task that calls advancePulseWave on the canvas, skipping ticks during painting.
 */
package com.zaldedor;

import java.util.TimerTask;

public final class TimeUpdateTask extends TimerTask{
	private MonitorCanvas canvas;
	public TimeUpdateTask(MonitorCanvas c){
		canvas = c;
	}
	public final void run(){
		if(!canvas.painting){
			canvas.advancePulseWave();
		}
	}
}
