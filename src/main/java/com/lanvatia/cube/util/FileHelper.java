/*
 * Static file helpers: locating the app files directory, per-day log files and per-app-key config
 * files, copying and unzipping streams, reading and writing UTF-8 text, recursive deletion, and
 * one-time extraction of the license asset. The log location comes from AIConfig, while config and
 * license files sit directly under the app files directory.
 */
package com.lanvatia.cube.util;

import android.app.Application;
import android.content.Context;

import com.lanvatia.AIConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具
 */
public final class FileHelper {

	public static File getFilesDir(Context context) {
		return context.getFilesDir();
	}

	/** 日志根目录：AIConfig 的日志路径，未设置时为 files/log；其下按天分 yyyyMMdd 子目录 */
	public static File getLogFileDir(Application application) {
		String logPath = AIConfig.getInstance().getLogPath();
		// Only a null path triggers the files/log fallback.
		File dir = logPath != null ? new File(logPath) : new File(getFilesDir(application), "log");
		// Runs on every call; the File is returned whether the directory already existed or was
		// just created.
		dir.mkdirs();
		return dir;
	}

	/** 当天的日志文件 yyyyMMdd/yyyyMMdd.log */
	public static File getLogFile(Application application) {
		// Uses the current time in the default time zone; the folder and the file share one
		// yyyyMMdd name, so each day gets its own directory holding one log.
		String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
		File dayDir = new File(getLogFileDir(application), day);
		dayDir.mkdirs();
		return new File(dayDir, day + ".log");
	}

	public static File getConfigFile(Application application, String appKey) {
		// The app key becomes part of the name, for example key abc gives abc-config.xml.
		return new File(getFilesDir(application), appKey + "-config.xml");
	}

	public static void copyInputStreamToFile(InputStream in, File file) throws IOException {
		// Both the given stream and the output are closed when the copy ends, even on failure, so
		// the caller must not reuse the stream; FileOutputStream truncates an existing file first.
		try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[8192];
			// Copies in 8 KB blocks until read returns -1.
			for (int n; (n = input.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
		}
	}

	public static String readFileAsString(File file) throws IOException {
		// Loads the whole file into memory at once.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	public static void writeFileAsString(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Depth-first: children are removed before their directory; for a plain file listFiles returns
	 * null and it is deleted directly, and failed deletes are not reported.
	 */
	public static void deldir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deldir(child);
			}
		}
		dir.delete();
	}

	public static void unzip(InputStream in, File dir) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
				// Each entry name is resolved against dir before anything is written for it.
				File out = new File(dir, entry.getName());
				String base = dir.getCanonicalPath();
				String target = out.getCanonicalPath();
				// Canonical paths catch names with ../ or absolute paths; the separator suffix
				// stops a sibling such as dir-other from passing a plain prefix test, and one bad
				// entry aborts the whole extraction while earlier entries stay on disk.
				if (!target.equals(base) && !target.startsWith(base + File.separator)) {
					throw new IOException("Invalid zip entry: " + entry.getName());
				}
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					// Parent folders are created because an entry may come before, or without, its
					// directory entry.
					out.getParentFile().mkdirs();
					// ZipInputStream ends at the current entry's boundary, so only this entry's
					// bytes are copied; an existing file is overwritten.
					Files.copy(zip, out.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** 把 assets 中的授权文件复制到 files 目录（已存在则不再复制），返回该文件 */
	public static File extractProvisionOnce(Context context, String assetName) {
		File file = new File(getFilesDir(context), assetName);
		// Existence alone decides: a file left by an earlier call is reused as it is.
		if (!file.exists()) {
			try {
				copyInputStreamToFile(context.getAssets().open(assetName), file);
			} catch (IOException e) {
				// A partial copy is removed so the next call retries; the returned File then does
				// not exist.
				file.delete();
			}
		}
		return file;
	}
}
