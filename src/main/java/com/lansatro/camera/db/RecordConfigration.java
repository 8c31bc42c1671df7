/*
 * Scans a raw recording buffer for the parameter sets a recorder needs: H.264 SPS and PPS units
 * first, then H.265 ones if either is missing. Each unit is copied with its start code into sps_h
 * or pps_h, and width and height are decoded from the SPS through SeqParameterSet.
 * getRecordConfigration is the entry point; it clears the fields through setParam, falls back to
 * getRecordConfigrationH265, and sets what getType reports. getAudioAdts separately stores the
 * first ADTS header found in adts.
 */
package com.lansatro.camera.db;

import com.lansatro.camera.utils.Utils;
import com.lansatro.camera.view.SeqParameterSet;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 用来给录像提供配置信息：视频的sps_h、pps_h(H264或H265)以及音频的adts头
 */
public class RecordConfigration {

	//以下是音频数据
	public byte[]	adts = new byte[9];//音频adts头
	/**
	 * Set to 7 or 9 by getAudioAdts from the header's protection_absent bit.
	 */
	public int		adts_h_len; //adts头长度
	
	//以下是视频数据(H264和H265分别对应相应的值)
	private int		length_sps_pps = 64;
	public byte[]	pps_h   = new byte[length_sps_pps];
	public byte[]	sps_h   = new byte[length_sps_pps];
	public int		pps_h_len = 0;
	public int		sps_h_len = 0;
	//视频宽高
	public int		width = 0;
	public int		height = 0;				
	
	//第一帧I帧之前的数据长度、第一帧I帧的位置	
	public int		offset_p = 0;
	public int		offset_i = 0;
		
	public int		rec_fps = 15;
	
	private String TAG = "RecordConfigration";
	
	//此class有3种属性值
	public static int TYPE_NONE = 0;  //未识别出编码
	public static int TYPE_H264 = 1;  //录像为H264编码
	public static int TYPE_H265 = 2;  //录像为H265编码
	/**
	 * Changed only by getRecordConfigration, once one codec's parameter sets are found.
	 */
	private int tyep = TYPE_NONE;

	RecordConfigration(){}
	
	RecordConfigration(int w,int h,int i,int p,int fps,int pps_len,int sps_len,byte[] pps_data,byte[] sps_data){
		
		this.width  		= w;
		this.height  		= h;
		this.offset_i 		= i;
		this.offset_p   	= p;
		this.rec_fps   		= fps;
		this.pps_h_len   	= pps_len;
		this.sps_h_len   	= sps_len;
		this.pps_h   		= pps_data;
		this.sps_h   		= sps_data;
	}
	
	public int getType(){
		return tyep; 
	}
	
	public void setParam(int w,int h,int i,int p,int fps,int pps_len,int sps_len,byte[] pps_data,byte[] sps_data){
		
		this.width  		= w;
		this.height  		= h;
		this.offset_i 		= i;
		this.offset_p   	= p;
		this.rec_fps   		= fps;
		this.pps_h_len   	= pps_len;
		this.sps_h_len   	= sps_len;
		this.pps_h   		= pps_data;
		this.sps_h   		= sps_data;
	}	
	
