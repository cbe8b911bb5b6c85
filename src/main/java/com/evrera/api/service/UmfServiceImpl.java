/*
 * Builds request maps for a payment platform's services, sends them through Mer2Umf, and parses or
 * answers the platform's asynchronous notifications. Almost every service method starts from
 * prepareRequestMap's common fields, adds its own service name and defaults, then copies the
 * caller's map over them, so caller values win on any shared key. Map-returning methods post
 * through requestUmfMap or requestChildUmfMap and yield null on failure. Boolean methods download
 * a file and yield false on failure. String methods sign the request through Mer2PlatUtils and
 * return a query string or full address without sending anything. Merchant private key paths live
 * in the shared Const.pkMap, filled by the constructor and by addMerPrivateCertMap.
 */
package com.evrera.api.service;

import com.evrera.api.common.Const;
import com.evrera.api.common.ReqData;
import com.evrera.api.exception.ParameterCheckException;
import com.evrera.api.exception.ReqDataException;
import com.evrera.api.exception.RetDataException;
import com.evrera.api.log.ILogger;
import com.evrera.api.log.LogManager;
import com.evrera.api.paygate.Mer2Umf;
import com.evrera.api.util.CipherUtil;
import com.evrera.api.util.Mer2PlatUtils;
import com.evrera.api.util.PkCertFactory;
import com.evrera.api.util.PlainUtil;
import com.evrera.api.util.SignUtil;
import com.evrera.api.util.StringUtil;
import com.evrera.api.util.uploadChildFile;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class UmfServiceImpl implements UmfService
{
	/**
	 * Charset written into every request built from prepareRequestMap; being static, it is shared
	 * by all instances.
	 */
	private static String  charset = "UTF-8";
	
	/**
	 * Signature algorithm name sent in the common request fields and in the notification reply
	 * built by responseUMFMap.
	 */
	private static String  sign_type= "RSA";
	
	/**
	 * Response format requested from the platform in the common fields.
	 */
	private static String  res_format= "HTML";

	/**
	 * One logger shared by all instances and by the static request helpers.
	 */
	private static ILogger log_		= LogManager.getLogger();

	/**
	 * Registers the merchant's key path in the shared Const.pkMap and also stores it in the static
	 * merid_prikey_path. A later construction therefore replaces that field for every instance,
	 * while pkMap entries for other merchant ids stay in place.
	 */
	public UmfServiceImpl(String merid,String merid_prikey_path) {
		super();
		UmfServiceImpl.merid_prikey_path = merid_prikey_path;
		// The key is merid followed by pkSuffix, so merid "100" is stored under
		// "100.mer.prikey.path". pkSuffix is a static constant, so it is already set here even
		// though it is declared further down.
		Const.pkMap.put(merid+pkSuffix,merid_prikey_path);
	}
	
	private static final  String pkSuffix			= ".mer.prikey.path";
	
	/**
	 * Written only by the constructor; it holds the path from the most recent construction.
	 */
	private static String  merid_prikey_path;
	
	/**
	 * Returns a new mutable map on each call, holding the four fields that every platform request
	 * built here starts with. version starts at "4.0", and later puts may replace it, as the
	 * authentication methods do with "1.0". Being static, it needs no instance.
	 */
	public static Map prepareRequestMap() 
	{
		Map RequestMap = new HashMap();
		/**UMF规定商户请求必须的公共属性*/
		RequestMap.put("charset",               charset);
		RequestMap.put("sign_type",             sign_type);
		RequestMap.put("res_format", 		    res_format);
		RequestMap.put("version",                "4.0");
		return RequestMap;
	}

	/**
	 * 主扫下单接口
	 */
	public Map activeScanPaymentMap(Map RequestMap)
	{
		// The order of steps is the same across the service methods: common fields, then service
		// defaults, then putAll of the caller's map last. A caller key such as amt_type, or even
		// service, replaces the default. A null RequestMap makes putAll throw NullPointerException
		// before anything is sent.
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "active_scancode_order");
		reqMap.put("amt_type", "RMB");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 商户被扫二维码下单接口 
	 */
	public Map passiveScanPaymentMap(Map RequestMap)
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "passive_scancode_pay");
		reqMap.put("amt_type", "RMB");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}
	
	/**
	 * 高级快捷下单
	 */
	public Map quickPayOrderMap(Map RequestMap)
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "apply_pay_shortcut");
		reqMap.put("amt_type", "RMB");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map quickGetMessageMap(Map RequestMap) 
	{
		// media_type defaults to MOBILE; DZGetSMSMap builds the same request for the same input.
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "sms_req_shortcut");
		reqMap.put("media_type","MOBILE");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}
	
	@Override
	public Map quickPayConfirmMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "confirm_pay_shortcut");
		reqMap.put("media_type", "MOBILE");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map quickQuerybankSupportMap(Map RequestMap) 
	{
		// Uses the same service value as supportBankMap, so the two build identical requests.
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "query_mer_bank_shortcut");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map quickCancelSurrenderMap(Map RequestMap) 
	{
		// Uses the same service value as unbindMap, so the two build identical requests.
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "unbind_mercust_protocol_shortcut");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map queryhistoryOrderMap(Map RequestMap) 
	{
		// Differs from querytodayOrderMap only in its service value, mer_order_info_query instead
		// of query_order.
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "mer_order_info_query");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}
	
	@Override
	public Map querytodayOrderMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "query_order");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map cancelTradeMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "mer_cancel");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map generalRefundMap(Map RequestMap) 
	{
		// Builds exactly what splitRefundMap builds; both use service mer_refund.
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "mer_refund");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map splitSubRefundMap(Map RequestMap) 
	{
		// Uses split_refund_req, a different service from the mer_refund used by generalRefundMap
		// and splitRefundMap.
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "split_refund_req");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map queryRefundStateMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "mer_refund_query");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}
	
	@Override
	public Map remedyRefundInformationMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "refund_info_replenish");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map paymentOrderMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "transfer_direct_req");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map queryPaymentStatusMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "transfer_query");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map queryAccountBalanceMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "query_account_balance");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map debitCardAuthenticationMap(Map RequestMap) 
	{
		// The three authentication methods share service comm_auth and put version "1.0" after
		// prepareRequestMap, replacing "4.0". Only this debit variant adds auth_mode "0". With an
		// empty caller map it sends charset, sign_type, res_format, version "1.0", service,
		// auth_type "1", auth_mode "0" and identity_type "1".
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "comm_auth");
		reqMap.put("auth_type", "1");
		reqMap.put("auth_mode", "0");
		reqMap.put("version", "1.0");
		reqMap.put("identity_type", "1");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map creditCardAuthenticationMap(Map RequestMap) 
	{
		// Same as the debit variant except that no auth_mode is set, unless the caller supplies
		// one.
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "comm_auth");
		reqMap.put("identity_type", "1");
		reqMap.put("version", "1.0");
		reqMap.put("auth_type", "1");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map identityAuthenticationMap(Map RequestMap) 
	{
		// Sets neither identity_type nor auth_mode; any such fields must come from the caller's
		// map.
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "comm_auth");
		reqMap.put("version", "1.0");
		reqMap.put("auth_type", "1");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	@Override
	public Map mobileOrderMap(Map RequestMap) 
	{
		// Same service as debitAuthenPayOrderMap, without the fixed pay_type DEBITCARD.
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "pay_req");
		reqMap.put("amt_type", "RMB");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}
	
	@Override
	public boolean reconciliationDownloadMap(Map RequestMap) 
	{
		// Downloads a settlement file through Mer2Umf.downloadSettle. file_format_flag defaults to
		// "1".
		Map reqMap = prepareRequestMap();
		/** set业务特有的请求参数*/
		reqMap.put("service", "download_settle_file");
		reqMap.put("file_format_flag","1");
		reqMap.putAll(RequestMap);
		// Starts at false so that the exception path below returns false. A false result therefore
		// covers both a reported download failure and an exception, and the caller cannot tell
		// which.
		boolean result=false;
		try {
			result = Mer2Umf.downloadSettle(reqMap);
		} catch (Exception e) {
			log_.info("[UMF SDK] 对账文件下载异常"+e);
		}
		return result;
	}

	@Override
	public boolean authorityDownloadMap(Map RequestMap) 
	{
		// Same download flow as reconciliationDownloadMap, but with service
		// download_commauth_file. The log text on failure is the same as in the settlement
		// download.
		Map reqMap = prepareRequestMap();
		/** set业务特有的请求参数*/
		reqMap.put("service", "download_commauth_file");
		reqMap.put("file_format_flag","1");
		reqMap.putAll(RequestMap);
		boolean result=false;
		try {
			result = Mer2Umf.downloadSettle(reqMap);
		} catch (Exception e) {
			log_.info("[UMF SDK] 对账文件下载异常"+e);
		}
		return result;
	}

	@Override
	public boolean paymentDownloadMap(Map RequestMap) 
	{
		// Same service as reconciliationDownloadMap. It differs only by the default settle_type
		// ENPAY, which a caller-supplied settle_type replaces.
		Map reqMap = prepareRequestMap();
		/** set业务特有的请求参数*/
		reqMap.put("service", "download_settle_file");
		reqMap.put("file_format_flag","1");
		reqMap.put("settle_type","ENPAY");
		reqMap.putAll(RequestMap);
		boolean result=false;
		try {
			result = Mer2Umf.downloadSettle(reqMap);
		} catch (Exception e) {
			log_.info("[UMF SDK] 对账文件下载异常"+e);
		}
		return result;
	}
	
	
	/**
	 * 公用请求方法
	 * @param RequestMap
	 * @return
	 */
	public static Map requestUmfMap(Map RequestMap) 
	{
		// Every exception from posting is logged and turned into a null result, so callers must
		// check for null. This includes a NullPointerException from toString if postReqToUmp
		// returned null.
		try {
			Map respMap = Mer2Umf.postReqToUmp(RequestMap);
			// Logs the whole response map at info level.
			log_.info("[UMF SDK] 商户请求联动平台返回最终数据为:"+respMap.toString());
			return respMap;
		} catch (Exception e) {
			log_.info("[UMF SDK] 商户请求返回错误：", e);
			return null;
		}
	}

	/**
	 * 子商户--公共请求方法
	 * @param RequestMap
	 * @return
	 */
	public static Map requestChildUmfMap(Map RequestMap)
	{
		// Same contract as requestUmfMap, but posts through postChildReqToUmp. The child-merchant
		// methods call it with maps that lack the common fields.
		try {
			Map respMap = Mer2Umf.postChildReqToUmp(RequestMap);
			log_.info("[UMF SDK] 商户请求联动平台返回最终数据为:"+respMap.toString());
			return respMap;
		} catch (Exception e) {
			log_.info("[UMF SDK] 商户请求返回错误：", e);
			return null;
		}
	}
	/**
	 * UMF 异步通知接口
	 */
	public Map notifyDataParserMap(String getParam) throws Exception 
	{
		// A null or empty notification string raises RetDataException instead of being parsed.
		if(StringUtil.isNotEmpty(getParam))
		{
			/** 以"&" 取分map的key-val*/
			String[] strarray=getParam.split("&");
			Map ht=new HashMap();
			for(int i=0;i<strarray.length;i++){
				// The limit of 2 keeps any '=' inside the value: "sign=ab==" gives key "sign" and
				// value "ab==". A segment without '=' yields a one-element array, and [1] throws
				// ArrayIndexOutOfBoundsException, which this catch does not handle.
				String[] sliarray=strarray[i].split("=",2);
		    	try {/** 以"=" 取" 分map的key-val 注意要UTF8解码URLCode*/
		    		// URLDecoder turns "%2B" into '+' and a bare '+' into a space. If a key
		    		// appears twice, the later value replaces the earlier one in ht.
		    		String notifyVal=URLDecoder.decode(sliarray[1],"UTF-8");
		    		ht.put(sliarray[0], notifyVal);
		    	} catch (UnsupportedEncodingException e) {
					log_.info("[UMF SDK] URL解码异常"+e);
					throw new UnsupportedEncodingException("[UMF SDK] URL解码异常"+e);
		    	}	
			}
		    /** 注意联动公钥GetPlatNotifyData ,param:String->URLCode解码后的(param)*/
			Map reqData = Mer2Umf.getPlatNotifyData(ht);
		    log_.info("[UMF SDK] 平台通知数据验签成功");
			// Removes sign, sign_type and version from the map returned by getPlatNotifyData,
			// leaving the caller with the other notification fields.
			reqData.remove("sign");
			reqData.remove("sign_type");
			reqData.remove("version");
		    return reqData;
		}else{
			log_.info("[UMF SDK] 联动异步通知数据为空");
			throw new RetDataException("[UMF SDK] 联动异步通知数据为空");
		}	
	}


	/**
	 * 子商户异步通知接口
	 */
	public Map notifyChildParserMap(String getParam) throws Exception
	{
		// Parses the notification the same way as notifyDataParserMap, with the same rule that
		// every segment needs '='. Here a decoding exception propagates without an extra log line.
		if(StringUtil.isNotEmpty(getParam))
		{
			//以"&" 取分map的key-val	
			String[] strarray=getParam.split("&");
			Map ht=new HashMap();
			for(int i=0;i<strarray.length;i++)
			{
				String[] sliarray=strarray[i].split("=",2);
				ht.put(sliarray[0], URLDecoder.decode(sliarray[1],"UTF-8"));
			}
			//注意联动公钥GetPlatNotifyData ,param:String->URLCode解码后的(param)
			Map reqData = Mer2Umf.getPlatNotifyData(ht);
			log_.info("[UMF SDK] 平台通知数据验签成功");
			// Only sign is removed; sign_type and version, if present, stay in the returned map.
			reqData.remove("sign");
			return reqData;
		}
		else
		{
			log_.info("[UMF SDK] 联动异步通知数据为空");
			throw new RetDataException("[UMF SDK] 联动异步通知数据为空");
		}
	}

	/**
	 * 返回商户逻辑处理响应信息 
	 */
	public String responseUMFMap(Map ResponseMap) 
	{
		// ret_code is always "0000". Of the caller's map, only mer_id, mer_date and order_id are
		// copied, and a key that is present with a null value is copied as null. The reply text is
		// produced by Mer2Umf.merNotifyResData.
		Map respMap = new HashMap();
		respMap.put("sign_type", sign_type);
		respMap.put("version", "4.0");
		respMap.put("ret_code", "0000");
		/** 用其接收报文进行复写 约定取正式值的键值*/
		if(ResponseMap.containsKey("mer_id")){
			respMap.put("mer_id", ResponseMap.get("mer_id"));
		}
		if(ResponseMap.containsKey("mer_date")){
			respMap.put("mer_date", ResponseMap.get("mer_date"));
		}
		if(ResponseMap.containsKey("order_id")){
			respMap.put("order_id", ResponseMap.get("order_id"));			
			//订单id
		}
		return Mer2Umf.merNotifyResData(respMap);
	}

	/**
	 * 响应子商户的回调信息
	 */
	public String responseChildNotifyMap(Map ResponseMap) 
	{
		// The child reply carries only ret_code and, if present, merId and licenseNo. It has no
		// sign_type or version, unlike responseUMFMap.
		Map respMap = new HashMap();
		respMap.put("ret_code", "0000");
		if(ResponseMap.containsKey("merId")){
			respMap.put("merId", ResponseMap.get("merId"));
		}
		if(ResponseMap.containsKey("licenseNo")){
			respMap.put("licenseNo", ResponseMap.get("licenseNo"));
		}
		return Mer2Umf.merNotifyChildResData(respMap);
	}
	
	/**
	 * 获取商户请求联动平台签名串
	 */
	public String generateSign(Map requestMap) 
	{
		Map reqdata;
		String sign=null;
		try {
			// PlainUtil.getPlain returns a map from which only the sign entry is used. If that
			// entry were absent, toString would throw NullPointerException, which this catch does
			// not handle.
			reqdata = PlainUtil.getPlain(requestMap);
			sign=reqdata.get("sign").toString();	
			return sign;
		} catch (ParameterCheckException e) {
			log_.info("[UMF SDK] 商户请求平台签名失败，请检查请求map"+requestMap.toString());
			log_.info("[UMF SDK] 商户请求平台签名失败："+ e);
			// ParameterCheckException is unchecked here, since the method declares no throws. The
			// new exception carries the original only as text in its message.
			throw new ParameterCheckException("[UMF SDK] 商户请求平台签名失败："+ e);
		}	
	}
	
	public String mobileGenerateSignMap(Map<String,String> requestMap)
	{
		// A null map is rejected at once with ParameterCheckException.
		if(requestMap == null)
		{
			log_.info("[UMF SDK] 商户请求参数为空!");
			throw new ParameterCheckException("[UMF SDK] 商户请求参数为空!");
		}
		// Every value must be non-empty after trimming, including values the signature does not
		// use. The first empty value found throws and names its key.
		for(Map.Entry<String,String> entry: requestMap.entrySet())
		{
			String key = StringUtil.trim(entry.getKey());
			String val = StringUtil.trim(entry.getValue());

			if((StringUtil.isEmpty(val)))
			{
				log_.info("[UMF SDK] 商户请求参数"+key+ "不能为空!");
				throw new ParameterCheckException("[UMF SDK] 商户请求参数"+key+ "不能为空!");
			}
		}
		try
		{
			// Joins four values with no separator and without trimming each one; an absent key
			// contributes the text "null". merId "M1", orderId "O7", amount "100" and orderDate
			// "D2" give "M1O7100D2". Only whitespace at the ends of the whole string is trimmed
			// below.
			String merInfo = requestMap.get("merId")+ requestMap.get("orderId")+ requestMap.get("amount")+ requestMap.get("orderDate");

			// Signs the GBK bytes with the key that PkCertFactory.getPk returns for merId.
			// byte2HexString then renders the signature as the hex string that is returned.
			byte[] signByte = SignUtil.mobileSign(StringUtil.trim(merInfo).getBytes("GBK"), 
					PkCertFactory.getPk(requestMap.get("merId")));
			String sign = SignUtil.byte2HexString(signByte);
			log_.debug("[UMF SDK] 商户请求数据获得的签名明文串为："+ merInfo);
			log_.debug("[UMF SDK] 商户请求数据获得的签名串为："+ sign);
			return sign;
		}
		catch (IOException e)
		{
			// IOException, including UnsupportedEncodingException, yields null instead of an
			// exception. A RuntimeException is rethrown wrapped, and any other exception also
			// yields null, so callers get a hex string, null or a RuntimeException.
			log_.info("[UMF SDK] 商户请求聚合支付移动端SDK平台签名失败："+ e);
			return null;
		}
		catch(RuntimeException e)
		{
			log_.info("[UMF SDK] 商户请求聚合支付移动端SDK平台签名失败："+ e);
			throw new RuntimeException("[UMF SDK] 商户请求聚合支付移动端SDK平台签名失败："+ e);
		}
		catch (Exception e)
		{
			log_.info("[UMF SDK] 商户请求聚合支付移动端SDK平台签名失败："+ e);
			return null;
		}
	}

	/**
	 * 平台签名验签方法
	 */
	public boolean verifySign(String plain, String sign) {
		// SignUtil.verify takes sign first and plain second, the reverse of this method's
		// parameters. Any exception gives false, so false covers both a mismatch and an error.
		boolean b=false;
		try {
			b=SignUtil.verify(sign, plain);
		} catch (Exception e) {
			log_.info("[UMF SDK] 商户请求平台验签失败："+ e);
		} 
		return b;
	}
		
	/**
	 * 提供外部添加商户路径
	 * @param RequestMap
	 */
	public void addMerPrivateCertMap(Map RequestMap){
		// Copies the entries into the shared static map unchanged, replacing existing keys. Unlike
		// the constructor, it appends no pkSuffix, so callers supply complete keys. A null map
		// throws NullPointerException.
		Const.pkMap.putAll(RequestMap);
		log_.info("[UMF SDK] 增加商户私钥成功");
	}
	
	
	@Override
	public String WebFrontPagePayMap(Map RequestMap) 
	{
		try {
			// Builds and signs a front-page payment request without sending it.
			// Mer2PlatUtils.getReqData returns the plain text and its signature.
			Map reqMap = prepareRequestMap();
			reqMap.put("service", "req_front_page_pay");
			reqMap.put("amt_type", "RMB");
			reqMap.putAll(RequestMap);
			ReqData reqdata = Mer2PlatUtils.getReqData("spay",reqMap,"post");

			String plain=reqdata.getPlain();
			// The signature is URL-encoded so that characters reserved in query strings survive.
			// The plain part is used exactly as getReqData produced it.
			String sign= URLEncoder.encode(reqdata.getSign(),"UTF-8");
			// The result is "plain&sign=encoded", which the caller appends to the platform's
			// pay-service address.
			String param=plain+"&"+"sign="+sign;
			log_.info("[UMF SDK] Web收银台Get方法的请求param="+param);
			log_.debug("[UMF SDK] Web收银台的最终请求地址=https://pay.soopay.net/spay/pay/payservice.do?"+param);
			return param;
		} catch (ReqDataException e) {
			log_.info("[UMF SDK] 商户请求数据异常"+e);
		} catch (UnsupportedEncodingException e) {
			log_.info("[UMF SDK] Web收银台sign编码异常"+e);
		} catch (IOException e) {
			log_.info("[UMF SDK] H5直连sign编码异常"+e);
		}
		return null;
	}
	
	@Override
	public String H5FrontPageMap(Map RequestMap) 
	{
		try {
			Map reqMap = prepareRequestMap();
			// Same sign-and-return flow as WebFrontPagePayMap, with service pay_req_h5_frontpage.
			reqMap.put("service", "pay_req_h5_frontpage");
			reqMap.put("amt_type", "RMB");
			reqMap.putAll(RequestMap);
			ReqData reqdata = Mer2PlatUtils.getReqData("spay",reqMap,"post");

			String plain=reqdata.getPlain();
			String sign= URLEncoder.encode(reqdata.getSign(),"UTF-8");
			String param=plain+"&"+"sign="+sign;
			log_.info("[UMF SDK] H5收银台Get方法的请求param="+param);
			log_.debug("[UMF SDK] H5收银台的最终请求地址=https://pay.soopay.net/spay/pay/payservice.do?"+param);
			return param;
		} catch (ReqDataException e) {
			log_.info("[UMF SDK] 商户请求数据异常"+e);
		} catch (UnsupportedEncodingException e) {
			log_.info("[UMF SDK] H5收银台sign编码异常"+e);
		} catch (IOException e) {
			log_.info("[UMF SDK] H5直连sign编码异常"+e);
		}
		return null;
	}

	@Override
	public String reconDownloadAddressMap(Map RequestMap)
	{
		try {
			Map reqMap = prepareRequestMap();
			// Sets no file_format_flag default, unlike the download methods. It returns the full
			// address with the signed query appended and downloads nothing itself.
			reqMap.put("service", "download_settle_file");
			reqMap.putAll(RequestMap);
			ReqData reqdata = Mer2PlatUtils.getReqData("spay",reqMap,"post");
			String plain=reqdata.getPlain();
			String sign= URLEncoder.encode(reqdata.getSign(),"UTF-8");
			String param="https://pay.soopay.net/spay/pay/payservice.do?"+plain+"&"+"sign="+sign;
			log_.info("[UMF SDK] 对账文件下载地址："+param);
			return param;
		} catch (ReqDataException e) {
			log_.info("[UMF SDK] 商户请求数据异常"+e);
		} catch (UnsupportedEncodingException e) {
			log_.info("[UMF SDK] sign编码异常"+e);
		} catch (IOException e) {
			log_.info("[UMF SDK] H5直连sign编码异常"+e);
		}
		return null;
	}
	
	@Override
	public String PublicPaymentMap(Map RequestMap) 
	{
		try {
			Map reqMap = prepareRequestMap();
			// Same sign-and-return flow, with service publicnumber_and_verticalcode and amt_type
			// RMB.
			reqMap.put("service", "publicnumber_and_verticalcode");
			reqMap.put("amt_type", "RMB");
			reqMap.putAll(RequestMap);
			ReqData reqdata = Mer2PlatUtils.getReqData("spay",reqMap,"post");

			String plain=reqdata.getPlain();
			String sign= URLEncoder.encode(reqdata.getSign(),"UTF-8");
			String param=plain+"&"+"sign="+sign;
			log_.info("[UMF SDK] 公众号支付Get方法的请求param="+param);
			log_.debug("[UMF SDK] 公众号支付的最终请求地址=https://pay.soopay.net/spay/pay/payservice.do?"+param);
			return param;
		} catch (ReqDataException e) {
			log_.info("[UMF SDK] 商户请求数据异常"+e);
		} catch (UnsupportedEncodingException e) {
			log_.info("[UMF SDK] H5收银台sign编码异常"+e);
		} catch (IOException e) {
			log_.info("[UMF SDK] H5直连sign编码异常"+e);
		}
		return null;
	}
	
	
	public static void printResult(Object obj) 
	{
		String key;
		String val;
		// Logs each entry with its key and value trimmed. null or any non-Map argument fails the
		// instanceof test, so nothing is logged.
		if (obj instanceof Map) 
		{
			for (Map.Entry<String, String> entry : ((Map<String,String>)obj).entrySet()) 
			{
				key = StringUtil.trim(entry.getKey());
				val = StringUtil.trim(entry.getValue());
				log_.info("[UMF SDK] 返回商户最终的结果列表-------->key:" + key + "    val:" + val);
			}
		} 
		else 
		{
			return;
		}
	}

	@Override
	public Map quickOrderMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		// Quick-pay order request with default amt_type RMB.
		reqMap.put("service", "pay_req_shortcut");
		reqMap.put("amt_type", "RMB");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#getSMSMap(java.util.Map)
	 */
	@Override
	public Map getSMSMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "req_smsverify_shortcut");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#FirstPaymentMap(java.util.Map)
	 */
	@Override
	public Map FirstPaymentMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "first_pay_confirm_shortcut");
		// The default identity_type here is "IDENTITY_CARD", whereas the authentication methods
		// use "1".
		reqMap.put("identity_type", "IDENTITY_CARD");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#agreementPaymentMap(java.util.Map)
	 */
	@Override
	public Map agreementPaymentMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "agreement_pay_confirm_shortcut");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#supportBankMap(java.util.Map)
	 */
	@Override
	public Map supportBankMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "query_mer_bank_shortcut");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#signedBankMap(java.util.Map)
	 */
	@Override
	public Map signedBankMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "query_mercust_bank_shortcut");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#bindingApplicationMap(java.util.Map)
	 */
	@Override
	public Map bindingApplicationMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		// media_type defaults to MOBILE for both the bind request and the bind confirmation below.
		reqMap.put("service", "req_bind_verify_shortcut");
		reqMap.put("media_type", "MOBILE");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#bindingConfirmationMap(java.util.Map)
	 */
	@Override
	public Map bindingConfirmationMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "req_bind_confirm_shortcut");
		reqMap.put("media_type", "MOBILE");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#unbindMap(java.util.Map)
	 */
	@Override
	public Map unbindMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "unbind_mercust_protocol_shortcut");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#frontBindingMap(java.util.Map)
	 */
	@Override
	public Map frontBindingMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "bind_req_shortcut_front");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#debitAuthenPayOrderMap(java.util.Map)
	 */
	@Override
	public Map debitAuthenPayOrderMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		// Same service as mobileOrderMap, plus a fixed default pay_type DEBITCARD.
		reqMap.put("service", "pay_req");
		reqMap.put("amt_type", "RMB");
		reqMap.put("pay_type", "DEBITCARD");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#debitAuthenPayGetVerifyCodeMap(java.util.Map)
	 */
	@Override
	public Map debitAuthenPayGetVerifyCodeMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "req_sms_verifycode");
		reqMap.put("media_type", "MOBILE");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#debitAuthenPayConfirmMap(java.util.Map)
	 */
	@Override
	public Map debitAuthenPayConfirmMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		// Three defaults apply, media_type, identity_type and pay_category "02", and each can be
		// replaced by the caller's map.
		reqMap.put("service", "pay_confirm");
		reqMap.put("media_type","MOBILE");
		reqMap.put("identity_type", "IDENTITY_CARD");
		reqMap.put("pay_category", "02");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 子商户--添加商户接口
	 */
	public Map addChildMerInfoMap(Map RequestMap)
	{
		// Child-merchant requests start from an empty map, without prepareRequestMap's common
		// fields, and go through requestChildUmfMap.
		Map reqMap = new HashMap();
		reqMap.put("service", "addChildMerInfo");
		reqMap.putAll(RequestMap);
		try
		{
			/** 敏感字段用联动公钥加密处理*/
			String contActsName = (String) RequestMap.get("contActsName");
			if(StringUtil.isNotEmpty(contActsName))
			{
				contActsName = CipherUtil.ChildEncrypt(contActsName);
				reqMap.put("contActsName", contActsName);
			}
			String lawyer = (String) RequestMap.get("lawyer");
			if(StringUtil.isNotEmpty(lawyer))
			{
				lawyer = CipherUtil.ChildEncrypt(lawyer);
				reqMap.put("lawyer", lawyer);
			}
			String lawyerCardNo = (String) RequestMap.get("lawyerCardNo");
			if(StringUtil.isNotEmpty(lawyerCardNo))
			{
				lawyerCardNo = CipherUtil.ChildEncrypt(lawyerCardNo);
				reqMap.put("lawyerCardNo", lawyerCardNo);
			}
			String ownerName = (String) RequestMap.get("ownerName");
			if(StringUtil.isNotEmpty(ownerName))
			{
				ownerName = CipherUtil.ChildEncrypt(ownerName);
				reqMap.put("ownerName", ownerName);
			}
			String ownerCard = (String) RequestMap.get("ownerCard");
			if(StringUtil.isNotEmpty(ownerCard))
			{
				ownerCard = CipherUtil.ChildEncrypt(ownerCard);
				reqMap.put("ownerCard", ownerCard);
			}
			String bankPhoneNo = (String) RequestMap.get("bankPhoneNo");
			if(StringUtil.isNotEmpty(bankPhoneNo))
			{
				bankPhoneNo = CipherUtil.ChildEncrypt(bankPhoneNo);
				reqMap.put("bankPhoneNo", bankPhoneNo);
			}
			String bankBrhName = (String) RequestMap.get("bankBrhName");
			if(StringUtil.isNotEmpty(bankBrhName))
			{
				bankBrhName = CipherUtil.ChildEncrypt(bankBrhName);
				reqMap.put("bankBrhName", bankBrhName);
			}
			String bankName = (String) RequestMap.get("bankName");
			if(StringUtil.isNotEmpty(bankName))
			{
				bankName = CipherUtil.ChildEncrypt(bankName);
				reqMap.put("bankName", bankName);
			}
			String bankAccount = (String) RequestMap.get("bankAccount");
			if(StringUtil.isNotEmpty(bankAccount))
			{
				bankAccount = CipherUtil.ChildEncrypt(bankAccount);
				reqMap.put("bankAccount", bankAccount);
			}
			// requestChildUmfMap handles its own failures, so exceptions reaching the catch below
			// come from the casts or the encryption.
			return requestChildUmfMap(reqMap);
		}
		catch (Exception e1) {
			log_.info("[UMF SDK] 联动公钥加密异常"+e1);
			// The RuntimeException carries the original exception only as text in its message.
			throw new RuntimeException("[UMF SDK] 联动公钥加密异常:"+e1);
		}
	}

	/**
	 * 子商户上传资质
	 */
	@Override
	public Map uploadMerFileMap(Map RequestMap) 
	{
		// At signing time the map holds only service and the trimmed merId and merUniformId, so
		// the signature covers only those three fields.
		Map reqMap = new HashMap();
		reqMap.put("service", "uploadChildFile");
		reqMap.put("merId", StringUtil.trim(RequestMap.get("merId")));
		reqMap.put("merUniformId", StringUtil.trim(RequestMap.get("merUniformId")));
		ReqData reqdata;
		try 
		{
			// A signing failure is rethrown as a RuntimeException, so this method has two failure
			// modes: this exception, or a null return after an upload failure.
			reqdata = Mer2PlatUtils.getChildReqData("spay",reqMap,"post");
		} 
		catch (ReqDataException e1)
		{
			log_.info("[UMF SDK] 子商户上传资质请求签名异常："+e1);
			throw new RuntimeException("[UMF SDK] 子商户上传资质请求签名异常："+e1);
		}
		// The plain text and the signature travel as ordinary fields of the upload map.
		reqMap.put("plain", reqdata.getPlain());
		reqMap.put("sign", reqdata.getSign());
		// Copied after signing: caller values replace the trimmed merId and merUniformId, and
		// caller keys named plain or sign would replace the computed ones.
		reqMap.putAll(RequestMap);
		// A new uploadChildFile is created on each call. It posts the map to the address in
		// reqdata, and getChildConvertoMap parses the returned text.
		uploadChildFile uploadUtil = new uploadChildFile();
		try 
		{
			String content = uploadUtil.uploadFile(reqMap,reqdata.getUrl());
			log_.debug("[UMF SDK] 子商户入网获取返回原始数据："+content);
			return Mer2Umf.getChildConvertoMap(content);
		} 
		catch (Exception e) 
		{
			// Any upload or parsing failure is logged and gives null.
			log_.info("[UMF SDK] 上传商户资质异常"+e);
		}
		return null;
	}

	/**
	 * 子商户---查询商户入网状态
	 */
	public Map queryMerStateMap(Map RequestMap)
	{
		// Sends the caller's fields with service selectChildMerState and no common fields.
		Map reqMap = new HashMap();
		reqMap.put("service", "selectChildMerState");
		reqMap.putAll(RequestMap);
		return requestChildUmfMap(reqMap);
	}

	/**
	 * 变更子商户入网信息
	 */
	public Map changeChildMerInfoMap(Map RequestMap)
	{
		// Builds exactly what addChildMerInfoMap builds, including service addChildMerInfo and the
		// encryption of the same nine fields.
		Map reqMap = new HashMap();
		reqMap.put("service", "addChildMerInfo");
		reqMap.putAll(RequestMap);
		try
		{
			/** 敏感字段用联动公钥加密处理*/
			String contActsName = (String) RequestMap.get("contActsName");
			if(StringUtil.isNotEmpty(contActsName))
			{
				contActsName = CipherUtil.ChildEncrypt(contActsName);
				reqMap.put("contActsName", contActsName);
			}
			String lawyer = (String) RequestMap.get("lawyer");
			if(StringUtil.isNotEmpty(lawyer))
			{
				lawyer = CipherUtil.ChildEncrypt(lawyer);
				reqMap.put("lawyer", lawyer);
			}
			String lawyerCardNo = (String) RequestMap.get("lawyerCardNo");
			if(StringUtil.isNotEmpty(lawyerCardNo))
			{
				lawyerCardNo = CipherUtil.ChildEncrypt(lawyerCardNo);
				reqMap.put("lawyerCardNo", lawyerCardNo);
			}
			String ownerName = (String) RequestMap.get("ownerName");
			if(StringUtil.isNotEmpty(ownerName))
			{
				ownerName = CipherUtil.ChildEncrypt(ownerName);
				reqMap.put("ownerName", ownerName);
			}
			String ownerCard = (String) RequestMap.get("ownerCard");
			if(StringUtil.isNotEmpty(ownerCard))
			{
				ownerCard = CipherUtil.ChildEncrypt(ownerCard);
				reqMap.put("ownerCard", ownerCard);
			}
			String bankPhoneNo = (String) RequestMap.get("bankPhoneNo");
			if(StringUtil.isNotEmpty(bankPhoneNo))
			{
				bankPhoneNo = CipherUtil.ChildEncrypt(bankPhoneNo);
				reqMap.put("bankPhoneNo", bankPhoneNo);
			}
			String bankBrhName = (String) RequestMap.get("bankBrhName");
			if(StringUtil.isNotEmpty(bankBrhName))
			{
				bankBrhName = CipherUtil.ChildEncrypt(bankBrhName);
				reqMap.put("bankBrhName", bankBrhName);
			}
			String bankName = (String) RequestMap.get("bankName");
			if(StringUtil.isNotEmpty(bankName))
			{
				bankName = CipherUtil.ChildEncrypt(bankName);
				reqMap.put("bankName", bankName);
			}
			String bankAccount = (String) RequestMap.get("bankAccount");
			if(StringUtil.isNotEmpty(bankAccount))
			{
				bankAccount = CipherUtil.ChildEncrypt(bankAccount);
				reqMap.put("bankAccount", bankAccount);
			}
			return requestChildUmfMap(reqMap);
		}
		catch (Exception e1) {
			log_.info("[UMF SDK] 联动公钥加密异常"+e1);
			throw new RuntimeException("[UMF SDK] 联动公钥加密异常:"+e1);
		}
	}

	/**
	 * 下载分账文件
	 */
	public boolean splitFileDownloadMap(Map RequestMap)
	{
		// Settlement-file download flow with a default settle_type SPLITDETAIL. It returns false
		// on any exception.
		Map reqMap = prepareRequestMap();
		/** 设置业务特有的请求参数*/
		reqMap.put("service", "download_settle_file");
		reqMap.put("settle_type","SPLITDETAIL");
		reqMap.put("file_format_flag","1");
		reqMap.putAll(RequestMap);
		boolean result=false;
		try {
			result = Mer2Umf.downloadSettle(reqMap);
		} catch (Exception e) {
			log_.info("[UMF SDK] 分账文件下载异常"+e);
		}
		return result;
	}

	/**
	 * 查询分账订单
	 */
	public Map splitStateMap(Map RequestMap)
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "query_split_order");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 处理分账退款
	 */
	public Map splitRefundMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		// Identical to generalRefundMap for the same input.
		reqMap.put("service", "mer_refund");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 网银直连支付
	 */
	@Override
	public String pBankDirectMap(Map RequestMap) 
	{
		try {
			// Same service as WebFrontPagePayMap, plus a default interface_type "02", returned as
			// a signed query string.
			Map reqMap = prepareRequestMap();
			reqMap.put("service", "req_front_page_pay");
			reqMap.put("amt_type", "RMB");
			reqMap.put("interface_type", "02");
			reqMap.putAll(RequestMap);
			ReqData reqdata = Mer2PlatUtils.getReqData("spay",reqMap,"post");

			String plain=reqdata.getPlain();
			String sign= URLEncoder.encode(reqdata.getSign(),"UTF-8");
			String param=plain+"&"+"sign="+sign;
			log_.info("[UMF SDK] 网银直连Get方法的请求param="+param);
			log_.debug("[UMF SDK] 网银直连的最终请求地址=https://pay.soopay.net/spay/pay/payservice.do?"+param);
			return param;
		} catch (ReqDataException e) {
			log_.info("[UMF SDK] 商户请求数据异常"+e);
		} catch (UnsupportedEncodingException e) {
			log_.info("[UMF SDK] 网银直连sign编码异常"+e);
		} catch (IOException e) {
			log_.info("[UMF SDK] 商户请求数据异常"+e);
		}
		return null;
	}

	/**
	 * 借记卡直连支付
	 */
	@Override
	public Map debitDirectMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		// Uses a fixed default pay_type DEBITCARD; creditDirectMap mirrors it with CREDITCARD and
		// its own service.
		reqMap.put("service", "debit_direct_pay");
		reqMap.put("amt_type", "RMB");
		reqMap.put("pay_type", "DEBITCARD");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 贷记卡直连支付
	 */
	@Override
	public Map creditDirectMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "credit_direct_pay");
		reqMap.put("amt_type", "RMB");
		reqMap.put("pay_type", "CREDITCARD");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#splitReqMap(java.util.Map)
	 */
	@Override
	public Map splitReqMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "split_req");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#publicVerticalMap(java.util.Map)
	 */
	@Override
	public Map publicVerticalMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "verticalcode_order");
		reqMap.put("amt_type", "RMB");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#epaymentOrderMap(java.util.Map)
	 */
	@Override
	public Map epaymentOrderMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "epay_direct_req");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 主扫下单接口(新)
	 */
	@Override
	public Map activeNewScanPaymentMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		// H5AutoConnectMap and H5ConnectMap share this service value. This method sets no auto_pay
		// and posts the request.
		reqMap.put("service", "active_scancode_order_new");
		reqMap.put("amt_type", "RMB");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}
	
	/**
	 * H5自动直联
	 */
	@Override
	public String H5AutoConnectMap(Map RequestMap)
	{
		try {
			// Default auto_pay "TRUE". Instead of posting, it returns the full signed address;
			// failures give null.
			Map reqMap = prepareRequestMap();
			reqMap.put("service", "active_scancode_order_new");
			reqMap.put("amt_type", "RMB");
			reqMap.put("auto_pay", "TRUE");
			reqMap.putAll(RequestMap);
			ReqData reqdata = Mer2PlatUtils.getReqData("spay",reqMap,"post");

			String plain=reqdata.getPlain();
			String sign= URLEncoder.encode(reqdata.getSign(),"UTF-8");
			String param="https://pay.soopay.net/spay/pay/payservice.do?"+plain+"&"+"sign="+sign;
			log_.info("[UMF SDK] H5直连的最终请求地址="+param);
			return param;
		} catch (ReqDataException e) {
			log_.info("[UMF SDK] H5直连商户请求数据异常"+e);
		} catch (UnsupportedEncodingException e) {
			log_.info("[UMF SDK] H5直连sign编码异常"+e);
		} catch (IOException e) {
			log_.info("[UMF SDK] H5直连sign编码异常"+e);
		}
		return null;
	}

	/**
	 * H5接入接口
	 */
	@Override
	public Map H5ConnectMap(Map RequestMap) 
	{
		// Same service with auto_pay "FALSE", posted through requestUmfMap.
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "active_scancode_order_new");
		reqMap.put("amt_type","RMB");
		reqMap.put("auto_pay", "FALSE");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#withdrawalsMap(java.util.Map)
	 */
	@Override
	public Map withdrawalsMap(Map RequestMap)
	{
		Map reqMap = prepareRequestMap();
		// Withdrawal request with service edraw_trans_by_main; queryWithdrawalsMap queries it
		// under its own service.
		reqMap.put("service", "edraw_trans_by_main");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#queryWithdrawalsMap(java.util.Map)
	 */
	@Override
	public Map queryWithdrawalsMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "query_edraw_trans_by_main");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#querySubBalanceMap(java.util.Map)
	 */
	@Override
	public Map querySubBalanceMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "query_account_balance_by_main");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * DZ下单
	 */
	@Override
	public Map DZOrderMap(Map RequestMap) {
		// Same fields as DZURLOrderMap, which signs and returns them as a query string instead of
		// posting.
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "apply_dz_order");
		reqMap.put("amt_type", "RMB");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#DZPayOrderMap(java.util.Map)
	 */
	@Override
	public Map DZPayOrderMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "apply_dz_pay");
		reqMap.put("amt_type", "RMB");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * DZ下单url拼接
	 */
	@Override
	public String DZURLOrderMap(Map RequestMap)
	{
		try {
			// Returns only "plain&sign=encoded", without an address; failures give null.
			Map reqMap = prepareRequestMap();
			reqMap.put("service", "apply_dz_order");
			reqMap.put("amt_type", "RMB");
			reqMap.putAll(RequestMap);
			ReqData reqdata = Mer2PlatUtils.getReqData("spay",reqMap,"post");

			String plain=reqdata.getPlain();
			String sign= URLEncoder.encode(reqdata.getSign(),"UTF-8");
			String param=plain+"&"+"sign="+sign;
			log_.info("[UMF SDK] DZ下单的请求链接参数为="+param);
			return param;
		} catch (ReqDataException e) {
			log_.info("[UMF SDK] DZ下单的请求链接数据异常"+e);
		} catch (UnsupportedEncodingException e) {
			log_.info("[UMF SDK] DZ下单的请求链接sign编码异常"+e);
		} catch (IOException e) {
			log_.info("[UMF SDK] H5直连sign编码异常"+e);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evrera.api.service.UmfService#DZGetSMSMap(java.util.Map)
	 */
	@Override
	public Map DZGetSMSMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		// Same request as quickGetMessageMap for the same input.
		reqMap.put("service", "sms_req_shortcut");
		reqMap.put("media_type", "MOBILE");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * DZ快捷确认支付
	 */
	@Override
	public Map DZConfirmpayMap(Map RequestMap)
	{
		Map reqMap = prepareRequestMap();
		// Confirmation with media_type defaulting to MOBILE.
		reqMap.put("service", "dz_confirm_pay");
		reqMap.put("media_type", "MOBILE");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}
	
	/**
	 * DZ订单查询
	 */
	@Override
	public Map DZQueryOrderMap(Map RequestMap)
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "dz_order_info_query");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 商户发送中签商渠信息(首次)
	 */
	@Override
	public Map CommercialSignOrderMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		// Uses service apply_sms_bind_shortcut with media_type MOBILE; CommercialSignConfirmMap
		// sends confirm_bind_shortcut.
		reqMap.put("service", "apply_sms_bind_shortcut");
		reqMap.put("media_type","MOBILE");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 查询已签约银行信息
	 */
	@Override
	public Map querySignedBankMapNew(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		// The service name ends in "_new", which separates it from the query_mercust_bank_shortcut
		// used by signedBankMap.
		reqMap.put("service", "query_mercust_bank_shortcut_new");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 商户向中签商渠发起首次签约确认
	 */
	@Override
	public Map CommercialSignConfirmMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "confirm_bind_shortcut");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 微信小程序支付
	 */
	@Override
	public Map miniProgramPayMap(Map RequestMap)
	{
		Map reqMap = prepareRequestMap();
		// Posted order with default amt_type RMB, like the online and offline order methods below.
		reqMap.put("service", "wechatminiprogram_order");
		reqMap.put("amt_type", "RMB");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 微信&支付宝在线支付下单
	 */
	@Override
	public Map activeOnlineScanPayMap(Map RequestMap)
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "active_scancode_order_on");
		reqMap.put("amt_type", "RMB");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 微信&支付宝公众号在线支付（service= public_payment_order_on）
	 */
	@Override
	public Map publicOnlinePayMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "public_payment_order_on");
		reqMap.put("amt_type", "RMB");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 微信&支付宝公众号线下支付（service= public_payment_order_off）
	 */
	@Override
	public Map publicUnderlinePayMap(Map RequestMap)
	{
		Map reqMap = prepareRequestMap();
		reqMap.put("service", "public_payment_order_off");
		reqMap.put("amt_type", "RMB");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 查询用户分期金额
	 */
	@Override
	public Map queryUserStagingComamtMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		// Posts the caller's fields with service query_user_staging_comamt and no extra defaults.
		reqMap.put("service", "query_user_staging_comamt");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 获取token
	 */
	@Override
	public Map getTokenMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		// Adds no defaults beyond service get_token, so all other fields come from the caller.
		reqMap.put("service", "get_token");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}

	/**
	 * 特约商户号获取用户unionid（service=get_userid_union）
	 */
	@Override
	public Map getUseridUnionMap(Map RequestMap) 
	{
		Map reqMap = prepareRequestMap();
		// Adds no defaults beyond service get_userid_union.
		reqMap.put("service", "get_userid_union");
		reqMap.putAll(RequestMap);
		return requestUmfMap(reqMap);
	}
	
}
