/*
 * Adds up the bytes of the internal cache folder, and of the external cache folder when external
 * storage is mounted, walking both recursively. It then formats the total with a binary unit.
 */
package org.zalvador.satellite.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 缓存大小工具.
 */
public class FileUtils {

	/**
	 * Size of the internal and external cache folders as a whole number and its unit: "512B",
	 * "3KB", "12MB" or "2GB".
	 */
	public static String getTotalCacheSize(Context context) {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			// getExternalCacheDir may return null, and getFolderSize counts that as 0.
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null for a folder it cannot read, which counts as empty.
		File[] files = file.listFiles();
		if (files != null) {
			for (File item : files) {
				size += getFolderSize(item);
			}
		}
		return size;
	}

	/**
	 * Integer division truncates: 5,000,000 bytes gives 5000000 / 1048576 = "4MB", and 1023 bytes
	 * stays "1023B".
	 */
	private static String getFormatSize(long size) {
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return size / 1024 + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return size / (1024 * 1024) + "MB";
		}
		return size / (1024 * 1024 * 1024) + "GB";
	}
}