	/**
	 *获取录像文件配置信息，先按h264格式解析，解析不到再按h265格式解析
	 *  
	 */
	public RecordConfigration getRecordConfigration(byte[] b) {

		Utils.log(4,TAG,"-------getRecordConfigration");	
		// Clears earlier results so a failed scan leaves zeros; the locals below shadow the fields
		// and reach them only through setParam.
		setParam(0, 0, 0, 0, 0, 0, 0, new byte[length_sps_pps], new byte[length_sps_pps]);
		byte[] pps_h = new byte[length_sps_pps];
		byte[] sps_h = new byte[length_sps_pps];
		int pps_h_len = 0;
		int sps_h_len = 0;
		int offset_p = 0;
		int offset_i = 0;
		int ok_bing = 0;
		try {
			for (int i = 0; i < b.length-4; i++) {
				if ((b[i] == 0) && (b[i + 1] == 0) && (b[i + 2] == 0) && (b[i + 3] == 1)) {
					switch (b[i+4]) {
					// H.264 IDR slice header byte: its position is kept and the scan ends, so
					// parameter sets after it are ignored.
					case 0x65:
						offset_p = i;
						ok_bing   = 1;
						break;
					case 0x67:
						// Copies from the start code up to the next 00 00 00 01; e.g. an SPS at 0
						// with a start code at 20 stops at j=19, giving length 20, and i becomes
						// 19 so the outer i++ lands on that start code.
						for( int j=0;j< b.length - i-4 ;j++)
						{
							sps_h[j] = b[i+j];
	
							if ((b[i + 1+j] == 0) && (b[i + 2+j] == 0) && (b[i + 3+j] == 0) && (b[i + 4+j] == 1)) {

								sps_h_len  = j+1;
								i = i + j;
								break;
							}
						}							
						break;
					case 0x68:
						for( int j=0;j< b.length - i-4 ;j++)
						{

							pps_h[j] = b[i+j];
	
							if ((b[i + 1+j] == 0) && (b[i + 2+j] == 0) && (b[i + 3+j] == 0) && (b[i + 4+j] == 1)) {

								pps_h_len  = j+1;
								i = i + j;
								break;
							}
						}							
						break;

					default:
						break;
					}		

				}
				if(ok_bing == 1){break;}
			}
			
			if(pps_h_len >0 && sps_h_len > 0)
			{
				// Skips the 4-byte start code and 1-byte NAL header so decoding starts at the SPS
				// payload.
				ByteBuffer sps = ByteBuffer.wrap(Arrays.copyOfRange(sps_h, 5, sps_h_len));
				SeqParameterSet seqParameterSet = SeqParameterSet.read(sps);				
				// Size comes in 16-pixel macroblocks, e.g. picWidthInMbsMinus1 79 gives 1280 and
				// picHeightInMapUnitsMinus1 44 gives 720; frame rate is fixed at 15.
				setParam((seqParameterSet.picWidthInMbsMinus1 + 1) * 16, (seqParameterSet.picHeightInMapUnitsMinus1 + 1) * 16, offset_p+4, offset_i+4, 15, pps_h_len, sps_h_len, pps_h, sps_h);
				
				logString();
				tyep = TYPE_H264;
				return this;
			}
			else{
				getRecordConfigrationH265(b);
				// Reads the fields, not the locals, because the H.265 pass stores its results
				// through setParam.
				if(this.sps_h_len > 0 && this.pps_h_len > 0){
					tyep = TYPE_H265;
				}
				return this;
			}

		} catch (Exception e) {
			// Any exception, such as a unit longer than the 64-byte buffers, is logged frame by
			// frame and the object is returned as filled so far.
			Utils.log(4,TAG," " +e.toString() );
			for(int t=0;t<e.getStackTrace().length;t++)
			{
				Utils.log(4,TAG," " +e.getStackTrace()[t] );
			}
			e.printStackTrace();
		}
		return this;
	}
	
