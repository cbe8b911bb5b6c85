package com.evrera.api;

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

import standin.PlatformStandIn;

/** The test merchant, and the platform stand-in started once for all tests that need it. */
public class TestPlatform {
    public static final String MER_ID = "60000100";
    public static final String KEYS = "stubs/keys/";
    public static final UmfServiceImpl SERVICE = new UmfServiceImpl(MER_ID, KEYS + "merchant.key.der");
    private static PlatformStandIn standIn;

    public static synchronized PlatformStandIn start() throws Exception {
        if (standIn == null) {
            standIn = new PlatformStandIn(0, KEYS);
        }
        System.setProperty("plat.url", "http://127.0.0.1:" + standIn.port());
        System.setProperty("plat.cert.path", KEYS + "platform.crt.der");
        return standIn;
    }

    public static Map<String, String> map(String... keyVals) {
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < keyVals.length; i += 2) {
            map.put(keyVals[i], keyVals[i + 1]);
        }
        return map;
    }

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
        sig.update(plain.getBytes("GB18030"));
        return Base64.getEncoder().encodeToString(sig.sign());
    }

    public interface Reply {
        String to(String query) throws Exception;
    }

    /** a merchant's notify address: answers each query with the META page around what reply returns */
    public static HttpServer notifyAddress(Reply reply) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/notify", ex -> {
            byte[] body;
            try {
                body = ("<META NAME=\"MobilePayPlatform\" CONTENT=\"" + reply.to(ex.getRequestURI().getRawQuery()) + "\">")
                        .getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                body = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    public static String notifyUrl(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/notify";
    }
}
