/*
 * Checked exception for user-facing errors; HorseServlet returns its message without logging it.
 */
package com.nordelor.exception;

/**
 * 提示给用户的异常，message 直接显示给用户
 */
public class UEException extends Exception {

	private static final long serialVersionUID = 1L;

	public UEException(String message) {
		super(message);
	}
}
