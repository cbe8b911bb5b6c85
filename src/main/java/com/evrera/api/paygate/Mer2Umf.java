/*
 * Merchant-side client for the payment platform. It builds requests through Mer2PlatUtils, sends
 * them with HttpClientUtil, parses the reply string into a map, and verifies the reply's "plain"
 * text against its "sign" with SignUtil before returning it. retfinalMap then removes the
 * signature fields from that map. The class also downloads settlement files, verifies platform
 * notifications, and builds the "plain&sign=..." text a merchant sends back. All methods are
 * static and share one logger fixed when the class loads.
 */
package com.evrera.api.paygate;

import com.evrera.api.common.ReqData;
import com.evrera.api.exception.ParameterCheckException;
import com.evrera.api.exception.ReqDataException;
import com.evrera.api.exception.VerifyException;
import com.evrera.api.log.ILogger;
import com.evrera.api.log.LogManager;
import com.evrera.api.util.HttpClientUtil;
import com.evrera.api.util.HttpMerParserUtil;
import com.evrera.api.util.Mer2PlatUtils;
import com.evrera.api.util.PlainUtil;
import com.evrera.api.util.SignUtil;
import com.evrera.api.util.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Mer商户请求数据接口:包括商户后台请求、返回报文验签解析、对账文件下载等操作。
 */
public class Mer2Umf {
    
    /**
     * Read once when the class loads, so a later LogManager.setLogger call does not affect this
     * class.
     */
    private static ILogger log_ = LogManager.getLogger();

    /**
     * 商户请求数据:提交请求并验签平台返回数据,返回去除签名信息后的结果
     */
    public static Map postReqToUmp(Map RequestMap) throws Exception {
        // A null result or an empty URL is rejected with ReqDataException before any HTTP call is
        // made.
        ReqData reqdata = Mer2PlatUtils.getReqData("spay", RequestMap, "post");
        if (reqdata != null && StringUtil.isNotEmpty(reqdata.getUrl())) {
            String url = reqdata.getUrl();
            Map reqMap = reqdata.getField();
            String resString = HttpClientUtil.submit(reqMap, url);
            Map resultMap = getConvertoMap(resString);
            // verifyBackMsg returns false both on a bad signature and on an exception inside
            // SignUtil, so both cases end in VerifyException.
            boolean result = verifyBackMsg(StringUtil.trim(resultMap.get("plain")),StringUtil.trim(resultMap.get("sign")));
            if (result) {
                return retfinalMap(resultMap);
            } else {
                throw new VerifyException("[UMF SDK] SDK验签平台返回数据失败!");
            }
        } else {
            throw new ReqDataException("[UMF SDK] 商户请求异常!");
        }
    }

    /**
     * 子商户请求数据:提交请求并验签平台返回数据(UTF-8),返回去除签名信息后的结果
     */
    public static Map postChildReqToUmp(Map RequestMap) throws Exception {
        ReqData reqdata = Mer2PlatUtils.getChildReqData("spay", RequestMap, "post");
        String resString = HttpClientUtil.submit(reqdata.getField(), reqdata.getUrl());
        Map resultMap = getChildConvertoMap(resString);
        // Unlike verifyBackMsg, any exception thrown by childVerify propagates to the caller
        // instead of becoming false.
        if (SignUtil.childVerify(StringUtil.trim(resultMap.get("sign")), StringUtil.trim(resultMap.get("plain")))) {
            return retfinalMap(resultMap);
        } else {
            throw new VerifyException("[UMF SDK] SDK验签平台返回数据失败!");
        }
    }

    /**
     * 子商户平台返回字符串转成map
     */
    public static Map getChildConvertoMap(String resString) throws Exception {
        // Uses the same meta extraction and plain parsing as ordinary replies.
        return getConvertoMap(resString);
    }

    /**
     * Removes the keys in place and returns the same map, so the caller's map changes too. Keys
     * that are absent are simply skipped.
     */
    public static Map retfinalMap(Map fmap) {
        fmap.remove("sign");
        fmap.remove("sign_type");
        fmap.remove("version");
        fmap.remove("plain");
        return fmap;
    }

