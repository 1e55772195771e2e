/*
 * Holds the server path, read from Settings when the class first loads, and the debug flag that
 * App sets at startup.
 */
package com.yw.utils;

public class AppConfig {
	public final static String serverPath = Settings.getInstance().getString(
			"ServerPath");

	public static boolean debugMode = false;
}
