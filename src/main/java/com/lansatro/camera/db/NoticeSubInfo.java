package com.lansatro.camera.db;

/**
 * Push subscription of one device, a row of table NoticeSub: localsub is what the user wants,
 * farsub what the push server last confirmed; time is when the row was written (epoch ms).
 */
public class NoticeSubInfo {
	private final String id;
	private final long time;
	private final boolean localsub;
	private final boolean farsub;

	/**
	 * All fields are final, so a changed subscription needs a new instance. localsub and farsub
	 * differ until the server confirms.
	 */
	public NoticeSubInfo(String id, long time, boolean localsub, boolean farsub) {
		this.id = id;
		this.time = time;
		this.localsub = localsub;
		this.farsub = farsub;
	}

	public String getId() {
		return id;
	}

	public long getTime() {
		return time;
	}

	public boolean getLocalsub() {
		return localsub;
	}

	public boolean getFarsub() {
		return farsub;
	}
}
