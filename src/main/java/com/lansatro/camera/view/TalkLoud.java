/*
 * Plays device audio through an AudioTrack and records the audio queued for listening into an AAC
 * MP4 file. startPlay creates or reuses a mono 16-bit 8000 Hz streaming track, starts it and
 * launches Loudthread, which drains device.audio through writePlay with a sleep it adjusts from
 * time and queue size. A ReentrantLock guards the track, so writes and the release in stopPlay do
 * not overlap. init starts a separate thread that polls device.frame_audio_tolisten, feeds a
 * MediaCodec AAC encoder and passes its output to a MediaMuxer until StopRecordOfAudio clears
 * recording.
 */
package com.lansatro.camera.view;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import com.lansatro.camera.db.DeviceInfo;
import com.lansatro.camera.utils.Manager;
import com.lansatro.camera.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TalkLoud {
	byte[] framestream;
	private AudioTrack mAudioTrack;

	private DeviceInfo device;
	/**
	 * Held around play, write, stop and release of mAudioTrack, so any write sees either a live
	 * track or null.
	 */
	private Lock lock;
	private MediaMuxer muxer;
	public boolean isrecord = false; // 录制音频标志
	public boolean recording = false; // 是否正在录音在运行
	private final int SAMPLING_RATE = 8000; // 音频采样率
    /**
     * Volatile because Loudthread reads it in its loops while startPlay and stopPlay write it from
     * other threads.
     */
    public volatile boolean playloud=false;
	public String TAG = "TalkLoud";
	public TalkLoud(DeviceInfo device) {
		super();
		this.device = device;

		lock = new ReentrantLock();

	}

	/**
	 * Each call starts another Loudthread, and every such thread reads the same device.audio
	 * queue.
	 */
	public void startPlay() {


		try {
			if (this.mAudioTrack == null) {
				
				// 获取缓冲区最小值
				int minBufSize = AudioTrack.getMinBufferSize(8000,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT);
				this.mAudioTrack = new AudioTrack(
						AudioManager.STREAM_MUSIC, // 指定在流的类型
						8000,// 设置音频数据的采样率
						AudioFormat.CHANNEL_CONFIGURATION_MONO, // 设置输出声道为单声道
						AudioFormat.ENCODING_PCM_16BIT,// 设置音频数据块为16位
						minBufSize, AudioTrack.MODE_STREAM);// 设置模式类型，在这里设置为流类型,另外一种MODE_STATIC
			}
			lock.lock();
			this.mAudioTrack.play();// 开始播放
			lock.unlock();
			playloud=true;
			new Thread(new Loudthread()).start();
		} catch (Exception e) {
			Utils.log(4, TAG, " "+e.toString());
			for (int i=0;i<e.getStackTrace().length;i++){
				Utils.log(4, TAG, " "+e.getStackTrace()[i]);
			}
			 e.printStackTrace();
		}

	}

	/**
	 * playloud is cleared first so Loudthread leaves its loops; any write it still makes after the
	 * release finds a null track and is skipped.
	 */
	public void stopPlay() {

		playloud=false;
		if (this.mAudioTrack == null) {
			return;
		}

		lock.lock();
		mAudioTrack.stop();// 停止播放
		this.mAudioTrack.release();// 释放底层资源
		mAudioTrack = null;
		lock.unlock();
		

	}

	/**
	 * Does nothing once stopPlay has nulled the track. The null check runs under the lock, so a
	 * stop cannot release the track between the check and the write.
	 */
	public void writePlay(byte[] talkloud) {
		lock.lock();
		if (this.mAudioTrack != null) {
			this.mAudioTrack.write(talkloud, 0, talkloud.length);
		}
		this.lock.unlock();
	}

	/**
	 * Waits until audio has built up, then plays chunks one per sleep period, and retunes that
	 * period every 200 chunks to follow the sender's rate.
	 */
	private class Loudthread implements Runnable {

		@Override
		public void run() {
			Utils.log(1, TAG, "Loudthread into");
			// Drops chunks queued before playback started, so output begins with fresh audio.
			device.audio.clear();
			long sleep=20;
			long playcount=0;
			long currtime=0;
			while(playloud){
				
				// Prebuffer: draining starts only once more than 25 chunks are queued, then runs
				// until the queue is empty or playback stops; sleep carries over from one drain to
				// the next.
				if(device.audio.size()>25 ){
					
                 
					  playcount=0;
					  currtime=0;
					while(device.audio.size()>0&&playloud){
					   
					if (!device.audio.isEmpty()) {
					byte[] b = device.audio.poll();
						if (b != null) {
							writePlay(b);
							playcount++;
							
						}	
					}
					Utils.log(1, TAG, "音频播放"+device.audio.size());
					
					try {
						Thread.sleep(sleep);
						
						} catch (InterruptedException e) {
						
						e.printStackTrace();
						}
					
					// 200 chunks at the nominal 20 ms take 4000 ms; if they took 4200 ms, currtime
					// becomes 200 and sleep becomes 20 - 200/200 = 19.
					if(playcount==200){
						long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
					 
						int currsize = device.audio.size();
						if(currtime>0){
						long pretime=currtime;
						currtime=currentTimeMillis-pretime-4000;
						sleep=20-currtime/200;
						
						}
						else {
							sleep=20;
						}
						// With 60 chunks left, the first step gives 19 - 60/25 + 1 = 18 and the
						// second gives 17, so a longer backlog plays faster.
						if(currsize>25){
						sleep=sleep-currsize/25+1;
						}
						if(currsize>50){
							sleep=sleep-currsize/25+1;
					    }
						
						// Keeps the delay positive when the backlog or a slow interval pushes it
						// to zero or below.
						if(sleep<=0){
							sleep=10;
						}
						// Drops the whole backlog once it reaches 300 chunks, trading lost audio
						// for lower delay.
						if(currsize>=300){
					    device.audio.clear();
						}
						Utils.log(1, TAG, "时间："+Calendar.getInstance().getTimeInMillis()+"--sleep:"+sleep+"--size:"+device.audio.size());
					    playcount=0;
					    currtime=currentTimeMillis;
					}
				     
					}
					
					
					
				
					}
			}
			Utils.log(1, TAG, "Loudthread out");
		
		}
	
	} 



	/**
	 * Writes one buffer to the track on its own thread, under the same lock and null check as
	 * writePlay.
	 */
	private class Mythread implements Runnable {

		byte[] talkloud;

		public Mythread(byte[] talkloud) {
			super();
			this.talkloud = talkloud;

		}

		@Override
		public void run() {

			lock.lock();

			if (mAudioTrack != null) {
				mAudioTrack.write(talkloud, 0, talkloud.length);
			}

			lock.unlock();
		}

	}

	//停止录音
	public void StopRecordOfAudio() {
		isrecord = false;
		recording = false;
	}

	/**
	 * Each pass feeds every queued frame the encoder will accept, then drains all encoded output
	 * into the muxer.
	 */
	private Runnable AudioCodeAndMuxerRunnableOfRecord = new Runnable() {

		@SuppressLint({ "InlinedApi", "NewApi" })
		@Override
		public void run() {
			try {
			
				// Names the file after the current time; an existing file with that name is
				// deleted, so the muxer writes a new one.
				String savePath = Manager.Path_record_video + File.separator + Utils.getCurrentTime(0) + ".mp4";
				File savefile = new File(savePath);
				if (savefile.exists()) {
					savefile.delete();
				}

				muxer = new MediaMuxer(savefile.getAbsolutePath(),
						MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				// This array is replaced by the buffer of each polled frame, so its starting size
				// is never used for reading.
				byte[] input=new byte[SAMPLING_RATE];
				recording = true;
				isrecord = true;
				// Mono AAC-LC at 8000 Hz and 64 kbps; input buffers hold at most 16384 bytes.
				MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLING_RATE, 1);
				format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
				format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
				format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 16384);
				MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
				codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				codec.start();
				ByteBuffer[] codecInputBuffers  = codec.getInputBuffers();
				ByteBuffer[] codecOutputBuffers = codec.getOutputBuffers();
				
				MediaCodec.BufferInfo outBuffInfo = new MediaCodec.BufferInfo();
				int inputBufIndex=0;
				boolean HasInputData=true;
				int outputBufIndex=0;
				double presentationTimeUs=0;
				int totalBytesRead=0;
			    int audioTrackIdx = 0;
			    boolean muxerStarted = false;
				
				

				while(recording){
					int bytesRead=0;
					//试图给编码器喂入更多数据
					HasInputData = true;
					inputBufIndex = 0;
					// Stops when no input buffer frees up within 5 ms (index -1) or when the frame
					// queue is empty.
					while (inputBufIndex != -1 && HasInputData){
						inputBufIndex = codec.dequeueInputBuffer(5000);
						
						if (inputBufIndex >= 0) {
							
							ByteBuffer inputBuffer = codecInputBuffers[inputBufIndex];
							inputBuffer.clear();
						    DeviceInfo.Frame f = device.frame_audio_tolisten.poll();
							if(f!=null){
							input=f.getFrameBuffer();
							bytesRead=input.length;
							} else {
							bytesRead=0;
							}
							Log.e("bytesRead", "Readed " + bytesRead);
						
						// An empty queue is returned as a zero-length buffer; END_OF_STREAM is set only once recording has stopped.
						if (bytesRead<=0){
							HasInputData = false;
							codec.queueInputBuffer(inputBufIndex, 0, 0, (long)presentationTimeUs, recording ? 0 : MediaCodec.BUFFER_FLAG_END_OF_STREAM);
						}
						else{
							
							totalBytesRead += bytesRead;
							inputBuffer.put(input,0,bytesRead);
							codec.queueInputBuffer(inputBufIndex, 0, bytesRead, (long)presentationTimeUs, 0);
							// Timestamp of the next buffer: samples so far (bytes / 2) over 8000
							// Hz. After 320 bytes that is 160 samples, or 20000 µs.
							presentationTimeUs = 1000000l * ((totalBytesRead / 2)) / SAMPLING_RATE;
						}
					}
					}
					//获取编码得到的数据
					outputBufIndex = 0;
				// Drains output until dequeueOutputBuffer returns -1, the try-again-later code,
				// after its 5 ms wait.
				while (outputBufIndex != -1)
				{
					outputBufIndex = codec.dequeueOutputBuffer(outBuffInfo, 5000);
					if (outputBufIndex >= 0)
					{
						ByteBuffer outBuf = codecOutputBuffers[outputBufIndex];

						outBuf.position(outBuffInfo.offset);
						outBuf.limit(outBuffInfo.offset + outBuffInfo.size);

						// Codec config data is not written, since the muxer gets the codec setup
						// from the output format passed to addTrack.
						if ((outBuffInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && outBuffInfo.size != 0 )
						{
							codec.releaseOutputBuffer(outputBufIndex, false);
						}
						else
						{	

							muxer.writeSampleData(audioTrackIdx,codecOutputBuffers[outputBufIndex], outBuffInfo);
							codec.releaseOutputBuffer(outputBufIndex, false);
						}
					}
					else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
					{
						//Subsequent data will conform to new format.
						MediaFormat outputFormat = codec.getOutputFormat();
						Log.v("LOGTAG", "Output format changed - " + outputFormat);
						// The track has to be added and the muxer started before writeSampleData;
						// the encoder reports its output format before the first encoded buffer.
						audioTrackIdx=muxer.addTrack(outputFormat);
						Utils.log(1, "aaaa", "111111111111111111111111");
						muxer.start();
						muxerStarted = true;
					}
					else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
					{
						Log.e("LOGTAG", "Output buffers changed during encode!");
					}
					else if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
					{
						//NO OP
					}
					else
					{
						Log.e("LOGTAG", "Unknown return code from dequeueOutputBuffer - " + outputBufIndex);
					}
				}
				}
				// The muxer is stopped only if it was started, because MediaMuxer.stop throws on a
				// muxer that never started.
				codec.stop();
				codec.release();
				if (muxerStarted) {
					muxer.stop();
				}
				muxer.release();
				
			} catch (IOException e) {
			
				e.printStackTrace();
			}
		}
	};

	/**
	 * Returns at once; recording runs on a new thread until StopRecordOfAudio.
	 */
	public void init() throws IOException {


		new Thread(AudioCodeAndMuxerRunnableOfRecord).start();

	}
	

}
