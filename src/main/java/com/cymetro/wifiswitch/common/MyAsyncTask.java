/*
 * Runs a one-shot task in three stages. onPreExecute runs on the thread that calls execute, and
 * doInBackground runs on a shared cached pool of daemon threads, so tasks run in parallel. The
 * result goes back on the main looper to onPostExecute, or to onCancelled if cancel was called by
 * then. The status moves from PENDING to RUNNING to FINISHED, and execute may be called only once.
 */
package com.cymetro.wifiswitch.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * AsyncTask-like task: onPreExecute on the calling thread, doInBackground on a parallel pool,
 * then onPostExecute (or onCancelled after cancel) on the main thread.
 */
public abstract class MyAsyncTask<Params, Progress, Result> {

	public enum Status { PENDING, RUNNING, FINISHED }

	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "MyAsyncTask");
			t.setDaemon(true);
			return t;
		}
	});

	private volatile Status status = Status.PENDING;
	private volatile boolean cancelled = false;
	/**
	 * Set only while doInBackground runs, so cancel interrupts that thread and no other.
	 */
	private volatile Thread worker;

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled(Result result) {
	}

	public final MyAsyncTask<Params, Progress, Result> execute(final Params... params) {
		if (status != Status.PENDING)
			throw new IllegalStateException("Cannot execute task: " + status);
		status = Status.RUNNING;
		onPreExecute();
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				worker = Thread.currentThread();
				// A cancel made before the pool thread starts skips the work entirely and delivers
				// null to onCancelled.
				final Result result = cancelled ? null : doInBackground(params);
				worker = null;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (cancelled)
							onCancelled(result);
						else
							onPostExecute(result);
						// FINISHED is set after the callback, on the main thread, so cancel keeps
						// returning true until then.
						status = Status.FINISHED;
					}
				});
			}
		});
		return this;
	}

	public final Status getStatus() {
		return status;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		if (status == Status.FINISHED)
			return false;
		cancelled = true;
		Thread t = worker;
		if (mayInterruptIfRunning && t != null)
			t.interrupt();
		return true;
	}

	public final boolean isCancelled() {
		return cancelled;
	}
}
