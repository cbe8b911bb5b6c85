/*
 * Shared fixtures for the tests: one UmfServiceImpl for merchant 60000100, one platform server
 * made by start, helpers that build maps and sign or verify as the platform and the merchant do,
 * and notified, which runs a short-lived notify endpoint for notification round trips. start must
 * run before SERVICE sends anything, because it sets plat.url and plat.cert.path. PkCertFactory
 * reads plat.cert.path for the platform certificate, and requests go to the plat.url address.
 */
package com.evrera.api;

import static org.junit.Assert.assertTrue;

import com.evrera.api.service.UmfServiceImpl;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import standin.PlatformStandIn;

/** The test merchant, and the platform stand-in started once for all tests that need it. */
public class TestPlatform {
    public static final String MER_ID = "60000100";
    /**
     * Key and certificate files are resolved relative to the working directory.
     */
    public static final String KEYS = "stubs/keys/";
    /**
     * Created when the class loads, before start sets any system property.
     */
    public static final UmfServiceImpl SERVICE = new UmfServiceImpl(MER_ID, KEYS + "merchant.key.der");
    /**
     * Made once and kept, so every test class shares one server and its stored data.
     */
    private static PlatformStandIn standIn;

    /**
     * synchronized so that two test classes starting together make only one server. The properties
     * are set again on every call because a test may have changed them.
     */
    public static synchronized PlatformStandIn start() throws Exception {
        if (standIn == null) {
            standIn = new PlatformStandIn(0, KEYS);
        }
        // The server is given port 0, and the address here takes the actual port from port().
        System.setProperty("plat.url", "http://127.0.0.1:" + standIn.port());
        System.setProperty("plat.cert.path", KEYS + "platform.crt.der");
        return standIn;
    }

    /**
     * Takes keys and values in turn, so map("a","1","b","2") gives {a=1, b=2}. An odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    public static Map<String, String> map(String... keyVals) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keyVals.length; i += 2) {
            map.put(keyVals[i], keyVals[i + 1]);
        }
        return map;
    }

    /**
     * Checks a SHA1withRSA signature against the merchant certificate. charset must match the one
     * used for signing, which is GBK in these tests.
     */
    public static boolean merchantSigned(String plain, String sign, String charset) throws Exception {
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initVerify((X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(Files.newInputStream(Paths.get(KEYS + "merchant.crt.der"))));
        sig.update(plain.getBytes(charset));
        return sig.verify(Base64.getDecoder().decode(sign));
    }

    /** a platform signature, as the platform signs its answers and notifications */
    public static String platformSign(String plain) throws Exception {
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Files.readAllBytes(Paths.get(KEYS + "platform.key.der")))));
        // For ASCII-only text, GB18030 bytes equal GBK and UTF-8 bytes, so the platform and
        // merchant sides agree on the plain text the tests use.
        sig.update(plain.getBytes("GB18030"));
        return Base64.getEncoder().encodeToString(sig.sign());
    }

    /**
     * Lets method references that throw checked exceptions, such as notifyDataParserMap, be passed
     * where a Function could not take them.
     */
    public interface Parser {
        Map<?, ?> parse(String query) throws Exception;
    }

    /**
     * Gives trigger a merchant's notify address that parses each notification and answers with the META page
     * around what answer returns; returns the parsed notification once the stand-in has checked the answer.
     */
    public static Map<?, ?> notified(Parser parser, Function<Map<?, ?>, String> answer, Consumer<String> trigger)
            throws Exception {
        // Hands each parsed notification from the server thread to the test thread.
        BlockingQueue<Map<?, ?>> received = new LinkedBlockingQueue<Map<?, ?>>();
        // Binds a loopback server to a free port chosen by the system.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notify", ex -> {
            byte[] body;
            try {
                // Parses the raw query, still URL-encoded, as the notification arrived.
                Map<?, ?> data = parser.parse(ex.getRequestURI().getRawQuery());
                received.add(data);
                // The answer is wrapped in the MobilePayPlatform META tag, the form that
                // HttpMerParserUtil.getMeta reads.
                body = ("<META NAME=\"MobilePayPlatform\" CONTENT=\"" + answer.apply(data) + "\">").getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                // A parse failure answers with the exception text and adds nothing to the queue,
                // so the poll below waits 10 seconds and returns null.
                body = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            // Sends status 200 with the exact body length, and then the body.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            trigger.accept("http://127.0.0.1:" + server.getAddress().getPort() + "/notify");
            // Waits at most 10 seconds and gets null if no notification was parsed in time.
            Map<?, ?> data = received.poll(10, TimeUnit.SECONDS);
            // The server's record of the merchant's answer must start with "verified ". If nothing
            // arrives within 10 seconds, poll returns null and startsWith throws
            // NullPointerException.
            assertTrue(standIn.notifyAnswers.poll(10, TimeUnit.SECONDS).startsWith("verified "));
            return data;
        } finally {
            // Stops the notify endpoint at once, whether the checks passed or failed.
            server.stop(0);
        }
    }
}
