// Stand-in for AMap's PoiSearch (com.amap.api.services.poisearch): AMap's search servers can't be had, so this small
// client asks the stub server's POI search (Contans.POIURL: keywords, location=lat,lon and radius, page_size,
// page_num; answer {"pois":[{"title","address","lat","lon"}]}) and answers with rCode 1000, or 1804 (network) /
// 1900 (bad answer) on failure.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.zenderel.util.Contans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 1;

        /** type (POI category) and city ("" for the whole country) are not filters of the stub server. */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        /** 1-based. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    /** A circle of radius metres around center. */
    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is not used here, unlike AMap's PoiSearch, which needs it.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** Searches on a worker thread and answers the listener on the main thread. */
    public void searchPOIAsyn() {
        // Only the asynchronous search exists in this stub; AMap's class also has a blocking
        // searchPOI.
        final String url = url();
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int rCode;
                try {
                    // Each PoiItem keeps only a title and a point. The answer's address is
                    // dropped, while AMap's PoiItem carries it as its snippet.
                    result = new PoiResult(search(url), query, bound);
                    rCode = 1000;
                } catch (IOException e) {
                    rCode = 1804;
                } catch (JSONException e) {
                    rCode = 1900;
                }
                final PoiResult r = result;
                final int code = rCode;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPoiSearched(r, code);
                    }
                });
            }
        }).start();
    }

    private String url() {
        Uri.Builder url = Uri.parse(Contans.POIURL).buildUpon()
                .appendQueryParameter("page_size", String.valueOf(query.pageSize))
                .appendQueryParameter("page_num", String.valueOf(query.pageNum));
        if (!TextUtils.isEmpty(query.keyword)) {
            url.appendQueryParameter("keywords", query.keyword);
        }
        if (bound != null) {
            url.appendQueryParameter("location", bound.center.getLatitude() + "," + bound.center.getLongitude())
                    .appendQueryParameter("radius", String.valueOf(bound.radius));
        }
        return url.build().toString();
    }

    private static ArrayList<PoiItem> search(String url) throws IOException, JSONException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
        } finally {
            conn.disconnect();
        }
        JSONArray pois = new JSONObject(body.toString("UTF-8")).getJSONArray("pois");
        ArrayList<PoiItem> items = new ArrayList<>();
        for (int i = 0; i < pois.length(); i++) {
            JSONObject p = pois.getJSONObject(i);
            items.add(new PoiItem(p.getString("title"), new LatLonPoint(p.getDouble("lat"), p.getDouble("lon"))));
        }
        return items;
    }
}
