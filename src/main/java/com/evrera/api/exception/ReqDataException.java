/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.evrera.api.exception;

/**
 * 商户请求数据封装异常
 */
public class ReqDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReqDataException(String msg) {
        super(msg);
    }
}
