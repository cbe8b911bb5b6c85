/*
 * Checked exception for failed HTTP access. Each of its four constructors passes a message, a
 * cause, both or neither straight to Exception.
 */
package com.evrera.api.exception;

/**
 * http访问异常包装封装类
 */
public class HttpTransportException extends Exception {
	private static final long serialVersionUID = 7793118467616878809L;

	public HttpTransportException() {
        super();
    }

    public HttpTransportException(String msg) {
        super(msg);
    }

    public HttpTransportException(String msg, Throwable ex) {
        super(msg, ex);
    }

    public HttpTransportException(Throwable ex) {
        super(ex);
    }
}
