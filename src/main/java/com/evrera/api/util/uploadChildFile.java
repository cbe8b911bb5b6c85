/*
 * Sends up to seven local image files as one multipart POST, with the map's String entries also
 * appended to the URL as an encoded query string. uploadFile checks file0 and the URL, builds the
 * query with mapToQueryString, and picks how many parts to send from which of file4 and file5 are
 * present. It returns the response body on status 200. Any failure, a non-200 status included,
 * surfaces as a RuntimeException, and the connection is released in the finally block.
 */
package com.evrera.api.util;

import com.evrera.api.exception.ReqDataException;
import com.evrera.api.log.ILogger;
import com.evrera.api.log.LogManager;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;

public class uploadChildFile {
	private static ILogger log_ = LogManager.getLogger();
	/**
	 * POST方式模拟表单上传图片
	 * （
	 * 		file0,file1,file2,file3本地上传文件必传
	 * 		file4,file5,file6有则必传
	 * ）
	 * @param params   业务参数   包含7张图片,其中1-4是必传,5-7是非必传
	 * @param url   呼叫URL
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public String uploadFile(Map<String,Object> params,String url) throws ReqDataException{
		// Only file0 is checked for presence and existence; every file key is cast to File, so a
		// non-File value under one of them throws ClassCastException.
		if(!params.containsKey("file0")){
			throw new IllegalArgumentException("[UMF SDK] 请上传图片!");
		}
		File file0 = (File) params.get("file0");
		File file1 = (File) params.get("file1");
		File file2 = (File) params.get("file2");
		File file3 = (File) params.get("file3");
		File file4 = (File) params.get("file4");
		File file5 = (File) params.get("file5");
		File file6 = (File) params.get("file6");
	

		if(!file0.exists()){
			throw new IllegalArgumentException("[UMF SDK] 上传图片不存在");
		}
		//判断URL是否有效
		if (url == null || url.trim().length() == 0) {
			throw new IllegalArgumentException("invalid url : " + url);
		}
		// File values are skipped by mapToQueryString, so only String entries reach the URL; for
		// example {"merId":"a b", "file0":File} yields "merId=a+b".
		String orderStr = mapToQueryString(params, "utf-8");	//构造参数串
		int posQue = url.indexOf("?");
		// A URL that already holds a "?" gets the query joined with "&", so "/p?x=1" becomes
		// "/p?x=1&merId=a+b"; otherwise "?" starts the query.
		if (posQue > 0){
			url += "&" + orderStr;
		}else{
			url += "?" + orderStr;
		}
		PostMethod filePost = new PostMethod(url);
		try {
			// All parts share the field name "file", so the server receives them as repeated
			// fields in array order.
			FilePart fp0 = new FilePart("file", file0);
			FilePart fp1 = new FilePart("file", file1);
			FilePart fp2 = new FilePart("file", file2);
			FilePart fp3 = new FilePart("file", file3);
			FilePart fp4 = new FilePart("file", file4);
			FilePart fp5 = new FilePart("file", file5);
			FilePart fp6 = new FilePart("file", file6);
			Part[] parts;
			//fp4为空时,不传
			if(file4 == null){
				parts=new Part[]{fp0,fp1,fp2,fp3};
				MultipartRequestEntity mre = new MultipartRequestEntity(parts, filePost.getParams());
				filePost.setRequestEntity(mre);
				HttpClient client = new HttpClient();
				// 60000 ms is a 60 second limit on opening the connection only.
				client.getHttpConnectionManager().getParams().setConnectionTimeout(60000);
				int status = client.executeMethod(filePost);
				String ret="";
				// The body is read only on status 200; any other status throws, and the catch
				// below wraps that exception again.
				if (status == 200) {
					log_.info("[UMF SDK] 子商户上传资质，请求地址返回状态码为：【"+status+"】");
					InputStream inputStream = filePost.getResponseBodyAsStream();
					log_.info("==============获得输入流结束==============");
					ret=HttpClientUtil.ConvertStreamToString(inputStream);
				}else{
					log_.info("[UMF SDK] 子商户上传资质，请求地址返回状态码为：【"+status+"】");
					throw new RuntimeException("[UMF SDK] 上传资质请求异常");
				}
				return ret;
			}else if(file4 != null && file5 == null){
				parts=new Part[]{fp0,fp1,fp2,fp3,fp4};
				MultipartRequestEntity mre = new MultipartRequestEntity(parts, filePost.getParams());
				filePost.setRequestEntity(mre);
				HttpClient client = new HttpClient();
				client.getHttpConnectionManager().getParams().setConnectionTimeout(60000);
				int status = client.executeMethod(filePost);
				log_.info("[UMF SDK] 子商户上传资质返回信息为" + filePost.getResponseBodyAsString());
				String ret="";
				if (status == 200) {
					log_.info("[UMF SDK] 子商户上传资质，请求地址返回状态码为：【"+status+"】");
					InputStream inputStream = filePost.getResponseBodyAsStream();
					log_.info("==============获得输入流结束==============");
					ret=HttpClientUtil.ConvertStreamToString(inputStream);
				}else{
					log_.info("[UMF SDK] 子商户上传资质，请求地址返回状态码为：【"+status+"】");
					throw new RuntimeException("[UMF SDK] 上传资质请求异常");
				}
				return ret;
			}else{
				parts=new Part[]{fp0,fp1,fp2,fp3,fp4,fp5,fp6};
				MultipartRequestEntity mre = new MultipartRequestEntity(parts, filePost.getParams());
				filePost.setRequestEntity(mre);
				HttpClient client = new HttpClient();
				client.getHttpConnectionManager().getParams().setConnectionTimeout(60000);
				int status = client.executeMethod(filePost);
				String ret="";
				if (status == 200) {
					log_.info("[UMF SDK] 子商户上传资质，请求地址返回状态码为：【"+status+"】");
					InputStream inputStream = filePost.getResponseBodyAsStream();
					log_.info("==============获得输入流结束==============");
					ret=HttpClientUtil.ConvertStreamToString(inputStream);
				}else{
					log_.info("[UMF SDK] 子商户上传资质，请求地址返回状态码为：【"+status+"】");
					throw new RuntimeException("[UMF SDK] 上传资质请求异常");
				}
				return ret;
			}
		} catch (Exception e) {
			log_.info("[UMF SDK] 上传请求异常" + e);
			throw new RuntimeException("[UMF SDK] 上传资质请求异常" + e );
		} finally {
			// The return value is computed before this runs, so the body is already read when the
			// connection is released.
			filePost.releaseConnection();
		}
	}
	/**
	 * 将Map串转换成queryString
	 * 
	 * @param parameters
	 * @param charSet
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String mapToQueryString(Map<String,Object> parameters, String charSet){
		// Each String value adds "key=value&", with the value encoded in charSet, in the map's
		// iteration order; a null or empty map returns "".
		String queryString = "";
		if (parameters == null || parameters.isEmpty()) {
			return queryString;
		}
		for (String key : parameters.keySet()) {
			try {
				Object val = parameters.get(key);
				if (val instanceof String) {
					queryString = queryString + key + "=" + URLEncoder.encode(val.toString(), charSet) + "&";
				}
				
			} catch (UnsupportedEncodingException e) {
				// An unknown charset name is reported as IllegalArgumentException.
				throw new IllegalArgumentException("[UMF SDK] invalid charset : " + charSet);
			}
		}
		// Removes the trailing "&"; when no value was a String the result stays empty and nothing
		// is cut.
		if (queryString.length() > 0) {
			queryString = queryString.substring(0, queryString.length() - 1);
		}
		return queryString;
	}
}
