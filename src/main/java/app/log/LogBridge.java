/*
 * Routes log lines to a logging method looked up by reflection when the class loads, and falls
 * back to Android's Log.i when that method is absent. Each level helper passes a number to
 * logAtLevel, which forwards only the tag and message to printLog. The level value therefore does
 * not change where or how a line is written.
 */
package app.log;

import whiteboard.sdk.core.wrapper.ReflectUtil;

import android.util.Log;

import java.lang.reflect.Method;

public class LogBridge {
	/** TXCLog.i looked up by reflection, null when it is not available */
	public static Method txLogMethod;

	static {
		String className = "com.tencent.liteav.basic.log.TXCLog";
		String methodName = "i";

		Class<?>[] paramsClass = new Class<?>[2];
		paramsClass[0] = String.class;
		paramsClass[1] = String.class;

		txLogMethod = ReflectUtil.findMethod(className, methodName, paramsClass);
		Log.i("TEduBoard", "TXLog method:" + txLogMethod);
	}

	public static void logInfo(String tag, String msg) {
		int logLevel = 1; // info
		logAtLevel(logLevel, tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		int logLevel = 2; // debug
		logAtLevel(logLevel, tag, msg);
	}

	public static void logWarn(String tag, String msg) {
		int logLevel = 4; // warn
		logAtLevel(logLevel, tag, msg);
	}

	public static void logAtLevel(int levelVal, String tag, String msg) {
		printLog(tag, msg);
	}

	public static void printLog(String tag, String msg) {
		try {
			if (txLogMethod != null) {
				// The null receiver means the looked-up method must be static. Any reflection
				// failure is printed and the line is lost, with no Log.i fallback.
				txLogMethod.invoke(null, tag, msg);
			} else {
				Log.i(tag, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
