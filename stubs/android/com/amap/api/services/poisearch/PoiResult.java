// Stand-in for AMap's PoiResult (com.amap.api.services.poisearch): one page of POIs, with the query and bound
// (null for a keyword search) that asked for it.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
    private final ArrayList<PoiItem> pois;
    private final PoiSearch.Query query;
    private final PoiSearch.SearchBound bound;

    PoiResult(ArrayList<PoiItem> pois, PoiSearch.Query query, PoiSearch.SearchBound bound) {
        this.pois = pois;
        this.query = query;
        this.bound = bound;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }

    public PoiSearch.SearchBound getBound() {
        return bound;
    }
}
