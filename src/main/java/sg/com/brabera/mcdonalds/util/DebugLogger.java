/*
 * Provides static logging entry points whose bodies are all empty, so every call has no effect;
 * log simply forwards to debug.
 */
package sg.com.brabera.mcdonalds.util;

import android.content.pm.ApplicationInfo;

import app.navigation.App;

/**
 * Logging entry points; all calls are no-ops.
 */
public class DebugLogger {
	/**
	 * Set at class load by testing the debuggable bit of the application flags, so
	 * App.getInstance() must already return an instance when this class is first touched.
	 */
	static boolean debuggable = (App.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

	public static void debug(Class<?> cls, String msg) {
	}

	public static void log(Class<?> cls, String msg) {
		debug(cls, msg);
	}

	public static void info(Class<?> cls, String msg) {
	}

	public static void error(Class<?> cls, String msg, Throwable tr) {
	}
	
	public static void verbose(Class<?> cls, String msg) {
	}

	public static void warn(Class<?> cls, String msg) {
	}
	
	public static void warnWithThrowable(Class<?> cls, String msg, Throwable tr) {
	}
}
