/*
 * Callback contract: implementers handle each EventMsg passed to onEvent.
 */
package com.cymetro.wifiswitch.event;

public interface EventListener {
	void onEvent(EventMsg eventMsg);
}
