/*
 * Holds ArpuHelper's saved progress, read and written as JSON by fastjson through the annotated
 * fields and the getters and setters. It keeps the running totals, the calendar days already
 * recorded as yyyy-MM-dd strings, and the codes of internal events already sent. The sent codes
 * make each event fire once, and the day list drives the day-N checks.
 */
package cn.cyrono.gameframework.ascribe;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaveData implements Serializable {
	//激活时间
	@JSONField
	private String activeTime;

	//累计的广告浏览价值(eCPM/1000)
	@JSONField
	private float arpu = 0f;
	//eCPM达到最小值的广告次数
	@JSONField
	private int adCount = 0;
	//广告浏览次数
	@JSONField
	private int ipu = 0;
	//已记录的日期(yyyy-MM-dd)
	@JSONField
	private List<String> days = new ArrayList<>();

	//已发送的内部事件
	@JSONField
	private List<Integer> sended = new ArrayList<>();

	private static String time2Str(Date d) {
		// Formats in the device's default time zone, so day boundaries follow local time. A new
		// formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(d);
	}

	public void addDay(Date d) {
		String dateTime = time2Str(d);
		// Keeps the list free of duplicates, so getDayCount equals the number of distinct days.
		if (!this.days.contains(dateTime)) {
			this.days.add(dateTime);
		}
	}

	public void addSended(int evt) {
		// This method does not check for duplicates; sendInternalEvent calls isSended before
		// adding.
		this.sended.add(evt);
	}

	public String getActiveTime() {
		return activeTime;
	}

	public int getAdCount() {
		return adCount;
	}

	public float getArpu() {
		return arpu;
	}

	/**
	 * 已记录的天数
	 */
	public int getDayCount() {
		return this.days.size();
	}

	public List<String> getDays() {
		return days;
	}

	public int getIpu() {
		return ipu;
	}

	public List<Integer> getSended() {
		return sended;
	}

	/**
	 * True only when today is not yet recorded and exactly i-1 days are. With one recorded day and
	 * a new today, isDay(now, 2) is true; after today is added, or with two days already recorded,
	 * it is false.
	 */
	public boolean isDay(Date now, int i) {
		if (days.contains(time2Str(now))) {
			//今天已记录过
			return false;
		} else {
			//第i天第一次记录
			return this.days.size() + 1 == i;
		}
	}

	public boolean isSended(int evt) {
		return this.sended.contains(evt);
	}

	public void setActiveTime(String activeTime) {
		this.activeTime = activeTime;
	}

	public void setAdCount(int adCount) {
		this.adCount = adCount;
	}

	public void setArpu(float arpu) {
		this.arpu = arpu;
	}

	public void setDays(List<String> days) {
		this.days = days;
	}


	public void setIpu(int ipu) {
		this.ipu = ipu;
	}

	public void setSended(List<Integer> sended) {
		this.sended = sended;
	}


}