    /**
     * 对账文件下载
     */
    public static boolean downloadSettle(Map reqmap) throws Exception {
        // All three values are read before "settle_path" is removed. The path stays out of the
        // request fields but is still passed to the download call, along with the merchant id and
        // settlement date.
        String settlepath = StringUtil.trim(reqmap.get("settle_path"));
        String merId = StringUtil.trim(reqmap.get("mer_id"));
        String settledate = StringUtil.trim(reqmap.get("settle_date"));
        if (StringUtil.isNotEmpty(settlepath)) {
            reqmap.remove("settle_path");
            ReqData reqdata = Mer2PlatUtils.getReqData("spay", reqmap, "get");
            return HttpClientUtil.DownloadSettle(reqdata.getField(), reqdata.getUrl(), settlepath, merId, settledate);
        } else {
            log_.info("[UMF SDK] 对账文件商户提供下载路径为空");
            throw new IOException("[UMF SDK] 对账文件商户提供下载路径为空");
        }
    }

    /**
     * 验证签名
     */
    public static boolean verifyBackMsg(String Plain, String Sign) {
        // Starts as false, so an exception from SignUtil.verify is logged and reported as a failed
        // check rather than thrown.
        boolean b = false;
        try {
            b = SignUtil.verify(Sign, Plain);
        } catch (Exception e) {
            log_.info("[UMF SDK] 验证平台签名失败" + e);
        }
        return b;
    }

    /**
     * 平台返回字符串转成map
     */
    private static Map getConvertoMap(String resString) throws Exception {
        // A null or empty reply gives an empty map instead of throwing.
        Map data = new HashMap();
        if (StringUtil.isNotEmpty(resString)) {
            String content = HttpMerParserUtil.getMeta(StringUtil.trim(resString));
            data = PlainUtil.getResPlain(content);
        }
        return data;
    }

    /**
     * 解析并验签平台异步通知
     */
    public static Map getPlatNotifyData(Map data) throws Exception {
        log_.debug("[UMF SDK] 联动支付结果通知请求数据为:" + data);
        if (data != null && data.size() != 0) {
            String sign = StringUtil.trim(data.get("sign"));
            // The sign is taken from the raw notification, while notifyPlain (with false) rebuilds
            // the plain text it is checked against. On success the caller's original map is
            // returned, not retMap.
            Map retMap = PlainUtil.notifyPlain(data, false);
            String plain = StringUtil.trim(retMap.get("plain"));
            boolean checked = SignUtil.verify(sign, plain);
            if (!checked) {
                throw new VerifyException("[UMF SDK] 平台异步通知数据验签失败");
            } else {
                return data;
            }
        } else {
            throw new VerifyException("[UMF SDK] 平台异步通知待解析的数据对象为空");
        }
    }

    /**
     * 生成商户对平台异步通知的响应字符串
     */
    public static String merNotifyResData(Map obj) throws ParameterCheckException {
        Map map = new HashMap();
        map.putAll(PlainUtil.notifyPlain(obj, true));
        String plain = StringUtil.trim(map.get("plain"));
        String sign = StringUtil.trim(map.get("sign"));
        // For example, plain "a=1&b=2" with sign "XYZ" gives "a=1&b=2&sign=XYZ".
        return plain + "&" + "sign" + "=" + sign;
    }

    /**
     * 生成商户对子商户异步通知的响应字符串
     */
    public static String merNotifyChildResData(Map obj) throws ParameterCheckException {
        Map map = new HashMap();
        // Same output layout as merNotifyResData, but plain and sign come from
        // PlainUtil.conChildMeta.
        map.putAll(PlainUtil.conChildMeta(obj));
        String plain = StringUtil.trim(map.get("plain"));
        String sign = StringUtil.trim(map.get("sign"));
        return plain + "&" + "sign" + "=" + sign;
    }

}
