/*
 * Callback pair for starting and cancelling a countdown.
 */
package com.cymetro.wifiswitch.callback;

public interface CountDownListener {
	public void startCountDown();
	public void cancelCountDown();
}
