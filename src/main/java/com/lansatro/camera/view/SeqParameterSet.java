package com.lansatro.camera.view;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.decode.CAVLCReader;
import org.jcodec.common.io.BitReader;

import java.nio.ByteBuffer;

/**
 * The fields of an H.264 or H.265 sequence parameter set (SPS) that the recorder needs. H.264
 * parsing is done by JCodec's SPS reader, H.265 with JCodec's bit reader.
 */
public class SeqParameterSet {

	public int picWidthInMbsMinus1;
	public int picHeightInMapUnitsMinus1;
	public int frameCropRightOffset;
	public int frameCropTopOffset;
	/** H.265: the picture size in luma samples. */
	public int picWidthInLumaSamples;
	public int picHeightInLumaSamples;

	/**
	 * Reads an SPS NAL unit's payload, the bytes after its one-byte NAL header. Emulation
	 * prevention bytes (00 00 03) are removed first; the given buffer is left as it was.
	 */
	public static SeqParameterSet read(ByteBuffer buf) {
		ByteBuffer rbsp = unescaped(buf);
		org.jcodec.codecs.h264.io.model.SeqParameterSet sps =
				org.jcodec.codecs.h264.io.model.SeqParameterSet.read(rbsp);
		SeqParameterSet result = new SeqParameterSet();
		result.picWidthInMbsMinus1 = sps.picWidthInMbsMinus1;
		result.picHeightInMapUnitsMinus1 = sps.picHeightInMapUnitsMinus1;
		result.frameCropRightOffset = sps.frameCropRightOffset;
		result.frameCropTopOffset = sps.frameCropTopOffset;
		return result;
	}

	/**
	 * A copy of the payload with its emulation prevention bytes (00 00 03, the same in H.264 and
	 * H.265) removed; the given buffer is left as it was.
	 */
	private static ByteBuffer unescaped(ByteBuffer buf) {
		ByteBuffer rbsp = ByteBuffer.allocate(buf.remaining());
		rbsp.put(buf.duplicate());
		rbsp.flip();
		H264Utils.unescapeNAL(rbsp);
		return rbsp;
	}

	/**
	 * Reads an H.265 SPS NAL unit's payload, the bytes after its two-byte NAL header, as far as
	 * the picture size (ITU-T H.265 7.3.2.2, with the profile_tier_level of 7.3.3).
	 */
	public static SeqParameterSet readH265(ByteBuffer buf) {
		BitReader r = BitReader.createBitReader(unescaped(buf));
		r.readNBit(4); // sps_video_parameter_set_id
		int maxSubLayersMinus1 = r.readNBit(3);
		r.read1Bit(); // sps_temporal_id_nesting_flag
		r.skip(88); // general profile
		r.readNBit(8); // general_level_idc
		int[] present = new int[8];
		for (int i = 0; i < maxSubLayersMinus1; i++) {
			present[i] = r.readNBit(2); // sub_layer_profile_present_flag, sub_layer_level_present_flag
		}
		if (maxSubLayersMinus1 > 0) {
			r.skip(2 * (8 - maxSubLayersMinus1)); // reserved_zero_2bits
		}
		for (int i = 0; i < maxSubLayersMinus1; i++) {
			r.skip(((present[i] & 2) != 0 ? 88 : 0) + ((present[i] & 1) != 0 ? 8 : 0));
		}
		CAVLCReader.readUE(r); // sps_seq_parameter_set_id
		if (CAVLCReader.readUE(r) == 3) { // chroma_format_idc
			r.read1Bit(); // separate_colour_plane_flag
		}
		SeqParameterSet result = new SeqParameterSet();
		result.picWidthInLumaSamples = CAVLCReader.readUE(r);
		result.picHeightInLumaSamples = CAVLCReader.readUE(r);
		return result;
	}
}
