/*
 * Lazily creates Hessian client proxies for the UService and RService remote interfaces, sharing
 * one HessianProxyFactory and caching each proxy on the single HessianUtil instance. The service
 * URLs are assembled once, when the class loads, from host, port and directory values supplied by
 * C.
 */
package com.cymetro.wifiswitch.util;

import com.caucho.hessian.client.HessianProxyFactory;
import com.cymetro.wifiswitch.C;
import com.cymetro.wifiswitch.http.RService;
import com.cymetro.wifiswitch.http.UService;

import java.net.MalformedURLException;

public class HessianUtil {
	private static HessianUtil instance;
	private HessianProxyFactory factory;
	private UService uservice;
	private RService rservice;
	
	public final static String userServiceURL = "http://" + C.getHost() + ":" + C.getHessianPort() + "/" + C.getSportsServiceDir() + "/" + C.getGoogfitService() + "/uservice";
	public final static String recordServiceURL = "http://" + C.getHost() + ":" + C.getHessianPort() + "/" + C.getSportsServiceDir() + "/" + C.getGoogfitService() + "/rservice";
	public final static String frimwarUpgradeURL = "http://" + C.getHost() + ":" + C.getHessianPort() + "/" + C.getSportsServiceDir() + "/servlet/AppVersionServlet?type=app";
	
	public static HessianUtil getInstance() {
		if (instance == null) {
			instance = new HessianUtil();
		}
		return instance;
	}
	
	public UService getUService() {
		 if (factory == null) {
			 factory = new HessianProxyFactory();
		 }
		 if (uservice == null) {
			 try {
				 // If the URL is rejected, the error is printed and null is returned; uservice
				 // stays null, so the next call tries again.
				 uservice = (UService)factory.create(UService.class, userServiceURL);
			 } catch (MalformedURLException e) {
				e.printStackTrace();
			 }
		 }
		 return uservice;
	}
	
	public RService getRService() {
		if (factory == null) {
			factory = new HessianProxyFactory();
		}
		if (rservice == null) {
			try {
				// Follows the same lazy pattern as getUService: after a MalformedURLException,
				// creation is tried again on later calls.
				rservice = (RService)factory.create(RService.class, recordServiceURL);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return rservice;
	}
}
