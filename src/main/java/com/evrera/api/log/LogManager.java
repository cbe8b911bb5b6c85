/*
 * Holds one process-wide ILogger, created on the first getLogger call: Log4j if its Logger class
 * can be loaded, otherwise SysOutLogger. setLogger can replace it at any time.
 */
package com.evrera.api.log;

/**
 * UMF SDK日志管理器类
 */
public class LogManager {
	private static ILogger logger ;

    /** 提供静态方法getLogger取得配置好的日志记录器 */
	public static ILogger getLogger(){
		if(logger != null)return logger;
		try{
			// This only checks that the class can be loaded. If the lookup throws, control moves
			// to the catch and console output is chosen.
			Class.forName("org.apache.log4j.Logger");
			logger = new Log4jLogger();
			logger.info("[UMF SDK] 使用Log4j进行日志输出");
		}catch(Exception ex){
			logger = new SysOutLogger();
			logger.info("[UMF SDK] 没有发现Log4j,使用System.out进行日志输出");
		}
		return logger;
	}
	/** 提供静态方法设置外部自定义日志记录器 */
	public static void setLogger(ILogger logger_){
		// Passing null makes the next getLogger choose a default again. Classes that already
		// stored an earlier getLogger result keep that old instance.
		logger = logger_;
	}

}
