/*
 * Timer task that refreshes the monitor canvas whenever it is not already painting.
 */
package com.zaldedor;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask {
    private MonitorCanvas canvas;
    public RefreshTask(MonitorCanvas canvas) {
        this.canvas = canvas;
    }
    public final void run() {
        if (!canvas.painting) {
            canvas.refreshContent();
        }
    }
}
