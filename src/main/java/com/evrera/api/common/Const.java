package com.evrera.api.common;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK公共常量
 */
public class Const {
	/** 商户私钥文件路径:key为 商户号+".mer.prikey.path" */
	public static Map<String, String> pkMap = new HashMap<String, String>();
}
