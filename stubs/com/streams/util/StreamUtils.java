// Stand-in for the stream helper library (com.streams.util.StreamUtils).
package com.streams.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {
	/** Copies the input to its end into the output; returns the number of bytes copied. */
	public static long copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
		byte[] buffer = new byte[bufferSize];
		long total = 0;
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
			total += count;
		}
		return total;
	}
}
