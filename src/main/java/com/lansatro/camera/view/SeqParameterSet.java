package com.lansatro.camera.view;

import org.jcodec.codecs.h264.H264Utils;

import java.nio.ByteBuffer;

/**
 * The fields of an H.264 sequence parameter set (SPS) that the recorder needs. Parsing is done by
 * JCodec's SPS reader.
 */
public class SeqParameterSet {

	public int picWidthInMbsMinus1;
	public int picHeightInMapUnitsMinus1;
	public int frameCropRightOffset;
	public int frameCropTopOffset;

	/**
	 * Reads an SPS NAL unit's payload, the bytes after its one-byte NAL header. Emulation
	 * prevention bytes (00 00 03) are removed first; the given buffer is left as it was.
	 */
	public static SeqParameterSet read(ByteBuffer buf) {
		// Working on a copy keeps unescapeNAL from altering the caller's bytes. duplicate() leaves
		// the caller's position unchanged.
		ByteBuffer rbsp = ByteBuffer.allocate(buf.remaining());
		rbsp.put(buf.duplicate());
		rbsp.flip();
		H264Utils.unescapeNAL(rbsp);
		org.jcodec.codecs.h264.io.model.SeqParameterSet sps =
				org.jcodec.codecs.h264.io.model.SeqParameterSet.read(rbsp);
		SeqParameterSet result = new SeqParameterSet();
		// Only these four fields are copied out of JCodec's model.
		result.picWidthInMbsMinus1 = sps.picWidthInMbsMinus1;
		result.picHeightInMapUnitsMinus1 = sps.picHeightInMapUnitsMinus1;
		result.frameCropRightOffset = sps.frameCropRightOffset;
		result.frameCropTopOffset = sps.frameCropTopOffset;
		return result;
	}
}
