/*
 * Runs one remote call off the UI thread and broadcasts the outcome as an EventMsg. Callers pass
 * the call's arguments followed by the remote method name. doInBackground finds that name by
 * reflection on the services from HessianUtil and returns the raw reply or a failure marker.
 * onPostExecute turns the reply into a message whose what is the name's hashCode and whose arg0 is
 * -1 on failure. The chained setters must be called before execute, because onPreExecute and
 * onPostExecute read them.
 */
package com.cymetro.wifiswitch.http;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.common.MyAsyncTask;
import com.cymetro.wifiswitch.event.EventAmanager;
import com.cymetro.wifiswitch.event.EventMsg;
import com.cymetro.wifiswitch.util.HttpRequestEntity;
import com.cymetro.wifiswitch.util.NetStatusUtil;
import com.cymetro.wifiswitch.util.ToastUtils;
import com.cymetro.wifiswitch.view.LoadNetDataProgressDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestAsyncTask extends
		MyAsyncTask<Object, Integer, HttpRequestEntity> {
	protected boolean needShowLoading = true;
	protected boolean needShowLoadFailToast = true;
	LoadNetDataProgressDialog myProgressDialog;
	int type;

	/**
	 * Optional tag sent as the event's obj on any failure, in place of the default text, so a
	 * listener can tell which request failed. It is null with the one-argument constructor.
	 */
	Object sign;

	public HttpRequestAsyncTask(Context ctx, Object sign) {
		super();
		this.mContext = ctx;
		this.sign = sign;
	}

	public HttpRequestAsyncTask showLoading(boolean isShow) {
		this.needShowLoading = isShow;
		return this;
	}

	public HttpRequestAsyncTask showLoadFaidToast(boolean isShow) {
		this.needShowLoadFailToast = isShow;
		return this;
	}

	Context mContext;

	public HttpRequestAsyncTask(Context ctx) {
		super();
		this.mContext = ctx;
	}

	/**
	 * Only an Activity context gets a dialog. With any other context, onPreExecute shows nothing.
	 */
	public void showLoading() {
		if (mContext instanceof Activity) {
			if (myProgressDialog == null) {
				myProgressDialog = new LoadNetDataProgressDialog(mContext);
			}
			if (!myProgressDialog.isShowing()) {
				myProgressDialog.show();
			}
		}
	}

	public void dismisLoading() {
		if (myProgressDialog != null) {
			if (myProgressDialog.isShowing())
				myProgressDialog.cancel();
		}
	}

	@Override
	protected HttpRequestEntity doInBackground(Object... params) {

		// the last parameter is the name of the remote method
		String type = (String) params[params.length - 1];

		HttpRequestEntity entity;

		if (!NetStatusUtil.isNetworkAvailable(mContext)) {
			entity = new HttpRequestEntity(type, "Net error!");
		} else {
			// Everything before the method name becomes the call's arguments, in order. For
			// example, execute(userId, oldPwd, newPwd, "updatePwd") gives type "updatePwd" and
			// three arguments.
			Object[] requestP = new Object[params.length - 1];
			for (int i = 0; i < params.length - 1; i++) {
				requestP[i] = params[i];
			}

			try {
				Object hessianUtil = Class.forName(
						"com.cymetro.wifiswitch.util.HessianUtil").newInstance();
				// Both getters are looked up before any call, so if either is missing the request
				// fails, even when the method is on the first service.
				Method getUServiceMethod = hessianUtil.getClass().getMethod(
						"getUService");
				Method getRServiceMethod = hessianUtil.getClass().getMethod(
						"getRService");
				Object uservice = getUServiceMethod.invoke(hessianUtil);

				Method[] uServiceMethods = uservice.getClass().getMethods();
				String result;
				// Matching is by name only, so the first public method with that name is invoked.
				// Reflection unboxes Integer to int, and a count or type mismatch ends in the
				// catch below.
				for (Method m : uServiceMethods) {
					if (m.getName().equals(type)) {
						result = (String) m.invoke(uservice, requestP);
						return new HttpRequestEntity(type, result);
					}
				}

				Object rservice = getRServiceMethod.invoke(hessianUtil);
				Method[] rServiceMethods = rservice.getClass().getMethods();
				for (Method m : rServiceMethods) {
					if (m.getName().equals(type)) {
						result = (String) m.invoke(rservice, requestP);
						return new HttpRequestEntity(type, result);
					}
				}

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached after any caught exception or when neither service has the method, so each
			// of these failures is reported as a time-out.
			entity = new HttpRequestEntity(type, "time_out");
		}
		return entity;
	}

	@Override
	protected void onPreExecute() {
		if (this.isNeedShowLoading()) {
			showLoading();
		}
	}

	@Override
	protected void onPostExecute(HttpRequestEntity result) {
		super.onPostExecute(result);
		dismisLoading();

		EventMsg msg = new EventMsg();
		// Listeners tell replies apart by the hash of the method name, for example
		// "login".hashCode() for login replies.
		msg.setWhat(result.type.hashCode());

		if (result.result.equals("time_out")) {

			if (this.needShowLoadFailToast) {
				Toast.makeText(mContext, "Time out!", Toast.LENGTH_LONG).show();
			}

			msg.setArg0(-1);
			if (sign != null) {
				msg.setObj(sign);
			} else {
				msg.setObj("Net error!");
			}
			EventAmanager.post(msg);

		} else if (result.result.equals("Net error!")) {

			if (this.needShowLoadFailToast) {
				ToastUtils.show(mContext, R.string.errCode_net_error);
			}

			msg.setArg0(-1);
			if (sign != null) {
				msg.setObj(sign);
			} else {
				msg.setObj("Net error!");
			}

			EventAmanager.post(msg);

		} else {
			System.out.println("===========result==========" + result.result);
			try {
				// A successful reply must be JSON holding an int code and a string result. A
				// missing key or non-JSON text lands in the catch below with arg0 -1.
				JSONObject js = new JSONObject(result.result);
				int code = js.getInt("code");
				String resultValue = js.getString("result");
				msg.setArg0(code);
				msg.setObj(resultValue);
				EventAmanager.post(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				if (this.needShowLoadFailToast) {
					Toast.makeText(mContext, "Result error!", Toast.LENGTH_SHORT)
							.show();
				}

				msg.setArg0(-1);
				if (sign != null) {
					msg.setObj(sign);
				} else {
					msg.setObj("time_out");
				}

				EventAmanager.post(msg);
			}
		}
	}

	protected boolean isNeedShowLoading() {
		return needShowLoading;
	}

}
