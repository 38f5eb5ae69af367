/*
 * Renders the throwable's stack trace into an in-memory string writer and looks up a
 * java.util.logging Logger named by logTag.
 */
package com.draradex.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

/**
 * Error Logger for SDK
 */
public final class ErrorLogger {

	public static void logError(String logTag, Throwable throwable) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new  PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		Logger logger = Logger.getLogger(logTag);
	}

}
