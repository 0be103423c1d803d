/*
 * Runs a task again and again on the Handler of the thread that created it, waiting interval
 * milliseconds before each run; start and stop flip the running flag and reschedule.
 */
package com.qualera.gen;

import android.os.Handler;

public class RepeatingTask {
    int interval = 1000;
    Handler handler;
    boolean running = false;

    Runnable tick = null;
    public RepeatingTask(final Runnable codeToRun, int intervalValue){
        this.interval = intervalValue;
        // The no-argument Handler binds to the constructing thread's Looper, so codeToRun runs on
        // that thread.
        handler = new Handler();
        tick = new Runnable() {
            public void run() {
                // running is checked before and after the task, so a stop inside codeToRun
                // prevents the next post.
                if (!running)
                    return;
                codeToRun.run();
                if (running)
                    handler.postDelayed(tick, interval);
            }
        };
    }

    private void schedule() {
        // Removing any pending tick first keeps at most one queued, so repeated start calls do not
        // multiply runs. An interval of zero or less never schedules, and the first run comes one
        // interval after start.
        handler.removeCallbacks(tick);
        if (running && interval > 0){
            handler.postDelayed(tick, interval);
        }
    }

    public void setRunning(boolean running) {
        this.running = running;
        schedule();
    }

    public void start(){
        setRunning(true);
    }

    public void stop(){
        setRunning(false);
    }
}
