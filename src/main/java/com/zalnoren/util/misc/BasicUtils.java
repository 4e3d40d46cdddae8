/*
 * Turns a throwable's stack trace into text by printing it into an in-memory writer.
 */
package com.zalnoren.util.misc;

import java.io.PrintWriter;
import java.io.StringWriter;

public class BasicUtils
{
	// Returns the throwable's printed stack trace.
	public static String getStackTrace(Throwable throwable)
	{
		StringWriter writer=new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
