/*
 * Runs each submitted Runnable asynchronously on one static pool of 15 fixed threads, shared by
 * all callers.
 */
package com.jalridor.wfp.custom;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLRequestExecutor {

	private static final int THREAD_NUMBER=15;
	private static ExecutorService threadPool=Executors.newFixedThreadPool(THREAD_NUMBER);

	public static void doAsync(Runnable command){
		threadPool.execute(command);
	}

}
