/*
 * Builds the text to sign and pairs it with its signature. plain trims the fields, drops blank
 * values and the keys sign, sign_type and plain, sorts by key and joins key=value pairs with &.
 * getPlain, getChildPlain and notifyPlain then ask SignUtil for a signature, taking the merchant
 * id from mer_id or merId. getResPlain goes the other way and splits a platform reply back into
 * fields.
 */
package com.evrera.api.util;

import com.evrera.api.exception.ParameterCheckException;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 签名明文处理:字段按key升序以key=value用&连接,不含sign、sign_type、plain及空值
 */
public class PlainUtil {

	/**
	 * 商户请求数据的plain及sign
	 */
	@SuppressWarnings("rawtypes")
	public static Map getPlain(Map map) {
		String plain = plain(map);
		try {
			return plainMap(plain, SignUtil.sign(plain, StringUtil.trim(map.get("mer_id"))));
		} catch (RuntimeException e) {
			throw new ParameterCheckException("[UMF SDK] 商户请求数据签名失败:" + e.getMessage());
		}
	}

	/**
	 * 子商户请求数据的plain及sign
	 */
	@SuppressWarnings("rawtypes")
	public static Map getChildPlain(Map map) {
		String plain = plain(map);
		return plainMap(plain, SignUtil.childSign(plain, StringUtil.trim(map.get("merId"))));
	}

	/**
	 * 平台返回的CONTENT(plain&sign=sign)转成map,含各字段及plain、sign
	 */
	public static Map<String, String> getResPlain(String content) {
		Map<String, String> map = new HashMap<String, String>();
		// The last "&sign=" splits the plain text from the signature, so an earlier "&sign="
		// inside a value stays in the plain. Example: "a=1&b=2&sign=XYZ" gives a=1, b=2, plain
		// "a=1&b=2" and sign "XYZ". With no "&sign=", the whole content is plain and sign is "".
		int pos = content.lastIndexOf("&sign=");
		String plain = pos < 0 ? content : content.substring(0, pos);
		for (String pair : plain.split("&")) {
			// Limit 2 keeps "=" inside values, so "k=a=b" maps k to "a=b". Pairs without "=" are
			// dropped, and values are not URL-decoded here.
			String[] keyVal = pair.split("=", 2);
			if (keyVal.length == 2) {
				map.put(keyVal[0], keyVal[1]);
			}
		}
		// plain and sign are put last, so they replace any reply fields with those names.
		map.put("plain", plain);
		map.put("sign", pos < 0 ? "" : content.substring(pos + "&sign=".length()));
		return map;
	}

	/**
	 * 通知数据的plain,sign为true时同时用商户私钥生成sign
	 */
	@SuppressWarnings("rawtypes")
	public static Map notifyPlain(Map map, boolean sign) {
		String plain = plain(map);
		// With sign false, the map holds only plain and has no sign key.
		return plainMap(plain, sign ? SignUtil.sign(plain, StringUtil.trim(map.get("mer_id"))) : null);
	}

	/**
	 * 商户响应子商户通知的plain及sign
	 */
	@SuppressWarnings("rawtypes")
	public static Map conChildMeta(Map map) {
		return getChildPlain(map);
	}

	@SuppressWarnings("rawtypes")
	private static String plain(Map map) {
		// Null or empty input is rejected before any signing.
		if (map == null || map.isEmpty()) {
			throw new ParameterCheckException("[UMF SDK] 待签名数据为空");
		}
		// TreeMap sorts by String.compareTo, that is by UTF-16 code unit, so uppercase comes
		// before lowercase: the keys amount and Z give Z first. If two keys are equal after
		// trimming, the value seen last wins.
		Map<String, String> sorted = new TreeMap<String, String>();
		for (Object key : map.keySet()) {
			String name = StringUtil.trim(key);
			String val = StringUtil.trim(map.get(key));
			// Example: {mer_id=" 1 ", goods_inf="", sign_type="RSA", amount="100"} gives
			// "amount=100&mer_id=1".
			if (StringUtil.isNotEmpty(val) && !"sign".equals(name) && !"sign_type".equals(name) && !"plain".equals(name)) {
				sorted.put(name, val);
			}
		}
		StringBuilder plain = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			// The first pair gets no leading "&". If every value is blank, the result is "".
			plain.append(plain.length() == 0 ? "" : "&").append(entry.getKey()).append("=").append(entry.getValue());
		}
		return plain.toString();
	}

	private static Map<String, String> plainMap(String plain, String sign) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("plain", plain);
		if (sign != null) {
			map.put("sign", sign);
		}
		return map;
	}
}
