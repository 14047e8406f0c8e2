/*
 * Runs adapter initialisation tasks one at a time on a single background thread, reached through a
 * lazily created shared instance. Callers get the instance with getSharedInstance and pass tasks
 * to queueAdapterInitialisationBlock. Each task is wrapped so that a throw from it is logged
 * instead of ending the worker. A failed submission is logged, not thrown back to the caller.
 */
package com.velsavio.ads;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public class NetworkInitialisationHelper {

    private static final String LOG_TAG = "MCAds-AdapterInitHelper";
    private static final String REJECTED_TASK_ERROR = "The Adapter Init task was rejected by the executor";
    private static final String TASK_FAILED_ERROR = "The Adapter Init task failed to execute properly. An adapter will not work in this session";

    private static NetworkInitialisationHelper singleton = null;
    private final ThreadPoolExecutor initExecutor;

    private static final int threadCount = 1;

    private NetworkInitialisationHelper() {
        // With one thread, tasks run in the order they were submitted, each starting after the
        // previous one finishes. The cast holds because newFixedThreadPool returns a
        // ThreadPoolExecutor.
        initExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadCount);
    }

    public static NetworkInitialisationHelper getSharedInstance() {
        if (singleton == null) {
            singleton = new NetworkInitialisationHelper();
        }
        return singleton;
    }

    /**
     * Submits the provided task to the Executor
     */
    public synchronized void queueAdapterInitialisationBlock(Runnable task) {
        try {
            // Exceptions thrown by the task are caught and logged on the worker thread.
            final Runnable initTask = task;
            initExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Catching Throwable here keeps one failing adapter from stopping the
                        // tasks queued after it; the failure is logged with its stack trace.
                        initTask.run();
                    } catch (Throwable t) {
                        Log.e(LOG_TAG, TASK_FAILED_ERROR + t.getMessage(), t);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // Submission failures are logged on the calling thread, and the task never runs.
            Log.e(LOG_TAG, REJECTED_TASK_ERROR + e.getMessage());
        } catch (Exception e) {
            Log.e(LOG_TAG, TASK_FAILED_ERROR + e.getMessage());
        }
    }
}
