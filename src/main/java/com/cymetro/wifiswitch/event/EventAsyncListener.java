/*
 * Callback contract: implementers handle each EventMsg passed to onEventAsync.
 */
package com.cymetro.wifiswitch.event;

public interface EventAsyncListener {
	void onEventAsync(EventMsg eventMsg);
}
