package com.zaldedor;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask {
    private MainCanvas canvas;
    public RefreshTask(MainCanvas canvas) {
        this.canvas = canvas;
    }
    public final void run() {
        if (!canvas.paused) {
            canvas.tick();
        }
    }
}
