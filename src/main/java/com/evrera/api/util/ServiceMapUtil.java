/*
 * Holds the service names the SDK accepts, as a map from each name to itself that the static block
 * fills once from the comma-separated list. Looking up a listed name returns that name, and any
 * other name returns null. PaymentJobsTest expects a request naming an unlisted service to come
 * back null.
 */
package com.evrera.api.util;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK支持的平台服务
 */
public class ServiceMapUtil {
	/**
	 * Names must be separated by commas alone, with no spaces, because split does not trim them.
	 */
	private static final String services = "active_scancode_order,active_scancode_order_new,active_scancode_order_on,"
			+ "agreement_pay_confirm_shortcut,apply_dz_order,apply_dz_pay,apply_pay_shortcut,apply_sms_bind_shortcut,"
			+ "bind_req_shortcut_front,comm_auth,confirm_bind_shortcut,confirm_pay_shortcut,credit_direct_pay,"
			+ "debit_direct_pay,download_commauth_file,download_settle_file,dz_confirm_pay,dz_order_info_query,"
			+ "edraw_trans_by_main,epay_direct_req,first_pay_confirm_shortcut,get_token,get_userid_union,mer_cancel,"
			+ "mer_order_info_query,mer_refund,mer_refund_query,passive_scancode_pay,pay_confirm,pay_req,"
			+ "pay_req_h5_frontpage,pay_req_shortcut,public_payment_order_off,public_payment_order_on,"
			+ "publicnumber_and_verticalcode,query_account_balance,query_account_balance_by_main,"
			+ "query_edraw_trans_by_main,query_mer_bank_shortcut,query_mercust_bank_shortcut,"
			+ "query_mercust_bank_shortcut_new,query_order,query_split_order,query_user_staging_comamt,"
			+ "refund_info_replenish,req_bind_confirm_shortcut,req_bind_verify_shortcut,req_front_page_pay,"
			+ "req_sms_verifycode,req_smsverify_shortcut,sms_req_shortcut,split_refund_req,split_req,transfer_direct_req,"
			+ "transfer_query,unbind_mercust_protocol_shortcut,verticalcode_order,wechatminiprogram_order";

	/**
	 * getServiceRule hands out this same mutable map, so a caller that puts or removes a name
	 * changes the rule for every later lookup in the JVM.
	 */
	private static final Map<String, String> serviceRule = new HashMap<String, String>();

	static {
		for (String service : services.split(",")) {
			// A name listed twice collapses into one entry.
			serviceRule.put(service, service);
		}
	}

	public static Map<String, String> getServiceRule() {
		return serviceRule;
	}
}
