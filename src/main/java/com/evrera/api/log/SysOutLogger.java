/*
 * Writes every debug and info message to standard output with no level tag. The overloads that
 * take a Throwable append a space and the throwable's toString, not its stack trace.
 */
package com.evrera.api.log;

/**
 * 基于System.out的日志记录器,没有Log4j时使用
 */
public class SysOutLogger implements ILogger {

	@Override
	public void debug(String msg) {
		System.out.println(msg);
	}

	@Override
	public void debug(String msg, Throwable ex) {
		System.out.println(msg + " " + ex);
	}

	@Override
	public void info(String msg) {
		System.out.println(msg);
	}

	@Override
	public void info(String msg, Throwable ex) {
		System.out.println(msg + " " + ex);
	}

}
