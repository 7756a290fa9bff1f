/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package cn.com.fentara.android.common.exception;

public class DataEmptyException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataEmptyException(String message) {
		super(message);
	}
}
