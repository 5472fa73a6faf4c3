package com.valrivex.placebook.location;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every interval milliseconds between startUpdates and
 * stopUpdates. Starting again restarts the interval; stopping twice does nothing.
 */
public class LocationUpdater {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable task;
	private final int interval;
	private final Runnable tick = new Runnable() {
		public void run() {
			task.run();
			// Reschedules after the task ends, so a slow task stretches the period and runs never
			// overlap.
			handler.postDelayed(this, interval);
		}
	};

	public LocationUpdater(Runnable task, int interval) {
		this.task = task;
		this.interval = interval;
	}

	public void startUpdates() {
		// Removing first leaves one pending tick, so repeated starts don't multiply the runs.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, interval);
	}

	public void stopUpdates() {
		handler.removeCallbacks(tick);
	}
}
