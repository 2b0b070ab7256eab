/*
 * Drains an input stream in 1024-byte chunks and closes it, then decodes the bytes with the
 * platform default charset, logs the text through Print.out and returns it; null input yields
 * null.
 */
package com.solvemex.gamesdk.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class StreamUtils {
	public static String read(InputStream inputStream) throws Exception {
		if (inputStream == null)
			return null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		while ((len = inputStream.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		bos.close();
		inputStream.close();
		String result = new String(bos.toByteArray());
		Print.out("返回结果:" + result);
		return result;

	}

}
