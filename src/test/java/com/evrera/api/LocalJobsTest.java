/*
 * Tests the calls and helpers that need no platform: signature generation, the page and link
 * builders, the default https address, DataUtil input conversion and the choice of logger in
 * LogManager. Signatures are checked against the merchant certificate over GBK bytes with
 * TestPlatform.merchantSigned. Every rejected-input case goes through expectParameterCheck.
 */
package com.evrera.api;

import static com.evrera.api.TestPlatform.MER_ID;
import static com.evrera.api.TestPlatform.SERVICE;
import static com.evrera.api.TestPlatform.map;
import static com.evrera.api.TestPlatform.merchantSigned;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evrera.api.exception.ParameterCheckException;
import com.evrera.api.log.ILogger;
import com.evrera.api.log.Log4jLogger;
import com.evrera.api.log.LogManager;
import com.evrera.api.service.UmfServiceImpl;
import com.evrera.api.util.DataUtil;
import com.evrera.api.util.Mer2PlatUtils;

import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/** The jobs that need no platform. */
public class LocalJobsTest {

    @Test
    public void generateSignSignsThePlainWithTheMerchantKey() throws Exception {
        // sign_type and the empty goods_inf are left out of the plain, so the signed text is
        // amount, mer_id and order_id in key order.
        String sign = SERVICE.generateSign(map("mer_id", MER_ID, "order_id", "O1", "amount", "100", "sign_type", "RSA",
                "goods_inf", ""));
        assertTrue(merchantSigned("amount=100&mer_id=" + MER_ID + "&order_id=O1", sign, "GBK"));
        assertFalse(merchantSigned("amount=101&mer_id=" + MER_ID + "&order_id=O1", sign, "GBK"));
        // Merchant 99999999 has no key registered, so the call must throw ParameterCheckException.
        expectParameterCheck(() -> SERVICE.generateSign(map("mer_id", "99999999", "order_id", "O1")));
    }

    @Test
    public void mobileGenerateSignMapSignsTheFourValuesInUpperCaseHex() throws Exception {
        // The mobile signature covers the values of merId, orderId, amount and orderDate joined
        // with no separators, and it comes back as uppercase hexadecimal.
        String sign = SERVICE.mobileGenerateSignMap(map("merId", MER_ID, "orderId", "O2", "amount", "1", "orderDate", "20261212"));
        assertEquals(sign.toUpperCase(), sign);
        // Each pair of hex digits becomes one byte, so "3F" gives 63. The bytes are then
        // Base64-encoded so that merchantSigned can check them.
        byte[] bytes = new byte[sign.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(sign.substring(2 * i, 2 * i + 2), 16);
        }
        assertTrue(merchantSigned(MER_ID + "O2" + "1" + "20261212", Base64.getEncoder().encodeToString(bytes), "GBK"));
        // A blank orderId, with amount and orderDate missing, must be rejected.
        expectParameterCheck(() -> SERVICE.mobileGenerateSignMap(map("merId", MER_ID, "orderId", " ")));
    }

    @Test
    public void pageBuildersReturnTheSignedPlain() throws Exception {
        Map<String, String> req = map("mer_id", MER_ID, "order_id", "O3", "amount", "1");
        // Each builder returns signed query text. check confirms that the service name and one
        // fixed field are in the plain and that the signature verifies, although the request gave
        // neither of them.
        check(SERVICE.WebFrontPagePayMap(req), "service=req_front_page_pay", "amt_type=RMB");
        check(SERVICE.H5FrontPageMap(req), "service=pay_req_h5_frontpage", "amt_type=RMB");
        check(SERVICE.PublicPaymentMap(req), "service=publicnumber_and_verticalcode", "amt_type=RMB");
        check(SERVICE.pBankDirectMap(req), "service=req_front_page_pay", "interface_type=02");
        check(SERVICE.DZURLOrderMap(req), "service=apply_dz_order", "version=4.0");
        // The download address and the H5 link are full URLs at the built-in https address, and
        // only the part after '?' is the signed query.
        String address = SERVICE.reconDownloadAddressMap(map("mer_id", MER_ID, "settle_date", "20261212"));
        assertTrue(address.startsWith("https://pay.soopay.net/spay/pay/payservice.do?"));
        check(address.substring(address.indexOf('?') + 1), "service=download_settle_file", "settle_date=20261212");
        address = SERVICE.H5AutoConnectMap(req);
        assertTrue(address.startsWith("https://pay.soopay.net/spay/pay/payservice.do?"));
        check(address.substring(address.indexOf('?') + 1), "service=active_scancode_order_new", "auto_pay=TRUE");
        // A request carrying service no_such_service must be rejected with
        // ParameterCheckException.
        expectParameterCheck(() -> SERVICE.WebFrontPagePayMap(map("mer_id", MER_ID, "service", "no_such_service")));
    }

