/*
 * Callback contract: implementers handle each EventMsg passed to onEventBackgroundThread.
 */
package com.cymetro.wifiswitch.event;

public interface EventBackgroundListener {
	void onEventBackgroundThread(EventMsg eventMsg);
}
