/*
 * Static logging front end. Messages at or below the current maximum level go to a replaceable
 * sink, which starts as a console logger. Exceptions are forwarded regardless of level.
 */
package sidecar;

public class DebugLog {
	private static LogListener logSink = new ConsoleLogger();
	private static int maxLevel = 200;

	public static void setMaxLevel(int level) {
		maxLevel = level;
	}

	public static void setLogSink(LogListener sink) {
		logSink = sink;
	}

	public static void log(String msg, int level) {
		if (level <= maxLevel) {
			logSink.log(msg, level);
		}
	}

	public static void logException(Exception e, boolean showStack) {
		logSink.logException(e, showStack);
	}

}
