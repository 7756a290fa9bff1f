/*
 * A checked exception with only a message; callers catch or declare it.
 */
package cn.com.fentara.android.common.exception;

public class NetConnectException extends Exception {
	private static final long serialVersionUID = 1L;

	public NetConnectException(String message) {
		super(message);
	}
}
