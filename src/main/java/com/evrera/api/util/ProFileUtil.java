/*
 * Reads a key file from disk into a byte array for the signing code, with a few property names for
 * platform URLs and paths kept as constants.
 */
package com.evrera.api.util;

import com.evrera.api.log.ILogger;
import com.evrera.api.log.LogManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 商户密钥文件获取 ,ip路径
 * 
 */
public class ProFileUtil {
	private static ILogger log_ = LogManager.getLogger();
	private static final String pro_url_pix = "plat.url";
	private static final String pro_url_wap_pix = "plat.wap.url";
	private static final String settle_path = "plat.settle.path";
	private static String fileProPath = "";
	
	/**
	 * 获取私钥文件
	 * @param filepath
	 * @return byte[]文件
	 * @throws IOException
	 */
	public static byte[] getFileByte(String filepath) throws IOException {
		byte[] buffer = null;
		InputStream in = null;
		try {

			// A null path fails with a RuntimeException before any file is opened.
			if (filepath == null) {
				throw new RuntimeException("[UMF SDK] 商户密钥文件路径为空"+ filepath);
			}
			
			// 处理文件
			File file = new File(filepath);
			in = new FileInputStream(file);
			if (in == null) {
				throw new FileNotFoundException("[UMF SDK] 证书文件不存在" + filepath);
			} else {
				// The returned array is always 20480 bytes long; a single read fills it from the
				// start, and any bytes not read stay zero.
				buffer = new byte[20480];
				in.read(buffer);
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return buffer;
	}
	

}
