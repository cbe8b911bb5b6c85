/*
 * Mutable holder for one request: the target URL, the form fields, the plain text signed from them
 * and its signature. setField keeps the map it is given. toString prints all four, the signature
 * included.
 */
package com.evrera.api.common;

import java.util.Map;

/**
 * 商户请求对象:请求地址、表单字段、签名明文及签名
 */
public class ReqData {
	private String url;
	private Map<String, String> field;
	private String plain;
	private String sign;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, String> getField() {
		return field;
	}

	public void setField(Map<String, String> field) {
		this.field = field;
	}

	public String getPlain() {
		return plain;
	}

	public void setPlain(String plain) {
		this.plain = plain;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	@Override
	public String toString() {
		return "ReqData [url=" + url + ", field=" + field + ", plain=" + plain + ", sign=" + sign + "]";
	}
}
