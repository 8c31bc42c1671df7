/*
 * Plain mutable holder for one frame's bytes, timestamp, type and audio flag.
 */
package com.lansatro.ieaglecam.cloudutils;

public class FrameInfo {
	public boolean audio;
	public byte[] buffer;
	public long timeStamp;
	public int frameType;
}
