package com.cymetro.wifiswitch.event;

/**
 * One event: its code, a result code (0 = success) and a payload.
 */
public class EventMsg {
	public int what;
	public int arg0;
	public Object obj;

	public void setWhat(int what) {
		this.what = what;
	}

	public void setArg0(int arg0) {
		this.arg0 = arg0;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
