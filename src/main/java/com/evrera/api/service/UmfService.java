package com.evrera.api.service;

import java.util.Map;

//设计UmfService接口,规定定义哪些方法

public interface UmfService
{

	// UMF Pocket的主被扫接口
	public Map activeScanPaymentMap(Map request);

	// API_UMF Pocket 的被主扫接口
	public Map passiveScanPaymentMap(Map request);

	// API_UMF-EWallet--下单接口
	public Map quickPayOrderMap(Map request);

	// API_UMF-EWallet--获取短信验证码接口
	public Map quickGetMessageMap(Map request);

	// API_UMF-EWallet--提交绑卡及支付接口
	public Map quickPayConfirmMap(Map request);

	// API_UMF-EWallet--查询银行卡绑定限制信息接口
	public Map quickQuerybankSupportMap(Map request);

	// API_UMF-EWallet--撤销绑卡申请
	public Map quickCancelSurrenderMap(Map request);

	// API_UMF-EWallet--查询卡信息接口
	public Map quickOrderMap(Map request);

	// API_UMF-EWallet新增查询获取短信接口
	public Map getSMSMap(Map request);

	// API_UMF-OrderPayment--获取短信验证码接口
	public Map FirstPaymentMap(Map request);

	// API_UMF-OrderPayment--订单支付接口
	public Map agreementPaymentMap(Map request);

	// API_UMF-OrderPayment--查询支持银行卡接口
	public Map supportBankMap(Map request);

	// API_UMF-OrderPayment--查询已授权银行卡接口
	public Map signedBankMap(Map request);

	// API_UMF-MobileBinding--申请绑卡鉴权
	public Map bindingApplicationMap(Map request);

	// API_UMF-MobileBinding--提交鉴权信息确认绑卡
	public Map bindingConfirmationMap(Map request);

	// API_UMF-MobileBinding--解除绑定银行卡
	public Map unbindMap(Map request);

	// API_UMF-ClearingDirect--提交短信校验码并完成绑卡支付
	public Map frontBindingMap(Map request);

	// API_UMF-DirectConnection--下单确认接口
	public Map debitAuthenPayOrderMap(Map request);

	// API_UMF-DirectConnection--获取短信验证码接口
	public Map debitAuthenPayGetVerifyCodeMap(Map request);

	// API_UMF-DirectConnection--确认支付及绑卡接口
	public Map debitAuthenPayConfirmMap(Map request);

	/**
	 * Comment: 查询历史订单信息
	 */
	public Map queryhistoryOrderMap(Map request);

	/**
	 * Comment: 查询当日订单信息
	 */
	public Map querytodayOrderMap(Map request);

	/**
	 * Comment: 取消交易
	 */
	public Map cancelTradeMap(Map request);

	/**
	 * Comment: 通用退款
	 */
	public Map generalRefundMap(Map request);

	/**
	 * Comment: 查询退款状态
	 */
	public Map queryRefundStateMap(Map request);

	/**
	 * Comment: 补充退款信息
	 */
	public Map remedyRefundInformationMap(Map request);

	/**
	 * Comment: 付款交易
	 */
	public Map paymentOrderMap(Map request);

	/**
	 * Comment: 电子账户付款交易
	 */
	public Map epaymentOrderMap(Map request);

	/**
	 * Comment: 查询付款交易状态
	 */
	public Map queryPaymentStatusMap(Map request);

	/**
	 * Comment: 查询账户余额
	 */
	public Map queryAccountBalanceMap(Map request);

	/**
	 * Comment: 借记卡认证信息
	 */
	public Map debitCardAuthenticationMap(Map request);

	/**
	 * Comment: 贷记卡认证信息
	 */
	public Map creditCardAuthenticationMap(Map request);

	/**
	 * Comment: 商户身份信息认证
	 */
	public Map identityAuthenticationMap(Map request);

	/**
	 * Comment: 对账文件下载
	 */
	public boolean reconciliationDownloadMap(Map filemap);

	/**
	 * Comment: 文件下载地址查询
	 */
	public String reconDownloadAddressMap(Map request);

	/**
	 * Comment: 授权名单下载
	 */
	public boolean authorityDownloadMap(Map request);

	/**
	 * Comment: 暂扣名单下载
	 */
	public boolean paymentDownloadMap(Map request);

	/**
	 * Comment: 商户私钥证书
	 */
	public void addMerPrivateCertMap(Map metaobj);

	/**
	 * Parses a notification received as a raw string into a map. Unlike most methods here, it
	 * declares a checked Exception, so callers must handle failures. The map-based methods take
	 * raw Maps of request fields and return raw Maps, so key names and value types are not checked
	 * at compile time.
	 */
	public Map notifyDataParserMap(String data) throws Exception;

	/**
	 * Comment: 商户对平台通知plain的处理方法
	 */
	public String responseUMFMap(Map responseMap);

	/**
	 * Comment: 获取sign
	 */
	public String generateSign(Map request);

	/**
	 * Comment: 验签
	 */
	public boolean verifySign(String plain, String sign);

	// 移动sdk集成
	/**
	 * Comment: 移动终端支付下单
	 */
	public Map mobileOrderMap(Map request);

	/**
	 * Comment: 移动终端sign生成
	 */
	public String mobileGenerateSignMap(Map<String, String> request);

