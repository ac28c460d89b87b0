/*
 * Holds two executors created when the class loads. Image work runs on a fixed pool of twice the
 * processor count, for example 8 threads on 4 cores, and extra tasks queue. HTTP work runs on a
 * cached pool that adds threads on demand and reuses idle ones.
 */
package com.jalvovik.weimi.manager;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public final class ThreadPoolManager {

	private static ThreadPoolExecutor imageExecutorService;
	private static ThreadPoolExecutor httpExecutorService;

	static {
		imageExecutorService = (ThreadPoolExecutor) Executors
				.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
		httpExecutorService = (ThreadPoolExecutor) Executors.newCachedThreadPool();
	}

	public static void imageExecute(Runnable command) {
		imageExecutorService.execute(command);
	}

	public static void imageFinish(Runnable command) {
		// Removes the task only while it still waits in the queue; a running task continues.
		imageExecutorService.remove(command);
	}
	
	public static Future<?> imageSubmit(Callable<?> task){
		return imageExecutorService.submit(task);
	}
	
	public static void httpExecute(Runnable command) {
		httpExecutorService.execute(command);
	}

	public static void httpFinish(Runnable command) {
		httpExecutorService.remove(command);
	}
	
	public static Future<?> httpSubmit(Callable<?> task){
		return httpExecutorService.submit(task);
	}

}
