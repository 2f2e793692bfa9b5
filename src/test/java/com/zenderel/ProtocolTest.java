/*
 * Robolectric tests of the request and reply envelope that MyHttpChliet and MyHttpChlietPic build
 * around a trade code and a JSON body. The first two tests post to whatever Contans.STSURL and
 * STSURLPIC already point at. The others call ownServer first, which points both URLs at a
 * loopback HttpServer. That server records each request's headers and body and answers with the
 * current reply and status fields. aes, md5, plain and sealed build replies in the envelope
 * format, and call runs one client and collects every callback value. tearDown restores both URLs
 * and stops the server.
 */
package com.zenderel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;
import com.zenderel.net.MyHttpChliet;
import com.zenderel.net.MyHttpChlietPic;
import com.zenderel.util.Contans;
import com.zenderel.util.PreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProtocolTest {
    /**
     * Serves both as the CBC IV for aes and as the suffix appended before hashing in every
     * dataSign check.
     */
    private static final String IV = "0102030405060708";
    private Activity activity;
    private HttpServer server;
    /**
     * Synchronized because the server's handler thread adds entries while the test thread reads
     * them.
     */
    private final List<Headers> heads = Collections.synchronizedList(new ArrayList<>());
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<>());
    /**
     * Volatile because the test thread sets these and the server thread reads them; reply must be
     * set before any request reaches ownServer.
     */
    private volatile String reply;
    private volatile int status = 200;
    /**
     * Kept so tearDown can undo the URL rewrites that ownServer makes to the shared static fields.
     */
    private final String sts = Contans.STSURL, stspic = Contans.STSURLPIC;

    @Before
    public void setUp() throws Exception {
        Host.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each test starts with enFlag "0", which headersAndBodyPlainOrSealedByEnFlag shows makes
        // requests go out sealed.
        PreferencesUtils.putSharePre(activity, "enFlag", "0");
    }

    @After
    public void tearDown() {
        Contans.STSURL = sts;
        Contans.STSURLPIC = stspic;
        if (server != null) {
            server.stop(0);
        }
    }

    /** A server of the test's own on another port that records each request and answers {@link #reply}. */
    private void ownServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            InputStream is = ex.getRequestBody();
            // Reads the body a byte at a time until read returns -1.
            for (int n; (n = is.read()) >= 0; ) {
                in.write(n);
            }
            // Recorded before the reply is written, so the entry already exists by the time the
            // caller's callback fires.
            heads.add(ex.getRequestHeaders());
            bodies.add(in.toString("UTF-8"));
            byte[] out = reply.getBytes(UTF_8);
            // The length is the UTF-8 byte count, not the character count; status can be set to
            // 500 to test error handling.
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Contans.STSURL = base + "sts/";
        Contans.STSURLPIC = base + "stspic/";
    }

    /**
     * AES/CBC/PKCS5Padding with the fixed key and IV, in either mode: encrypts replies in sealed
     * and decrypts dataReq when checking a sent request.
     */
    private static byte[] aes(int mode, byte[] in) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec("PLACEHOLDER_KEY_".getBytes(UTF_8), "AES"), new IvParameterSpec(IV.getBytes(UTF_8)));
        return c.doFinal(in);
    }

    /**
     * Lower-case hex, two digits per byte; Formatter treats a negative byte as unsigned, so byte
     * -1 becomes "ff" and byte 10 becomes "0a".
     */
    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    /**
     * plain("0000", "{\"v\":1}") gives {"head":{"_rd":"0000","_rm":"m"},"body":{"v":1}}, with the
     * body spliced in as raw JSON text.
     */
    private static String plain(String rd, String body) {
        return "{\"head\":{\"_rd\":\"" + rd + "\",\"_rm\":\"m\"},\"body\":" + body + "}";
    }

    /**
     * dataResp carries resp encrypted and Base64 encoded, while dataSign hashes signed; passing
     * text other than resp as signed yields a signature that does not match.
     */
    private static String sealed(String resp, String signed) throws Exception {
        return new JSONObject().put("dataResp", Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, resp.getBytes(UTF_8))))
                .put("dataSign", md5(signed + IV)).toString();
    }

    /** Every answer the caller gets, once the first has come. */
    private List<String> call(boolean pic, String code, String json) throws Exception {
        // Holds every callback value, so the tests can assert that a reply produced exactly one
        // answer.
        List<String> got = new ArrayList<>();
        if (pic) {
            new MyHttpChlietPic(activity, code, new JSONObject(json), got::add);
        } else {
            new MyHttpChliet(activity, code, new JSONObject(json), got::add);
        }
        // Waits up to 30 s for the first answer, then runs 200 ms more so that a second callback
        // would show up in the list.
        assertTrue(Host.runUntil(() -> !got.isEmpty(), 30000));
        Host.run(200);
        return got;
    }

    @Test
    public void envelopeBothWaysWithTheServer() throws Exception {
        // Without ownServer this goes to the configured server: code 0001 must return a params
        // array containing IP000092, and the pic client's 0019 must return a newVersion field.
        String params = call(false, "0001", "{}").get(0);
        assertTrue(params, new JSONObject(params).getJSONArray("params").toString().contains("IP000092"));
        assertTrue(new JSONObject(call(true, "0019", "{\"cn\":\"02\"}").get(0)).has("newVersion"));
    }

    @Test
    public void replyReachesTheCallerWhenMemoryIsCollectedBeforeItIsHandled() throws Exception {
        // Neither client is referenced after construction, so the repeated gc calls over about two
        // seconds test that both requests still deliver their callbacks.
        List<String> got = new ArrayList<>();
        new MyHttpChliet(activity, "0000", new JSONObject(), got::add);
        new MyHttpChlietPic(activity, "0000", new JSONObject(), got::add);
        for (int i = 0; i < 20; i++) {
            System.gc();
            Thread.sleep(100);
        }
        assertTrue(Host.runUntil(() -> got.size() == 2, 30000));
    }

    @Test
    public void headersAndBodyPlainOrSealedByEnFlag() throws Exception {
        ownServer();
        PreferencesUtils.putSharePre(activity, "userId", "10001");
        PreferencesUtils.putSharePre(activity, "token", "tkX");
        // With enFlag "1", requests go out as plain JSON with the headers checked below.
        PreferencesUtils.putSharePre(activity, "enFlag", "1");
        reply = plain("0000", "{\"v\":1}");
        assertEquals("{\"v\":1}", call(false, "0019", "{\"cn\":\"02\"}").get(0));
        Headers h = heads.get(0);
        // _cn is copied from the request's cn field, and _si carries the trade code.
        assertEquals("02", h.getFirst("_cn"));
        assertEquals("0019", h.getFirst("_si"));
        assertEquals("10001", h.getFirst("_ui"));
        assertEquals("tkX", h.getFirst("_tn"));
        assertEquals(Contans.getDeviceId(activity), h.getFirst("_ci"));
        assertEquals("1.0.0", h.getFirst("versionNumber"));
        assertEquals("OEM001", h.getFirst("_on"));
        assertTrue(h.getFirst("_tm").matches("\\d+"));
        assertEquals("{\"cn\":\"02\"}", bodies.get(0));

        // With enFlag "0", the pic client seals the request and must open a correctly signed
        // sealed reply, returning only its body as one answer.
        PreferencesUtils.putSharePre(activity, "enFlag", "0");
        String resp = plain("0000", "{\"v\":2}");
        reply = sealed(resp, resp);
        assertEquals("[{\"v\":2}]", call(true, "0019", "{\"cn\":\"02\"}").toString());
        assertEquals("007", heads.get(1).getFirst("_sc"));
        JSONObject sent = new JSONObject(bodies.get(1));
        // The MIME decoder tolerates line breaks inside the Base64 text; the request's dataSign
        // uses the same md5(json + IV) scheme as replies.
        String json = new String(aes(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(sent.getString("dataReq"))), UTF_8);
        assertEquals("{\"cn\":\"02\"}", json);
        assertEquals(md5(json + IV), sent.getString("dataSign"));

        // Code 0000 goes out as plain "{}" even under enFlag "0", and its reply reaches the caller
        // unopened.
        reply = "{\"enFlag\":\"0\"}";
        assertEquals(reply, call(false, "0000", "{}").get(0));
        assertEquals("{}", bodies.get(2));
    }

    @Test
    public void tamperedSignOtherRdOrErrorStatusGivesNull() throws Exception {
        ownServer();
        String ok = plain("0000", "{\"v\":1}");
        // Runs for both clients: a signature over other text, a valid seal whose _rd is 9998, and
        // an HTTP 500 must each give exactly one null.
        for (boolean pic : new boolean[]{false, true}) {
            reply = sealed(ok, plain("0000", "{\"v\":666}"));
            assertNull(call(pic, "0019", "{}").get(0));
            String other = plain("9998", "{}");
            reply = sealed(other, other);
            assertNull(call(pic, "0019", "{}").get(0));
            status = 500;
            assertEquals("[null]", call(pic, "0019", "{}").toString());
            status = 200;
        }
    }

    @Test
    public void picLogsOutOn8000And0001AndPassesOn8001() throws Exception {
        ownServer();
        List<String> broadcasts = new ArrayList<>();
        // Collects the success extra of every loginsucceed broadcast sent during the loop.
        activity.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("success"));
            }
        }, new IntentFilter("loginsucceed"));
        // userId, jpushId and token are refilled before each code so that each round can see
        // whether they were cleared.
        for (String rd : new String[]{"8000", "0001", "8001"}) {
            for (String key : new String[]{"userId", "jpushId", "token"}) {
                PreferencesUtils.putSharePre(activity, key, key + "1");
            }
            String resp = plain(rd, "{}");
            reply = sealed(resp, resp);
            List<String> got = call(true, "0205", "{}");
            assertEquals(rd, 1, got.size());
            // 8000 and 0001 log out, giving null and empty preferences; 8001 hands the caller the
            // code string itself and leaves the preferences untouched.
            boolean out = !rd.equals("8001");
            assertEquals(rd, out ? null : "8001", got.get(0));
            for (String key : new String[]{"userId", "jpushId", "token"}) {
                assertEquals(rd, out ? "" : key + "1", PreferencesUtils.getSharePreStr(activity, key));
            }
        }
        // One broadcast with success "0" per logout, and none for 8001.
        assertEquals("[0, 0]", broadcasts.toString());
    }

    @Test
    public void noNetworkGivesNullAndMyHttpChlietsToast() throws Exception {
        ownServer();
        // With no active network, both clients answer null synchronously, before any looper runs.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        List<String> got = new ArrayList<>();
        new MyHttpChlietPic(activity, "0019", new JSONObject(), got::add);
        assertEquals(1, got.size());
        // Only MyHttpChliet shows the network toast; the pic client stays silent.
        assertNull(ShadowToast.getTextOfLatestToast());
        new MyHttpChliet(activity, "0019", new JSONObject(), got::add);
        assertEquals(2, got.size());
        assertNull(got.get(0));
        assertNull(got.get(1));
        assertEquals("您的网络好像不太给力，请稍后重试！", ShadowToast.getTextOfLatestToast());
        // After 500 ms more, the empty header list shows that neither client sent a request.
        Host.run(500);
        assertTrue(heads.isEmpty());
    }
}
