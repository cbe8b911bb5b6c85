/*
 * Checked; the tests expect it when a notification string is empty.
 */
package com.evrera.api.exception;

/**
 * 平台返回或通知数据异常
 */
public class RetDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public RetDataException(String msg) {
        super(msg);
    }
}