	/**
	 *获取h265格式的录像文件配置信息
	 *  
	 */
	public RecordConfigration getRecordConfigrationH265(byte[] b) {
		Utils.log(4,TAG,"-------getRecordConfigrationH265");
		setParam(0, 0, 0, 0, 0, 0, 0, new byte[length_sps_pps], new byte[length_sps_pps]);
		byte[] pps_h = new byte[length_sps_pps];
		byte[] sps_h = new byte[length_sps_pps];
		int pps_h_len = 0;
		int sps_h_len = 0;
		int offset_p = 0;
		int offset_i = 0;
		int ok_bing = 0;
		try {
			for (int i = 0; i < b.length-5; i++) {
				if ((b[i] == 0) && (b[i + 1] == 0) && (b[i + 2] == 0) && (b[i + 3] == 1)) {
					// Joins the two-byte H.265 NAL header, e.g. 0x42 and 0x01 give 0x4201 (SPS);
					// 0x4401 is the PPS and 0x2601 an IDR slice.
					switch ((b[i+4]<<8)+b[i+5]) {
					case 0x2601:	
						offset_p = i;
						ok_bing   = 1;
						break;
					case 0x4201:
						for( int j=0;j< b.length - i-4 ;j++)
						{
							sps_h[j] = b[i+j];
	
							if ((b[i + 1+j] == 0) && (b[i + 2+j] == 0) && (b[i + 3+j] == 0) && (b[i + 4+j] == 1)) {

								sps_h_len  = j+1;
								i = i + j;
								break;
							}
						}
						break;
							
					case 0x4401:
						for( int j=0;j< b.length - i-4 ;j++)
						{

							pps_h[j] = b[i+j];
	
							if ((b[i + 1+j] == 0) && (b[i + 2+j] == 0) && (b[i + 3+j] == 0) && (b[i + 4+j] == 1)) {

								pps_h_len  = j+1;
								i = i + j;
								break;
							}
						}							
						break;
	
					default:
						break;
					}		

				}
				if(ok_bing == 1){break;}
			}
			
			if(sps_h_len > 0 || pps_h_len > 0)
			{
				// Skips the start code and two-byte header; the H.265 decoder gives width and
				// height in luma samples directly.
				ByteBuffer sps = ByteBuffer.wrap(Arrays.copyOfRange(sps_h, 6,sps_h_len));
				SeqParameterSet seqParameterSet = SeqParameterSet.readH265(sps);			
				setParam(seqParameterSet.picWidthInLumaSamples ,seqParameterSet.picHeightInLumaSamples , offset_p+5, offset_i+4, 15, pps_h_len, sps_h_len, pps_h, sps_h);
			}
				
			logString();

		} catch (Exception e) {
			Utils.log(4,TAG," " +e.toString() );
			for(int t=0;t<e.getStackTrace().length;t++)
			{
				Utils.log(4,TAG," " +e.getStackTrace()[t] );
			}
			e.printStackTrace();
		}
		return this;
	}	
	
	void logString(){
		
		Utils.log(1,TAG,
				    "录像参数:" + width + "*" + height  +
					"\n offset_i:"    +   offset_i   +
					"\n offset_p:"    +   offset_p   +
					"\n rec_fps:"     +   rec_fps    +
					"\n pps_h_len:"   +   pps_h_len  +
					"\n sps_h_len:"   +   sps_h_len  +
					"\n pps_h:" 	  +   Arrays.toString(pps_h) +
					"\n sps_h:" 	  +   Arrays.toString(sps_h) 		
					);		
		}
	
	/**
	 *获取音频的adts头信息
	 *  
	 */	
	public RecordConfigration getAudioAdts(byte[] data) {

		try {
			for (int i = 0; i < data.length - 1; i++) {
				// Matches the 12-bit ADTS sync word 0xFFF across two bytes.
				if(((data[i]&0xff) == 0xff)&&((data[i+1]&0xf0) == 0xf0)){
					// 0xF1 means no CRC and a 7-byte header; 0xF0 adds a 2-byte CRC for 9.
					if ((data[i+1] & 0x0001) == 0x0001) {
						adts_h_len = 7;
					} else {
						adts_h_len = 9;
					}
					
					// A header cut off by the end of data is stored partially while adts_h_len
					// keeps its full value.
					for (int j = 0; j < adts_h_len; j++) {
						if (i + j < data.length)
							adts[j] = data[i + j];
						else
							break;
					}
					break;
				}
			}
		} catch (Exception e) {
			Utils.log(4, TAG, " " + e.toString());
			for (int t = 0; t < e.getStackTrace().length; t++) {
				Utils.log(4, TAG, " " + e.getStackTrace()[t]);
			}
			e.printStackTrace();
		}
		return this;
	}
}
