/*
 * Checks paths for existence and copies a network response body into a freshly named voice file,
 * returning that file's path.
 */
package com.mirafen.angel.util;

import android.util.Log;

import okhttp3.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	public static boolean fileExists(String filePath) {
		// A null or empty path is reported as existing, without touching the file system.
		if (StringUtils.isEmpty(filePath)) {
			return true;
		}
		
		File file = new File(filePath);
		return file.exists();
	}
	
	/**
	 * Saves the body content to a new voice file.
	 * 
	 * @param body response body to save
	 * @return path of the saved file, or null on failure
	 */
	public static String saveBodyToFile(ResponseBody body) {

		File file = new File(VoiceFileHelper.createVoiceFilePath());
		String filePath = file.getAbsolutePath();
		InputStream input = null;
		FileOutputStream output = null;
		try {
			// Copies in 4 KB chunks until read returns -1; the log line runs once per chunk, not
			// once per file.
			byte data[] = new byte[4 * 1024];
			input = body.byteStream();
			output = new FileOutputStream(file);
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);

				Log.i("FileUtil", "bodyfile to dist save success");
			}
			output.flush();
			return filePath;
		} catch (IOException e) {
			Log.d("FileUtil", "bodyfile to dist save failure");

		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
}
