/*
 * Encrypts a string with the public key of the platform certificate and returns Base64 text. The
 * certificate is loaded again from plat.cert.path on each call. Encrypt turns the input into GBK
 * bytes before encrypting, and ChildEncrypt into UTF-8 bytes.
 */
package com.evrera.api.util;

import com.evrera.api.common.Base64;

import javax.crypto.Cipher;

/**
 * 敏感字段用平台公钥加密(RSA/PKCS#1 v1.5),Base64编码
 */
public class CipherUtil {

	public static String Encrypt(String data) throws Exception {
		return encrypt(data, "GBK");
	}

	public static String ChildEncrypt(String data) throws Exception {
		return encrypt(data, "UTF-8");
	}

	private static String encrypt(String data, String charset) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, PkCertFactory.returnX509Cer().getPublicKey());
		return new String(Base64.encode(cipher.doFinal(data.getBytes(charset))));
	}
}
