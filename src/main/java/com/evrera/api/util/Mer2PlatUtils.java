/*
 * Builds the request object sent to the payment platform from a merchant's parameter map.
 * getReqData first checks the "service" value against ServiceMapUtil's rule table and encrypts
 * sensitive fields in place through doEncrypt; getChildReqData does neither and uses
 * PlainUtil.getChildPlain and another endpoint. Both then get a plain string and signature from
 * PlainUtil and shape the result by HTTP method: GET puts plain plus the URL-encoded sign in the
 * query string, while POST copies the trimmed map into form fields. getUrl supplies the endpoint
 * from the "plat.url" system property or a built-in default. The caller's map is changed along the
 * way.
 */
package com.evrera.api.util;

import com.evrera.api.common.ReqData;
import com.evrera.api.exception.ParameterCheckException;
import com.evrera.api.exception.ReqDataException;
import com.evrera.api.log.ILogger;
import com.evrera.api.log.LogManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 业务请求处理，封装数据，签名加密、创建请求对象
 */
public class Mer2PlatUtils {
	private static ILogger log_ = LogManager.getLogger();
/**
 * 业务请求处理，数据加密、签名、创建请求对象
 * @param appname  应用名称
 * @param request 业务请求数据
 * @param method 请求方式，get,post
 * @return 请求对象
 */
	@SuppressWarnings("rawtypes")
	public static ReqData getReqData(String appname,Map request,String method)throws ReqDataException{	
		
		if(request == null || StringUtil.isEmpty(method)){
			log_.info("[UMF SDK] 商户请求参数为空!");
			throw new ParameterCheckException("[UMF SDK] 商户请求参数为空!");
		}
		
		// The raw map is taken as String to String without a check, so every key and value must be
		// a String or later reads as String will fail.
		Map<String, String> requestMap = request;
		
	
        Map<String,String> mapfield	= new HashMap<String,String>();
        // A missing service, or one not in the rule table, is rejected before anything is
        // encrypted or signed.
        if(requestMap.get("service") == null || !ServiceMapUtil.getServiceRule().containsKey(requestMap.get("service"))){
			throw new ParameterCheckException("[UMF SDK] 商户请求的服务类型错误，该接口本SDK不支持，请联系联动运营人员！");
			
        }else{
        	// Encryption must come before getPlain so that plain and sign are built over the
        	// encrypted values the platform will receive.
        	doEncrypt(requestMap);
            //ReqDate对象 请求URL签名     
    		ReqData reqdata		= new ReqData();
    		//获取请求后台URL
            String url	= getUrl(appname,"payservice");
            log_.debug("[UMF SDK] 商户请求联动url="+url);
    		Map returnMap = PlainUtil.getPlain(request);
    		//map获取plain
    		String plain = returnMap.get("plain").toString(); 
    		//map获取sign
    		String sign = returnMap.get("sign").toString(); 
    		
    		if("get".equalsIgnoreCase(method)){
    			try {
    				// Base64 signatures can hold '+', '/' and '='; for example "x+y/=" becomes
    				// "x%2By%2F%3D", giving a query of "a=1&b=2&sign=x%2By%2F%3D" when plain is
    				// "a=1&b=2".
    				sign = URLEncoder.encode(sign, "UTF-8");
				} catch (Exception e) {
					throw new ReqDataException("[UMF SDK] 字符编码出现异常,请联系联动优势开发人员");
				}
    			String param		= plain +"&"+"sign="+sign;
    			log_.debug("[UMF SDK] Get方法的请求param="+param);
    			reqdata.setUrl(url + "?" + param);
    			log_.info("[UMF SDK] 商户请求联动平台访问的完整url为："+reqdata.getUrl());
    			reqdata.setPlain(plain);
    			reqdata.setSign(sign);
    			return reqdata;

        	}else if("post".equalsIgnoreCase(method)){
                //封装Post请求URL
        		reqdata.setUrl(url);
        		// The signature is added to the caller's map so it goes out as a normal form
        		// field; plain is not sent in this variant.
        		requestMap.put("sign", sign);
            	
        		for(Entry<String, String> entry : requestMap.entrySet()) {
                	String key = StringUtil.trim(entry.getKey());
                	String val = StringUtil.trim(entry.getValue());
                	// Entries whose trimmed key is empty are dropped, and all values are trimmed
                	// before being sent.
                	if(StringUtil.isNotEmpty(key)){
                		mapfield.put(key, val);
                	}
                }
            	reqdata.setField(mapfield);
    			reqdata.setSign(sign);
    			reqdata.setPlain(plain);
	        	log_.info("[UMF SDK] 商户请求最终数据封装对象为："+reqdata.toString());
	        	return reqdata;
        	}
        	else{
        		// Any method other than get or post fails here, after the caller's map has already
        		// been encrypted.
        		throw new RuntimeException("[UMF SDK] 未能获取商户HTTP请求的方式:"+method);
        	}
        }

	}
	
