/*
 * Sets up the release form from the intent's type and videoPath extras. It shows either a video
 * preview from one frame or a row of thumbnails decoded from byte arrays kept in
 * ImageSelectObservable. The text is restored from a per-user draft and saved back on every edit.
 * Network work goes through Util with this activity's handler: publish() and the order list
 * request report back to handleMessage by message code, and orderRequest decides which of them a
 * token retry repeats.
 */
package com.zenderel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenderel.Bean.OrderlistBean;
import com.zenderel.Bean.content_been;
import com.zenderel.R;
import com.zenderel.adapter.LocationInfo;
import com.zenderel.util.ImageSelectObservable;
import com.zenderel.util.LoadingDialog;
import com.zenderel.util.PreferencesUtils;
import com.zenderel.util.ScreenManager;
import com.zenderel.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布：显示传来的图片（type "0"）或视频（type "1"），填写文字、位置、评价的订单、是否匿名，再发布。
 * 未发布的文字作为草稿（userMobile 下的 article）保存，下次打开时带回。
 */
public class ReleaseActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back, iv_add, iv_video;
    private TextView tv_release, tv_address, tv_order;
    private EditText et_content;
    private CheckBox cb_anonymous;
    private LinearLayout ll_pics;
    private Context context;
    private String type, videoPath, mobile;
    private List<byte[]> bytelist;
    /**
     * Location fields start empty and are sent as empty strings until a place is picked in
     * CheckAddressActivity.
     */
    private String address = "", latitude = "", lonTitude = "";
    /**
     * Null until an order is chosen in the dialog; while null, publish() sends order flag "0" and
     * an empty goods id.
     */
    private OrderlistBean.OrderBean order;
    /**
     * 8001 时记下是哪个请求，换到新令牌后重发它
     */
    private boolean orderRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release);
        context = this;
        initView();
    }

    public void initView() {
        ScreenManager.getScreenManager().pushActivity(this);
        type = getIntent().getStringExtra("type");
        videoPath = getIntent().getStringExtra("videoPath");
        iv_back = findViewById(R.id.iv_back);
        iv_add = findViewById(R.id.iv_add);
        iv_video = findViewById(R.id.iv_video);
        tv_release = findViewById(R.id.tv_release);
        tv_address = findViewById(R.id.tv_address);
        tv_order = findViewById(R.id.tv_order);
        et_content = findViewById(R.id.et_content);
        cb_anonymous = findViewById(R.id.cb_anonymous);
        ll_pics = findViewById(R.id.ll_pics);
        iv_back.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        tv_release.setOnClickListener(this);
        tv_address.setOnClickListener(this);
        tv_order.setOnClickListener(this);
        bytelist = new ArrayList<>();
        // type "1" means video; any other value is treated as photos.
        if (type.equals("1")) {
            ll_pics.setVisibility(View.GONE);
            iv_video.setVisibility(View.VISIBLE);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                // getFrameAtTime() with no time picks a frame near the start; if the data source
                // fails, the error is only logged and the view stays empty.
                iv_video.setImageBitmap(retriever.getFrameAtTime());
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Pictures stored through SetSelectByte come first; when "ifadd" is "1", the ones in
            // the Add list are appended after them.
            bytelist.addAll(ImageSelectObservable.getInstance().getSelectByte());
            if (PreferencesUtils.getSharePreStr(context, "ifadd").equals("1")) {
                bytelist.addAll(ImageSelectObservable.getInstance().getSelectByteAdd());
            }
            int size = getResources().getDimensionPixelSize(R.dimen.scr_release_pic);
            for (int i = 0; i < bytelist.size(); i++) {
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Each array is decoded at full size just for this thumbnail.
                iv.setImageBitmap(BitmapFactory.decodeByteArray(bytelist.get(i), 0, bytelist.get(i).length));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = size / 10;
                // Inserted before the layout's current last child, so that child stays at the end
                // and the pictures keep list order; the right margin is a tenth of the side, for
                // example 20 px for a 200 px thumbnail.
                ll_pics.addView(iv, ll_pics.getChildCount() - 1, params);
            }
            // At 9 pictures the add button is hidden, matching the 9 - size slot count sent to the
            // picker.
            if (bytelist.size() >= 9) {
                iv_add.setVisibility(View.GONE);
            }
        }
        //草稿
        mobile = PreferencesUtils.getSharePreStr(context, "userMobile");
        // The draft is restored before the watcher is attached, so setting it does not trigger a
        // write back.
        et_content.setText(PreferencesUtils.getSharePreStr(mobile, context, "article"));
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit overwrites the same draft key for this user's mobile.
                PreferencesUtils.putSharePre(mobile, context, "article", s.toString());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_address:
                // Request code 25; onActivityResult tests the result code, which is also 25.
                startActivityForResult(new Intent(context, CheckAddressActivity.class), 25);
                break;
            case R.id.iv_add:
                // 已有的图片留给新打开的发布页，新选的图片经 PicNextActivity 放在 Add 里
                ImageSelectObservable.getInstance().SetSelectByte(bytelist);
                PreferencesUtils.putSharePre(context, "ifadd", "1");
                Intent intent = new Intent(context, CheckImageActivity.class);
                // Number of free slots as a string; for example, 4 pictures give "5".
                intent.putExtra("num", (9 - bytelist.size()) + "");
                startActivity(intent);
                finish();
                break;
            case R.id.tv_order:
                // Marks the order list as the pending request, so a retry on 8002 repeats it
                // rather than the publish.
                orderRequest = true;
                LoadingDialog.showLoadingDialog(this, "正在加载").show();
                Util.publishOrder(handler, this);
                break;
            case R.id.tv_release:
                LoadingDialog.showLoadingDialog(this, "正在发布").show();
                publish();
                break;
        }
    }

    private void publish() {
        // Resets the flag so a token retry after this call repeats the publish.
        orderRequest = false;
        String text = et_content.getText().toString();
        ArrayList<content_been> list = new ArrayList<>();
        if (type.equals("1")) {
            // A video is sent as one block: the text, its path and the whole file as base64.
            list.add(new content_been(text, videoPath, Util.fileBase64String(videoPath)));
        } else {
            for (int i = 0; i < bytelist.size(); i++) {
                // One block per picture, each carrying the same text, an empty path and a JPEG
                // data URL; NO_WRAP keeps the base64 on one line.
                list.add(new content_been(text, "", "data:image/jpeg;base64," + Base64.encodeToString(bytelist.get(i), Base64.NO_WRAP)));
            }
        }
        // The anonymous and order flags go as "1" or "0"; the goods id is empty when no order was
        // chosen.
        Util.publishArticle(handler, this, PreferencesUtils.getSharePreStr(context, "userId"), text, "", "",
                cb_anonymous.isChecked() ? "1" : "0", order != null ? "1" : "0", order != null ? order.goodsId : "",
                address, latitude, lonTitude, list, type);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Publish succeeded: close the loading dialog, close every activity held by
                // ScreenManager and broadcast "loginsucceed" with success "1".
                case 822:
                    LoadingDialog.showLoadingDialog(ReleaseActivity.this).dismiss();
                    Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
                    ScreenManager.getScreenManager().finishAllActivity();
                    Intent mIntent = new Intent();
                    mIntent.setAction("loginsucceed");
                    mIntent.putExtra("success", "1");
                    sendBroadcast(mIntent);
                    break;
                case 8001:
                    // The token needs renewing; the loading dialog stays open while
                    // publishArticleSha runs.
                    Util.publishArticleSha(handler, ReleaseActivity.this);
                    break;
                case 8002:
                    // New token received: other screens are told through the "refreshtoken"
                    // broadcast, and the remembered request is sent again.
                    sendBroadcast(new Intent("refreshtoken"));
                    if (orderRequest) {
                        Util.publishOrder(handler, ReleaseActivity.this);
                    } else {
                        publish();
                    }
                    break;
                case 2:
                    LoadingDialog.showLoadingDialog(ReleaseActivity.this).dismiss();
                    // msg.obj carries the order list reply as a JSON string.
                    showOrders(parseOrders((String) msg.obj));
                    break;
            }
        }
    };

    /**
     * Never returns null or a null list. optString turns a missing key into "", and on a parse
     * error the orders read before it are kept and the rest are dropped.
     */
    private OrderlistBean parseOrders(String str) {
        OrderlistBean bean = new OrderlistBean();
        bean.orderList = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(str).getJSONArray("orderList");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // OrderBean is an inner class, so each item is created through the bean instance.
                OrderlistBean.OrderBean item = bean.new OrderBean();
                item.goodsImg = json.optString("goodsImg");
                item.goodsId = json.optString("goodsId");
                item.orderId = json.optString("orderId");
                item.goodsName = json.optString("goodsName");
                item.goodsPrice = json.optString("goodsPrice");
                bean.orderList.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bean;
    }

    private void showOrders(final OrderlistBean bean) {
        // An empty list, including one left empty by a parse error, shows a toast instead of a
        // dialog.
        if (bean.orderList.size() == 0) {
            Toast.makeText(context, "暂无可评价的订单", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this).setTitle("选择评价的订单").setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return bean.orderList.size();
            }

            @Override
            public Object getItem(int position) {
                return bean.orderList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row view passed back by the list is reused; only a missing one is inflated.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_order, parent, false);
                }
                OrderlistBean.OrderBean item = bean.orderList.get(position);
                Glide.with(context).load(item.goodsImg).into((ImageView) convertView.findViewById(R.id.iv_goods));
                ((TextView) convertView.findViewById(R.id.tv_goodsName)).setText(item.goodsName);
                ((TextView) convertView.findViewById(R.id.tv_goodsPrice)).setText("¥" + item.goodsPrice);
                return convertView;
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The choice is kept for publish(), which sends its goodsId; the label shows the
                // goods name.
                order = bean.orderList.get(which);
                tv_order.setText(order.goodsName);
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A place choice arrives as result code 25, and which place was chosen comes through the
        // "noposition" preference.
        if (resultCode == 25) {
            String noposition = PreferencesUtils.getSharePreStr(context, "noposition");
            // "100" means no location: all three fields go back to empty strings.
            if (noposition.equals("100")) {
                address = "";
                latitude = "";
                lonTitude = "";
                tv_address.setText("");
            } else {
                // Otherwise the preference holds an index into the address list; for example, "3"
                // takes the fourth entry. The coordinates are kept as strings for publish().
                LocationInfo info = ImageSelectObservable.getInstance().getAddressInfo().get(Integer.parseInt(noposition));
                address = info.getAddress();
                latitude = String.valueOf(info.getLatitude());
                lonTitude = String.valueOf(info.getLonTitude());
                tv_address.setText(address);
            }
        }
    }
}
