/*
 * Static logger with five levels plus four one-letter aliases, all funnelling into one
 * synchronized log method. Logcat output depends on AIConfig's debug flag, while file output
 * depends separately on CoreConstants.debugEnabled and a non-empty path in
 * CoreConstants.extraInfo, so either, both or neither can happen.
 */
package com.lanvatia.cube.util.logger;

import android.util.Log;

import com.lanvatia.AIConfig;
import com.lanvatia.core.CoreConstants;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SDK 日志：AIConfig 开启调试时输出到 logcat，CoreConstants.debugEnabled 时追加到当天的日志文件
 * （CoreConstants.extraInfo，由 initCore 设置）
 */
public final class CubeLogger {

	private static final String TAG = "CubeLogger";

	public static void trace(Throwable t, String msg) {
		log(Log.VERBOSE, "TRACE", t, msg);
	}

	public static void debug(Throwable t, String msg) {
		log(Log.DEBUG, "DEBUG", t, msg);
	}

	public static void info(Throwable t, String msg) {
		log(Log.INFO, "INFO", t, msg);
	}

	public static void warn(Throwable t, String msg) {
		log(Log.WARN, "WARN", t, msg);
	}

	public static void error(Throwable t, String msg) {
		log(Log.ERROR, "ERROR", t, msg);
	}

	public static void v(Throwable t, String msg) {
		trace(t, msg);
	}

	public static void i(Throwable t, String msg) {
		info(t, msg);
	}

	public static void w(Throwable t, String msg) {
		warn(t, msg);
	}

	public static void e(Throwable t, String msg) {
		error(t, msg);
	}

	/**
	 * Locks on the class so concurrent callers do not interleave lines in the file.
	 */
	private static synchronized void log(int priority, String level, Throwable t, String msg) {
		if (AIConfig.getInstance().isDebugEnable()) {
			Log.println(priority, TAG, t == null ? msg : msg + '\n' + Log.getStackTraceString(t));
		}
		String path = CoreConstants.extraInfo;
		if (CoreConstants.debugEnabled && path != null && !path.isEmpty()) {
			// Opens the file in append mode for each call and closes it at once; write errors are
			// dropped, so logging never throws IOException.
			try (FileWriter writer = new FileWriter(path, true)) {
				// A line reads time, level and message, for example 12:03:05.120 WARN text,
				// followed by the throwable's toString but not its stack trace.
				writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date())
						+ " " + level + " " + msg + (t == null ? "" : " " + t) + "\n");
			} catch (IOException ignored) {
			}
		}
	}
}
