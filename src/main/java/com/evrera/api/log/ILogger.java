/*
 * Logging contract with two levels, info and debug, each taking a message alone or with a
 * throwable.
 */
package com.evrera.api.log;

/**
 * 支持记录级别调用接口
 */
public interface ILogger {
	public abstract void info(String msg);

	public abstract void debug(String msg);

	public abstract void info(String msg, Throwable ex);

	public abstract void debug(String msg, Throwable ex);

}
