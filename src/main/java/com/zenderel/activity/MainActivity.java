/*
 * Runs a hybrid app inside a JsBridge BridgeWebView. Startup fetches server parameters and a
 * version number, runs a splash countdown, then loads the home page. Native features are exposed
 * to page script through the JsInteration object registered as PAY, and results go back through
 * byPhoto bridge calls or evaluateJavascript. Bridge methods run off the main thread, so most of
 * them post numbered messages to the handler field, whose switch does the UI work. Permission
 * requests form chains in which each result triggers the next request, and the updateapk and
 * REQUEST_CODE_PERMISSION fields decide what a result resumes.
 */
package com.zenderel.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zenderel.R;
import com.zenderel.application.MyApplication;
import com.zenderel.net.MyHttpChliet;
import com.zenderel.net.NToast;
import com.zenderel.net.NetcallBack;
import com.zenderel.receiver.MyReceiver;
import com.zenderel.util.ButtonClickUtils;
import com.zenderel.util.CodeHelp;
import com.zenderel.util.Contans;
import com.zenderel.util.ImageUtils;
import com.zenderel.util.LoadingDialog;
import com.zenderel.util.LogUtil;
import com.zenderel.util.PayResult;
import com.zenderel.util.PermissionDiaLog;
import com.zenderel.util.PermissionUtils;
import com.zenderel.util.PreferencesUtils;
import com.zenderel.util.Utils;
import com.zenderel.util.Verify;
import com.zenderel.view.MySeekBar;
import com.zenderel.view.RotaterView;
import com.zenderel.wxapi.WXEntryActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.lzyzsd.jsbridge.BridgeUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.livedetect.LiveDetectActivity;
import com.livedetect.utils.FileUtils;
import com.livedetect.utils.StringUtils;
import com.megvii.licensemanager.Manager;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.LivenessActivity;
import com.megvii.livenesslib.util.ConUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills BaseActivity's hooks: setContentView returns the layout id, and initView, initData and
 * initListener do the setup. It also acts as the click listener for the two share test buttons and
 * the three photo-popup items.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static so that the static loadurls path and handlerpage can reach it. Each instance's
     * initView overwrites it with its own view, so static callers act on the most recently
     * initialised activity.
     */
    private static BridgeWebView mWebView;
    private TextView tv_backban;
    private TextView tv_time;
    private ImageView iv_back;
    private ImageView iv_advertising;
    private RelativeLayout rl_back;
    /**
     * Request code for LiveDetectActivity, whose result goes to initHT. The value 0 differs from
     * every other request code tested in onActivityResult.
     */
    private final int START_LIVEDETECT = 0;
    private final String TAG = "MYTAG";
    /**
     * flag1 is set when page script calls getPhoneInfo, and falg2 when initUrl's two-second timer
     * fires. Whichever of the two happens second sends handler message 0. Later getPhoneInfo calls
     * send it again, since both stay true.
     */
    private boolean flag1 = false, falg2 = false;
    private Context context;
    /**
     * Splash countdown in seconds. initView shows it as 3, and each tick of handlera decrements it
     * before display, so the label reads 2, then 1, then 0.
     */
    private int count = 3;
    /**
     * URL opened when the advertising image is tapped. initData fills it from the paramKey of the
     * IP000105 entry in the 0001 response, and it is null until then.
     */
    private String imageurl;
    /**
     * Tells the storage-permission result for code 108 what to resume. "1" is set by the update
     * dialog's confirm button and resumes the APK download. "2" is set by handler message 4 and
     * resumes saving the WebView snapshot. The initial "0" resumes nothing.
     */
    private String updateapk = "0";


    /**
     * EXTERNAL_STORAGE_REQ_CAMERA_CODE is a permission request code. REQUESTCODE_CAMERA and
     * REQUESTCODE_PICTURES are activity request codes, and onActivityResult also expects 111 as
     * the result code CameraActivity returns under REQUESTCODE_CAMERA.
     */
    public static final int EXTERNAL_STORAGE_REQ_CAMERA_CODE = 10;
    public static final int REQUESTCODE_CAMERA = 222;
    public static final int REQUESTCODE_PICTURES = 111;
    /**
     * Request code for the crop intent started by crop(). It shares the value 3 with READ_CALENDAR
     * without clashing, because one arrives in onActivityResult and the other in
     * onRequestPermissionsResult.
     */
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Path part of the last gallery pick's Uri, stored when the REQUESTCODE_PICTURES result
     * arrives.
     */
    private String path;
    /**
     * Static because getFileFromServer is static and dismisses this dialog once the downloaded
     * byte count matches the content length. Each initNewApk call replaces it with a new dialog.
     */
    private static Dialog dialogti;

    /**
     * Shares the value 1 with CUNCHU without conflict, since activity results and permission
     * results arrive through different callbacks.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Callback stored by the pre-Lollipop openFileChooser overloads. onActivityResult gives it one
     * Uri, or null, and then clears it, so each stored callback is answered at most once.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Photo type last passed by page script to tokePhoto. It is echoed back as the "type" field of
     * each byPhoto photo payload.
     */
    private String types;
    /**
     * Data-URL or string form of the last liveness image, sent to the page by initFace's next
     * button or initReName's confirm button. Because it is a field, a run that produces no image
     * leaves the previous value in place.
     */
    private String pic;
    /**
     * Page reloaded after payment. It is static so loadurls and handlerpage can read it, and
     * payInfo sets it and also saves it in preferences.
     */
    private static String payurl;
    /**
     * Lollipop-and-later file chooser callback. onActivityResult answers it with a one-element
     * array, or an empty array on cancel, then clears it.
     */
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Shares the value 2 with CAMERAS, again on a separate callback channel.
     */
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private RefreshSucceedfication refreshSucceedfication;
    private LoginSucceedfication loginSucceedfication;
    /**
     * Gate for key-ups other than back in onKeyUp: only a value above 1 lets them reach default
     * handling. This class only ever assigns 0 to it.
     */
    private int num;
    /**
     * Liveness delta taken from LivenessActivity's result bundle. It is uploaded with the best
     * image and sent to the page alongside pic.
     */
    private String delta;
    /**
     * Title extra passed to Url_H5Activity by handler message 13.
     */
    private String tit;
    /**
     * Photo-source popup created by initPopupWindow. The item cases in onClick dismiss it, so
     * those cases assume tokePhoto("uploadHead") built it first.
     */
    private PopupWindow pop;
    /**
     * Set to "1" when the advertising image is tapped. The countdown's final tick then skips its
     * own startup chain, because the tap already ran initUrl and the 0000/0019 requests.
     */
    private String ifguang;
    private Animation animation;
    private Button test_alias;
    private final static String APP_CACAHE_DIRNAME = "/webcache";
    /**
     * Last code passed to requestPermission, starting at 0. onRequestPermissionsResult tests it
     * after the fixed codes 10, 104 to 108 and before CAMERAS, RECORD_AUDIO and
     * READ_EXTERNAL_STORAGE. A result whose code equals it therefore goes to permissionSuccess
     * first.
     */
    private int REQUEST_CODE_PERMISSION;
    private String shareTitle = "";
    private Bitmap bitmap;
    /**
     * icon is the 80x80 Glide thumbnail made by handler message 1. thumb (next field) is the head
     * picture fetched synchronously by sharedToWeixin. Message 3 builds the share preview from
     * thumb only.
     */
    private Bitmap icon;
    private Bitmap thumb;
    private MySeekBar seekBar;
    /**
     * Set to "1" when the back banner is tapped. The next onPageFinished sees it, hides the banner
     * and dismisses the loading dialog, and its URL checks then reset it.
     */
    private String typeed;
    /**
     * True from the moment downloadApk starts its thread until installApk runs.
     */
    private boolean isLoad = false;
    /**
     * Share inputs filled by sharedToWeixin. A type of "1" selects the WeChat timeline scene, and
     * any other value selects a chat session.
     */
    private String url = "", sendName = "", sendHeadPic = "", type = "";
    private WXMediaMessage msgs;

    /**
     * Permission request codes. They are matched both in onRequestPermissionsResult and in the
     * permissionSuccess/permissionFail switches that continue a chain.
     */
    public final int CUNCHU = 1;
    public final int CAMERAS = 2;
    public final int READ_CALENDAR = 3;
    public final int WRITE_CALENDAR = 4;
    public final int CUNCHUS = 5;
    public final int READ_PHONE_STATE = 6;
    public final int RECORD_AUDIO = 7;
    public final int READ_EXTERNAL_STORAGE = 8;

    /**
     * Splash countdown handler, started by initData one second after the advertising image is set.
     * Each message 0 shows the decremented count and, while count is above 0, schedules the next
     * tick after 1000 ms. With count at 3 the ticks show 2, 1 and then 0, and the tick that
     * reaches 0 runs the startup chain unless the ad tap already did. The extra delayed message 0
     * goes to handler, where case 0 only logs.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlera = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0) {
                tv_time.setVisibility(View.VISIBLE);
                tv_time.setText("跳过" + getCount() + "s");
                handler.sendEmptyMessageDelayed(0, 1000);
                // Reached on the tick that shows 0. No further tick is scheduled, because only the
                // else branch re-sends to handlera.
                if (count <= 0) {
                    if (TextUtils.isEmpty(ifguang)) {
                        // Reloads home, then 0000 stores enFlag and 0019 with cn "02" returns the
                        // server's newVersion for comparison.
                        initUrl();
                        new MyHttpChliet(MainActivity.this, "0000", new JSONObject(), new NetcallBack() {

                            @Override
                            public void onResult(String str) {
                                if (!TextUtils.isEmpty(str)) {

                                    try {
                                        LogUtil.i(TAG, str);
                                        JSONObject jsonObject = new JSONObject(str);
                                        // getString throws JSONException when enFlag is absent.
                                        // The outer catch then skips the version request, so the
                                        // WebView is not made visible from this path.
                                        String enFlag = jsonObject.getString("enFlag");
                                        PreferencesUtils.putSharePre(MainActivity.this, "enFlag", enFlag);
                                        JSONObject object6 = new JSONObject();
                                        try {
                                            object6.put("cn", "02");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        new MyHttpChliet(MainActivity.this, "0019", object6, new NetcallBack() {

                                            @Override
                                            public void onResult(String str) {
                                                // An empty version response still shows the WebView,
                                                // so the page appears even without a version answer.
                                                if (TextUtils.isEmpty(str)) {
                                                    mWebView.setVisibility(View.VISIBLE);
                                                } else {
                                                    try {
                                                        JSONObject params = new JSONObject(str);
                                                        String newVersion = params.getString("newVersion");
                                                        LogUtil.i("aaa", "newVersion=====" + newVersion);
                                                        // Plain string equality, so any difference from the
                                                        // installed versionName opens the update prompt,
                                                        // whether the server value is older or newer. For
                                                        // example, server "1.2.0" against installed "1.3.0"
                                                        // still asks. The WebView is made visible in both
                                                        // branches.
                                                        if (!newVersion.equals(Utils.getVersionName(MainActivity.this))) {
                                                            LogUtil.i("aaa", "newVersion=====" + "是否更新");
                                                            initNewApk("检测到新版本，是否更新？");
                                                            mWebView.setVisibility(View.VISIBLE);
                                                        } else {
                                                            mWebView.setVisibility(View.VISIBLE);
                                                        }

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                            }

                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        });
                    }
                } else {
                    handlera.sendEmptyMessageDelayed(0, 1000);
                }


            }
        }
    };


    /**
     * Main-thread dispatcher keyed by msg.what. Bridge methods, the download, license and Alipay
     * threads reach it by code, and initView also hands it to WXEntryActivity and MyReceiver. Code
     * 5 from netWorkWarranty has no case and falls to default. Codes 1, 2, 7, 10, 13 and 16 are
     * not sent from within this class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LogUtil.i("aaa", "obj=====" + "0");
                    break;
                case 3:
                    LogUtil.i(TAG, "调用微信分享");
                    // Builds a WeChat web-page share: URL, shareTitle as title, sendName as
                    // description and, when thumb exists, a 50x50 rescaled copy as preview bytes.
                    // msg.obj is not read here, so the icon sent with message 3 from case 1 is
                    // ignored.
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    msgs = new WXMediaMessage(webpage);
                    msgs.title = shareTitle;
                    msgs.description = sendName;
                    if (thumb != null) {
                        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 50, 50, true);
                        msgs.thumbData = Utils.bmpToByteArray(thumbBmp, true);
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Transaction id of "webpages" plus the millisecond clock, giving each request
                    // a distinct id.
                    req.transaction = buildTransaction("webpages");
                    req.message = msgs;
                    // "1" posts to the timeline scene. Every other value, including "" left by a
                    // failed JSON parse in sharedToWeixin, sends to a chat session.
                    if (type.equals("1")) {
                        hideVirtualKey();
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else {
                        hideVirtualKey();
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    Utils.getWXAPI(MainActivity.this).sendReq(req);
                    // After sendReq the page's byPhoto handler is called with an empty payload,
                    // and its reply is only logged.
                    mWebView.callHandler("byPhoto", "", new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            LogUtil.i(TAG, "来自web的回传数据：" + data);

                        }

                    });
                    LogUtil.i(TAG, "sendReq");
                    break;
                case 1:
                    // Loads the sender's head picture only when the URL is non-empty and does not
                    // contain the text "null". Glide's callback then continues with message 3;
                    // otherwise message 3 is sent at once.
                    if (!TextUtils.isEmpty(sendHeadPic) && (sendHeadPic.indexOf("null") < 0)) {
                        Glide.with(MainActivity.this).load(sendHeadPic)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        // needRecycle is false, so Glide's source bitmap is left
                                        // unrecycled.
                                        icon = createBitmapThumbnail(resource, false);
                                        Message message = handler.obtainMessage();
                                        message.what = 3;
                                        message.obj = icon;
                                        handler.sendMessage(message);
                                    }
                                });
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.obj = icon;
                        handler.sendMessage(message);
                    }

                    break;
                case 2:
                    // Stores and loads the URL from msg.obj. It then starts MainActivity again as
                    // a launcher intent with NEW_TASK and RESET_TASK_IF_NEEDED, which brings the
                    // app's task to the foreground.
                    url = (String) msg.obj;
                    LogUtil.i(TAG, url);
                    mWebView.loadUrl(url);
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                    break;
                case 4:
                    // Records the snapshot save as the pending action. If the permission prompt
                    // below has to run, the 108 result resumes with saveImage.
                    updateapk = "2";
                    int hasWriteContactsPermissions = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWriteContactsPermissions != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 108);
                    } else {
                        // Storage is already granted, so the snapshot is taken and saved
                        // immediately.
                        Bitmap img = loadBitmapFromView(mWebView);
                        saveImage(MainActivity.this, img);
                    }
                    break;
                case 6:
                    // Sent by netWorkWarranty when the cached liveness license check returns 0 or
                    // less.
                    Toast.makeText(MainActivity.this, R.string.meglive_auth_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 7:
                    hideVirtualKey();
                    break;
                case 8:
                    mWebView.setVisibility(View.VISIBLE);
                    // Sent from downloadApk's catch block, which covers network failure, a null
                    // file and a signature mismatch.
                    NToast.shortToast(getApplicationContext(), "下载新版本失败");
                    break;
                case 9:
                    // Sent by installApk just before the installer intent starts.
                    mWebView.setVisibility(View.VISIBLE);
                    break;
                case 10:
                    LogUtil.i("aaa", "obj=====" + "10");

                    findViewById(R.id.git_view).setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    break;
                case 11:
                    mWebView.setVisibility(View.VISIBLE);
                    break;
                case 12:
                    // This local url shadows the share field, so loading a bridge URL here leaves
                    // the share URL untouched.
                    String url = (String) msg.obj;
                    mWebView.loadUrl(url);
                    break;
                case 13:
                    String weburl = (String) msg.obj;
                    Intent intentweb = new Intent(MainActivity.this, Url_H5Activity.class);
                    intentweb.putExtra("title", tit);
                    intentweb.putExtra("url", weburl);
                    startActivity(intentweb);
                    break;
                case 14:
                    // msg.obj is the map returned by PayTask.payV2 on the pay thread. Only status
                    // "9000" reloads payurl; any other status only shows a toast.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    LogUtil.i(TAG, "resultStatus==" + resultStatus);
                    LogUtil.i(TAG, "resultInfo==" + resultInfo);
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        Toast.makeText(MainActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        mWebView.loadUrl(payurl);

                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        Toast.makeText(MainActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 15:
                    // Opens urlcopy, set by getCopy, in the first activity from
                    // LocalActivity.resolveInfos, which initUrl fills, pinning that component so
                    // no chooser appears. resolveActivity only checks that something handles this
                    // URI; the component used comes from the earlier browser query.
                    Uri uri = Uri.parse(urlcopy);
                    Intent intenta = new Intent(Intent.ACTION_VIEW, uri);
                    if (intenta.resolveActivity(getPackageManager()) != null) {

                        ResolveInfo resolveInfo = LocalActivity.resolveInfos.get(
                                0);
                        intenta.setClassName(
                                resolveInfo.activityInfo.packageName,
                                resolveInfo.activityInfo.name);
                        startActivity(intenta);
                    } else {
                        Toast.makeText(MainActivity.this,
                                "您还没有安装浏览器哦！", Toast.LENGTH_SHORT).show();
                    }


                    break;
                case 16:
                    // Same reload as handlerpage's case 16, but on the instance handler.
                    mWebView.loadUrl(payurl);
                    break;
                default:
                    break;
            }

        }
    };
    private String urlcopy;
    private String phone;


    /**
     * Blocking download and decode, using the connection's default timeouts, so it must run off
     * the main thread; sharedToWeixin calls it on the bridge thread. Any IOException gives null,
     * including the MalformedURLException raised for an empty or malformed URL. A body that is not
     * an image also yields null from decodeStream.
     */
    public static Bitmap getBitMBitmap(String urlpath) {
        Bitmap map = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            map = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * For example, "webpages" with a clock reading of 1234 gives "webpages1234". A null type gives
     * only the millisecond number.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Layout id handed to BaseActivity, which does the actual inflation.
     */
    @Override
    public int setContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * Wires up the WebView and the startup state. The handler is handed to WXEntryActivity and
     * MyReceiver first, the liveness license fetch starts on its own thread, and old WebView
     * caches are deleted before the view is configured. As a result, initUrl at the end loads the
     * home page with JavaScript, DOM storage and the PAY interface already in place.
     */
    @Override
    public void initView() {
        context = this;
        WXEntryActivity.setHandler(handler);
        netWorkWarranty();
        Utils.getWXAPI(this).registerApp(Contans.WXAPP_ID);
        MyReceiver.setHandler(handler);
        num = 0;
        clearWebViewCache();
        test_alias = findViewById(R.id.test_alias);
        mWebView = findViewById(R.id.mWebView);
        tv_backban = findViewById(R.id.tv_backban);
        tv_time = findViewById(R.id.tv_time);
        iv_back = findViewById(R.id.iv_back);
        iv_advertising = findViewById(R.id.iv_advertising);
        // The splash view stays up and the skip label stays hidden until the first countdown tick
        // makes it visible.
        findViewById(R.id.git_view).setVisibility(View.VISIBLE);
        rl_back = findViewById(R.id.rl_back);
        findViewById(R.id.loadapk_layout).setVisibility(View.GONE);
        tv_time.setVisibility(View.GONE);
        tv_time.setText("跳过" + count + "s");
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setSupportZoom(true);//是否可以缩放，默认true
        webSetting.setBuiltInZoomControls(true);//是否显示缩放按钮，默认false
        webSetting.setUseWideViewPort(true);//设置此属性，可任意比例缩放。大视图模式
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);//和setUseWideViewPort(true)一起解决网页自适应问题
        webSetting.setAppCacheEnabled(true);//是否使用缓存
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setDomStorageEnabled(true);//DOM Storage
        webSetting.setGeolocationEnabled(true);
        webSetting.setAllowContentAccess(true);
        webSetting.setAllowFileAccess(true);
        // File URLs may not reach other files or other origins, while content and file access for
        // the page itself stays enabled.
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Every load goes to the network, which matches clearing the caches at startup.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Page script reaches JsInteration as window.PAY. Each @JavascriptInterface method there
        // can be called from loaded pages.
        mWebView.addJavascriptInterface(new JsInteration(), "PAY");
        // Network images are held back until the first onPageFinished turns this off, and it stays
        // off for every later page.
        mWebView.getSettings().setBlockNetworkImage(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed HTTP content inside HTTPS pages is refused on Lollipop and later; initUrl sets
            // this again when READ_PHONE_STATE is granted.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The display height is only logged.
        int height = wm.getDefaultDisplay().getHeight();
        LogUtil.i("aaa", "height====" + height);

        // The three openFileChooser overloads carry no @Override because older WebViews find them
        // by signature; all three route to openFileChooserImpl. Lollipop and later call
        // onShowFileChooser instead.
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                openFileChooserImpl(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    FileChooserParams fileChooserParams) {
                // Returning true means this activity owns filePathCallback and must answer it;
                // onActivityResult answers with one Uri or an empty array.
                onenFileChooseImpleForAndroid(filePathCallback);
                return true;
            }


        });

        // Both receivers registered here are unregistered in onDestroy, so the two places must
        // stay paired.
        loginSucceedfication = new LoginSucceedfication();
        IntentFilter filters = new IntentFilter();
        filters.addAction("loginsucceed");
        registerReceiver(loginSucceedfication, filters);
        refreshSucceedfication = new RefreshSucceedfication();
        IntentFilter filterstoken = new IntentFilter();
        filterstoken.addAction("refreshtoken");
        registerReceiver(refreshSucceedfication, filterstoken);

        // Answers bridge calls from the page that name no registered handler.
        mWebView.setDefaultHandler(new DefaultHandler());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // These schemes are handed to whatever app handles them instead of being
                    // loaded in the WebView. If no app is installed, startActivity throws, the
                    // catch returns false, and the WebView tries the URL itself. Null and all
                    // other URLs fall through to the default behaviour.
                    if (url != null && (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:"))) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LogUtil.i(" MYTAG", url + "onLoadResource");

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i(" MYTAG", url + "onPageStarted");

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Lets images load now that the first page is done; this stays in force for all
                // later pages.
                mWebView.getSettings().setBlockNetworkImage(false);
                LogUtil.i(" MYTAG", url + "onPageFinished");
                // Injects the bridge script named by BridgeWebView.toLoadJs into every finished
                // page, so the bridge exists again after each navigation.
                if (BridgeWebView.toLoadJs != null) {
                    BridgeUtil.webViewLoadLocalJs(view, BridgeWebView.toLoadJs);
                }
                // Must run before the URL checks below, because they reset typeed to "" for every
                // page other than "zhejin/ZjActivityDetail".
                if (!TextUtils.isEmpty(typeed) && typeed.equals("1")) {
                    rl_back.setVisibility(View.GONE);
                    LoadingDialog.showLoadingDialog(MainActivity.this, "数据加载中").dismiss();
                }
                // The detail page shows the back banner and rebinds tv_backban on every load; a
                // tap marks typeed and shows loading while Contans.customercenter loads.
                // "mobilesite" pages hide the banner. Any other page only clears typeed and leaves
                // the banner as it was.
                if (url.contains("zhejin/ZjActivityDetail")) {
                    rl_back.setVisibility(View.VISIBLE);
                    tv_backban.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            typeed = "1";
                            LoadingDialog.showLoadingDialog(MainActivity.this, "数据加载中").show();
                            mWebView.loadUrl(Contans.customercenter);

                        }
                    });
                } else if (url.contains("mobilesite")) {
                    typeed = "";
                    rl_back.setVisibility(View.GONE);
                } else {
                    typeed = "";
                }
                // Delivers the bridge messages queued before the page was ready, once, then drops
                // the queue so later page loads do not resend them.
                if (mWebView.getStartupMessage() != null) {
                    for (com.github.lzyzsd.jsbridge.Message m : mWebView.getStartupMessage()) {
                        mWebView.dispatchMessage(m);
                    }
                    mWebView.setStartupMessage(null);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, and nothing is shown to the user.
                handler.cancel();
            }
        });

        initUrl();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("aaa", "点击返回键");
                // Goes back only when the WebView has history; otherwise the tap does nothing.
                if (mWebView.canGoBack()) {
                    LogUtil.i("aaa", "点击返回键" + mWebView.canGoBack());
                    mWebView.goBack();
                }
            }
        });
        iv_advertising.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the ad as tapped so the countdown's final tick skips its duplicate startup
                // chain.
                ifguang = "1";
                initUrl();
                new MyHttpChliet(MainActivity.this, "0000", new JSONObject(), new NetcallBack() {

                    @Override
                    public void onResult(String str) {
                        if (!TextUtils.isEmpty(str)) {

                            try {
                                LogUtil.i(TAG, str);
                                JSONObject jsonObject = new JSONObject(str);
                                String enFlag = jsonObject.getString("enFlag");
                                PreferencesUtils.putSharePre(MainActivity.this, "enFlag", enFlag);
                                JSONObject object6 = new JSONObject();
                                try {
                                    object6.put("cn", "02");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                new MyHttpChliet(MainActivity.this, "0019", object6, new NetcallBack() {

                                    @Override
                                    public void onResult(String str) {
                                        if (TextUtils.isEmpty(str)) {
                                            mWebView.setVisibility(View.VISIBLE);
                                        } else {
                                            try {
                                                JSONObject params = new JSONObject(str);
                                                String newVersion = params.getString("newVersion");
                                                if (!newVersion.equals(Utils.getVersionName(MainActivity.this))) {
                                                    initNewApk("检测到新版本，是否更新？");
                                                    mWebView.setVisibility(View.VISIBLE);
                                                } else {
                                                    mWebView.setVisibility(View.VISIBLE);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                    }

                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
                // Requested after initUrl's home-page load. imageurl is still null if initData has
                // not stored the IP000105 entry yet.
                mWebView.loadUrl(imageurl);
            }
        });
        tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip button: reveals the page at once, while the countdown keeps ticking in the
                // background.
                findViewById(R.id.git_view).setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Pre-decrements count and returns the new value. Both arms of the conditional yield the same
     * number, so a count of 3 becomes 2 and 2 is returned.
     */
    private int getCount() {
        return --count == 0 ? count : count;
    }

    public void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    public void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
        mUploadMessageForAndroid5 = filePathCallback;
        Intent contintent = new Intent(Intent.ACTION_GET_CONTENT);
        contintent.addCategory(Intent.CATEGORY_OPENABLE);
        contintent.setType("image/*");
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, contintent);
        chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooser, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both test buttons share a full-display snapshot of the WebView as an image. test_btn
            // uses whatever type the last share left behind. test_alias first sets type to "1", so
            // it always targets the timeline, and that value stays for later test_btn presses
            // until sharedToWeixin resets it.
            case R.id.test_btn:
                Resources res = getResources();
                Bitmap bmp = loadBitmapFromView(mWebView);
                WXImageObject imgObj = new WXImageObject(bmp);
                WXMediaMessage webpage = new WXMediaMessage();
                webpage.mediaObject = imgObj;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // A fixed transaction string, unlike buildTransaction's time-based ids, so these
                // image shares all carry the same id.
                req.transaction = "快去注册吧！！！";
                req.message = webpage;
                if (type.equals("1")) {
                    hideVirtualKey();
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;

                } else {
                    hideVirtualKey();
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }
                Utils.getWXAPI(this).sendReq(req);
                mWebView.callHandler("byPhoto", "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        LogUtil.i(TAG, "来自web的回传数据：" + data);

                    }

                });
                hideVirtualKey();
                break;
            case R.id.test_alias:
                type = "1";
                Bitmap bmpa = loadBitmapFromView(mWebView);
                WXImageObject imgObja = new WXImageObject(bmpa);
                WXMediaMessage webpages = new WXMediaMessage();
                webpages.mediaObject = imgObja;
                SendMessageToWX.Req reqa = new SendMessageToWX.Req();
                reqa.transaction = "快去注册吧！！！";
                reqa.message = webpages;
                if (type.equals("1")) {
                    hideVirtualKey();
                    reqa.scene = SendMessageToWX.Req.WXSceneTimeline;

                } else {
                    hideVirtualKey();
                    reqa.scene = SendMessageToWX.Req.WXSceneSession;
                }
                Utils.getWXAPI(this).sendReq(reqa);
                mWebView.callHandler("byPhoto", "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        LogUtil.i(TAG, "来自web的回传数据：" + data);

                    }

                });
                hideVirtualKey();
                break;
            // When a PermissionUtils check fails the popup stays open. The camera result returns
            // under REQUESTCODE_CAMERA; the gallery pick returns under REQUESTCODE_PICTURES and
            // then goes to crop.
            case R.id.item1:
                if (PermissionUtils.getCAMERA(this)) {
                    pop.dismiss();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, REQUESTCODE_CAMERA);
                }
                break;
            case R.id.item2:
                if (PermissionUtils.getREAD_EXTERNAL_STORAGE(this)) {
                    pop.dismiss();
                    Intent intent1 = new Intent(Intent.ACTION_PICK);
                    intent1.setType("image/*");
                    startActivityForResult(intent1, REQUESTCODE_PICTURES);
                }
                break;
            case R.id.item3:
                pop.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Asks a crop activity for a square 250x250 JPEG returned inline through return-data. The
     * result therefore arrives as the "data" Parcelable extra under PHOTO_REQUEST_CUT rather than
     * as a file.
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 加载payurl地址
     */
    public static void loadurls() {
        // Static entry point: posts code 16 to handlerpage, which reloads payurl in the static
        // mWebView. Both must already have been set by a live MainActivity.
        Message msg = new Message();
        msg.what = 16;
        handlerpage.sendMessage(msg);
    }

    /**
     * Static handler with only case 16, so static code can reach it; the instance field handler is
     * out of reach from static methods.
     */
    private static Handler handlerpage = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 16:
                    mWebView.loadUrl(payurl);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests at most one missing permission per call, in fixed order: write storage (CUNCHU),
     * camera, read calendar, write calendar, phone state, record audio. The chain then continues
     * from permissionSuccess or permissionFail as each result arrives.
     */
    private void openPermission() {
        Log.i("aaa", "检查权限");
        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasWriteContactsPermissionc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int hasWriteContactsPermissions = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR);
        int hasWriteContactsPermissionsd = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
        int hasWriteContactsPermissionsp = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int hasWriteContactsPermissionyi = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CUNCHU);
        } else if (hasWriteContactsPermissionc != PackageManager.PERMISSION_GRANTED) {
            requestPermission(new String[]{Manifest.permission.CAMERA}, CAMERAS);
        } else if (hasWriteContactsPermissions != PackageManager.PERMISSION_GRANTED) {
            requestPermission(new String[]{Manifest.permission.READ_CALENDAR}, READ_CALENDAR);
        } else if (hasWriteContactsPermissionsd != PackageManager.PERMISSION_GRANTED) {
            requestPermission(new String[]{Manifest.permission.WRITE_CALENDAR}, WRITE_CALENDAR);
        } else if (hasWriteContactsPermissionsp != PackageManager.PERMISSION_GRANTED) {
            requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE);
        } else if (hasWriteContactsPermissionyi != PackageManager.PERMISSION_GRANTED) {
            requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO);
        }
    }

    public void requestPermission(String[] permissions, int requestCode) {
        // Records the code so onRequestPermissionsResult can match the answer. If everything is
        // already granted, which checkPermissions also reports below Android M, it calls
        // permissionSuccess at once; otherwise it asks only for the entries getDeniedPermissions
        // returns.
        REQUEST_CODE_PERMISSION = requestCode;
        Log.i("aaa", "检查权限" + checkPermissions(permissions));
        if (checkPermissions(permissions)) {
            permissionSuccess(REQUEST_CODE_PERMISSION);
        } else {
            List<String> needPermissions = getDeniedPermissions(permissions);
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * 检测所有的权限是否都已授权
     *
     * @param permissions
     * @return
     */
    private boolean checkPermissions(String[] permissions) {
        // Below Android M no runtime check is made and true is returned. Otherwise the first
        // permission that is not granted makes it false. An empty array gives true.
        boolean mes = true;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

                    mes = false;
                    break;
                }
            }
        }
        return mes;
    }

    /**
     * 获取权限集中需要申请权限的列表
     *
     * @param permissions
     * @return
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        // A permission is listed if it is not granted, or if the system says a rationale should be
        // shown for it.
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * 权限获取成功
     *
     * @param requestCode
     */
    public void permissionSuccess(int requestCode) {
        // Continues a chain by asking for the next missing permission: CUNCHU leads to camera,
        // CAMERAS to record audio, READ_CALENDAR to phone state, and READ_PHONE_STATE to write
        // calendar. Other codes end the chain, and so does a next permission that is already
        // granted.
        switch (requestCode) {
            case CUNCHU:
                int hasWriteContactsPermissiona = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                if (hasWriteContactsPermissiona != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(new String[]{Manifest.permission.CAMERA}, CAMERAS);
                }
                break;
            case CAMERAS:
                int hasWriteContactsPermissionyi = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                if (hasWriteContactsPermissionyi != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO);
                }
                break;
            case READ_CALENDAR:
                int hasWriteContactsPermissionsd = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                if (hasWriteContactsPermissionsd != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE);
                }
                break;
            case READ_PHONE_STATE:
                int hasWriteContactsPermissionsp = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR);
                if (hasWriteContactsPermissionsp != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(new String[]{Manifest.permission.WRITE_CALENDAR}, WRITE_CALENDAR);
                }
                break;
        }
    }

    /**
     * 权限获取失败
     *
     * @param requestCode
     */
    public void permissionFail(int requestCode) {
        // A denial also moves the chain on: CUNCHU to camera, CAMERAS to record audio,
        // READ_CALENDAR to phone state, and READ_PHONE_STATE to record audio. A record-audio
        // denial asks for read storage if it is missing, otherwise it shows the settings tip; a
        // read-storage denial always shows the tip.
        switch (requestCode) {
            case CUNCHU:
                int hasWriteContactsPermissioncamea = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                if (hasWriteContactsPermissioncamea != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(new String[]{Manifest.permission.CAMERA}, CAMERAS);

                }
                break;
            case CAMERAS:
                //拒绝后的操作
                LogUtil.i("aaa", "拒绝后的操作相机");
                int hasWriteContactsPermissioncame = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                if (hasWriteContactsPermissioncame != PackageManager.PERMISSION_GRANTED) {
                    // Requested directly rather than through requestPermission, so
                    // REQUEST_CODE_PERMISSION keeps its earlier value. The answer reaches the
                    // RECORD_AUDIO branch unless that earlier value is also 7.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                            RECORD_AUDIO);
                }
                break;
            case READ_CALENDAR:
                //拒绝后的操作
                LogUtil.i("aaa", "拒绝后的操作相机222");
                int hasWriteContactsPermissiond = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
                if (hasWriteContactsPermissiond != PackageManager.PERMISSION_GRANTED) {

                    requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE);

                }
                break;
            case READ_PHONE_STATE:
                //拒绝后的操作
                LogUtil.i("aaa", "拒绝后的操作相机111");
                int hasWriteContactsPermissionother = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                if (hasWriteContactsPermissionother != PackageManager.PERMISSION_GRANTED) {
                    requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, RECORD_AUDIO);

                }
                break;
            case RECORD_AUDIO:
                //拒绝后的操作
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            READ_EXTERNAL_STORAGE);
                } else {
                    showDialogTipUserGoToAppSettting("相机，拍照，录音");
                }
                break;
            case READ_EXTERNAL_STORAGE:
                //拒绝后的操作
                LogUtil.i("aaa", "拒绝后的操作相机222333333");
                showDialogTipUserGoToAppSettting("相机，拍照，录音");
                break;
        }
    }

    //判断是否开启权限
    private boolean verifyPermissions(int[] grantResults) {
        // True only when every entry is granted. An empty array, which an interrupted request
        // delivers, counts as granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG named "mycode" plus the millisecond clock into
     * DCIM/Camera on external storage, and shows a toast with the outcome. It then asks the media
     * scanner to index that path so galleries list it. mkdir creates only the last directory
     * level, so DCIM must already exist. The scan request is made even when the write failed.
     */
    private void saveImage(Activity activity, Bitmap bmp) {
        File appDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = "mycode" + System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "保存失败", Toast.LENGTH_SHORT).show();
        }
        MediaScannerConnection.scanFile(activity, new String[]{appDir.getPath() + "/" + fileName},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.e("onScanCompleted: ", path);
                        Log.e("onScanCompleted: ", uri.toString());
                    }
                });
        // Re-hides the system bars after the toast and save.
        hideVirtualKey();
    }


    /**
     * Hides the navigation and status bars. The system clears the hide-navigation flag on the next
     * user interaction, so callers reapply this after shares and saves.
     */
    private void hideVirtualKey() {
        View decorView = getWindow().getDecorView();
        int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOption);
    }

    /**
     * Forces the view's layout to the full display size at 0,0, then draws it into a bitmap of
     * that size, so the capture follows that layout rather than the current screen. ARGB_8888 uses
     * 4 bytes per pixel: a 1080x1920 display needs 8,294,400 bytes on each call.
     */
    private Bitmap loadBitmapFromView(View v) {
        WindowManager wm = getWindowManager();
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        v.layout(0, 0, w, h);
        v.draw(c);
        return bmp;
    }

    /**
     * Each call inflates and shows a new full-width, focusable popup at the bottom of the screen.
     * SOFT_INPUT_ADJUST_RESIZE keeps it above the keyboard. Its three items route to this
     * activity's onClick.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow, null);
        pop = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setContentView(view);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//解决键盘挡住pop
        pop.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        pop.setBackgroundDrawable(dw);
        pop.showAtLocation((View) view.findViewById(R.id.ss), Gravity.BOTTOM, 0, 0);
        TextView item1tv = view.findViewById(R.id.item1);
        TextView item2tv = view.findViewById(R.id.item2);
        item2tv.setOnClickListener(this);
        item1tv.setOnClickListener(this);
        view.findViewById(R.id.item3).setOnClickListener(this);

    }

    /**
     * Confirmation dialog before dialing. OK opens the dialer pre-filled with "tel:" plus str, but
     * only when PermissionUtils.getTELL passes; ACTION_DIAL leaves the actual call to the user.
     */
    private void initCallPop(final String str) {
        final Dialog dialog = new Dialog(this, R.style.SDKDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.callphone, null);
        dialog.setContentView(view);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (PermissionUtils.getTELL(MainActivity.this)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + str);
                    intent.setData(data);
                    startActivity(intent);
                }
            }
        });
        dialog.show();
    }

    /**
     * Scales any bitmap to 80x80 regardless of aspect ratio. For example, a 400x200 input gets
     * factors 0.2 and 0.4 and is stretched into a square. The source is recycled only when
     * needRecycle is true, so callers that still use the source, or do not own it, pass false.
     */
    public static Bitmap createBitmapThumbnail(Bitmap bitMap, boolean needRecycle) {
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        int newWidth = 80;
        int newHeight = 80;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height,
                matrix, true);
        if (needRecycle)
            bitMap.recycle();
        return newBitMap;
    }


    /**
     * Fetches the liveness library license on a background thread, keyed by ConUtil's device UUID,
     * then checks the cached license. A positive result sends message 5, which handler has no case
     * for. Anything else sends 6, which shows a failure toast.
     */
    private void netWorkWarranty() {
        new Thread(new Runnable() {
            public void run() {
                Manager mANManager = new Manager(MainActivity.this);
                LivenessLicenseManager licenseManager = new LivenessLicenseManager(
                        MainActivity.this);
                mANManager.registerLicenseManager(licenseManager);
                mANManager.takeLicenseFromNetwork(ConUtil.getUUIDString(MainActivity.this));
                if (licenseManager.checkCachedLicense() > 0)
                    handler.sendEmptyMessage(5);
                else {
                    handler.sendEmptyMessage(6);
                }
            }
        }).start();
    }


    /**
     * Startup parameter chain. 0000 stores enFlag, then 0001 returns a params array scanned for
     * two entries. IP000104 with a non-empty paramKey is loaded into iv_advertising and starts the
     * countdown a second later; with an empty paramKey the 0000 and 0019 version check runs at
     * once. IP000105 supplies imageurl. An empty first response calls initUrl directly. If no
     * IP000104 entry exists, neither path runs.
     */
    @Override
    public void initData() {
        new MyHttpChliet(this, "0000", new JSONObject(), new NetcallBack() {

            @Override
            public void onResult(String str) {
                if (TextUtils.isEmpty(str)) {
                    initUrl();
                } else {
                    try {
                        LogUtil.i(TAG, str);
                        JSONObject jsonObject = new JSONObject(str);
                        String enFlag = jsonObject.getString("enFlag");
                        PreferencesUtils.putSharePre(MainActivity.this, "enFlag", enFlag);
                        JSONObject object2 = new JSONObject();
                        try {
                            object2.put("cn", "02");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        new MyHttpChliet(MainActivity.this, "0001", new JSONObject(), new NetcallBack() {
                            @Override
                            public void onResult(String str) {
                                if (!TextUtils.isEmpty(str)) {
                                    try {
                                        JSONObject params = new JSONObject(str);
                                        JSONArray arrays = params.getJSONArray("params");
                                        // Entries are read in array order, so imageurl may be
                                        // stored after the countdown has been scheduled; it only
                                        // matters once the ad is tapped.
                                        for (int i = 0; i < arrays.length(); i++) {
                                            JSONObject json = arrays.getJSONObject(i);
                                            String paramId = json.getString("paramId");
                                            if (paramId.equals("IP000104")) {
                                                String paramKey = json.getString("paramKey");
                                                String paramVal = json.getString("paramVal");

                                                if (TextUtils.isEmpty(paramKey)) {
                                                    new MyHttpChliet(MainActivity.this, "0000", new JSONObject(), new NetcallBack() {

                                                        @Override
                                                        public void onResult(String str) {
                                                            if (!TextUtils.isEmpty(str)) {

                                                                try {
                                                                    LogUtil.i(TAG, str);
                                                                    JSONObject jsonObject = new JSONObject(str);
                                                                    String enFlag = jsonObject.getString("enFlag");
                                                                    PreferencesUtils.putSharePre(MainActivity.this, "enFlag", enFlag);
                                                                    JSONObject object6 = new JSONObject();
                                                                    try {
                                                                        object6.put("cn", "02");
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    new MyHttpChliet(MainActivity.this, "0019", object6, new NetcallBack() {

                                                                        @Override
                                                                        public void onResult(String str) {
                                                                            if (TextUtils.isEmpty(str)) {
                                                                                mWebView.setVisibility(View.VISIBLE);
                                                                            } else {
                                                                                try {
                                                                                    JSONObject params = new JSONObject(str);
                                                                                    String newVersion = params.getString("newVersion");
                                                                                    LogUtil.i("aaa", "newVersion=====" + newVersion);
                                                                                    if (!newVersion.equals(Utils.getVersionName(MainActivity.this))) {
                                                                                        LogUtil.i("aaa", "newVersion=====" + "是否更新");
                                                                                        initNewApk("检测到新版本，是否更新？");
                                                                                        mWebView.setVisibility(View.VISIBLE);
                                                                                    } else {
                                                                                        mWebView.setVisibility(View.VISIBLE);
                                                                                    }

                                                                                } catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                            }

                                                                        }

                                                                    });
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                    });
                                                } else {
                                                    LogUtil.i(TAG, json.toString());
                                                    LogUtil.i("aaa", paramKey + "paramKey====");
                                                    // The ad image is shown first, and the countdown
                                                    // that ends the splash starts one second later.
                                                    Glide.with(MainActivity.this).load(paramKey).into(iv_advertising);
                                                    handlera.sendEmptyMessageDelayed(0, 1000);
                                                }

                                            }
                                            if (paramId.equals("IP000105")) {
                                                imageurl = json.getString("paramKey");
                                                LogUtil.i(TAG, imageurl + "imageurl====");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Refreshes the browser list used by message 15 and toUrl, loads Contans.home, starts the
     * two-second half of the flag1/falg2 handshake, and prompts about notifications if they are
     * off. It runs from initView, the countdown's last tick, the ad tap, and empty 0000 responses
     * in initData and exitLogon, so each run reloads home and may prompt again.
     */
    private void initUrl() {
        printInterestedActivitiesByIntent();

        if (PermissionUtils.getREAD_PHONE_STATE(this)) {
            // Build.VERSION.SDK is the API level as a string, parsed to compare with LOLLIPOP.
            String version_sdk = Build.VERSION.SDK;
            if (Integer.parseInt(version_sdk) >= Build.VERSION_CODES.LOLLIPOP) {
                mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }
        }

        LogUtil.i("aaa", "webview加载页面" + Contans.home);
        mWebView.loadUrl(Contans.home);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                falg2 = true;
                if (flag1) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }, 2000);
        NotificationManagerCompat manager= NotificationManagerCompat.from(MyApplication.getAppContext());
        boolean isOpened =manager.areNotificationsEnabled();
        if(!isOpened){
            // The permission prompt is shown from PermissionDiaLog's constructor; nothing here
            // keeps a reference to it.
            new PermissionDiaLog(this, "您还未打开通知权限，是否开启");
        }
    }

    /**
     * Builds a non-cancelable update dialog showing msg. Confirming swaps the prompt for a
     * progress bar and sets updateapk to "1". It then either asks for storage permission, resumed
     * by the 108 result, or fetches 0001 and downloads the URL in the IP000092 entry. For the text
     * "确定下载新版本?" passed by the page's downloadApk call, declining or an empty response leaves
     * WebView visibility alone; for the startup prompt they make the WebView visible.
     */
    private void initNewApk(final String msg) {
        dialogti = new Dialog(this, R.style.SDKDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.newapk, null);
        dialogti.setContentView(view);
        dialogti.setCanceledOnTouchOutside(false);
        dialogti.setCancelable(false);
        TextView msg_tv = view.findViewById(R.id.msg_tv);
        final LinearLayout ll_loadapk = view.findViewById(R.id.ll_loadapk);
        final LinearLayout ll_tishi = view.findViewById(R.id.ll_tishi);
        // Stored in a field so downloadApk can pass this dialog's bar to getFileFromServer for
        // progress updates.
        seekBar = view.findViewById(R.id.seekbara);
        msg_tv.setText(msg);
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_tishi.setVisibility(View.GONE);
                ll_loadapk.setVisibility(View.VISIBLE);
                updateapk = "1";
                int hasWriteContactsPermissions = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (hasWriteContactsPermissions != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 108);
                } else {
                    new MyHttpChliet(MainActivity.this, "0001", new JSONObject(), new NetcallBack() {
                        @Override
                        public void onResult(String str) {
                            if (TextUtils.isEmpty(str)) {
                                LogUtil.i("aaa", "newVersion=====" + "是否更新str=" + str);
                                if (!msg.equals("确定下载新版本?")) {
                                    mWebView.setVisibility(View.VISIBLE);
                                }

                            } else {
                                try {
                                    JSONObject params = new JSONObject(str);
                                    JSONArray arrays = params.getJSONArray("params");
                                    for (int i = 0; i < arrays.length(); i++) {
                                        JSONObject json = arrays.getJSONObject(i);
                                        String paramId = json.getString("paramId");
                                        if (paramId.equals("IP000092")) {
                                            LogUtil.i(TAG, json.toString());
                                            String paramKey = json.getString("paramKey");
                                            String paramVal = json.getString("paramVal");
                                            LogUtil.i(TAG, "paramKey====" + paramKey);
                                            downloadApk(paramKey);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
        view.findViewById(R.id.tv_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogti.dismiss();
                if (!msg.equals("确定下载新版本?")) {
                    mWebView.setVisibility(View.VISIBLE);
                }

            }
        });
        dialogti.show();
    }

    /**
     * Downloads on a new thread and waits one second. A file whose signing differs from the
     * installed app is deleted and rejected by throwing. Any exception, including that one, sends
     * message 8, which shows the WebView and a failure toast. A null file, returned when storage
     * is not mounted, skips the signature check and goes on to installApk.
     */
    private void downloadApk(final String apkUrl) {
        isLoad = true;
        new Thread() {
            @Override
            public void run() {
                try {

                    LogUtil.i("aaa", "下载中。。。" + apkUrl);
                    File file = getFileFromServer(apkUrl, seekBar);
                    sleep(1000);
                    LogUtil.i("aaa", "下载中。。。");
                    if (file != null && !isSignedLikeInstalledApp(file)) {
                        file.delete();
                        throw new IOException("apk signature does not match installed app");
                    }
                    installApk(file);
                } catch (Exception e) {
                    LogUtil.i("aaa", "下载中。。。" + e.toString());
                    Message msg = new Message();
                    msg.what = 8;
                    handler.sendMessage(msg);
                    e.printStackTrace();
                }

            }
        }.start();
    }

    /**
     * Reads the archive's package name and signatures. It accepts the file only when the package
     * name equals this app's and the signature arrays match the installed ones element by element,
     * in order. Missing archive info, empty signatures or any exception gives false.
     */
    private boolean isSignedLikeInstalledApp(File file) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] own = installed.signatures;
            return own != null && own.length > 0 && Arrays.equals(own, archive.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    protected void installApk(File file) {
        isLoad = false;
        Message msg = handler.obtainMessage();
        msg.what = 9;
        handler.sendMessage(msg);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces all flags, so it must come before addFlags or the NEW_TASK flag
            // would be lost.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //通过FileProvider创建一个content类型的Uri，进行封装
            Uri photoURI = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(photoURI, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(intent);
        }

    }


    /**
     * 下载APK
     *
     * @param path
     * @param pd
     * @return
     * @throws Exception
     */
    public static File getFileFromServer(String path, MySeekBar pd) throws Exception {
        //如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Runs only when external storage is mounted; otherwise it returns null. It saves to
            // updata.apk at the storage root, replacing any earlier file, in reads of up to 1024
            // bytes, and moves the bar to the running total after each read. A 3,000,000-byte body
            // takes at least 2930 reads, and the dialog is dismissed when the total equals the
            // reported length. A reported length of -1 (unknown) never matches, so the dialog then
            // stays open.
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Only the connect timeout is set; reads use the connection's default.
            conn.setConnectTimeout(5000);
            //获取到文件的大小
            LogUtil.i("aaa", "total===" + conn.getContentLength());
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            File file = new File(Environment.getExternalStorageDirectory(), "updata.apk");
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            try {
                byte[] buffer = new byte[1024];
                int len;
                int total = 0;
                while ((len = bis.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    total += len;
                    //获取当前下载量
                    LogUtil.i("aaa", "total===" + total);
                    pd.setProgress(total);
                }
                if (conn.getContentLength() == total) {
                    dialogti.dismiss();
                }
            } finally {
                // The streams are closed even when a read fails, but a partially written file
                // stays on disk.
                fos.close();
                bis.close();
                is.close();
            }
            return file;
        } else {
            return null;
        }
    }

    private boolean banAction(float x, float y) {
        return false;
    }

    @Override
    public void initListener() {
        findViewById(R.id.test_btn).setOnClickListener(this);
        findViewById(R.id.test_alias).setOnClickListener(this);

    }


    /**
     * 显示提示dialog
     *
     * @param type
     */
    public void showDialogTipUserGoToAppSettting(String type) {
        // The label "电话" gets its own message mentioning the network need. Any other label is
        // inserted into the generic open-in-settings message.
        if (type.equals("电话")) {
            new PermissionDiaLog(this, "请在-应用设置-权限-中，允许伴儿使用" + type + "权限请求网络");
        } else {
            new PermissionDiaLog(this, "您需要在设置中打开权限(" + type + ")");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Dispatches on request code in a fixed order: 10, 105, 106, 104, 107, 108, then
        // REQUEST_CODE_PERMISSION, CAMERAS, RECORD_AUDIO and READ_EXTERNAL_STORAGE. Because
        // REQUEST_CODE_PERMISSION is compared earlier, a direct request with code 2, 7 or 8 lands
        // in the generic branch whenever requestPermission last stored that same code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == EXTERNAL_STORAGE_REQ_CAMERA_CODE) {
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // A denial with no rationale gets only the settings tip. A denial that still
                    // allows asking, and a grant, both start the liveness flow.
                    boolean b = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!b) {
                        showDialogTipUserGoToAppSettting("相机");
                        //被勾选了不在提示了，提示去应用设置
                    } else {
                        //普通的拒绝
                        enterNextPage();
                    }
                } else {
                    enterNextPage();
                }
            }
        } else if (requestCode == 105) {
            // Request 105 resumes initData after a grant or an ordinary denial; only a denial with
            // no rationale stops at the settings tip.
            if (grantResults.length > 0) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    boolean b = shouldShowRequestPermissionRationale(permissions[0]);
                    if (!b) {
                        showDialogTipUserGoToAppSettting("电话");
                        //被勾选了不在提示了，提示去应用设置
                    } else {
                        //普通的拒绝
                        initData();
                    }
                } else {
                    initData();
                }
            }
        } else if (requestCode == 106) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                boolean b = shouldShowRequestPermissionRationale(permissions[0]);
                if (!b) {
                    showDialogTipUserGoToAppSettting("相机");
                }
            }
        } else if (requestCode == 104) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                boolean b = shouldShowRequestPermissionRationale(permissions[0]);
                if (!b) {
                    showDialogTipUserGoToAppSettting("存储");
                }
            }

        } else if (requestCode == 107) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                boolean b = shouldShowRequestPermissionRationale(permissions[0]);
                if (!b) {
                    showDialogTipUserGoToAppSettting("拨打电话");
                    //被勾选了不在提示了，提示去应用设置
                } else {
                    // Dials the number stored by callPhone, in both the ordinary-denial and the
                    // granted case.
                    if (!TextUtils.isEmpty(phone)) {
                        Intent intents = new Intent(Intent.ACTION_DIAL);
                        Uri datas = Uri.parse("tel:" + phone);
                        intents.setData(datas);
                        startActivity(intents);
                    }
                }
            } else {
                if (!TextUtils.isEmpty(phone)) {
                    Intent intents = new Intent(Intent.ACTION_DIAL);
                    Uri datas = Uri.parse("tel:" + phone);
                    intents.setData(datas);
                    startActivity(intents);
                }
            }

        } else if (requestCode == 108) {
            LogUtil.i("aaa", "是否开启权限" + verifyPermissions(grantResults));
            // Resumes whichever action set updateapk: "1" refetches 0001 and downloads the
            // IP000092 URL, "2" saves the WebView snapshot. A denial calls permissionFail with the
            // last requestPermission code rather than 108, so what follows depends on that earlier
            // chain. With the initial value 0, no case matches and nothing happens.
            if (verifyPermissions(grantResults)) {
                if (updateapk.equals("1")) {
                    new MyHttpChliet(this, "0001", new JSONObject(), new NetcallBack() {
                        @Override
                        public void onResult(String str) {
                            if (TextUtils.isEmpty(str)) {
                                LogUtil.i("aaa", "newVersion=====" + "是否更新str=" + str);
                            } else {
                                try {
                                    JSONObject params = new JSONObject(str);
                                    JSONArray arrays = params.getJSONArray("params");
                                    for (int i = 0; i < arrays.length(); i++) {
                                        JSONObject json = arrays.getJSONObject(i);
                                        String paramId = json.getString("paramId");
                                        if (paramId.equals("IP000092")) {
                                            LogUtil.i(TAG, json.toString());
                                            String paramKey = json.getString("paramKey");
                                            String paramVal = json.getString("paramVal");
                                            LogUtil.i(TAG, "paramKey====" + paramKey);
                                            downloadApk(paramKey);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                } else if (updateapk.equals("2")) {
                    Bitmap img = loadBitmapFromView(mWebView);
                    saveImage(MainActivity.this, img);
                }
            } else {
                permissionFail(REQUEST_CODE_PERMISSION);
            }

        } else if (requestCode == REQUEST_CODE_PERMISSION) {
            if (verifyPermissions(grantResults)) {
                // Generic branch for codes stored by requestPermission: a grant continues the
                // chain, and any denial goes straight to the settings tip.
                permissionSuccess(REQUEST_CODE_PERMISSION);
            } else {
                LogUtil.i("aaa", "拒绝访问REQUEST_CODE_PERMISSION");
                showDialogTipUserGoToAppSettting("相机，拍照，录音");
            }
        } else if (requestCode == CAMERAS) {
            // Part of publishedArticle's chain: camera, then record audio, then read storage, then
            // PublishActivity.
            if (verifyPermissions(grantResults)) {
                int hasWriteContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                            RECORD_AUDIO);
                }
            } else {
                LogUtil.i("aaa", "拒绝访问相机");
                permissionFail(CAMERAS);
            }
        } else if (requestCode == RECORD_AUDIO) {
            if (verifyPermissions(grantResults)) {
                int hasWriteContactsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            READ_EXTERNAL_STORAGE);
                } else {
                    //动态权限申请通过
                    if (!ButtonClickUtils.isFastDoubleClick()) {
                        LoadingDialog.showLoadingDialog(this).show();
                        PreferencesUtils.putSharePre(this, "ifadd", "0");
                        Intent intent = new Intent(MainActivity.this, PublishActivity.class);
                        intent.putExtra("typePic", "");
                        startActivity(intent);
                    }
                }
            } else {
                LogUtil.i("aaa", "拒绝访问RECORD_AUDIO");
                permissionFail(RECORD_AUDIO);
            }
        } else if (requestCode == READ_EXTERNAL_STORAGE) {
            if (verifyPermissions(grantResults)) {
                //动态权限申请通过
                if (!ButtonClickUtils.isFastDoubleClick()) {
                    LoadingDialog.showLoadingDialog(this).show();
                    PreferencesUtils.putSharePre(this, "ifadd", "0");
                    Intent intent = new Intent(MainActivity.this, PublishActivity.class);
                    intent.putExtra("typePic", "");
                    startActivity(intent);
                }
            } else {
                showDialogTipUserGoToAppSettting("相机，拍照，录音");
            }
        }
    }


    /**
     * 完全清除
     */
    public void clearWebViewCache() {
        // Deletes the WebView database files and two cache directories under the app's files and
        // cache directories, skipping any directory that does not exist. initView runs it before
        // the WebView is configured.
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        File appCacheDir = new File(getFilesDir().getAbsolutePath()
                + APP_CACAHE_DIRNAME);
        LogUtil.i(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());
        File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
                + "/webviewCache");
        LogUtil.i(TAG, "webviewCacheDir path="
                + webviewCacheDir.getAbsolutePath());
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }

    }

    /**
     * Recursive delete: plain files go directly, and directories have their children removed first
     * because File.delete fails on a non-empty directory. This overloads
     * Context.deleteFile(String) rather than overriding it, since the parameter is a File.
     */
    public void deleteFile(File file) {
        LogUtil.i(TAG, "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            LogUtil.i(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * Time of the last warned back press on a root page. It starts at 0, so the first press always
     * warns instead of exiting.
     */
    private long firstTime = 0;


    /**
     * Back-key releases are decided by the current URL. An empty URL only shows the WebView; the
     * five root pages need two presses within 2000 ms to exit; the Contans.wancheng, wancheng1 and
     * wancheng2 prefixes jump to Contans.url; anything else steps back in WebView history. Presses
     * at 10,000 and 11,500 ms exit, while presses at 10,000 and 12,500 ms warn again and restart
     * the window. Other keys are consumed unless num exceeds 1.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {//监控/拦截/屏蔽返回键

            urls = mWebView.getUrl();
            LogUtil.i(TAG, urls);
            if (TextUtils.isEmpty(urls)) {
                Message msg = handler.obtainMessage();
                msg.what = 11;
                handler.sendMessage(msg);
            } else if (urls.contains(Contans.customercenter) || urls.contains(Contans.home) || urls.contains(Contans.message) || urls.contains(Contans.ShareIndex) || urls.contains(Contans.RecommendList)) {

                rl_back.setVisibility(View.GONE);
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {
                    NToast.shortToast(this, "再按一次退出程序");
                    firstTime = secondTime;
                } else {
                    // Ends the whole process, not just this activity.
                    System.exit(0);
                }
            } else if (urls.startsWith(Contans.wancheng) || urls.startsWith(Contans.wancheng1) || urls.startsWith(Contans.wancheng2)) {
                mWebView.loadUrl(Contans.url);
            } else {
                mWebView.goBack();
            }
        } else {
            if (num > 1) {
                return super.onKeyUp(keyCode, event);
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * URL read from the WebView on the last back release.
     */
    private String urls;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // LivenessActivity's extras carry the result JSON, delta and the image map that
            // initFace reads.
            Bundle bundle = data.getExtras();
            initFace(bundle);


        } else if (requestCode == START_LIVEDETECT && resultCode == Activity.RESULT_OK) {
            initHT(data);


        } else if (requestCode == REQUESTCODE_CAMERA && resultCode == REQUESTCODE_PICTURES) {
            // CameraActivity leaves its picture in a static field rather than in the result
            // Intent. That value goes to the page unchanged, together with the requested type.
            String filePath = CameraActivity.picture;
            JSONObject object = new JSONObject();
            try {
                object.put("type", types);
                object.put("picture", filePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.i(TAG, object.toString());
            mWebView.callHandler("byPhoto", object.toString(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Log.e(TAG, "来自web的回传数据：" + data);

                }

            });


        } else if (requestCode == REQUESTCODE_PICTURES && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            // The gallery pick is not sent to the page directly; it goes through crop, and the
            // crop result is what reaches byPhoto.
            path = uri.getPath();
            crop(uri);
        } else if (requestCode == REQUESTCODE_CAMERA && resultCode == Activity.RESULT_OK && data != null) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Bundle extras = data.getExtras();
                // The system camera's "data" extra is a small thumbnail. It is resized by
                // ImageUtils and encoded with NO_WRAP, so the data URL has no line breaks, then
                // sent to byPhoto with types.
                bitmap = (Bitmap) extras.get("data");
                if (bitmap != null) {
                    Bitmap bt = ImageUtils.imageZoom(bitmap);
                    if (bt != null) {
                        bitmap = bt;
                    }
                    String it = Base64.encodeToString(ImageUtils.Bitmap2Bytes(bitmap), Base64.NO_WRAP);
                    String picture = "data:image/jpg;base64," + it;
                    JSONObject object = new JSONObject();
                    try {
                        object.put("type", types);
                        object.put("picture", picture);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mWebView.callHandler("byPhoto", object.toString(), new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            Log.e(TAG, "来自web的回传数据：" + data);
                        }
                    });
                }
            }

        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (data != null) {
                // The cropped bitmap comes inline as the "data" extra. It is encoded with the
                // app's own Base64 utility rather than android.util.Base64.
                bitmap = data.getParcelableExtra("data");
                Bitmap bt = ImageUtils.imageZoom(bitmap);
                if (bt != null) {
                    bitmap = bt;
                }
                String picture = "data:image/jpg;base64," + com.zenderel.util.Base64.encodeBase64String(ImageUtils.Bitmap2Bytes(bitmap));
                JSONObject object = new JSONObject();
                try {
                    object.put("type", types);
                    object.put("picture", picture);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.i(TAG, object.toString());
                mWebView.callHandler("byPhoto", object.toString(), new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        Log.e(TAG, "来自web的回传数据：" + data);
                    }
                });
            }

        } else if (requestCode == 20) {
            // Runs after WxLoginActivity returns, whatever its result code, so the page's
            // showandroid() always runs then.
            mWebView.evaluateJavascript("showandroid()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.i(TAG, "android执行js方法弹出alert");
                }
            });

        } else if (requestCode == FILECHOOSER_RESULTCODE) {
            // Cancellation or missing data delivers null. The callback is cleared afterwards so
            // each chooser is answered exactly once.
            if (null == mUploadMessage) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                // The Lollipop callback gets an empty array on cancel instead of null, which still
                // counts as an answer to the pending chooser.
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }

    }

    /**
     * Shows the LivenessActivity outcome. Success is decided by matching the result text with the
     * verify_success string. On success the two images are decoded and shown, the best image
     * becomes pic as a data URL, and it is saved as a JPEG and uploaded with delta on a background
     * thread. The next button sends delta and picture to byPhoto, and the second button retries
     * only after a failure. A parse error still shows a partly filled dialog.
     */
    private void initFace(Bundle bundle) {
        final Dialog dialog = new Dialog(this, R.style.SDKDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.faceresult_layout, null);
        dialog.setContentView(view);
        final TextView result_text_result = view.findViewById(R.id.result_text_result);
        ImageView result_status = view.findViewById(R.id.result_status);
        String resultOBJ = bundle.getString("result");
        LogUtil.i(TAG, resultOBJ);
        final LinearLayout ll_result_image = view.findViewById(R.id.ll_result_image);
        ImageView iv_best = view.findViewById(R.id.iv_best);
        ImageView iv_env = view.findViewById(R.id.iv_env);
        Button result_next = view.findViewById(R.id.result_next);
        final Button result_redolivenessdetection = view.findViewById(R.id.result_redolivenessdetection);
        try {
            JSONObject result = new JSONObject(resultOBJ);
            result_text_result.setText(result.getString("result"));
            int resID = result.getInt("resultcode");
            // checkID picks the sound from the numeric resultcode, independently of the text
            // comparison below.
            checkID(resID);
            final boolean isSuccess = result.getString("result").equals(getResources().getString(R.string.verify_success));
            //{"result":"人脸检测失败", "delta":"", "resultcode":"-1007"}
            result_status.setImageResource(isSuccess ? R.drawable.result_success : R.drawable.result_failded);
            if (isSuccess) {
                result_redolivenessdetection.setText("取消");
                delta = bundle.getString("delta");
                Map<String, byte[]> images = (Map<String, byte[]>) bundle.getSerializable("images");
                // The map comes from the result bundle under "images" and must hold both
                // "image_best" and "image_env" byte arrays.
                byte[] image_best = images.get("image_best");
                byte[] image_env = images.get("image_env");
                ll_result_image.setVisibility(View.VISIBLE);
                bitmap = BitmapFactory.decodeByteArray(image_best, 0, image_best.length);
                iv_best.setImageBitmap(bitmap);
                iv_env.setImageBitmap(BitmapFactory.decodeByteArray(image_env, 0, image_env.length));
                pic = "data:image/jpg;base64," + com.zenderel.util.Base64.encodeBase64String(image_best);
                LogUtil.i(TAG, pic);
                final String imgPath = CodeHelp.saveJPGFile(this, image_best, "lalala");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Verify.testUploadImage(imgPath, delta);
                    }
                }).start();
            } else {
                result_next.setVisibility(View.GONE);
                ll_result_image.setVisibility(View.GONE);
            }
            doRotate(isSuccess, view);
            result_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    JSONObject object = new JSONObject();
                    try {
                        object.put("delta", delta);
                        object.put("picture", pic);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.i(TAG, delta);
                    mWebView.callHandler("byPhoto", object.toString(), new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            LogUtil.i(TAG, "来自web的回传数据：" + data);
                        }
                    });
                }
            });
            result_redolivenessdetection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (!isSuccess) {
                        enterNextPage();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    /**
     * Reads the whole file into one buffer sized by its length and Base64-encodes it with DEFAULT.
     * That flag inserts line breaks, unlike the NO_WRAP encoding used for camera photos.
     */
    public static String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * Animates the ring's "progress" property from 0 to 100 over 600 ms with ease-in-out;
     * ObjectAnimator drives it through a setProgress(int) method on RotaterView. The status icon
     * stays invisible until the animation ends, then scales in.
     */
    private void doRotate(boolean success, View view) {
        final RotaterView rotaterView = view.findViewById(R.id.result_rotater);
        rotaterView.setColour(success ? 0xff4ae8ab : 0xfffe8c92);
        final ImageView statusView = view.findViewById(R.id.result_status);
        statusView.setVisibility(View.INVISIBLE);
        statusView.setImageResource(success ? R.drawable.result_success : R.drawable.result_failded);
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(rotaterView, "progress", 0, 100);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setDuration(600);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Animation scaleanimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.scaleoutin);
                statusView.startAnimation(scaleanimation);
                statusView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        objectAnimator.start();
    }


    /**
     * Plays the success sound only when resID equals the verify_success resource id. Every other
     * value, including the listed failure ids, plays the failure sound.
     */
    private void checkID(int resID) {
        if (resID == R.string.verify_success) {
            doPlay(R.raw.meglive_success);
        } else if (resID == R.string.liveness_detection_failed_not_video) {
            doPlay(R.raw.meglive_failed);
        } else if (resID == R.string.liveness_detection_failed_timeout) {
            doPlay(R.raw.meglive_failed);
        } else if (resID == R.string.liveness_detection_failed) {
            doPlay(R.raw.meglive_failed);
        } else {
            doPlay(R.raw.meglive_failed);
        }
    }


    /**
     * One player reused across results and released in onDestroy.
     */
    private MediaPlayer mMediaPlayer = null;

    /**
     * reset returns the reused player to its idle state so a new source can be set. The raw
     * resource is played from its asset descriptor's offset and length, and prepare blocks until
     * playback is ready. Failures are only logged, with no sound.
     */
    private void doPlay(int rawId) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        mMediaPlayer.reset();

        try {
            AssetFileDescriptor localAssetFileDescriptor = getResources().openRawResourceFd(rawId);
            mMediaPlayer.setDataSource(localAssetFileDescriptor.getFileDescriptor(), localAssetFileDescriptor.getStartOffset(),
                    localAssetFileDescriptor.getLength());
            localAssetFileDescriptor.close();
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the "loginsucceed" broadcast. A "success" extra of "1" calls the page's
     * refreshAndroid(), "0" calls androidJumpLogin(), and other values do nothing.
     */
    class LoginSucceedfication extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intents) {
            String success = intents.getStringExtra("success");
            LogUtil.i("aaa", mWebView.getUrl());
            if (success.equals("1")) {
                mWebView.evaluateJavascript("refreshAndroid()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.i(TAG, "android执行js方法刷新页面");
                    }
                });
            } else if (success.equals("0")) {
                mWebView.evaluateJavascript("androidJumpLogin()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.i(TAG, "android执行js方法跳转到登录页面");
                    }
                });
            }

        }
    }

    /**
     * Handles the "refreshtoken" broadcast by calling the page's androidchangetoken(), whatever
     * extras the broadcast carries.
     */
    class RefreshSucceedfication extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            mWebView.evaluateJavascript("androidchangetoken()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.i(TAG, "android执行js方法刷新页面androidchangetoken");
                }
            });
        }
    }


    /**
     * Unpacks LiveDetectActivity's result bundle. Only check_pass changes the outcome, passed to
     * initReName as the success flag. A missing bundle goes to the failure dialog with a null
     * bundle, and a null Intent does nothing.
     */
    private void initHT(Intent intent) {
        if (intent != null) {
            Bundle result = intent.getBundleExtra("result");
            if (result != null) {
                String mMove = result.getString("mMove");
                if (TextUtils.isEmpty(mMove))
                    mMove = "";
                String mRezion = result.getString("mRezion");
                if (TextUtils.isEmpty(mRezion))
                    mRezion = "";
                boolean isLivePassed = result.getBoolean("check_pass");
                byte pic[] = result.getByteArray("pic_result");
                if (pic == null) {
                    pic = "".getBytes();
                }
                if (isLivePassed) {
                    initReName(result, true);
                } else {
                    initReName(result, false);
                }

            } else {
                initReName(result, false);
            }
        }
    }

    /**
     * 初始化实名认证
     */
    private void enterNextPage() {
        // Starts LivenessActivity with request code 100, whose result goes to initFace.
        startActivityForResult(new Intent(
                MainActivity.this, LivenessActivity.class), 100);
    }

    /**
     * Shows the LiveDetectActivity outcome. On success the pic_result bytes become the displayed
     * image and pic via ImageUtils. On failure mRezion is matched against fixed codes to choose a
     * reason string; unmatched or null codes leave the reason text as laid out. The confirm button
     * sends pic to byPhoto as a bare string, unlike initFace's JSON payload, and only on success.
     */
    private void initReName(Bundle result, final boolean falg) {
        final Dialog dialog = new Dialog(this, R.style.SDKDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.repopupwindow_layout, null);
        dialog.setContentView(view);
        ImageView image = view.findViewById(R.id.image);
        TextView result_tv = view.findViewById(R.id.result_tv);
        TextView mRezionTv = view.findViewById(R.id.rezion_tv);
        TextView again_btn = view.findViewById(R.id.again_btn);
        TextView success_btn = view.findViewById(R.id.success_btn);
        if (falg) {
            view.findViewById(R.id.fail_layout).setVisibility(View.GONE);
            result_tv.setText("检测成功");
            success_btn.setText("确定");
            boolean check_pass = result.getBoolean("check_pass");
            if (check_pass) {
                byte pic_result[] = result.getByteArray("pic_result");
                if (pic_result != null) {
                    bitmap = FileUtils.getBitmapByBytesAndScale(pic_result, 1);
                    if (bitmap != null) {
                        image.setImageBitmap(bitmap);
                        pic = ImageUtils.bitmapToString(bitmap);
                    }
                } else {
                    com.livedetect.utils.LogUtil.i("MYTAG", "success pic_result = null !!!");
                }
            }
        } else {
            view.findViewById(R.id.fail_layout).setVisibility(View.VISIBLE);
            success_btn.setText("取消");
            result_tv.setText("检测失败");

            // result can be null here when initHT found no bundle.
            String mRezion = result != null ? result.getString("mRezion") : null;
            com.livedetect.utils.LogUtil.i("MYTAG", "35 mRezion = " + mRezion);
            if (StringUtils.isStrEqual(mRezion, "-1012")) {
                mRezionTv.setText(FileUtils.getResIdByTypeAndName(getApplicationContext(), "string",
                        "htjc_fail_remind_default")); //-1012 默认检测错误
            } else if (StringUtils.isStrEqual(mRezion, "-1002")) {

                mRezionTv.setText(FileUtils.getResIdByTypeAndName(getApplicationContext(), "string",
                        "htjc_fail_remind_noface")); //-1002 无人脸
            } else if (StringUtils.isStrEqual(mRezion, "-1003")) {

                mRezionTv.setText(FileUtils.getResIdByTypeAndName(getApplicationContext(), "string",
                        "htjc_fail_remind_moreface")); //-1003 多人脸
            } else if (StringUtils.isStrEqual(mRezion, "-1004")) {

                mRezionTv.setText(FileUtils.getResIdByTypeAndName(getApplicationContext(), "string",
                        "htjc_fail_remind_notlive")); //-1004 非活体
            } else if (StringUtils.isStrEqual(mRezion, "-1005")) {

                mRezionTv.setText(FileUtils.getResIdByTypeAndName(getApplicationContext(), "string",
                        "htjc_fail_remind_badmovementtype")); //-1005 动作类型错误
            } else if (StringUtils.isStrEqual(mRezion, "-1006")) {

                mRezionTv.setText(FileUtils.getResIdByTypeAndName(getApplicationContext(), "string",
                        "htjc_fail_remind_timeout"));  //-1006 接口超时
            } else if (StringUtils.isStrEqual(mRezion, "-1007")) {

                mRezionTv.setText(FileUtils.getResIdByTypeAndName(getApplicationContext(), "string",
                        "htjc_fail_remind_pgp_fail")); //-1007 PGP校验失败
            } else if (StringUtils.isStrEqual(mRezion, "-1008")) {

                mRezionTv.setText(FileUtils.getResIdByTypeAndName(getApplicationContext(), "string",
                        "htjc_fail_remind_3d")); //-1008 3D检测失败
            } else if (StringUtils.isStrEqual(mRezion, "-1009")) {

                mRezionTv.setText(FileUtils.getResIdByTypeAndName(getApplicationContext(), "string",
                        "htjc_fail_remind_badcolor")); //-1009 色彩度不过
            } else if (StringUtils.isStrEqual(mRezion, "-1010")) {

                mRezionTv.setText(FileUtils.getResIdByTypeAndName(getApplicationContext(), "string",
                        "htjc_fail_remind_badcontinuity"));//-1010 帧间不过
            } else if (StringUtils.isStrEqual(mRezion, "-1011")) {

                mRezionTv.setText(FileUtils.getResIdByTypeAndName(getApplicationContext(), "string",
                        "htjc_fail_remind_abnormality"));  //-1011 合成算法异常
            } else if (StringUtils.isStrEqual(mRezion, "14")) {

                mRezionTv.setText(FileUtils.getResIdByTypeAndName(getApplicationContext(), "string",
                        "htjc_guide_time_out"));
            }
        }
        again_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 重新启动活体检测
                Intent i = new Intent(MainActivity.this, LiveDetectActivity.class);
                Bundle b = new Bundle();
                b.putBoolean("isRandomable", true);// true:开启动作随机，false：不开启动作随机
                b.putString("actions", "01279"
                );
                // 3 is within the five characters of the actions value.
                b.putString("selectActionsNum", "3");// 此处不能大于actions的长度
                b.putString("singleActionDectTime", "8");// 每个动作的检测时间
                // 设置是否显示水印，true显示水印，false不显示
                b.putBoolean("isWaterable", false);
                // 设置是否开启声音提示
                b.putBoolean("openSound", true);// true 开启声音，false不开启声音

                i.putExtra("comprehensive_set", b);
                startActivityForResult(i, START_LIVEDETECT);
            }
        });
        success_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (falg) {
                    mWebView.callHandler("byPhoto", pic, new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            LogUtil.i(TAG, "来自web的回传数据：" + data);
                        }
                    });
                }
            }
        });
        dialog.show();
    }

    /**
     * Queries every activity that can VIEW a fixed https address and stores the list in the static
     * LocalActivity.resolveInfos. Message 15 and toUrl open URLs with its first entry.
     */
    private void printInterestedActivitiesByIntent() {
        // 构造一个Intent
        Uri uri = Uri.parse("https://www.baidu.com/");
        Intent intent = new Intent(
                "android.intent.action.VIEW",
                uri);

        // 获取可以响应该Intent的活动
        LocalActivity.resolveInfos = getPackageManager().queryIntentActivities(
                intent,
                0);
    }


    /**
     * Methods page script calls through window.PAY. They run on a WebView background thread rather
     * than the main thread, which is why most UI work here goes through handler.
     */
    public class JsInteration {
        @JavascriptInterface
        public String init() {
            LogUtil.i(TAG, "init");
            JSONObject object = new JSONObject();
            try {
                object.put("channel", "02");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogUtil.i(TAG, "init" + object.toString());
            return object.toString();
        }

        @JavascriptInterface
        public void loadurl(String url) {
            Message msg = handler.obtainMessage();
            msg.what = 12;
            msg.obj = url;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void toUrl(String url, String title) {
            LogUtil.i(TAG, "toUrl" + url + title);
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (intent.resolveActivity(getPackageManager()) != null) {

                ResolveInfo resolveInfo = LocalActivity.resolveInfos.get(
                        0);
                intent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name);
                startActivity(intent);
            } else {
                Toast.makeText(MainActivity.this,
                        "您还没有安装浏览器哦！", Toast.LENGTH_SHORT).show();
            }
        }

        @JavascriptInterface
        public void getCopy(final String copyNumber, String url) {
            LogUtil.i(TAG, "url==" + url + "copyNumber====" + copyNumber);
            urlcopy = url;
            if (!TextUtils.isEmpty(copyNumber)) {

                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData mClipData = ClipData
                        .newPlainText("Label", copyNumber);
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                NToast.shortToast(MainActivity.this, "复制成功");
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!TextUtils.isEmpty(copyNumber)) {
                            Thread.sleep(1500);
                        }
                        if (!TextUtils.isEmpty(urlcopy)) {
                            handler.sendEmptyMessage(15);
                        }

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();


        }

        @JavascriptInterface
        public void payInfo(String content, final String type, String payurla) {
            payurl = payurla;
            PreferencesUtils.putSharePre(MainActivity.this, "payurl", payurl);
            LogUtil.i(TAG, payurl + "payurl");
            if (type.equals("wxPay")) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The TreeMap orders keys as createSign needs: appid, noncestr, package,
                    // partnerid, prepayid, timestamp.
                    SortedMap<Object, Object> parameters = new TreeMap<Object, Object>();
                    parameters.put("appid", jsonObject.getString("appId"));
                    parameters.put("noncestr", jsonObject.getString("nonceStr"));
                    parameters.put("package", "Sign=WXPay");
                    parameters.put("partnerid", jsonObject.getString("partnerId"));
                    parameters.put("prepayid", jsonObject.getString("prepayId"));
                    parameters.put("timestamp", jsonObject.getString("timeStamp"));
                    PayReq req = new PayReq();
                    req.appId = jsonObject.getString("appId");
                    req.partnerId = jsonObject.getString("partnerId");
                    req.prepayId = jsonObject.getString("prepayId");
                    req.nonceStr = jsonObject.getString("nonceStr");
                    req.timeStamp = jsonObject.getString("timeStamp");
                    req.packageValue = "Sign=WXPay";
                    String signs = jsonObject.getString("sign");
                    req.sign = signs;
                    LogUtil.i(TAG, createSign(parameters));
                    Utils.getWXAPI(MainActivity.this).sendReq(req);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type.equals("aliPay")) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    final String orderString = jsonObject.getString("orderString");
                    LogUtil.i(TAG, "orderString===" + orderString);
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(MainActivity.this);
                            Map<String, String> result = alipay.payV2(orderString, true);

                            Message msg = new Message();
                            msg.what = 14;
                            msg.obj = result;
                            handler.sendMessage(msg);
                        }
                    };

                    // 必须异步调用
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @JavascriptInterface
        public void downloadApk() {
            // This text is the value initNewApk compares against to leave WebView visibility
            // untouched.
            initNewApk("确定下载新版本?");
        }

        @JavascriptInterface
        public String getVersionNumber() throws Exception {
            PackageManager packageManager = MainActivity.this.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(MainActivity.this.getPackageName(), 0);
            return packInfo.versionName; //返回版本号
        }

        @JavascriptInterface
        public String getPhoneInfo() {
            LogUtil.i("aaa", "getPhoneInfo");
            flag1 = true;
            if (falg2) {
                Message msg = handler.obtainMessage();
                msg.what = 0;
                handler.sendMessage(msg);
            }
            JSONObject object = new JSONObject();
            String userId = PreferencesUtils.getSharePreStr(MainActivity.this, "userId");
            String jpushId = PreferencesUtils.getSharePreStr(MainActivity.this, "jpushId");
            String token = PreferencesUtils.getSharePreStr(MainActivity.this, "token");
            LogUtil.i("aaa", userId + "userId===");
            try {
                object.put("deviceId", Contans.getDeviceId(MainActivity.this));
                object.put("userId", userId);
                object.put("jpushId", jpushId);
                object.put("token", token);
                object.put("productNo", "OEM001");
                object.put("versionName", Utils.getVersionName(MainActivity.this));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object.toString();
        }

        @JavascriptInterface
        public void onReName() {
            LogUtil.i(TAG, "onReName");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String version_sdk = Build.VERSION.SDK;
                    if (Integer.parseInt(version_sdk) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        if (PermissionUtils.getCAMERAReName(MainActivity.this)) {
                            enterNextPage();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "您当前系统版本太低，无法使用功能", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }


        @JavascriptInterface
        public void setJpushId(final String str) {
            LogUtil.i(TAG, "setJpushId");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject params = new JSONObject(str);
                        String userId = params.getString("userId");
                        String jpushId = params.getString("jpushId");
                        String token = params.getString("token");
                        PreferencesUtils.putSharePre(MainActivity.this, "userId", userId);
                        PreferencesUtils.putSharePre(MainActivity.this, "jpushId", jpushId);
                        PreferencesUtils.putSharePre(MainActivity.this, "token", token);
                        Utils.setAlias(jpushId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });

        }

        @JavascriptInterface
        public void goMain() {
            LogUtil.i(TAG, "goMain");
            num = 0;
        }


        @JavascriptInterface
        public boolean exitLogon() {
            LogUtil.i(TAG, "exitLogon");
            new MyHttpChliet(MainActivity.this, "0000", new JSONObject(), new NetcallBack() {

                @Override
                public void onResult(String str) {
                    if (TextUtils.isEmpty(str)) {
                        initUrl();
                    } else {
                        try {
                            LogUtil.i(TAG, str);
                            JSONObject jsonObject = new JSONObject(str);
                            String enFlag = jsonObject.getString("enFlag");
                            PreferencesUtils.putSharePre(MainActivity.this, "enFlag", enFlag);
                            String token = PreferencesUtils.getSharePreStr(MainActivity.this, "token");
                            JSONObject beforeToken = new JSONObject();
                            try {
                                beforeToken.put("beforeToken", token);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            new MyHttpChliet(MainActivity.this, "0140", beforeToken, new NetcallBack() {
                                @Override
                                public void onResult(String str) {
                                    LogUtil.i(TAG, "退出登录" + str);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Utils.setAlias("");
                                            PreferencesUtils.putSharePre(MainActivity.this, "userId", "");
                                            PreferencesUtils.putSharePre(MainActivity.this, "jpushId", "");
                                            PreferencesUtils.putSharePre(MainActivity.this, "token", "");
                                        }
                                    });
                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            });

            return true;
        }

        @JavascriptInterface
        public void LoginToWeixin() {
            if (Utils.getWXAPI(MainActivity.this) != null && Utils.getWXAPI(MainActivity.this).isWXAppInstalled()) {
                Intent intent = new Intent(MainActivity.this, WxLoginActivity.class);
                startActivityForResult(intent, 20);
            } else {
                NToast.shortToast(MainActivity.this, "您还未安装微信~");
            }

        }

        @JavascriptInterface
        public String LoginToWeixinInfo() {

            return PreferencesUtils.getSharePreStr(MainActivity.this, "wxInfo");
        }

        @JavascriptInterface
        public void tokePhoto(String type) {
            LogUtil.i(TAG, "tokePhoto" + type);
            types = type;
            if (type.equals("uploadHead")) {
                initPopupWindow();
            } else if (type.equals("certUrPic") || type.equals("certBrPic")) {
                //实名认证
                if (PermissionUtils.getCAMERA(MainActivity.this)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//android 自带相机
                    intent.putExtra("camerasensortype", 2);// 调用前置摄像头
                    intent.putExtra("autofocus", true);// 自动对焦
                    intent.putExtra("fullScreen", false);// 全屏
                    intent.putExtra("showActionIcons", false);
                    startActivityForResult(intent, REQUESTCODE_CAMERA);
                }
            } else {
                if (PermissionUtils.getCAMERA(MainActivity.this)) {
                    Intent intent=new Intent(MainActivity.this,CameraActivity.class);
                    intent.putExtra("type",types);
                    startActivityForResult(intent,REQUESTCODE_CAMERA);
                }
            }
        }

        @JavascriptInterface
        public void sharedToWeixin(String json) {
            LogUtil.i(TAG, json + "sharedToWeixin");
            url = sendName = sendHeadPic = shareTitle = type = "";
            icon = null;
            try {
                JSONObject jsonObject = new JSONObject(json);
                url = jsonObject.getString("url");
                sendName = jsonObject.getString("sendName");
                sendHeadPic = jsonObject.getString("sendHeadPic");
                type = jsonObject.getString("type");
                shareTitle = jsonObject.getString("shareTitle");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            thumb = getBitMBitmap(sendHeadPic);
            Message msg = handler.obtainMessage();
            msg.what = 3;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void callPhone(String str) {
            LogUtil.i(TAG, "phone" + str);
            phone = str;
            initCallPop(phone);


        }

        @JavascriptInterface
        public void getCode(String str) {
            LogUtil.i(TAG, "getCode" + str);
            Message msg = handler.obtainMessage();
            msg.what = 4;
            handler.sendMessage(msg);


        }

        @JavascriptInterface
        public void copyStr(String str) {
            LogUtil.i(TAG, "copyStr" + str);
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(str); // 复制
            Toast.makeText(MainActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void publishedArticle() {
            LogUtil.i(TAG, "phone");

            int hasWriteContactsPermissions = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CAMERA);
            if (hasWriteContactsPermissions != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.CAMERA},
                        CAMERAS);
            } else {
                int hasWriteContactsPermission = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.RECORD_AUDIO);
                if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO},
                            RECORD_AUDIO);
                } else {
                    int hasWriteContactsPermissionres = ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    if (hasWriteContactsPermissionres != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                READ_EXTERNAL_STORAGE);
                    } else {
                        //动态权限申请通过
                        if (!ButtonClickUtils.isFastDoubleClick()) {
                            PreferencesUtils.putSharePre(MainActivity.this, "ifadd", "0");
                            LoadingDialog.showLoadingDialog(MainActivity.this).show();
                            Intent intent = new Intent(MainActivity.this, PublishActivity.class);
                            intent.putExtra("typePic", "");
                            startActivity(intent);
                        }
                    }
                }
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i("aaa","点击音量键onDestroy");
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.reset();
                mMediaPlayer.release();
            }
        } catch (Exception e) {

        }
        unregisterReceiver(loginSucceedfication);
        unregisterReceiver(refreshSucceedfication);
    }

    /**
     * 创建自己的签名
     *
     * @param parameters
     * @return
     */
    public static String createSign(SortedMap<Object, Object> parameters) {
        // Builds "k=v&" pairs in key order, skipping null or empty values and the keys sign and
        // key, appends the fixed key pair, then MD5-hashes the string and upper-cases the hex. For
        // appid "a" and noncestr "n" the input starts "appid=a&noncestr=n&" before the key pair.
        StringBuffer sb = new StringBuffer();
        Set es = parameters.entrySet();//所有参与传参的参数按照accsii排序（升序）
        Iterator it = es.iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String k = (String) entry.getKey();
            Object v = entry.getValue();
            if (null != v && !"".equals(v)
                    && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k + "=" + v + "&");
            }
        }
        sb.append("key=WXPAY_API_KEY_PLACEHOLDER");
        String sign = getMessageDigest(sb
                .toString()).toUpperCase();
        return sign;
    }

    /**
     * Hashes the platform-default-charset bytes of buffer with MD5 and writes each of the 16
     * digest bytes as two lower-case hex digits, 32 characters in all; it returns null on failure.
     * The & 0xf after the shift is needed because a negative byte widens with sign bits: 0xA7
     * becomes 0xFFFFFFA7, >>> 4 gives 0x0FFFFFFA, and masking leaves 0xA, so the byte prints as
     * "a7".
     */
    public final static String getMessageDigest(String buffer) {
        char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f' };
        String resultString = null;
        try {
            byte[] strTemp = buffer.getBytes();
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(strTemp);
            byte[] md = mdTemp.digest();
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            resultString = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultString;
    }
}
