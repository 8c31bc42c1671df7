/*
 * Wraps one media frame: a MediaCodec.BufferInfo header built from size, timestamp and flags, plus
 * the data array and a type code.
 */
package com.lansatro.ieaglecam.cloudutils;

import android.media.MediaCodec;

public class Frame {
	private MediaCodec.BufferInfo frameHeader;
	private byte[] frameBuffer;
	private int frameType;

	public Frame(int type, byte[] data, int size, long ts, int flags) {
		this.frameHeader = new MediaCodec.BufferInfo();
		// Offset is fixed at 0, so size counts from the start of data.
		this.frameHeader.set(0, size, ts, flags);
		this.setFrameBuffer(data);
		this.setFrameType(type);
	}

	public MediaCodec.BufferInfo getFrameHeader() {
		return frameHeader;
	}
	
	public byte[] getFrameBuffer() {
		return frameBuffer;
	}

	public void setFrameBuffer(byte[] frameBuffer) {
		this.frameBuffer = frameBuffer;
	}

	public int getFrameType() {
		return frameType;
	}

	public void setFrameType(int frameType) {
		this.frameType = frameType;
	}
}
