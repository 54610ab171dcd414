/*
 * Serves single-byte reads from a 64 KiB window that is refilled from the underlying file, and
 * reports and moves the position inside that window. As a result, getFilePointer is bufferStart +
 * position, while the real file pointer rests at the window's end.
 */
package com.zbar.lib.download;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A RandomAccessFile that reads through a buffer, so that readLine (one char per byte) does not go
 * to the file for every byte. getFilePointer and seek count in the buffer; only readLine, read,
 * getFilePointer and seek are buffered.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {
	private final byte[] buffer = new byte[0x10000];
	private long bufferStart;
	private int bufferLength;
	private int position;

	public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}

	@Override
	public int read() throws IOException {
		if (position >= bufferLength) {
			bufferStart = super.getFilePointer();
			position = 0;
			// At end of file super.read gives -1. Clamping it to 0 leaves the window empty, so
			// every later read returns -1 until a seek.
			bufferLength = Math.max(0, super.read(buffer, 0, buffer.length));
			if (bufferLength == 0) {
				return -1;
			}
		}
		return buffer[position++] & 0xFF;
	}

	@Override
	public long getFilePointer() throws IOException {
		return bufferStart + position;
	}

	@Override
	public void seek(long pos) throws IOException {
		// The upper bound is inclusive. A seek to exactly the window's end sets position to
		// bufferLength, so the next read refills from the real pointer, which already sits there.
		if (pos >= bufferStart && pos <= bufferStart + bufferLength) {
			position = (int)(pos - bufferStart);
		} else {
			super.seek(pos);
			bufferStart = pos;
			bufferLength = 0;
			position = 0;
		}
	}
}
