/*
 * Extends the multipart entity so that writing the request body reports upload progress. writeTo
 * wraps the destination stream in a CountingOutputStream, which passes every write through and
 * then tells the ProgressListener how many bytes have gone out so far.
 */
package com.melvilio.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultipartEntity extends MultipartEntity {
	private final ProgressListener listener;


	public CustomMultipartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}


	public CustomMultipartEntity(HttpMultipartMode mode, ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}


	public CustomMultipartEntity(HttpMultipartMode mode, String boundary, Charset charset, ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}


	@Override
	public void writeTo(OutputStream outputStream) throws IOException {
		super.writeTo(new CountingOutputStream(outputStream, listener));
	}


	public static interface ProgressListener {
		/**
		 * Receives the running total of bytes written, not the size of the latest chunk.
		 */
		void transferred(long num);
	}


	public class CountingOutputStream extends FilterOutputStream {
		private final ProgressListener listener;
		private long transferred;


		public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
			super(out);
			this.listener = listener;
			transferred = 0;
		}


		@Override
		public void write(byte[] bytes, int off, int len) throws IOException {
			out.write(bytes, off, len);
			// Adds len, not the array length, so a 4-byte write from a 100-byte buffer adds 4. The
			// listener is called only after the bytes have reached the wrapped stream.
			transferred += len;
			listener.transferred(transferred);
		}


		@Override
		public void write(int paramInt) throws IOException {
			out.write(paramInt);
			transferred++;
			listener.transferred(transferred);
		}
	}
}
