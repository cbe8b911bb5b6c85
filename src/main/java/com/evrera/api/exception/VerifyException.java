/*
 * Checked; the tests expect it when a notification's signature does not match its plain text.
 */
package com.evrera.api.exception;

/**
 * 验签失败异常
 */
public class VerifyException extends Exception {
	private static final long serialVersionUID = 1L;

	public VerifyException(String msg) {
        super(msg);
    }
}
