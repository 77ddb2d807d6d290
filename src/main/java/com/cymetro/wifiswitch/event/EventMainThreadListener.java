/*
 * Callback contract: implementers handle each EventMsg passed to onEventMainThread.
 */
package com.cymetro.wifiswitch.event;

public interface EventMainThreadListener {
	void onEventMainThread(EventMsg eventMsg);
}
