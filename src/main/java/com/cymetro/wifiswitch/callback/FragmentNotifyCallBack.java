/*
 * Callback for updating a shown description and refreshing with a payload.
 */
package com.cymetro.wifiswitch.callback;

public interface FragmentNotifyCallBack {
	public void updateDescription(boolean isShowing,String description);
	public void onRefresh(Object obj);
}
