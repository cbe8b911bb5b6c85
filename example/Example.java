/*
 * Walks through one payment cycle with UmfServiceImpl for merchant 60000100 and prints each
 * result: a WeChat scan-code payment, a query of the same order, a full refund, a page-pay link
 * and a download of today's settlement file. The order map is the base of the refund and the link,
 * so all three share one order id and date.
 */
import com.evrera.api.service.UmfService;
import com.evrera.api.service.UmfServiceImpl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A merchant's use of the library: pays, queries, refunds, builds a page-pay link and downloads the day's
 * settlement file. Run by example/run.sh against the platform stand-in (plat.url and plat.cert.path set there).
 */
public class Example {
    public static void main(String[] args) {
        String merId = "60000100";
        UmfService service = new UmfServiceImpl(merId, "stubs/keys/merchant.key.der");
        String date = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        // Millisecond time gives each run a new order id.
        String orderId = "EX" + System.currentTimeMillis();

        Map<String, String> order = new HashMap<String, String>();
        order.put("mer_id", merId);
        order.put("order_id", orderId);
        order.put("mer_date", date);
        order.put("amount", "100");
        order.put("goods_inf", "example");
        order.put("scancode_type", "WECHAT");
        System.out.println("scan-code payment: " + service.activeScanPaymentMap(order));
        System.out.println("order query:       " + service.querytodayOrderMap(order));

        // A copy, so the refund fields added here do not reach the order map that the link below
        // reuses.
        Map<String, String> refund = new HashMap<String, String>(order);
        refund.put("refund_no", "R" + orderId);
        refund.put("refund_amount", "100");
        refund.put("org_amount", "100");
        System.out.println("refund:            " + service.generalRefundMap(refund));

        // The link is the plat.url base, then the payservice path, then the signed query text that
        // WebFrontPagePayMap returns.
        System.out.println("web page-pay link: " + System.getProperty("plat.url") + "/spay/pay/payservice.do?"
                + service.WebFrontPagePayMap(order));

        Map<String, String> settle = new HashMap<String, String>();
        settle.put("mer_id", merId);
        settle.put("settle_date", date);
        settle.put("settle_path", "target");
        boolean saved = service.reconciliationDownloadMap(settle);
        // The printed name follows the settle_path/merId_date.txt pattern that
        // HttpClientUtil.DownloadSettle writes.
        System.out.println("settlement file:   " + saved + ", target/" + merId + "_" + date + ".txt");
    }
}
