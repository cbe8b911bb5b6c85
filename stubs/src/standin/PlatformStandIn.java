/*
 * A stand-in of the payment platform, for the tests and the example only: the real platform cannot be
 * reached here. Plain Java (JDK only), following ../shared/platform-protocol.md. It checks the merchant's
 * signatures against the test merchant's certificate, decrypts the fields the library encrypts with its own
 * key, keeps the orders and child merchants it is sent in memory, and answers, signed with its key, from what
 * it received. Run: java -cp CLASSES standin.PlatformStandIn PORT [KEY_DIR], KEY_DIR defaulting to stubs/keys.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlatformStandIn {
    static final List<String> ENCRYPTED = Arrays.asList(("card_id,valid_date,cvv2,pass_wd,identity_code,card_holder,"
            + "recv_account,recv_user_name,identity_holder,identityCode,cardHolder,mer_cust_name,account_name,"
            + "bank_account,endDate,license_num,document_no").split(","));
    static final List<String> CHILD_ENCRYPTED = Arrays.asList(("contActsName,lawyer,lawyerCardNo,ownerName,ownerCard,"
            + "bankPhoneNo,bankBrhName,bankName,bankAccount").split(","));
    static final List<String> ORDER_LOOKUPS = Arrays.asList("query_order", "mer_order_info_query", "dz_order_info_query",
            "mer_cancel", "mer_refund", "split_refund_req");
    static final Pattern META = Pattern.compile("<META NAME=\"MobilePayPlatform\" CONTENT=\"([^\"]*)\"",
            Pattern.CASE_INSENSITIVE);

    private final HttpServer server;
    private final PrivateKey platformKey;
    private final PublicKey merchantKey;
    private final AtomicLong tradeNo = new AtomicLong(System.currentTimeMillis());
    /** payment orders by mer_id/order_id, with their decrypted fields and trade_state */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** child merchants by merId, with their decrypted fields and state */
    public final Map<String, Map<String, String>> childMerchants = new ConcurrentHashMap<>();
    /** the decrypted fields of the last payment request */
    public volatile Map<String, String> lastRequest;
    /** one line per notification sent: "verified ..." when the merchant's answer checked, else why not */
    public final BlockingQueue<String> notifyAnswers = new LinkedBlockingQueue<>();

    public PlatformStandIn(int port, String keyDir) throws Exception {
        platformKey = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(keyDir, "platform.key.der"))));
        try (InputStream in = new FileInputStream(Paths.get(keyDir, "merchant.crt.der").toFile())) {
            merchantKey = CertificateFactory.getInstance("X.509").generateCertificate(in).getPublicKey();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/spay/pay/payservice.do", ex -> respond(ex, false));
        server.createContext("/spay_restPay/restpay.do", ex -> respond(ex, true));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        PlatformStandIn standIn = new PlatformStandIn(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/keys");
        System.out.println("platform stand-in listening on http://127.0.0.1:" + standIn.port());
    }

    private void respond(HttpExchange ex, boolean child) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String query = ex.getRequestURI().getRawQuery();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (!child && "GET".equals(ex.getRequestMethod())) {
                download(ex, query);
            } else if (child && type != null && type.startsWith("multipart/")) {
                send(ex, page(upload(parse(query, true), new String(body, StandardCharsets.ISO_8859_1)), "UTF-8"));
            } else if (child) {
                send(ex, page(childMerchant(parse(new String(body, StandardCharsets.UTF_8), true)), "UTF-8"));
            } else {
                send(ex, page(payment(parse(new String(body, StandardCharsets.UTF_8), true)), "GB18030"));
            }
        } catch (Exception e) {
            byte[] msg = e.toString().getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, msg.length);
            ex.getResponseBody().write(msg);
        }
        ex.close();
    }

    private Map<String, String> payment(Map<String, String> req) throws Exception {
        Map<String, String> ans = new TreeMap<>();
        for (String key : new String[] {"mer_id", "order_id", "mer_date", "amount", "refund_no"}) {
            if (req.containsKey(key)) {
                ans.put(key, req.get(key));
            }
        }
        ans.put("version", "4.0");
        if (!verify(plainOf(req), req.get("sign"), "GBK")) {
            return refuse(ans, "00060001", "merchant sign check failed");
        }
        String failed = decrypt(req, ENCRYPTED, "GBK");
        if (failed != null) {
            return refuse(ans, "00060002", "field " + failed + " does not decrypt");
        }
        lastRequest = req;
        String service = req.get("service");
        String key = req.get("mer_id") + "/" + req.get("order_id");
        Map<String, String> order = orders.get(key);
        if (ORDER_LOOKUPS.contains(service)) {
            if (order == null) {
                return refuse(ans, "00060780", "order " + req.get("order_id") + " not found");
            }
            if ("mer_cancel".equals(service)) {
                order.put("trade_state", "TRADE_CLOSED");
            } else if (service.contains("refund")) {
                order.put("trade_state", "TRADE_REFUND");
            }
            for (String field : new String[] {"mer_date", "amount", "trade_no", "trade_state"}) {
                ans.put(field, order.get(field));
            }
        } else {
            ans.put("trade_no", String.valueOf(tradeNo.incrementAndGet()));
            if (req.containsKey("order_id") && req.containsKey("amount")) {
                order = new TreeMap<>(req);
                order.put("trade_no", ans.get("trade_no"));
                order.put("trade_state", "TRADE_SUCCESS");
                orders.put(key, order);
                ans.put("trade_state", "TRADE_SUCCESS");
                if (req.containsKey("notify_url")) {
                    Map<String, String> notice = new TreeMap<>();
                    for (String field : new String[] {"mer_id", "order_id", "mer_date", "amount", "trade_state"}) {
                        notice.put(field, order.get(field));
                    }
                    notifyMerchant(req.get("notify_url"), notice, "GBK");
                }
            }
        }
        ans.put("ret_code", "0000");
        ans.put("ret_msg", "success");
        return ans;
    }

    private Map<String, String> childMerchant(Map<String, String> req) throws Exception {
        Map<String, String> ans = new TreeMap<>();
        String merId = req.get("merId");
        ans.put("merId", merId);
        if (!plainOf(req).equals(req.get("plain")) || !verify(req.get("plain"), req.get("sign"), "UTF-8")) {
            return refuse(ans, "00060001", "merchant sign check failed");
        }
        String failed = decrypt(req, CHILD_ENCRYPTED, "UTF-8");
        if (failed != null) {
            return refuse(ans, "00060002", "field " + failed + " does not decrypt");
        }
        Map<String, String> kept = childMerchants.get(merId);
        if ("addChildMerInfo".equals(req.get("service"))) {
            req.put("state", kept == null ? "AUDITING" : kept.get("state"));
            childMerchants.put(merId, kept = req);
            if (req.containsKey("notifyUrl")) {
                Map<String, String> notice = new TreeMap<>();
                for (String field : new String[] {"merId", "licenseNo", "state"}) {
                    notice.put(field, kept.get(field));
                }
                notifyMerchant(req.get("notifyUrl"), notice, "UTF-8");
            }
        } else if (kept == null) {
            return refuse(ans, "00060781", "merchant " + merId + " not found");
        }
        ans.put("licenseNo", kept.get("licenseNo"));
        ans.put("state", kept.get("state"));
        ans.put("ret_code", "0000");
        ans.put("ret_msg", "success");
        return ans;
    }

    private Map<String, String> upload(Map<String, String> req, String body) throws Exception {
        int files = body.split("form-data; name=\"file\"", -1).length - 1;
        Map<String, String> ans = new TreeMap<>();
        ans.put("merId", req.get("merId"));
        ans.put("fileCount", String.valueOf(files));
        if (!verify(req.get("plain"), req.get("sign"), "UTF-8")) {
            return refuse(ans, "00060001", "merchant sign check failed");
        }
        if (files < 4) {
            return refuse(ans, "00060003", "at least 4 images are needed");
        }
        ans.put("ret_code", "0000");
        ans.put("ret_msg", "success");
        return ans;
    }

    private void download(HttpExchange ex, String query) throws Exception {
        int pos = query.lastIndexOf("&sign=");
        String plain = query.substring(0, Math.max(pos, 0));
        Map<String, String> req = parse(plain, false);
        if (!verify(plain, URLDecoder.decode(query.substring(pos + 6), "UTF-8"), "GBK")) {
            send(ex, page(refuse(new TreeMap<>(), "00060001", "merchant sign check failed"), "GB18030"));
            return;
        }
        StringBuilder file = new StringBuilder("mer_id=" + req.get("mer_id") + ",settle_date=" + req.get("settle_date")
                + ",settle_type=" + req.get("settle_type") + ",service=" + req.get("service") + "\n");
        for (Map<String, String> order : orders.values()) {
            if (order.get("mer_id").equals(req.get("mer_id"))) {
                file.append(order.get("order_id")).append(',').append(order.get("mer_date")).append(',')
                        .append(order.get("amount")).append(',').append(order.get("trade_state")).append('\n');
            }
        }
        send(ex, file.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** calls the merchant's notify address with the signed notice, then checks the merchant's signed answer */
    private void notifyMerchant(String address, Map<String, String> notice, String answerCharset) {
        new Thread(() -> {
            try {
                StringBuilder query = new StringBuilder();
                notice.values().removeIf(val -> val == null);
                for (Map.Entry<String, String> entry : notice.entrySet()) {
                    query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
                }
                query.append("sign=").append(URLEncoder.encode(sign(plainOf(notice), "GB18030"), "UTF-8"));
                HttpURLConnection conn = (HttpURLConnection) new URL(address + "?" + query).openConnection();
                Matcher meta = META.matcher(new String(readAll(conn.getInputStream()), StandardCharsets.UTF_8));
                String content = meta.find() ? meta.group(1) : "";
                int pos = content.lastIndexOf("&sign=");
                boolean ok = pos > 0 && verify(content.substring(0, pos), content.substring(pos + 6), answerCharset);
                notifyAnswers.add((ok ? "verified " : "refused ") + content);
            } catch (Exception e) {
                notifyAnswers.add("failed " + e);
            }
        }).start();
    }

    private String decrypt(Map<String, String> req, List<String> names, String charset) {
        for (String name : names) {
            if (req.containsKey(name)) {
                try {
                    javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(javax.crypto.Cipher.DECRYPT_MODE, platformKey);
                    req.put(name, new String(cipher.doFinal(Base64.getDecoder().decode(req.get(name))), charset));
                } catch (Exception e) {
                    return name;
                }
            }
        }
        return null;
    }

    private static Map<String, String> refuse(Map<String, String> ans, String code, String msg) {
        ans.put("ret_code", code);
        ans.put("ret_msg", msg);
        return ans;
    }

    /** fields without sign, sign_type, plain and empty values, keys ascending, key=value joined by & */
    static String plainOf(Map<String, String> fields) {
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(fields).entrySet()) {
            String key = entry.getKey();
            if (!key.equals("sign") && !key.equals("sign_type") && !key.equals("plain") && entry.getValue() != null
                    && !entry.getValue().isEmpty()) {
                plain.append(plain.length() == 0 ? "" : "&").append(key).append('=').append(entry.getValue());
            }
        }
        return plain.toString();
    }

    private boolean verify(String plain, String sign, String charset) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(merchantKey);
            sig.update(plain.getBytes(charset));
            return sig.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private String sign(String plain, String charset) throws Exception {
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(platformKey);
        sig.update(plain.getBytes(charset));
        return Base64.getEncoder().encodeToString(sig.sign());
    }

    private byte[] page(Map<String, String> ans, String charset) throws Exception {
        String plain = plainOf(ans);
        return ("<html><head><META NAME=\"MobilePayPlatform\" CONTENT=\"" + plain + "&sign=" + sign(plain, charset)
                + "\"></head><body></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parse(String text, boolean urlEncoded) throws Exception {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] keyVal = pair.split("=", 2);
            String val = keyVal.length < 2 ? "" : keyVal[1];
            fields.put(keyVal[0], urlEncoded ? URLDecoder.decode(val, "UTF-8") : val);
        }
        return fields;
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
