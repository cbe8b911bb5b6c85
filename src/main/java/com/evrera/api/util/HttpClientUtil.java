/*
 * Sends requests to the platform with Apache Commons HttpClient. submit posts form fields and
 * returns the reply text. DownloadSettle fetches a file by GET and writes it to disk. Both go
 * through execute, which creates a new client for each call, turns a non-200 status or an I/O
 * error into HttpTransportException, and releases the connection afterwards. Replies are decoded
 * as UTF-8.
 */
package com.evrera.api.util;

import com.evrera.api.exception.HttpTransportException;
import com.evrera.api.log.ILogger;
import com.evrera.api.log.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * 请求平台的HTTP工具类
 */
public class HttpClientUtil {
	private static ILogger log_ = LogManager.getLogger();
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * POST表单提交请求字段,返回平台响应
	 */
	public static String submit(Map<String, String> reqMap, String url) throws HttpTransportException {
		PostMethod post = new PostMethod(url);
		// Form values are sent as UTF-8, the same charset used to decode the reply.
		post.getParams().setContentCharset("UTF-8");
		for (Map.Entry<String, String> entry : reqMap.entrySet()) {
			post.addParameter(entry.getKey(), entry.getValue());
		}
		return new String(execute(post), UTF_8);
	}

	/**
	 * GET下载对账文件,保存为 settlepath/商户号_对账日期.txt;平台返回报文页面时不保存
	 */
	@SuppressWarnings("rawtypes")
	public static boolean DownloadSettle(Map sendMap, String url, String settlepath, String merId, String settledate)
			throws HttpTransportException, IOException {
		byte[] body = execute(new GetMethod(url));
		String content = new String(body, UTF_8);
		// A reply whose MobilePayPlatform META has a non-empty CONTENT is taken as an error page:
		// it is logged and not saved. A reply with no such tag, or with an empty CONTENT, is
		// written as the file.
		if (HttpMerParserUtil.getMeta(content).length() > 0) {
			log_.info("[UMF SDK] 对账文件下载失败,平台返回:" + content);
			return false;
		}
		// Writes the raw bytes, not the decoded string, so the file keeps its exact bytes. An
		// existing file with the same name is overwritten.
		OutputStream out = new FileOutputStream(new File(settlepath, merId + "_" + settledate + ".txt"));
		try {
			out.write(body);
		} finally {
			out.close();
		}
		return true;
	}

	public static String ConvertStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1. The whole stream is collected before
		// decoding, so a multibyte UTF-8 character split across two chunks still decodes
		// correctly.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), UTF_8);
	}

	private static byte[] execute(HttpMethod method) throws HttpTransportException {
		try {
			HttpClient client = new HttpClient();
			// 60000 ms, that is 60 seconds, is the limit for opening the connection.
			client.getHttpConnectionManager().getParams().setConnectionTimeout(60000);
			int status = client.executeMethod(method);
			// Any status other than 200, 204 included, is an error, and the reply body is
			// discarded.
			if (status != 200) {
				throw new HttpTransportException("[UMF SDK] 请求平台返回状态码:" + status);
			}
			// The body must be read here, before the finally block releases the connection.
			return method.getResponseBody();
		} catch (IOException e) {
			throw new HttpTransportException("[UMF SDK] 请求平台通讯异常:" + method.getPath(), e);
		} finally {
			method.releaseConnection();
		}
	}
}
