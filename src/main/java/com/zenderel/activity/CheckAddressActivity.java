/*
 * Lets the user pick a place from nearby points of interest or from a keyword search. initLocate
 * requests one high-accuracy location fix; a successful fix clears both lists and starts a POI
 * search within 10000 metres of it, whose results fill mList behind locate_recycler. Each
 * non-empty edit of et_address starts a nationwide keyword search whose results fill mListsearch
 * behind locate_search, and onPoiSearched routes each reply to one of the two lists. Choosing a
 * row hands its whole list to ImageSelectObservable, saves the row index under "noposition", sets
 * result 25 and finishes; the no-address row saves "100" instead.
 */
package com.zenderel.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zenderel.R;
import com.zenderel.adapter.LocateRecyclerAdapter;
import com.zenderel.adapter.LocationInfo;
import com.zenderel.util.ImageSelectObservable;
import com.zenderel.util.LoadingDialog;
import com.zenderel.util.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckAddressActivity extends BaseActivity implements AMapLocationListener,
        PoiSearch.OnPoiSearchListener {
    private Context context;
    private EditText et_address;
    private TextView tv_cancel;
    private ListView locate_recycler;
    private ListView locate_search;
    private LocateRecyclerAdapter mAdapter;
    private LocateRecyclerAdapter mAdaptersearch;
    private LinearLayout ll_noaddress;
    private ImageView iv_back;
    /**
     * Created in initLocate and destroyed in onDestroy.
     */
    private AMapLocationClient mlocationClient;
    /**
     * Latest text of et_address, refreshed by every TextWatcher callback and read by
     * doSearchQuery.
     */
    private String keyWord;

    /**
     * Backing lists for the nearby and keyword adapters; the code only clears and adds to them in
     * place, never reassigns them, and calls notifyDataSetChanged after each change.
     */
    private List<LocationInfo> mList;
    private List<LocationInfo> mListsearch;
    /**
     * 1 sends POI results to mList, 2 to mListsearch; each reply sets it: 1 for the nearby search
     * (the one with a bound), 2 for a keyword search.
     */
    private int type = 1;

    @Override
    public int setContentView() {
        return R.layout.activity_checkaddress;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView() {
        context = CheckAddressActivity.this;
        locate_recycler = findViewById(R.id.locate_recycler);
        locate_search = findViewById(R.id.locate_search);
        et_address = findViewById(R.id.et_address);
        tv_cancel = findViewById(R.id.tv_cancel);
        iv_back = findViewById(R.id.iv_back);
        ll_noaddress = findViewById(R.id.ll_noaddress);
        initLocate();
        mList = new ArrayList<>();
        mListsearch = new ArrayList<>();

        mAdapter = new LocateRecyclerAdapter(this, mList);
        locate_recycler.setAdapter(mAdapter);
        mAdaptersearch = new LocateRecyclerAdapter(this, mListsearch);
        locate_search.setAdapter(mAdaptersearch);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // It is dismissed by a failed fix or by any reply of onPoiSearched, empty or failed too.
        LoadingDialog.showLoadingDialog(this, "数据加载中").show();
        // Resizes the window around the keyboard and keeps the keyboard hidden when the screen
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Tapping the field switches to search mode: cancel and the keyword list show, the nearby
        // list hides and the keyboard opens.
        et_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_cancel.setVisibility(View.VISIBLE);
                locate_search.setVisibility(View.VISIBLE);
                locate_recycler.setVisibility(View.GONE);
                showInput(et_address);
            }
        });

        ll_noaddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only schedules the close, so the preference write below still runs;
                // "100" is stored instead of a row index and no list goes to
                // ImageSelectObservable.
                setResult(25);
                finish();
                PreferencesUtils.putSharePre(context, "noposition", 100 + "");

            }
        });
        locate_recycler.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(25);
                finish();
                // The whole list goes to ImageSelectObservable and the tapped row's index to
                // "noposition" as a string, so a reader needs both to find the chosen place.
                ImageSelectObservable.getInstance().SetAddressInfo(mList);
                PreferencesUtils.putSharePre(context, "noposition", position + "");
            }
        });
        locate_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                setResult(25);
                finish();
                // Same as the nearby list but with the keyword results, so the saved index refers
                // to mListsearch.
                ImageSelectObservable.getInstance().SetAddressInfo(mListsearch);
                PreferencesUtils.putSharePre(context, "noposition", i + "");
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("aaa", "mList===size" + mList.size());
                // Clearing the text fires onTextChanged with an empty keyword, which starts no
                // search, so the keyword list stays empty.
                et_address.setText("");
                mListsearch.clear();
                tv_cancel.setVisibility(View.GONE);
                locate_search.setVisibility(View.GONE);
                locate_recycler.setVisibility(View.VISIBLE);
                mAdaptersearch.notifyDataSetChanged();

                hideInput();
            }
        });
        // Only onTextChanged acts: each change that leaves non-empty text starts a new keyword
        // search, while the other two callbacks just refresh keyWord.
        et_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                keyWord = et_address.getText().toString();
                if ("".equals(keyWord)) {
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                keyWord = et_address.getText().toString();
                if ("".equals(keyWord)) {
                } else {
                    type = 2;
                    doSearchQuery();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                keyWord = et_address.getText().toString();
                if ("".equals(keyWord)) {
                }
            }
        });
    }

    public void showInput(EditText et) {
        // Focus comes first so the keyboard opened with SHOW_IMPLICIT attaches to this field.
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(this.
                INPUT_METHOD_SERVICE);
        imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hideInput() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(this.INPUT_METHOD_SERVICE);
        // peekDecorView returns null if the window's decor was never created; then there is no
        // window token to hide the keyboard from.
        View v = this.getWindow().peekDecorView();
        if (null != v) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Starts a keyword search for keyWord, first page of up to 50 items. Storing the new Query in
     * the query field lets onPoiSearched tell the latest search from older ones; typing "ab" sends
     * searches for "a" and "ab", and a reply for "a" that arrives afterwards does not match query.
     */
    protected void doSearchQuery() {
        currentPage = 1;

        query = new PoiSearch.Query(keyWord, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query.setPageSize(50);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        Log.e("位置", keyWord);

        // Old results vanish at once rather than when the reply arrives.
        mListsearch.clear();
        mAdaptersearch.notifyDataSetChanged();
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);

        poiSearch.searchPOIAsyn();// 异步搜索


    }

    private PoiSearch.Query query;
    /**
     * Set to 1 for each keyword search; nothing here advances it.
     */
    private int currentPage;

    /**
     * Configures a single high-accuracy fix that prefers GPS, includes an address and accepts mock
     * locations; the listener is registered before startLocation so the fix reaches
     * onLocationChanged.
     */
    private void initLocate() {
        //初始化client
        mlocationClient = new AMapLocationClient(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();

        mLocationOption.setGpsFirst(true);//设置场景模式后该参数默认为true，手动设置为true
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位参数
        mLocationOption.setInterval(3000);
        mLocationOption.setOnceLocation(true);
        //该方法默认为false，true表示单次定位返回的是5秒内获取到的最新的定位信息。
        //如果设置为false（不是每次都是最新的5秒内的定位数据）
        mLocationOption.setOnceLocationLatest(true);
        //返回定位结果中包含地址信息的设置，true返回，false不返回。默认为true。
        mLocationOption.setNeedAddress(true);
        //设置是否允许模拟位置,默认为true，允许模拟位置
        mLocationOption.setMockEnable(true);
        // 设置定位监听
        mlocationClient.setLocationListener(this);

        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }

    //获取定位信息，搜索周边POI
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // A null location is ignored; error code 0 means success, and any other code logs the
        // error and closes the loading dialog.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                double locationtype = amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                double latitude = amapLocation.getLatitude();//获取纬度
                double lonTitude = amapLocation.getLongitude();//获取经度
                double accuracy = amapLocation.getAccuracy();//获取精度信息

                LocationInfo info = new LocationInfo();
                info.setAddress(amapLocation.getAddress());
                info.setLatitude(latitude);
                info.setLonTitude(lonTitude);
                // Both lists are emptied before the nearby search, since its reply only appends.
                mList.clear();
                mListsearch.clear();
                mAdapter.notifyDataSetChanged();
                mAdaptersearch.notifyDataSetChanged();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间
                // This local Query shadows the field, so the nearby search leaves the stored
                // keyword query untouched and its reply is recognised by its bound instead.
                PoiSearch.Query query = new PoiSearch.Query("", "", "");
                // 第一个参数表示搜索字符串，
                //第二个参数表示POI搜索类型，二者选填其一，
                //POI搜索类型共分为以下20种：汽车服务|汽车销售|
                //汽车维修|摩托车服务|餐饮服务|购物服务|生活服务|体育休闲服务|
                //医疗保健服务|住宿服务|风景名胜|商务住宅|政府机构及社会团体|
                //科教文化服务|交通设施服务|金融保险服务|公司企业|道路附属设施|
                //地名地址信息|公共设施
                //cityCode表示POI搜索区域，可选填两种类型，1.城市编码。
                // 2.中文或者中文全拼城市名
                query.setPageSize(50);// 设置每页最多返回多少条poiitem

                PoiSearch poiSearch = new PoiSearch(this, query);
                LatLonPoint lp = new LatLonPoint(latitude, lonTitude);
                poiSearch.setBound(new PoiSearch.SearchBound(lp, 10000));
                // 设置搜索区域为以lp点为圆心，其周围10000米范围
                poiSearch.setOnPoiSearchListener(this);
                poiSearch.searchPOIAsyn();// 异步搜索

            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
                LoadingDialog.showLoadingDialog(this).dismiss();
            }
        }
    }

    @Override
    public void onPoiSearched(PoiResult result, int rCode) {
        // The dialog is closed on every reply, successful or not.
        LoadingDialog.showLoadingDialog(this).dismiss();
        // 1000 is the AMap search success code; any other code leaves both lists unchanged.
        if (rCode == 1000) {
            // The target list comes from the search that replied; a reply for an earlier keyword
            // is dropped.
            type = result.getBound() != null ? 1 : 2;
            if (type == 2 && !result.getQuery().equals(query)) {
                return;
            }
            // Each POI becomes a LocationInfo with its title as address plus its latitude and
            // longitude; a page holds at most 50.
            ArrayList<PoiItem> poiItems = result.getPois();
            for (PoiItem item : poiItems) {
                String title = item.getTitle();
                LocationInfo info = new LocationInfo();
                info.setAddress(title);
                LatLonPoint point = item.getLatLonPoint();
                double lat = point.getLatitude();
                double lon = point.getLongitude();
                info.setLatitude(lat);
                info.setLonTitude(lon);
                if (type == 1) {
                    mList.add(info);
                } else {
                    mListsearch.add(info);
                }

            }
            // Only the adapter whose list changed is refreshed.
            if (type == 1) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdaptersearch.notifyDataSetChanged();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁定位客户端，不再回调本页面
        mlocationClient.onDestroy();
    }

    /**
     * Required by OnPoiSearchListener; empty because only list searches through searchPOIAsyn are
     * run here.
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }
}
