/*
 * Captures microphone audio at 8000 Hz, mono, 16-bit and sends it in 320-byte frames through
 * NetCore.NMTalkData for the connection at index. startRecord builds the AudioRecord, starts it,
 * makes a test read and checks the recording state, releasing the recorder if either fails. On
 * success it starts run on a new thread, which reads and sends one frame every 20 ms. stopRecord
 * clears bThread and releases the recorder under the lock, so run finds a null recorder and stops.
 */
package com.lansatro.camera.view;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;

import com.lansatro.camera.utils.Utils;
import com.ndk.api.NetCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TalkMic implements Runnable {

	private AudioRecord mAudioRecord;
	private int index;
	private boolean bStart = false;
	private boolean bThread = false;
	/**
	 * 320 bytes is 160 16-bit samples, which is 20 ms at 8000 Hz and matches the sleep in run.
	 */
	private int framesize = 320;
	private byte[] audioData = new byte[framesize];

	private int micDB=1;
	String TAG = "TalkMic";
	FileOutputStream fos_Stream1;
	public boolean inputframe =false;
	private Lock lock;

	public TalkMic(int ID) {
		super();
		this.index = ID;
		lock = new ReentrantLock();

	}

	public Boolean startRecord() {
		try{
			if (mAudioRecord == null) {
		
			// 获得缓冲区字节大小
		int mAudioBufSize = AudioRecord.getMinBufferSize(8000,
				// 监听通道
				AudioFormat.CHANNEL_IN_MONO,
				// 音频格式
				AudioFormat.ENCODING_PCM_16BIT);
    	// 实例化AudioRecord
		mAudioRecord = new AudioRecord(
				// 声音来源为语音通话
				MediaRecorder.AudioSource.VOICE_COMMUNICATION,
			// 录音的采样频率
			8000,
			// 录制通道
			AudioFormat.CHANNEL_IN_MONO,
			// 录制编码格式
			AudioFormat.ENCODING_PCM_16BIT,
			// 录制缓冲区大小
			mAudioBufSize);
		
		}
		
        mAudioRecord.startRecording();

	        // A test read: returning zero or an error means the microphone is unusable, so the
	        // recorder is released and false is returned.
	        int value = mAudioRecord.read(audioData, 0, framesize);
	        Utils.log(1, TAG, "start() value = " + value);
	        if (value <= 0) {
	            mAudioRecord.release();
	            mAudioRecord = null;
	            return false;
	        }

	        int isOk = mAudioRecord.getRecordingState();
	        Utils.log(1, TAG, "start() isOk = " + isOk);
	        if (AudioRecord.RECORDSTATE_RECORDING != isOk) {
	        
	            	mAudioRecord.release();
	            	mAudioRecord = null;
	            
	            return false;
	        }

	         // 创建子线程  
			bThread = true; 
	        Thread thread = new Thread(this); 
	        inputframe=true;
	        thread.start(); 
	        File filedir=Environment.getExternalStorageDirectory();
	        String pathsdcard=filedir.toString();

	         return true;

		} catch (Exception e) {
			Utils.log(4, TAG, "start() error");
			lock.lock();
			if (mAudioRecord != null) {
				mAudioRecord.release();
				mAudioRecord = null;
			}
			lock.unlock();
		}
		return false;
	}

	/**
	 * Returns at once if no recorder exists; otherwise the release happens under the lock, so it
	 * cannot overlap a read in run.
	 */
	public void stopRecord() {
		Utils.log(1, TAG, "====talk mic stopRecord ====");
		if (mAudioRecord == null) {
			return;
		}
		bThread = false;
		lock.lock();
		mAudioRecord.release();
		mAudioRecord = null;
		lock.unlock();
		
	}

	@Override
	public void run() {
		 while (bThread) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			 if(inputframe){
				
				 lock.lock();
				 if (mAudioRecord == null) {
						lock.unlock();
						break;
					}
				 // A short read ends the thread without clearing bThread or releasing the
				 // recorder.
				 if (mAudioRecord.read(audioData, 0, framesize) != framesize) {
						bStart = false;
						lock.unlock();
						return;
					}
				 lock.unlock();
				
					// A negative result disconnects this index and ends the thread.
					if (NetCore.NMTalkData(index, 2308, audioData, framesize) < 0) {
						Utils.log(1, TAG, "send talk cmd wrong");
						NetCore.NMDisConnect(index);
						bStart = false;
						return;
					}
					
					
			 }
				
					
		 
		 
		  }
		Utils.log(1, TAG, "====talk thread over");
	}
	 /**
	  * Reads the whole file at the given path into a byte array, 1024 bytes at a time.
	  */
	 public  static byte[] readStream(String inputStream) throws Exception { 
         FileInputStream inStream= new FileInputStream(inputStream); //输入流
         ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
         int len = -1;
         while( (len=inStream.read(buffer)) != -1){
                outSteam.write(buffer, 0, len);
         }
        outSteam.close();
         inStream.close();
         return outSteam.toByteArray(); //我们将字节流放入到这个里面去了它实现了一个输出流的内容常见一个字节数组输出流，字节数据将被写入缓冲区。使用toByteArray和toString检索数据。
}
	 
	 public void setMicDb(int micDb){
		 micDB=micDb;
	    }
	 
	 public int getMicDb(){
		 
	     return micDB;
	 }

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

}
