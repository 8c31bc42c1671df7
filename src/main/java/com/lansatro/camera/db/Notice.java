package com.lansatro.camera.db;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One alarm notice, a row of table NoticeList. time and arrivetime are epoch milliseconds; id is
 * the device id, or the device name once DBHelper has replaced it for display; devId stays the
 * device id, the key of the row.
 */
public class Notice {
	private String id;
	private final String devId;
	private final long time;
	private final int maintype;
	private final int subtype;
	private final String plus;
	private final long arrivetime;

	public Notice(String id, long time, int maintype, int subtype, String plus, long arrivetime) {
		this.id = id;
		// devId is fixed here, so setId can swap id for the device name while the row key stays
		// the device id.
		this.devId = id;
		this.time = time;
		this.maintype = maintype;
		this.subtype = subtype;
		this.plus = plus;
		this.arrivetime = arrivetime;
	}

	public String getId() {
		return id;
	}

	public String getDevId() {
		return devId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getTime() {
		return time;
	}

	public int getMaintype() {
		return maintype;
	}

	public int getSubtype() {
		return subtype;
	}

	public String getPlus() {
		return plus;
	}

	/**
	 * Base name of the short video the camera pushed for this event: DeviceInfo saves it in
	 * Manager.Path_push as the event time in yyyyMMddHHmmss plus ".mp4".
	 */
	public String getPath() {
		// Uses the phone's default time zone and locale. The name matches the saved file only if
		// DeviceInfo formats the same time in the same zone.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(time));
	}
}
