package com.lansatro.camera.db;

/**
 * A pushed short video to play, sent as Message.obj: the mp4 path and its event time as shown
 * (MM-dd HH:mm:ss).
 */
public class PushVideo {
	private final String path;
	private final String time;

	/**
	 * time is text ready to show, not epoch milliseconds.
	 */
	public PushVideo(String path, String time) {
		this.path = path;
		this.time = time;
	}

	public String getPath() {
		return path;
	}

	public String getTime() {
		return time;
	}
}
