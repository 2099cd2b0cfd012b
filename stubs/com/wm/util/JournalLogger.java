// Stands in for the host server's class com.wm.util.JournalLogger: the host's journal is not here,
// so each entry is printed to the standard streams, critical and error entries to System.err.
package com.wm.util;

public class JournalLogger {
	public static void logCritical(int message, int facility, String prefix, String text) {
		System.err.println(entry("C", facility, prefix, text));
	}

	public static void logError(int message, int facility, String prefix, String text) {
		System.err.println(entry("E", facility, prefix, text));
	}

	public static void log(int message, int facility, int level, String prefix, String text) {
		System.out.println(entry(String.valueOf(level), facility, prefix, text));
	}

	public static void logDebugPlus(int plus, int message, int facility, String prefix, String text) {
		System.out.println(entry("D+" + plus, facility, prefix, text));
	}

	private static String entry(String level, int facility, String prefix, String text) {
		return "[" + facility + "." + level + "] " + prefix + " " + text;
	}
}
