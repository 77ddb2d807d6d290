/*
 * Builds the main menu screen: a round user picture and nickname taken from
 * MyApplication.getGlobalUserInfo(), a menu list whose first four rows open ConfigurationActivity,
 * ShowActivity, HelpActivity and SettingActivity, and a weather panel. onCreateView wires
 * everything up. onResume reloads the picture and nickname and redraws the last weather stored in
 * info. Weather arrives through changeWeatherView, which both draws and stores it, or through
 * setInfo, which only stores it until the next onResume.
 */
package com.cymetro.wifiswitch.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cymetro.wifiswitch.MyApplication;
import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.activity.ConfigurationActivity;
import com.cymetro.wifiswitch.activity.HelpActivity;
import com.cymetro.wifiswitch.activity.PersonalSettingActivity;
import com.cymetro.wifiswitch.activity.SettingActivity;
import com.cymetro.wifiswitch.activity.ShowActivity;
import com.cymetro.wifiswitch.adapter.MainMenuAdapter;
import com.cymetro.wifiswitch.common.BaseFragment;
import com.cymetro.wifiswitch.util.ImageUtil;
import com.cymetro.wifiswitch.weather.WeatherInfo;
import com.makeramen.RoundedImageView;

public class MainMenuFragment extends BaseFragment{
	
	private RoundedImageView iv_userImg;
	private TextView tv_userName;
	private MainMenuAdapter mainMenuAdapter;
	private TextView txt_weather_city;
	private TextView txt_weather_temp;
	private TextView txt_weather_state;
	private TextView txt_weather_date;
	private TextView txt_weather_week;
	/**
	 * Last weather received, kept so onResume can redraw it; null until changeWeatherView or
	 * setInfo supplies one.
	 */
	private WeatherInfo info;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mainmenu, container, false);
		InitContentView(view);
		return view;
	}

	private void InitContentView(View view) {
		
		txt_weather_city = (TextView) view.findViewById(R.id.tv_weather_city_mainMenuFrgmt);
		txt_weather_temp = (TextView) view.findViewById(R.id.tv_weather_temperature_mainMenuFrgmt);
		txt_weather_state = (TextView) view.findViewById(R.id.tv_weather_state_mainMenuFrgmt);
		txt_weather_date = (TextView) view.findViewById(R.id.tv_weather_date_mainMenuFrgmt);
		txt_weather_week = (TextView) view.findViewById(R.id.tv_weather_week_mainMenuFrgmt);
		
		iv_userImg =(RoundedImageView) view.findViewById(R.id.iv_userImg_mainMenuFrgmt);
		iv_userImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the picture opens PersonalSettingActivity; onResume then reloads the
				// picture and nickname on return.
				getActivity().startActivity(new Intent(getActivity(), PersonalSettingActivity.class));
			}
		});

        try {
            ImageUtil.displayUserImage(MyApplication.getGlobalUserInfo().getIcon(), iv_userImg);
        }catch (Exception e){
            e.printStackTrace();
        }

		tv_userName =(TextView) view.findViewById(R.id.iv_userName_mainMenuFrgmt);
		// A missing nickname is shown as an empty string.
		String tempStr=MyApplication.getGlobalUserInfo().getNickName();
		if(tempStr == null){
			tempStr = "";
		}
		tv_userName.setText(tempStr);
		
		ListView lv_mainMenu = (ListView) view.findViewById(R.id.lv_menuList_mainMenuFrgmt);
		mainMenuAdapter = new MainMenuAdapter(getActivity());
        lv_mainMenu.setAdapter(mainMenuAdapter);
        // click event
        lv_mainMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 0 to 3 each map to one activity; taps on any later row do nothing.
                if (position == 0) {
                	getActivity().startActivity(new Intent(getActivity(), ConfigurationActivity.class));
                } else if (position == 1) {
                	getActivity().startActivity(new Intent(getActivity(), ShowActivity.class));
                } else if (position == 2) {
                	getActivity().startActivity(new Intent(getActivity(), HelpActivity.class));
                } else if (position == 3) {
                	getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                }
            }
        });
	}

	
	@Override
	public void onResume() {

        ImageUtil.displayUserImage(MyApplication.getGlobalUserInfo().getIcon(), iv_userImg);

		String tempStr = MyApplication.getGlobalUserInfo().getNickName();
		if (tempStr==null) {
			tempStr = "";
		}
		tv_userName.setText(tempStr);
		
		// Reapplies the cached weather, which also covers a value stored through setInfo that was
		// never drawn.
		if (info!=null) {
			changeWeatherView(info);
		}
		
		super.onResume();
	}
	
	/**
	 * Needs the text views assigned in onCreateView. When MyApplication.isEnglish is set, it uses
	 * the e getters and the f temperatures with ℉, e.g. low 50 and high 68 give "50℉ - 68℉";
	 * otherwise it uses the z getters and the c temperatures with ℃.
	 */
	public void changeWeatherView(WeatherInfo info) {
		this.info = info;
		if (MyApplication.isEnglish) {
			txt_weather_city.setText(info.geteCity());
			txt_weather_temp.setText(info.getfLow()+"℉ - "+info.getfHigh()+"℉");
			txt_weather_state.setText(info.geteWeather());
			txt_weather_date.setText(info.geteDate());
			txt_weather_week.setText(info.geteWeek());
		} else {
			txt_weather_city.setText(info.getzCity());
			txt_weather_temp.setText(info.getcLow()+"℃ - "+info.getcHigh()+"℃");
			txt_weather_state.setText(info.getzWeather());
			txt_weather_date.setText(info.getzDate());
			txt_weather_week.setText(info.getzWeek());
		}
	}

	/** 通知 菜单 列表 改变了数据 */
	public void NotifyMenuListDataSetChanged() {
		// mainMenuAdapter is created in InitContentView, so this works only after onCreateView.
		mainMenuAdapter.notifyDataSetChanged();
	}

	public WeatherInfo getInfo() {
		return info;
	}

	/**
	 * Stores the weather without drawing it; the panel updates on the next onResume.
	 */
	public void setInfo(WeatherInfo info) {
		this.info = info;
	}
	
}
