/*
 * Tests the UmfService calls that reach the payment platform, here a local server started once
 * through TestPlatform; the tests inspect it through its lastRequest field. The tests cover every
 * call that takes and returns a Map, a scan payment followed by a query and a refund, replies that
 * fail verification, the four file downloads, a payment notification round trip and checks of
 * platform signatures. order() gives every order the same merchant, mer_date 20261212 and amount
 * 100.
 */
package com.evrera.api;

import static com.evrera.api.TestPlatform.KEYS;
import static com.evrera.api.TestPlatform.MER_ID;
import static com.evrera.api.TestPlatform.SERVICE;
import static com.evrera.api.TestPlatform.map;
import static com.evrera.api.TestPlatform.platformSign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evrera.api.exception.RetDataException;
import com.evrera.api.exception.VerifyException;
import com.evrera.api.service.UmfService;
import com.evrera.api.service.UmfServiceImpl;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.PlatformStandIn;

/** The jobs that reach the payment platform, through its stand-in. */
public class PaymentJobsTest {
    /**
     * Child-merchant calls take merId rather than mer_id, so the sweep over all calls leaves them
     * out.
     */
    static final List<String> CHILD_JOBS = Arrays.asList("addChildMerInfoMap", "uploadMerFileMap", "queryMerStateMap",
            "changeChildMerInfoMap");
    static PlatformStandIn standIn;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        standIn = TestPlatform.start();
    }

    /**
     * Returns a new mutable map on each call, so a test can add fields without affecting another.
     */
    static Map<String, String> order(String orderId) {
        return map("mer_id", MER_ID, "order_id", orderId, "mer_date", "20261212", "amount", "100");
    }

    @Test
    public void everyPaymentRequestIsAnswered() throws Exception {
        // Pays order ALL first, so the calls in the sweep below refer to an order the server
        // already holds.
        SERVICE.activeScanPaymentMap(order("ALL"));
        // Reflection picks every interface method whose return type is Map and whose first
        // parameter is a Map. A new method of that shape is swept automatically and must accept
        // this order.
        for (Method method : UmfService.class.getMethods()) {
            if (method.getReturnType() == Map.class && method.getParameterTypes()[0] == Map.class
                    && !CHILD_JOBS.contains(method.getName())) {
                Map<?, ?> answer = (Map<?, ?>) method.invoke(SERVICE, order("ALL"));
                assertEquals(method.getName(), "0000", answer.get("ret_code"));
                assertEquals("ALL", answer.get("order_id"));
                // Answers must carry only business fields, with no sign, version or plain.
                assertFalse(answer.containsKey("sign") || answer.containsKey("version") || answer.containsKey("plain"));
            }
        }
        Map<String, String> req = order("CARD");
        req.put("card_id", "6222020000000001");
        assertEquals("0000", SERVICE.debitCardAuthenticationMap(req).get("ret_code"));
        // The server's last request must hold the card number as it was given.
        assertEquals("6222020000000001", standIn.lastRequest.get("card_id"));
    }

    @Test
    public void scanCodePaymentIsQueriedAndRefunded() {
        Map<?, ?> paid = SERVICE.activeScanPaymentMap(order("S1"));
        assertEquals("TRADE_SUCCESS", SERVICE.querytodayOrderMap(order("S1")).get("trade_state"));
        Map<String, String> refund = order("S1");
        refund.put("refund_no", "R1");
        Map<?, ?> refunded = SERVICE.generalRefundMap(refund);
        assertEquals("TRADE_REFUND", refunded.get("trade_state"));
        // The refund must name the same trade_no as the payment.
        assertEquals(paid.get("trade_no"), refunded.get("trade_no"));
        // An order never paid gives ret_code 00060780 instead of 0000.
        assertEquals("00060780", SERVICE.generalRefundMap(order("NEVER_SENT")).get("ret_code"));
    }

    @Test
    public void answersThatDoNotCheckAndServicesOutsideTheRuleGiveNull() {
        // With the merchant certificate in place of the platform's, the reply cannot verify and
        // the query must return null. The finally block restores the platform certificate.
        System.setProperty("plat.cert.path", KEYS + "merchant.crt.der");
        try {
            assertNull(SERVICE.querytodayOrderMap(order("S1")));
        } finally {
            System.setProperty("plat.cert.path", KEYS + "platform.crt.der");
        }
        Map<String, String> req = order("X1");
        req.put("service", "no_such_service");
        // requestUmfMap is static and takes the service name from the map; an unlisted name must
        // give null.
        assertNull(UmfServiceImpl.requestUmfMap(req));
    }

    @Test
    public void downloadsWriteTheFileUnderSettlePath() throws Exception {
        SERVICE.activeScanPaymentMap(order("D1"));
        String dir = folder.getRoot().getPath();
        // The four downloads share one shape, a map in and a boolean out, and one file name,
        // merId_settleDate.txt, so each run overwrites the file before it is read.
        List<Function<Map<String, String>, Boolean>> downloads = Arrays.asList(SERVICE::reconciliationDownloadMap,
                SERVICE::authorityDownloadMap, SERVICE::paymentDownloadMap, SERVICE::splitFileDownloadMap);
        List<String> marks = Arrays.asList("service=download_settle_file", "service=download_commauth_file",
                "settle_type=ENPAY", "settle_type=SPLITDETAIL");
        for (int i = 0; i < downloads.size(); i++) {
            // marks.get(i) is the text that the file from downloads.get(i) must contain.
            assertTrue(downloads.get(i).apply(map("mer_id", MER_ID, "settle_date", "20261212", "settle_path", dir)));
            String file = new String(Files.readAllBytes(new File(dir, MER_ID + "_20261212.txt").toPath()), "UTF-8");
            // The row D1,20261212,100,TRADE_SUCCESS comes from the payment made at the start of
            // this test.
            assertTrue(file, file.contains(marks.get(i)) && file.contains("D1,20261212,100,TRADE_SUCCESS"));
        }
        // Without settle_path the download must return false.
        assertFalse(SERVICE.reconciliationDownloadMap(map("mer_id", MER_ID, "settle_date", "20261212")));
    }

    @Test
    public void notificationIsParsedAndAnswered() throws Exception {
        Map<String, String> req = order("N1");
        // The payment carries a notify_url that points at the local notify endpoint.
        // notifyDataParserMap must then return the order fields plus trade_state, with no sign.
        assertEquals(map("mer_id", MER_ID, "order_id", "N1", "mer_date", "20261212", "amount", "100", "trade_state",
                "TRADE_SUCCESS"), TestPlatform.notified(SERVICE::notifyDataParserMap, SERVICE::responseUMFMap, url -> {
                    req.put("notify_url", url);
                    SERVICE.activeScanPaymentMap(req);
                }));
    }

    @Test
    public void platformSignaturesAreChecked() throws Exception {
        // Already in key order: amount, mer_id, order_id.
        String plain = "amount=100&mer_id=" + MER_ID + "&order_id=V1";
        String sign = platformSign(plain);
        // verifySign must accept the platform's signature over this text and reject the same
        // signature once one digit of the text changes.
        assertTrue(SERVICE.verifySign(plain, sign));
        assertFalse(SERVICE.verifySign(plain.replace("100", "101"), sign));
        // The signature is URL-encoded as it would arrive in a query string, and the changed
        // amount must make notifyDataParserMap throw VerifyException.
        String changed = plain.replace("100", "101") + "&sign=" + URLEncoder.encode(sign, "UTF-8");
        try {
            SERVICE.notifyDataParserMap(changed);
            fail("changed notification accepted");
        } catch (VerifyException expected) {
        }
        try {
            // An empty notification must throw RetDataException rather than VerifyException.
            SERVICE.notifyDataParserMap("");
            fail("empty notification accepted");
        } catch (RetDataException expected) {
        }
    }
}
