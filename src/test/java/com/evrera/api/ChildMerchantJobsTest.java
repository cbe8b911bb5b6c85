/*
 * Tests the child-merchant calls against the local platform server: adding and changing a child
 * merchant, querying its state, uploading qualification files, and parsing and answering child
 * notifications. Child requests use the key merId, not mer_id. The @BeforeClass method starts the
 * shared server through TestPlatform and registers keys for child merchants C1 and C2. The tests
 * read the server's childMerchants store, and each test uses its own merchant id so stored entries
 * do not clash.
 */
package com.evrera.api;

import static com.evrera.api.TestPlatform.KEYS;
import static com.evrera.api.TestPlatform.MER_ID;
import static com.evrera.api.TestPlatform.SERVICE;
import static com.evrera.api.TestPlatform.map;
import static com.evrera.api.TestPlatform.platformSign;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.evrera.api.exception.VerifyException;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.PlatformStandIn;

/** The child-merchant jobs, through the platform stand-in. */
public class ChildMerchantJobsTest {
    static PlatformStandIn standIn;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        standIn = TestPlatform.start();
        // Both child ids point at the test merchant's key file.
        SERVICE.addMerPrivateCertMap(map("C1.mer.prikey.path", KEYS + "merchant.key.der", "C2.mer.prikey.path",
                KEYS + "merchant.key.der"));
    }

    @Test
    public void childMerchantIsAddedAndChangedWithEncryptedFields() {
        // The test name says lawyer and bankAccount travel encrypted; the values the server stores
        // must still equal the originals.
        Map<?, ?> added = SERVICE.addChildMerInfoMap(map("merId", "C1", "licenseNo", "L1", "lawyer", "张三", "bankAccount",
                "6222020000000001"));
        // The answer must hold only these fields: lawyer and bankAccount are not echoed back, and
        // no sign or plain key is left.
        assertEquals(map("merId", "C1", "licenseNo", "L1", "state", "AUDITING", "ret_code", "0000", "ret_msg", "success"), added);
        assertEquals("张三", standIn.childMerchants.get("C1").get("lawyer"));
        assertEquals("6222020000000001", standIn.childMerchants.get("C1").get("bankAccount"));
        assertEquals("0000", SERVICE.changeChildMerInfoMap(map("merId", "C1", "licenseNo", "L1", "bankName", "工商银行"))
                .get("ret_code"));
        assertEquals("工商银行", standIn.childMerchants.get("C1").get("bankName"));
    }

    @Test
    public void stateOfAnAddedMerchantIsQueried() {
        // Before C2 is added, the query gives ret_code 00060781, not 0000.
        assertEquals("00060781", SERVICE.queryMerStateMap(map("merId", "C2")).get("ret_code"));
        SERVICE.addChildMerInfoMap(map("merId", "C2", "licenseNo", "L2"));
        assertEquals("AUDITING", SERVICE.queryMerStateMap(map("merId", "C2")).get("state"));
        // With the merchant's own certificate in place of the platform's, the reply cannot pass
        // its signature check, and the query must return null rather than throw. The finally block
        // restores the platform certificate for the later tests.
        System.setProperty("plat.cert.path", KEYS + "merchant.crt.der");
        try {
            assertNull(SERVICE.queryMerStateMap(map("merId", "C2")));
        } finally {
            System.setProperty("plat.cert.path", KEYS + "platform.crt.der");
        }
    }

    @Test
    public void qualificationImagesAreUploaded() throws Exception {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("merId", MER_ID);
        req.put("merUniformId", "U1");
        // Four empty files, file0 to file3, must give fileCount 4.
        for (int i = 0; i < 4; i++) {
            req.put("file" + i, folder.newFile("image" + i + ".jpg"));
        }
        assertEquals("4", SERVICE.uploadMerFileMap(req).get("fileCount"));
        // Adding file4 to file6 brings the count to 7, which is still accepted.
        for (int i = 4; i < 7; i++) {
            req.put("file" + i, folder.newFile("image" + i + ".jpg"));
        }
        Map<?, ?> answer = SERVICE.uploadMerFileMap(req);
        assertEquals("0000", answer.get("ret_code"));
        assertEquals("7", answer.get("fileCount"));
        req.remove("file0");
        // With file0 removed, six files remain, file1 to file6, and the call must return null.
        assertNull(SERVICE.uploadMerFileMap(req));
    }

    @Test
    public void childNotificationIsParsedAndAnswered() throws Exception {
        // notified gives addChildMerInfoMap a local notify address. The server then notifies it,
        // notifyChildParserMap parses the notification and responseChildNotifyMap answers. The
        // parsed map must hold only the notification's fields.
        assertEquals(map("merId", MER_ID, "licenseNo", "L9", "state", "AUDITING"), TestPlatform.notified(
                SERVICE::notifyChildParserMap, SERVICE::responseChildNotifyMap,
                url -> SERVICE.addChildMerInfoMap(map("merId", MER_ID, "licenseNo", "L9", "notifyUrl", url))));
        // The text the platform signs is in key order: licenseNo, merId, state.
        String plain = "licenseNo=L9&merId=" + MER_ID + "&state=AUDITING";
        try {
            // The signature made for the AUDITING text is attached to a PASSED text, so parsing
            // must throw VerifyException. The signature is URL-encoded because Base64 can contain
            // + and /.
            SERVICE.notifyChildParserMap(plain.replace("AUDITING", "PASSED") + "&sign="
                    + URLEncoder.encode(platformSign(plain), "UTF-8"));
            fail("changed child notification accepted");
        } catch (VerifyException expected) {
        }
    }
}