	/**
	 * Comment: 展示收银台
	 */
	public String WebFrontPagePayMap(Map request);

	/**
	 * Returns a String, like WebFrontPagePayMap and H5AutoConnectMap, rather than a response map.
	 * It takes the same raw Map of request fields as the other methods, so any required keys are
	 * not enforced by the signature.
	 */
	public String H5FrontPageMap(Map request);

	// 对公
	/**
	 * Comment: 对公交易下单
	 */
	public String PublicPaymentMap(Map request);

	/**
	 * Comment: 获取token
	 */
	public Map getTokenMap(Map request);

	/**
	 * <pre>
	 *         MER_001_添加子商户
	 *         </pre>
	 */
	public Map addChildMerInfoMap(Map request);

	/**
	 * <pre>
	 *         MER_002_商户文件上传
	 *         </pre>
	 */
	public Map uploadMerFileMap(Map request);

	/**
	 * <pre>
	 *         MER_003_商户信息查询
	 *         </pre>
	 */
	public Map queryMerStateMap(Map request);

	/**
	 * <pre>
	 *         MER_004_商户信息变更
	 *         </pre>
	 */
	public Map changeChildMerInfoMap(Map request);

	/**
	 * Child-merchant counterpart of notifyDataParserMap. It takes the raw notification string and
	 * may throw a checked Exception, which every caller has to catch or declare.
	 */
	public Map notifyChildParserMap(String data) throws Exception;

	/**
	 * Builds the reply string for a child-merchant notification, the counterpart of responseUMFMap
	 * for platform notifications. Its input is a raw Map, as with the other methods.
	 */
	public String responseChildNotifyMap(Map responseMap);

	/**
	 * <pre>
	 *         MER_005_分账对账文件下载
	 *         </pre>
	 */
	public boolean splitFileDownloadMap(Map request);

	/**
	 * <pre>
	 *         MER_006_分账查询
	 *         </pre>
	 */
	public Map splitStateMap(Map request);

	/**
	 * <pre>
	 *         MER_007_分账主订单退款
	 *         </pre>
	 */
	public Map splitRefundMap(Map request);

	/**
	 * <pre>
	 *         MER_008_分账子订单退款
	 *         </pre>
	 */
	public Map splitSubRefundMap(Map request);

	// 直连对接合作银行平台
	/**
	 * Comment: 银行直连对私下单
	 */
	public String pBankDirectMap(Map request);

	/**
	 * Comment: 借记直连
	 */
	public Map debitDirectMap(Map request);

	/**
	 * Comment: 贷记直连
	 */
	public Map creditDirectMap(Map request);

	/**
	 * <pre>
	 *         支持单接口的分账接口
	 *         </pre>
	 */
	public Map splitReqMap(Map request);

	/**
	 * <pre>
	 *         对公垂直渠道接入
	 *         </pre>
	 */
	public Map publicVerticalMap(Map request);

	// 支持单接口版本控制的被扫接口
	public Map activeNewScanPaymentMap(Map request);

	// H5自动连接接口
	public String H5AutoConnectMap(Map request);

	// 手机H5接口
	public Map H5ConnectMap(Map request);

	/**
	 * Comment: 提现
	 */
	public Map withdrawalsMap(Map request);

	/**
	 * Comment: 提现查询
	 */
	public Map queryWithdrawalsMap(Map request);

	/**
	 * Comment: 查询子商户余额
	 */
	public Map querySubBalanceMap(Map request);

	/**
	 * Comment: DZ下单
	 */
	public Map DZOrderMap(Map request);

	/**
	 * Comment: DZ支付
	 */
	public Map DZPayOrderMap(Map request);

	/**
	 * Comment: DZ下单url拼接
	 */
	public String DZURLOrderMap(Map request);

	/**
	 * Comment: DZ获取短信验证码
	 */
	public Map DZGetSMSMap(Map request);

	/**
	 * Comment: DZ快捷确认支付
	 */
	public Map DZConfirmpayMap(Map request);

	/**
	 * Comment: DZ订单查询
	 */
	public Map DZQueryOrderMap(Map request);

	/**
	 * Comment: 商户发送中签商渠信息(首次)
	 */
	public Map CommercialSignOrderMap(Map request);

	/**
	 * Comment: 商户向中签商渠发起首次签约确认
	 */
	public Map CommercialSignConfirmMap(Map request);

	/**
	 * Comment: 查询已签约银行信息
	 */
	public Map querySignedBankMapNew(Map request);

	/**
	 * Comment: 微信小程序支付
	 */
	public Map miniProgramPayMap(Map request);

	/**
	 * Comment: 微信&支付宝在线支付下单
	 */
	public Map activeOnlineScanPayMap(Map request);

	/**
	 * Comment: 微信&支付宝公众号在线支付
	 */
	public Map publicOnlinePayMap(Map request);

	/**
	 * Comment: 微信&支付宝公众号线下支付
	 */
	public Map publicUnderlinePayMap(Map request);

	/**
	 * Comment: 查询用户分期金额
	 */
	public Map queryUserStagingComamtMap(Map request);

	/**
	 * Comment: 特约商户号获取用户unionid
	 */
	public Map getUseridUnionMap(Map request);

}
