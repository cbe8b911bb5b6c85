/*
 * Adapts ILogger to Log4j. Every call goes to one shared static Log4j logger named "UMF", keeping
 * the same level and throwable.
 */
package com.evrera.api.log;

import org.apache.log4j.Logger;

/**
 * 基于Log4j的日志记录器
 */
public class Log4jLogger implements ILogger {
	private static final Logger log = org.apache.log4j.LogManager.getLogger("UMF");

	@Override
	public void debug(String msg) {
		log.debug(msg);
	}

	@Override
	public void debug(String msg, Throwable ex) {
		log.debug(msg, ex);
	}

	@Override
	public void info(String msg) {
		log.info(msg);
	}

	@Override
	public void info(String msg, Throwable ex) {
		log.info(msg, ex);
	}

}
