/*
 * Unchecked, so request checks can throw it without declaring it; carries only a message.
 */
package com.evrera.api.exception;

/**
 * 商户请求参数校验异常
 */
public class ParameterCheckException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ParameterCheckException(String msg) {
        super(msg);
    }
}
