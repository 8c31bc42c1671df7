/*
 * Holds two thread-safe FIFO queues, one of video frames and one of audio byte buffers; clear
 * empties both.
 */
package com.lansatro.ieaglecam.cloudutils;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DateContainer {
    String TAG = "DateContainer";
	public ConcurrentLinkedQueue<Frame> frame_video = new ConcurrentLinkedQueue<Frame>();
    public ConcurrentLinkedQueue<byte []> audio = new ConcurrentLinkedQueue<byte[]>();
    public void clear()
    {
       
    	frame_video.clear();
        audio.clear();
    }

}