    @Test
    public void requestsWithoutPlatUrlGoToTheBuiltInAddressOverHttps() throws Exception {
        new UmfServiceImpl(MER_ID, TestPlatform.KEYS + "merchant.key.der");
        // clearProperty returns the old value so that finally can put it back. If plat.url was
        // unset before, it stays unset.
        String platUrl = System.clearProperty("plat.url");
        try {
            assertTrue(Mer2PlatUtils.getReqData("spay", map("mer_id", MER_ID, "service", "query_order"), "post")
                    .getUrl().startsWith("https://"));
            assertTrue(Mer2PlatUtils.getChildReqData("spay", map("merId", MER_ID), "post").getUrl().startsWith("https://"));
        } finally {
            if (platUrl != null) {
                System.setProperty("plat.url", platUrl);
            }
        }
    }

    private static void check(String param, String... inPlain) throws Exception {
        // check splits at the last "&sign="; offset 6 is the length of "&sign=". The signature is
        // URL-decoded before it is verified.
        int pos = param.lastIndexOf("&sign=");
        String plain = param.substring(0, pos);
        for (String field : inPlain) {
            // Putting "&" on both sides makes a field match only a whole pair, so amt_type=RMB
            // does not match amt_type=RMBX.
            assertTrue(plain, ("&" + plain + "&").contains("&" + field + "&"));
        }
        assertTrue(merchantSigned(plain, URLDecoder.decode(param.substring(pos + 6), "UTF-8"), "GBK"));
    }

    @Test
    public void dataUtilTakesMapsAndServletRequests() {
        Map<String, String> map = map("a", "1");
        // A Map comes back as the same object, not a copy.
        assertSame(map, DataUtil.getData(map));
        // The proxy answers getParameterNames, which has no arguments, with the names a and b. It
        // answers getParameter("a") with " 1 " and gives null for any other name.
        Function<Object[], Object> answer = args -> args == null ? Collections.enumeration(map("a", "", "b", "").keySet())
                : "a".equals(args[0]) ? " 1 " : null;
        HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletRequest.class}, (proxy, method, args) -> answer.apply(args));
        // Values are trimmed, and b, whose parameter is null, stays in the map with null rather
        // than being dropped.
        assertEquals(map("a", "1", "b", null), DataUtil.getData(request));
        // A String is neither a Map nor a request, so getData must reject it.
        expectParameterCheck(() -> DataUtil.getData("a=1"));
    }

    @Test
    public void logManagerUsesLog4jOrTheLoggerSet() {
        // Log4j is on the test classpath, so the default logger is Log4jLogger.
        assertTrue(LogManager.getLogger() instanceof Log4jLogger);
        ILogger logger = new Log4jLogger();
        LogManager.setLogger(logger);
        try {
            assertSame(logger, LogManager.getLogger());
        } finally {
            // Setting null restores the default, so other tests see Log4jLogger again.
            LogManager.setLogger(null);
        }
    }

    /**
     * Passes only when the call throws ParameterCheckException; any other exception propagates and
     * fails the test.
     */
    static void expectParameterCheck(Runnable call) {
        try {
            call.run();
            fail("no ParameterCheckException");
        } catch (ParameterCheckException expected) {
        }
    }
}
