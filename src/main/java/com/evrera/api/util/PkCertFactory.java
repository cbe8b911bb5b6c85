/*
 * Loads key material from disk on every call, with no caching. The merchant's PKCS#8 DER private
 * key comes from the path stored in Const.pkMap under merId + ".mer.prikey.path". The platform's
 * X.509 certificate comes from the file named by the plat.cert.path system property, and
 * CipherUtil encrypts with its public key.
 */
package com.evrera.api.util;

import com.evrera.api.common.Const;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 商户私钥及平台公钥证书获取
 */
public class PkCertFactory {
	private static final String pkSuffix = ".mer.prikey.path";
	/** 平台公钥证书(X.509)路径的系统属性 */
	private static final String plat_cert_path = "plat.cert.path";

	/**
	 * 商户私钥(PKCS#8 DER),路径取自Const.pkMap
	 */
	public static PrivateKey getPk(String merId) throws Exception {
		byte[] key = ProFileUtil.getFileByte(Const.pkMap.get(merId + pkSuffix));
		// The key algorithm comes from SignUtil.KEY_ALGORITHM, so key loading and signing name the
		// same algorithm.
		return KeyFactory.getInstance(SignUtil.KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(key));
	}

	/**
	 * 平台公钥证书
	 */
	public static X509Certificate returnX509Cer() throws Exception {
		// Read on each call, so changing the property takes effect at the next load;
		// ChildMerchantJobsTest relies on this when it swaps certificates.
		String path = System.getProperty(plat_cert_path);
		if (StringUtil.isEmpty(path)) {
			throw new IOException("[UMF SDK] 未配置平台公钥证书路径,请设置系统属性" + plat_cert_path);
		}
		InputStream in = new FileInputStream(path);
		try {
			// Only the first certificate in the file is read.
			return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
		} finally {
			in.close();
		}
	}
}
