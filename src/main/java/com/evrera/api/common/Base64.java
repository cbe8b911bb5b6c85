/*
 * Encodes with the standard Base64 alphabet and decodes with the MIME decoder, which ignores line
 * breaks and other characters outside the alphabet.
 */
package com.evrera.api.common;

/**
 * Base64编解码,交由java.util.Base64处理
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(byte[] data) {
		return java.util.Base64.getMimeDecoder().decode(data);
	}
}
