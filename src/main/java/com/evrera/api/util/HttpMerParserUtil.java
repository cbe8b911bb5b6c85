/*
 * Returns the CONTENT of the first MobilePayPlatform META tag, matched without regard to case. The
 * pattern allows any whitespace between the parts but needs NAME before CONTENT and double quotes,
 * and it returns "" both when there is no tag and when CONTENT is empty.
 */
package com.evrera.api.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 平台返回页面解析
 */
public class HttpMerParserUtil {
	private static final Pattern meta = Pattern.compile(
			"<META\\s+NAME=\"MobilePayPlatform\"\\s+CONTENT=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	/**
	 * 取MobilePayPlatform META标签的CONTENT,没有时返回空串
	 */
	public static String getMeta(String html) {
		Matcher matcher = meta.matcher(html);
		return matcher.find() ? matcher.group(1) : "";
	}
}
