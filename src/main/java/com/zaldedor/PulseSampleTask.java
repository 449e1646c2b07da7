/*
 * Timer task that calls the canvas's nextZone, skipping ticks while it is painting.
 */
package com.zaldedor;

import java.util.TimerTask;

public final class PulseSampleTask extends TimerTask{
	private MonitorCanvas canvas;
	public PulseSampleTask(MonitorCanvas c){
		canvas = c;
	}
	public final void run(){
		if(!canvas.painting){
			canvas.nextZone();
		}
	}
	
}