	/**
	 * Same GET/POST shaping as getReqData, but with no service check and no field encryption;
	 * signing goes through PlainUtil.getChildPlain and the fixed "Child" endpoint, and the POST
	 * fields carry both sign and plain.
	 */
	@SuppressWarnings("rawtypes")
	public static ReqData getChildReqData(String appname, Map request, String method) throws ReqDataException {
		if(request == null || StringUtil.isEmpty(method)){
			log_.info("[UMF SDK] 商户请求参数为空!");
			throw new ParameterCheckException("[UMF SDK] 商户请求参数为空!");
		}
		
		Map<String, String> requestMap = request;
		
	
        Map<String,String> mapfield	= new HashMap<String,String>();
		
            //ReqDate对象 请求URL签名     
    		ReqData reqdata		= new ReqData();
    		//获取请求后台URL
            String url	= getUrl(appname,"Child");
            log_.debug("[UMF SDK] 商户请求联动账户通url="+url);
    		Map returnMap = PlainUtil.getChildPlain(request);
    		//map获取plain
    		String plain = returnMap.get("plain").toString(); 
    		//map获取sign
    		String sign = returnMap.get("sign").toString(); 
    		
    		if("get".equalsIgnoreCase(method)){
    			try {
    				sign = URLEncoder.encode(sign, "UTF-8");
				} catch (Exception e) {
					throw new ReqDataException("[UMF SDK] 字符编码出现异常,请联系联动优势开发人员");
				}
    			String param		= plain +"&"+"sign="+sign;
    			log_.debug("[UMF SDK] Get方法的请求param="+param);
    			reqdata.setUrl(url + "?" + param);
    			log_.info("[UMF SDK] 商户请求联动平台访问的完整url为："+reqdata.getUrl());
    			reqdata.setPlain(plain);
    			reqdata.setSign(sign);
    			return reqdata;

        	}else if("post".equalsIgnoreCase(method)){
                //封装Post请求URL
        		reqdata.setUrl(url);
        		requestMap.put("sign", sign);
        		// Unlike getReqData, the plain string itself is also sent as a form field.
        		requestMap.put("plain", plain);
        		for(Entry<String, String> entry : requestMap.entrySet()) {
                	String key = StringUtil.trim(entry.getKey());
                	String val = StringUtil.trim(entry.getValue());
                	if(StringUtil.isNotEmpty(key)){
                		mapfield.put(key, val);
                	}
                }
            	reqdata.setField(mapfield);
    			reqdata.setSign(sign);
    			reqdata.setPlain(plain);
	        	log_.info("[UMF SDK] 商户请求最终数据封装对象为："+reqdata.toString());
	        	return reqdata;
        	}
        	else{
        		throw new RuntimeException("[UMF SDK] 未能获取商户HTTP请求的方式:"+method);
        	}
	
	}
	
/**
 * 加密数据
 * @param requestMap
 * @throws ReqDataException
 */
	private static void doEncrypt(Map<String, String> requestMap) throws ReqDataException{
		//待加密参数
		String encryptParamters = StringUtil.trim("card_id,valid_date,cvv2,pass_wd,identity_code,card_holder,recv_account,recv_user_name,identity_holder,identityCode,cardHolder,mer_cust_name,account_name,bank_account,endDate,license_num,document_no");
		
		// The listed names are split on commas and blanks are skipped, so the set holds only real
		// field names.
		String[] params = encryptParamters.split(",");
		HashSet<String> encryptId = new HashSet<String>();
		for (String param : params) {
			if(StringUtil.isNotEmpty(param)){
				encryptId.add(param);
			}
		}
		String key = "";
		String value = "";
		String enVal = "";
		for(Entry<String, String> entry : requestMap.entrySet()) {
	        try{
	        	key = StringUtil.trim(entry.getKey());
	        	value = StringUtil.trim(entry.getValue());
	        	// Only listed keys with a non-empty trimmed value are encrypted; the trimmed value
	        	// is what gets encrypted. Replacing the value of an existing key is not a
	        	// structural change, so the loop over the same map can go on.
	        	if(encryptId.contains(key) && StringUtil.isNotEmpty(value)){
	        		enVal = CipherUtil.Encrypt(value);
		        	requestMap.put(key, enVal);
	        	}
	        }catch(Exception e){
	        	// Any encryption failure stops the whole request with a ReqDataException that
	        	// names the field.
	        	log_.info("[UMF SDK] 商户请求数据"+entry.getKey()+"数据加密发生异常"+e.getMessage());
	        	throw new ReqDataException("[UMF SDK] 商户请求数据"+entry.getKey()+"数据加密发生异常");
	        }
	    }
	}


	
	/**
	 * 
	 * @param appname
	 * @param funcode
	 * @return 返回交易请求的url
	 */
	private static String getUrl(String appname, String funcode) {
		// A blank or missing "plat.url" property falls back to the built-in base address.
		String platurl = StringUtil.trim(System.getProperty("plat.url"));
		if (platurl == null || "".equals(platurl.trim()))
		{
			platurl = "https://pay.soopay.net";
		}
		// "Child" matches in any letter case; every other funcode gives the per-app path, for
		// example appname "spay" gives base + "/spay/pay/payservice.do".
		if(funcode.equalsIgnoreCase("Child"))
		{
			return platurl + "/spay_restPay/restpay.do";
		}
		else 
		{
			return platurl + "/" + appname
					+ "/pay/payservice.do";
		}
		
	}
}
