/*
 * Runs subclass work on a shared two-thread pool: start queues the object, and run lowers the
 * thread to background priority before calling doTask.
 */
package com.peldevo.xreader;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public abstract class BgThread implements Runnable {

	private static ThreadPoolExecutor executor = (ThreadPoolExecutor) Executors
			.newFixedThreadPool(2);

	public synchronized void start() {
		executor.execute(this);
	}

	public final void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		doTask();
	}

	public abstract void doTask();
}
