/*
 * Keeps the days of the week that a timer applies to, as seven DayInfo entries from Monday to
 * Sunday named by localized strings, plus a repeat flag. castToByte packs the selection into one
 * byte and pack unpacks it. List position is used as bit position, so the order in the constructor
 * fixes the byte layout.
 */
package com.cymetro.wifiswitch.entity;

import com.cymetro.wifiswitch.R;
import com.cymetro.wifiswitch.util.CommonMethod;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class WeekDaysInfo implements Serializable {
	private static final long serialVersionUID = 3749919424329433508L;

	/**
	 * An inner, non-static class, so each DayInfo needs and is tied to an enclosing WeekDaysInfo.
	 */
	public class DayInfo implements Serializable{
		
		private static final long serialVersionUID = 4914804726912307974L;
		
		public String sDayName = "";		// 星期名称
		public boolean checkStatus = false;	// 是否选中
		
		public DayInfo(){
			
		}
		
		public DayInfo(String day, boolean checked){
			this.sDayName = day;
			this.checkStatus = checked;
		}
		
	}
	
	public ArrayList<DayInfo> weekDays = new ArrayList<DayInfo>();
	public boolean isCycle = false; // 默认星期设定为非循环，是否按星期循环： false：表示非循环，true：表示循环
			
	public WeekDaysInfo(){
		weekDays.add(new DayInfo(CommonMethod.getStringByResId(R.string.monday),false));
		weekDays.add(new DayInfo(CommonMethod.getStringByResId(R.string.tuesday),false));
		weekDays.add(new DayInfo(CommonMethod.getStringByResId(R.string.wednesday),false));
		weekDays.add(new DayInfo(CommonMethod.getStringByResId(R.string.thursday),false));
		weekDays.add(new DayInfo(CommonMethod.getStringByResId(R.string.friday),false));
		weekDays.add(new DayInfo(CommonMethod.getStringByResId(R.string.saturday),false));
		weekDays.add(new DayInfo(CommonMethod.getStringByResId(R.string.sunday),false));
	}
	
	/**
	 * 判断是否仅星期一到星期五选中，周六周日未选中
	 * @return
	 */
	public boolean isWorkDay(){
		try {
			// Days are looked up by their localized names. If a name is missing, the map returns
			// null, the NullPointerException is caught and the result is false. If two days had
			// the same name, the map would keep only the last.
			HashMap<String, DayInfo> maps = new HashMap<String, DayInfo>();
			for( DayInfo di : weekDays ){
				maps.put(di.sDayName, di);
			}
			
			if( maps.get(CommonMethod.getStringByResId(R.string.monday)).checkStatus 
				&& maps.get(CommonMethod.getStringByResId(R.string.tuesday)).checkStatus 
				&& maps.get(CommonMethod.getStringByResId(R.string.wednesday)).checkStatus 
				&& maps.get(CommonMethod.getStringByResId(R.string.thursday)).checkStatus 
				&& maps.get(CommonMethod.getStringByResId(R.string.friday)).checkStatus 
				&& !maps.get(CommonMethod.getStringByResId(R.string.saturday)).checkStatus
				&& !maps.get(CommonMethod.getStringByResId(R.string.sunday)).checkStatus ){				
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 判断是否是每天有效
	 * @return
	 */
	public boolean isEveryDay(){
		try {
			HashMap<String, DayInfo> maps = new HashMap<String, DayInfo>();
			for( DayInfo di : weekDays ){
				maps.put(di.sDayName, di);
			}
			
			// Uses the same name lookup as isWorkDay, but here all seven days must be checked.
			if( maps.get(CommonMethod.getStringByResId(R.string.monday)).checkStatus 
				&& maps.get(CommonMethod.getStringByResId(R.string.tuesday)).checkStatus 
				&& maps.get(CommonMethod.getStringByResId(R.string.wednesday)).checkStatus 
				&& maps.get(CommonMethod.getStringByResId(R.string.thursday)).checkStatus 						
				&& maps.get(CommonMethod.getStringByResId(R.string.friday)).checkStatus 
				&& maps.get(CommonMethod.getStringByResId(R.string.saturday)).checkStatus
				&& maps.get(CommonMethod.getStringByResId(R.string.sunday)).checkStatus ){				
				return true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 转换为byte
	 * @return torf:低7位依次表示周一到周日是否选中，最高位表示是否循环
	 */
	public byte castToByte(){
		// Example: Monday to Friday checked with isCycle true sets bits 0 to 4, giving 0x1F, and
		// then bit 7, giving 0x9F, which as a signed byte is -97.
		byte torf = 0x00;
		
		for /*循环判断周一到周日不同位设1或者0*/
		(int i=0; i<weekDays.size(); i++) {
			if (weekDays.get(i).checkStatus) {
				torf |= (1 << i);
			}
		}
		
		if( isCycle ){
			torf |= 0x80;
		}		
		
		return torf;
	}
	
	/**
	 * Neither reads nor changes this instance; it returns a new WeekDaysInfo whose days are set
	 * from the byte, undoing castToByte.
	 */
	public WeekDaysInfo pack(byte torf){
		WeekDaysInfo wd = new WeekDaysInfo();
		
		/*判断周一到周日不同位是1或者0，并放到列表中*/

		for 
		(int i=0; i<wd.weekDays.size(); i++) {
			// torf is sign-extended when widened to int, but masking with one low bit still gives
			// either 0 or that positive bit, so the > 0 test also works for bit 7.
			if (((1 << i) & torf) > 0) {
				wd.weekDays.get(i).checkStatus = true;
			}
		}
		
		if(((0x01 << 7) & torf) > 0)
			wd.isCycle = true;
		
		return wd;
	}
}
