/*
 * Carries a request's business type and its result text as a serializable pair, along with shared
 * constants for network-error and loading-timeout results.
 */
package com.cymetro.wifiswitch.util;

import java.io.Serializable;

public class HttpRequestEntity implements Serializable{	
	private static final long serialVersionUID = -1377391574504561481L;

	public static final String NET_ERROR = "Net error!";
	
	public static final int TYPE_LOADING_TIME_OUT = -1;
	public static final String LOADING_TIME_OUT = "time_out";
	
	/**
	 * 数据类型(业务类型)
	 * */
	public String type;
	
	/**
	 * 数据内容
	 * */
	public String result;
	
	public HttpRequestEntity(){
		
	}
	
	public HttpRequestEntity(String type, String result){
		this.type = type;
		this.result = result;
	}
}
