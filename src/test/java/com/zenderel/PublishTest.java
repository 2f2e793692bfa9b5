/*
 * Robolectric tests of the publish flow: the filter pages of PicNextActivity, composing and
 * sending an article in ReleaseActivity, and choosing a place in CheckAddressActivity. setUp puts
 * a loopback relay in front of the original Contans.STSURLPIC. The relay forwards each request
 * with its protocol headers, returns the upstream reply, and records the trade code and decrypted
 * request in trades, so codes() can assert the order of calls. The helpers openFilters,
 * openRelease, openAddress and loggedIn seed ImageSelectObservable and preferences before building
 * each screen. published checks the outcome shared by every successful publish.
 */
package com.zenderel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.sun.net.httpserver.HttpServer;
import com.zenderel.activity.*;
import com.zenderel.adapter.LocationInfo;
import com.zenderel.net.AESUtils;
import com.zenderel.util.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.*;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest {
    private Application app;
    private HttpServer wire;
    private String server;
    private Intent asked;
    /** The trades the app sent to the stub server: code and plain request. */
    private final List<String[]> trades = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
        PreferencesUtils.putSharePre(app, "ifadd", "0");
        // The original URL, which the relay forwards to and tearDown restores.
        server = Contans.STSURLPIC;
        wire = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        wire.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            byte[] body = read(ex.getRequestBody());
            // Forwards to the original base URL plus the last path segment, so upstream sees the
            // same trade path.
            HttpURLConnection c = (HttpURLConnection) new URL(server + path.substring(path.lastIndexOf('/') + 1)).openConnection();
            c.setDoOutput(true);
            for (String h : ex.getRequestHeaders().keySet()) {
                // HttpServer's Headers normalise names to an upper-case first letter with the rest
                // lower-case, so Content-Type arrives as Content-type; the underscore headers keep
                // their names.
                if (h.startsWith("_") || h.equalsIgnoreCase("Content-Type")) {
                    c.setRequestProperty(h, ex.getRequestHeaders().getFirst(h));
                }
            }
            // Writing to the output stream after setDoOutput(true) makes HttpURLConnection send a
            // POST.
            c.getOutputStream().write(body);
            byte[] out = read(c.getInputStream());
            try {
                JSONObject req = new JSONObject(new String(body, "UTF-8"));
                // The code is the four characters before the path's last three; for a path ending
                // "/0205xyz" that is "0205". Requests without dataReq are recorded with an empty
                // string.
                trades.add(new String[]{path.substring(path.length() - 7, path.length() - 3),
                        req.has("dataReq") ? AESUtils.aesDecryptFromBase64(req.getString("dataReq")) : ""});
            } catch (Exception e) {
                // A request body that is not JSON, or that fails to decrypt, aborts the exchange
                // instead of being recorded.
                throw new RuntimeException(e);
            }
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        wire.start();
        Contans.STSURLPIC = "http://127.0.0.1:" + wire.getAddress().getPort() + "/stspic/";
    }

    @After
    public void tearDown() {
        Contans.STSURLPIC = server;
        wire.stop(0);
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies until read returns -1; a zero count is never returned here because the buffer is
        // not empty.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private String codes() {
        StringBuilder out = new StringBuilder();
        // Iterating a synchronizedList needs its lock, since the relay thread may add a trade
        // during the loop; the result looks like "0000 0205".
        synchronized (trades) {
            for (String[] t : trades) {
                out.append(t[0]).append(' ');
            }
        }
        return out.toString().trim();
    }

    private static Bitmap solid(int color, int side) {
        Bitmap b = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * A 40×40 single-colour JPEG at quality 90, used as photo bytes for the release screen.
     */
    private static byte[] jpeg(int color) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        solid(color, 40).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Expects the page view to be an ImageView holding a BitmapDrawable.
     */
    private static Bitmap shown(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    private PicNextActivity openFilters(Bitmap... picks) {
        // The pictures must be in ImageSelectObservable before the activity is built, because the
        // activity reads them during setup.
        ImageSelectObservable.getInstance().SetSelectBitmap(new ArrayList<>(Arrays.asList(picks)));
        PicNextActivity a = Robolectric.buildActivity(PicNextActivity.class, new Intent(app, PicNextActivity.class)).setup().get();
        ((ViewPager) a.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Moves to the second page and runs 300 ms, which is why the counter reads 2/2 afterwards.
        Host.run(300);
        return a;
    }

    @Test
    public void nextSavesAndLubanCompressesThePagesForTheReleaseScreen() throws Exception {
        Bitmap big = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
        Random r = new Random(7);
        for (int i = 0; i < 800 * 800; i++) {
            big.setPixel(i % 800, i / 800, 0xff000000 | r.nextInt(0xffffff));
        }
        PicNextActivity filters = openFilters(solid(Color.RED, 300), big);
        assertEquals("2/2", text(filters, R.id.tv_num) + "/" + text(filters, R.id.tv_numZ));
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        File kept = new File(dcim, "aa1.jpg");
        File large = new File(dcim, "aa2.jpg");
        // A folder in the way of the large page's compressed copy fails that compression.
        File blocked = new File(dcim, new BigInteger(1, MessageDigest.getInstance("MD5").digest(large.getPath().getBytes())).toString(32));
        // mkdirs must create the folder now, so nothing else already exists at that path.
        assertTrue(blocked.mkdirs());
        filters.findViewById(R.id.tv_next).performClick();
        // The failed compression shows this toast and closes the loading dialog without leaving
        // the screen.
        assertTrue(Host.runUntil(() -> "图片压缩失败".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the blocking folder gone, the second Next click must succeed and start
        // ReleaseActivity with type "0".
        assertTrue(blocked.delete());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        filters.findViewById(R.id.tv_next).performClick();
        assertTrue(Host.runUntil(() -> shadowOf(filters).peekNextStartedActivity() != null, 20000));
        Intent release = shadowOf(filters).getNextStartedActivity();
        assertEquals(ReleaseActivity.class.getName(), release.getComponent().getClassName());
        assertEquals("0", release.getStringExtra("type"));
        assertTrue(filters.isFinishing());
        List<byte[]> bytes = ImageSelectObservable.getInstance().getSelectByte();
        assertEquals(2, bytes.size());
        // After JPEG round-tripping, the first page's pixel only has to be near red, not exactly
        // red.
        assertTrue(PickPhotosTest.near(Color.RED, BitmapFactory.decodeByteArray(bytes.get(0), 0, bytes.get(0).length).getPixel(9, 9)));

        // The small page is saved under 100 KB and the large page over it.
        assertTrue(kept.length() > 0 && kept.length() < 100 * 1024 && large.length() > 100 * 1024);
        // Exactly one extra file appears, smaller than the large page, so only the page over 100
        // KB got a compressed copy.
        List<File> made = new ArrayList<>(Arrays.asList(dcim.listFiles()));
        made.removeAll(Arrays.asList(kept, large));
        assertEquals(made.toString(), 1, made.size());
        assertTrue(made.get(0).length() < large.length());
    }

    @Test
    public void filterOrBeautyPresetReplacesTheCurrentPagePicture() {
        Bitmap small = solid(Color.RED, 300);
        Bitmap big = solid(Color.BLUE, 400);
        PicNextActivity filters = openFilters(small, big);
        ViewPager pager = filters.findViewById(R.id.viewPager);
        // The pager's child order need not match page order, so each page is found by the bitmap
        // it shows.
        View first = shown(pager.getChildAt(0)) == small ? pager.getChildAt(0) : pager.getChildAt(1);
        View second = shown(pager.getChildAt(0)) == big ? pager.getChildAt(0) : pager.getChildAt(1);
        assertSame(big, shown(second));

        filters.findViewById(R.id.ll_filter).performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        ((ViewGroup) ((ViewGroup) popup.findViewById(R.id.list_tools)).getChildAt(0)).getChildAt(2).performClick();
        Bitmap filtered = shown(second);
        assertNotSame(big, filtered);
        // A solid blue picture keeps its centre pixel under this preset even though the bitmap
        // object changes.
        assertEquals(Color.BLUE, filtered.getPixel(200, 200));
        assertSame(small, shown(first));

        popup.findViewById(R.id.ll_mei).performClick();
        assertEquals("美颜", ((TextView) popup.findViewById(R.id.tv_text)).getText().toString());
        // A beauty level replaces the picture again; level zero must bring back the same filtered
        // bitmap, not the original.
        popup.findViewById(R.id.tv_two).performClick();
        assertNotSame(filtered, shown(second));
        assertNotSame(big, shown(second));
        popup.findViewById(R.id.tv_zero).performClick();
        assertSame(filtered, shown(second));
        assertSame(small, shown(first));
    }

    private ReleaseActivity openRelease(byte[]... photos) {
        // Photo bytes go in before the activity is built, and type "0" is the value Next passes
        // from the filter screen.
        ImageSelectObservable.getInstance().SetSelectByte(new ArrayList<>(Arrays.asList(photos)));
        return Robolectric.buildActivity(ReleaseActivity.class,
                new Intent(app, ReleaseActivity.class).putExtra("type", "0")).setup().get();
    }

    private CheckAddressActivity openAddress(ReleaseActivity release) {
        release.findViewById(R.id.tv_address).performClick();
        // The request intent is stored in asked so that tests can later hand result 25 back with
        // receiveResult.
        asked = shadowOf(release).getNextStartedActivityForResult().intent;
        assertEquals(CheckAddressActivity.class.getName(), asked.getComponent().getClassName());
        CheckAddressActivity a = Robolectric.buildActivity(CheckAddressActivity.class, asked).setup().get();
        // Waits up to 10 s for the nearby list to fill.
        assertTrue(Host.runUntil(() -> ((ListView) a.findViewById(R.id.locate_recycler)).getCount() > 0, 10000));
        return a;
    }

    private static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(((LocationInfo) list.getItemAtPosition(i)).getAddress());
        }
        return out;
    }

    @Test
    public void addressListsNearbyPoisAndKeywordMatchesAndReturns25() {
        ReleaseActivity release = openRelease(jpeg(Color.RED));
        CheckAddressActivity address = openAddress(release);
        List<String> near = rows((ListView) address.findViewById(R.id.locate_recycler));
        // The nearby list holds ten places, starting with 天安门广场 and excluding 颐和园.
        assertEquals(10, near.size());
        assertEquals("天安门广场", near.get(0));
        assertTrue(!near.contains("颐和园"));

        address.findViewById(R.id.et_address).performClick();
        ListView search = address.findViewById(R.id.locate_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        ((EditText) address.findViewById(R.id.et_address)).setText("公园");
        assertTrue(Host.runUntil(() -> search.getCount() == 2, 10000));
        assertEquals(Arrays.asList("北海公园", "天坛公园"), rows(search));
        // Clicking the second search row finishes with result 25 and stores noposition "1"; the
        // release screen then shows that row's name.
        search.performItemClick(null, 1, 1);
        assertTrue(address.isFinishing());
        assertEquals(25, shadowOf(address).getResultCode());
        assertEquals("1", PreferencesUtils.getSharePreStr(app, "noposition"));
        shadowOf(release).receiveResult(asked, 25, null);
        assertEquals("天坛公园", text(release, R.id.tv_address));

        address = openAddress(release);
        // The no-address row also returns 25, but stores noposition "100" and leaves the release
        // screen's address empty.
        address.findViewById(R.id.ll_noaddress).performClick();
        assertEquals(25, shadowOf(address).getResultCode());
        assertEquals("100", PreferencesUtils.getSharePreStr(app, "noposition"));
        shadowOf(release).receiveResult(asked, 25, null);
        assertEquals("", text(release, R.id.tv_address));
    }

    @Test
    public void addressRepliesGoToTheListOfTheirOwnSearchAndOnlyTheLatestKeywordCounts() throws Exception {
        // Only created, not started, so the keyword is typed while the nearby search is still
        // outstanding.
        CheckAddressActivity a = Robolectric.buildActivity(CheckAddressActivity.class).create().get();
        EditText et = a.findViewById(R.id.et_address);
        ListView near = a.findViewById(R.id.locate_recycler), search = a.findViewById(R.id.locate_search);
        et.performClick();
        et.setText("公园"); // before the nearby search answers
        // Both lists fill independently: ten nearby rows and two matches for 公园.
        assertTrue(Host.runUntil(() -> near.getCount() == 10 && search.getCount() == 2, 10000));
        et.setText("北海");
        // A new keyword empties the search list at once.
        assertEquals(0, search.getCount());
        // 北海's reply waits on the main looper when 天坛 is typed
        for (long end = System.currentTimeMillis() + 10000; shadowOf(a.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // 北海's reply is already queued, so the only rows shown must be those for the latest
        // keyword, 天坛.
        et.setText("天坛");
        assertTrue(Host.runUntil(() -> search.getCount() > 0, 10000));
        assertEquals(Arrays.asList("天坛公园"), rows(search));
    }

    @Test
    public void addressLoadingEndsWhenNothingIsNearby() {
        double lat = com.amap.api.location.AMapLocationClient.mockLatitude;
        // Latitude 0 gives a nearby search with no places; finally restores the field so later
        // tests see the usual location.
        com.amap.api.location.AMapLocationClient.mockLatitude = 0;
        try {
            Robolectric.buildActivity(CheckAddressActivity.class).setup();
            android.app.Dialog loading = ShadowDialog.getLatestDialog();
            // The loading dialog must still close when the nearby list comes back empty.
            assertTrue(Host.runUntil(() -> !loading.isShowing(), 10000));
        } finally {
            com.amap.api.location.AMapLocationClient.mockLatitude = lat;
        }
    }

    private ReleaseActivity loggedIn(String userId, String mobile, String token, byte[]... photos) {
        // These preferences are read when the release screen opens and when it publishes;
        // userMobile also keys the stored draft.
        PreferencesUtils.putSharePre(app, "userId", userId);
        PreferencesUtils.putSharePre(app, "userMobile", mobile);
        PreferencesUtils.putSharePre(app, "token", token);
        return openRelease(photos);
    }

    private String lastBroadcast(String action, String extra) {
        String found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Keeps the extra of the last matching broadcast; String.valueOf turns a missing extra
            // into "null", so any match gives a non-null result.
            found = action.equals(i.getAction()) ? String.valueOf(i.getStringExtra(extra)) : found;
        }
        return found;
    }

    /** 822: said, the publish screens closed and the page told to refresh; the last trade is the stored article. */
    private JSONObject published(ReleaseActivity release) throws Exception {
        // The trade codes serve as the failure message, showing how far the exchange got.
        assertTrue(codes(), Host.runUntil(release::isFinishing, 20000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", lastBroadcast("loginsucceed", "success"));
        // A successful publish ends with a 0000 then a 0205 trade, and the last decrypted request
        // is the article.
        assertTrue(codes().endsWith("0000 0205"));
        return new JSONObject(trades.get(trades.size() - 1)[1]);
    }

    @Test
    public void publishSendsTextPhotosAddressAndOrderThenClosesAndRefreshesThePage() throws Exception {
        byte[][] photos = {jpeg(Color.RED), jpeg(Color.BLUE)};
        ReleaseActivity release = loggedIn("10001", "13800000001", "stale", photos);
        // Two photos give three children in the picture row.
        assertEquals(3, ((ViewGroup) release.findViewById(R.id.ll_pics)).getChildCount());
        ((EditText) release.findViewById(R.id.et_content)).setText("今天天气很好");
        CheckAddressActivity address = openAddress(release);
        ((ListView) address.findViewById(R.id.locate_recycler)).performItemClick(null, 1, 1);
        shadowOf(release).receiveResult(asked, 25, null);
        // The place picked as the second nearby row is read back from the shared address list for
        // comparison with positionList.
        LocationInfo place = ImageSelectObservable.getInstance().getAddressInfo().get(1);

        release.findViewById(R.id.tv_order).performClick();
        // The order dialog appears only after its list has loaded, so the wait allows up to 20 s.
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000));
        ListView orders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, orders.getCount());
        orders.performItemClick(null, 0, 0);
        assertEquals("保温杯 500ml", text(release, R.id.tv_order));
        ((CheckBox) release.findViewById(R.id.cb_anonymous)).setChecked(true);

        release.findViewById(R.id.tv_release).performClick();
        JSONObject sent = published(release);
        // topicId and topicName are sent empty, goodsId comes from the first order, and the
        // checked box sets anonymousFlag to 1.
        assertEquals("10001|今天天气很好|||G1001|1|1", sent.getString("userId") + "|" + sent.getString("title") + "|"
                + sent.getString("topicId") + "|" + sent.getString("topicName") + "|" + sent.getString("goodsId") + "|"
                + sent.getString("evaluationFlag") + "|" + sent.getString("anonymousFlag"));
        JSONObject at = sent.getJSONArray("positionList").getJSONObject(0);
        assertEquals(place.getAddress() + "|" + place.getLatitude() + "|" + place.getLonTitude(),
                at.getString("address") + "|" + at.getString("lat") + "|" + at.getString("lng"));
        JSONArray content = sent.getJSONArray("artContentList");
        assertEquals(2, content.length());
        assertEquals("今天天气很好", content.getJSONObject(0).getString("text"));
        for (int i = 0; i < 2; i++) {
            String img = content.getJSONObject(i).getString("img");
            // Each photo is sent as a JPEG data URI whose Base64 part decodes to the exact bytes
            // that were selected.
            assertEquals("data:image/jpeg;base64,", img.substring(0, img.indexOf(',') + 1));
            assertArrayEquals(photos[i], Base64.decode(img.substring(img.indexOf(',') + 1), Base64.DEFAULT));
        }
        // After a publish, the draft stored under the user's mobile number is empty.
        assertEquals("", PreferencesUtils.getSharePreStr("13800000001", app, "article"));
    }

    @Test
    public void staleTokenIsRenewedAndTheArticlePublished() throws Exception {
        ReleaseActivity release = loggedIn("10002", "13800000002", "stale", jpeg(Color.GREEN));
        ((EditText) release.findViewById(R.id.et_content)).setText("换了令牌再发");
        release.findViewById(R.id.tv_release).performClick();
        assertEquals("换了令牌再发", published(release).getString("title"));
        // The first 0205 with the stale token fails, 0002 renews the token, and 0000 and 0205 are
        // then repeated.
        assertTrue(codes(), codes().startsWith("0000 0205 0002 0000 0205"));
        assertNotNull(lastBroadcast("refreshtoken", "x"));
        assertTrue(!PreferencesUtils.getSharePreStr(app, "token").equals("stale"));
    }

    @Test
    public void unknownUserIsLoggedOut() {
        // User 99999 gets a logout reply: only two trades, a re-login toast, userId, token and
        // jpushId cleared, and loginsucceed sent with "0".
        ReleaseActivity release = loggedIn("99999", "13900000000", "tk99999", jpeg(Color.GREEN));
        PreferencesUtils.putSharePre(app, "jpushId", "99999");
        release.findViewById(R.id.tv_release).performClick();
        assertTrue(Host.runUntil(release::isFinishing, 20000));
        assertEquals("0000 0205", codes());
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", PreferencesUtils.getSharePreStr(app, "userId") + PreferencesUtils.getSharePreStr(app, "token")
                + PreferencesUtils.getSharePreStr(app, "jpushId"));
        assertEquals("0", lastBroadcast("loginsucceed", "success"));
    }

    @Test
    public void unsentTextIsTheUsersDraftWhenTheScreenOpensAgain() {
        ReleaseActivity release = loggedIn("10001", "13800000001", "tk", jpeg(Color.GREEN));
        ((EditText) release.findViewById(R.id.et_content)).setText("还没写完");
        // Going back saves the typed text as a draft under the current userMobile.
        release.findViewById(R.id.iv_back).performClick();
        assertTrue(release.isFinishing());
        // Reopening with the same mobile shows the draft, while a different mobile opens with an
        // empty field.
        assertEquals("还没写完", text(openRelease(), R.id.et_content));
        PreferencesUtils.putSharePre(app, "userMobile", "13800000002");
        assertEquals("", text(openRelease(), R.id.et_content));
    }
}
