/*
 * A logging facade whose methods all have empty bodies, so every call discards its tag and
 * message; DEBUG is a constant false.
 */
package cn.com.fentara.android.browser.module.onlineproduct;

/**
 * 所有输出日志的地方，均为此
 */
public class Logs {

	public static final boolean DEBUG = false;

	public static void d(String tag, String log) {
	}

	public static void v(String tag, String log) {
	}

	public static void v(String tag, String log, boolean debug) {
	}

	public static void i(String tag, String log) {
	}

	public static void w(String tag, String log) {
	}

	public static void e(String tag, String log) {
	}
}
