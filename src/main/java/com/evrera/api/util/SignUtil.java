/*
 * Signs and verifies platform messages with SHA1withRSA and carries signatures as Base64 text.
 * sign and childSign use the merchant's private key from PkCertFactory.getPk; verify,
 * ChildNotifyverify and childVerify use the platform certificate from PkCertFactory.returnX509Cer.
 * The variants differ mainly in the charset that turns the plain string into bytes (GBK, UTF-8 or
 * GB18030), which must match the other side's. mobileSign signs raw bytes with a given key, and
 * byte2HexString turns bytes into hex text.
 */
package com.evrera.api.util;

import com.evrera.api.common.Base64;
import com.evrera.api.log.ILogger;
import com.evrera.api.log.LogManager;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

/**
 * 签名工具类
 * 
 */
public class SignUtil {
	private static ILogger log_ = LogManager.getLogger();
	public static final String KEY_ALGORITHM = "RSA";
	public static final String ALGORITHM_RSA = "SHA1withRSA";
	/**
	 * Lookup table for one hex digit per 4-bit value, indexed 0 to 15.
	 */
	private static final String digits = "0123456789abcdef";
	/**
	 * 生成签名
	 * @param plain
	 * @param merId
	 * @return
	 */
	public static String sign(String plain,String merId){
		
		log_.debug("[UMF SDK] 签名原始数据：plain="+plain);
				
		try{
				Signature sig = Signature.getInstance(ALGORITHM_RSA);
	            sig.initSign(PkCertFactory.getPk(merId));  
	            // The plain text is signed as GBK bytes; the platform must check it with the same
	            // bytes, or verification fails for non-ASCII text.
	            sig.update(plain.getBytes("gbk"));  
	            byte[] signData = sig.sign();  
	            String sign = new String(Base64.encode(signData));
	            log_.debug("[UMF SDK] 签名后：sign="+sign);
	            return sign;
	        } catch (Exception ex) {
	        	log_.info("[UMF SDK] 签名异常，检查对应商户号私钥文件配置："+ex);
	            // Any failure, such as a missing key for merId, is wrapped in an unchecked
	            // exception, so callers do not have to declare it.
	            throw new RuntimeException("签名异常" + ex);  
	        }
	}
	
	public static String childSign(String plain,String merId){
		try{
			Signature sig = Signature.getInstance(ALGORITHM_RSA);
            sig.initSign(PkCertFactory.getPk(merId));  
            // Same as sign but over UTF-8 bytes, with no debug logging of the input or result.
            sig.update(plain.getBytes("UTF-8"));  
            byte[] signData = sig.sign();  
            return new String(Base64.encode(signData));
        } catch (Exception ex) {
        	log_.info("[UMF SDK] 签名异常"+ex);
            throw new RuntimeException(ex);  
        }
	}
	/**
	 * 平台返回验签
	 * @param sign
	 * @param plain
	 * @return
	 * @throws Exception
	 */
	public static boolean verify(String sign,String plain) throws Exception{
		
		log_.debug("[UMF SDK] 验签：sign="+sign);
		log_.debug("[UMF SDK] 验签：plain="+plain);
		// The certificate is loaded outside the try, so a failure here reaches the caller
		// unwrapped, while later failures are wrapped in RuntimeException.
		X509Certificate cert=PkCertFactory.returnX509Cer();
    	log_.info("[UMF SDK] 获取联动公钥证书成功!");
        try {  
            byte[] signData = Base64.decode(sign.getBytes());  
            Signature sig = Signature.getInstance(ALGORITHM_RSA);
            sig.initVerify(cert);  
            // The plain response is checked as GB18030 bytes, matching the charset used for the
            // platform's main responses.
            sig.update(plain.getBytes("GB18030"));  
            boolean result = sig.verify(signData);  
            log_.info("[UMF SDK] 验证平台签名是否成功------>"+result);
            return result;  
        } catch (Exception ex) {  
         	log_.info("[UMF SDK] 验证平台签名异常"+ex);  
            throw new RuntimeException(ex);  
        }
	}
	
	/**
	 * 平台返回验签
	 * 
	 * @param sign
	 * @param plain
	 * @return
	 * @throws Exception
	 */
	public static boolean ChildNotifyverify(String sign,String plain) throws Exception{
		
		log_.debug("[UMF SDK] 验签：sign="+sign);
		log_.debug("[UMF SDK] 验签：plain="+plain);
		X509Certificate cert=PkCertFactory.returnX509Cer();
    	log_.info("[UMF SDK] 获取联动公钥证书成功!");
        try {  
            // Both the Base64 signature and the plain text are read as UTF-8, unlike verify.
            byte[] signData = Base64.decode(sign.getBytes("utf-8"));
            Signature sig = Signature.getInstance(ALGORITHM_RSA);
            sig.initVerify(cert);  
            sig.update(plain.getBytes("utf-8"));  
            boolean result = sig.verify(signData);  
            log_.info("[UMF SDK] 验证平台签名是否成功------>"+result);
            return result;  
        } catch (Exception ex) {  
         	log_.info("[UMF SDK] 验证平台签名异常"+ex);  
            throw new RuntimeException(ex);  
        }
	}
	
	/**
	 * Same check as ChildNotifyverify; only the inputs are logged at info level instead of debug.
	 */
	public static boolean childVerify(String sign,String plain) throws Exception{
		
		log_.info("[UMF SDK] 验签：sign="+sign);
		log_.info("[UMF SDK] 验签：plain="+plain);
		X509Certificate cert=PkCertFactory.returnX509Cer();
    	log_.info("[UMF SDK] 获取联动公钥证书成功!");
        try {  
            byte[] signData = Base64.decode(sign.getBytes("utf-8"));
            Signature sig = Signature.getInstance(ALGORITHM_RSA);
            sig.initVerify(cert);  
            sig.update(plain.getBytes("UTF-8"));  
            boolean result = sig.verify(signData);  
            log_.info("[UMF SDK] 验证平台签名是否成功------>"+result);
            return result;  
        } catch (Exception ex) {  
         	log_.info("[UMF SDK] 验证平台签名异常"+ex);  
            throw new RuntimeException(ex);  
        }
	}
	
	/**
	 * Returns the raw signature bytes with no Base64 step, and all checked crypto exceptions go to
	 * the caller.
	 */
	public static byte[] mobileSign(byte[] plain,PrivateKey prikey)throws NoSuchAlgorithmException, InvalidKeyException, SignatureException, InvalidKeySpecException, IOException{
		Signature sign;
		sign = Signature.getInstance(ALGORITHM_RSA);
		sign.initSign(prikey);
		sign.update(plain);
		log_.info("[UMF SDK] 商户调用SDK聚合支付签名成功!");
		return sign.sign();
	}
	
	 /**
     * 把二进制转化为大写的十六进制  
     * @param data
     */
    public static String byte2HexString(byte[] data){
        StringBuffer buf=new StringBuffer();
        // Each byte becomes two hex digits: 0xAB (v = 171) gives digits[10] = 'a' and digits[11] =
        // 'b', then "AB" after upper-casing; the & 0xFF turns a negative byte such as -1 into 255
        // ("FF"). An empty array gives "".
        for(int i=0;i!=data.length;i++){
            int v=data[i] & 0xFF;
            buf.append(digits.charAt(v >> 4));
            buf.append(digits.charAt(v & 0xF));
        }
        return buf.toString().toUpperCase();
    }
}
