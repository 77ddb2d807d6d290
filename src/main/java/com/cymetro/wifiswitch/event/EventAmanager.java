/*
 * Delivers each posted event to every registered subscriber, once for each listener interface the
 * subscriber implements. EventListener runs at once on the posting thread. The main-thread and
 * background kinds run at once when the poster is already on that kind of thread; otherwise they
 * are queued to the main looper or to a single background thread. EventAsyncListener always runs
 * on a pooled thread.
 */
package com.cymetro.wifiswitch.event;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Event bus. Each subscriber gets every event through the listener interfaces it implements, on
 * the thread that interface names.
 */
public final class EventAmanager {

	/**
	 * Copy-on-write, so post walks a snapshot, and a register or unRegister made during delivery
	 * does not disturb it.
	 */
	private static final CopyOnWriteArrayList<Object> subscribers = new CopyOnWriteArrayList<Object>();

	private static final ThreadFactory daemon = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "EventAmanager");
			t.setDaemon(true);
			return t;
		}
	};
	private static final ExecutorService background = Executors.newSingleThreadExecutor(daemon);
	private static final ExecutorService async = Executors.newCachedThreadPool(daemon);

	public static void register(Object subscriber) {
		subscribers.addIfAbsent(subscriber);
	}

	public static void unRegister(Object subscriber) {
		subscribers.remove(subscriber);
	}

	public static void post(int what, Object obj) {
		EventMsg msg = new EventMsg();
		msg.what = what;
		msg.obj = obj;
		post(msg);
	}

	public static void post(final EventMsg msg) {
		boolean onMain = Looper.myLooper() == Looper.getMainLooper();
		for (final Object s : subscribers) {
			if (s instanceof EventListener) {
				((EventListener) s).onEvent(msg);
			}
			if (s instanceof EventMainThreadListener) {
				if (onMain) {
					((EventMainThreadListener) s).onEventMainThread(msg);
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							// Rechecked when the queued call runs, so a subscriber removed in the
							// meantime is skipped.
							if (subscribers.contains(s))
								((EventMainThreadListener) s).onEventMainThread(msg);
						}
					});
				}
			}
			if (s instanceof EventBackgroundListener) {
				if (!onMain) {
					((EventBackgroundListener) s).onEventBackgroundThread(msg);
				} else {
					// A single background thread runs these queued calls one at a time, in the
					// order they were posted.
					background.execute(new Runnable() {
						@Override
						public void run() {
							if (subscribers.contains(s))
								((EventBackgroundListener) s).onEventBackgroundThread(msg);
						}
					});
				}
			}
			if (s instanceof EventAsyncListener) {
				async.execute(new Runnable() {
					@Override
					public void run() {
						((EventAsyncListener) s).onEventAsync(msg);
					}
				});
			}
		}
	}
}
