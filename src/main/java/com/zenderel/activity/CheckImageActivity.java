/*
 * Lets the user pick local photos into nine numbered preview slots, crop each one, and pass the
 * crops on to PicNextActivity. On start, a worker thread scans local photos, reverses the list and
 * sends message 1 to handler, which sets the crop ratio and attaches ImageCheckListAdapter to the
 * grid. At the same time ImageUtils is given mHandler to deliver the folder list that feeds the
 * popup built by showPhoto, and picking a folder there clears the grid list and queries that
 * folder's pictures, which come back through mHandler. The grid adapter calls setSelected,
 * setItemSelected and setSelectedNum, which switch among the ten SeniorCropImageView previews and
 * carry crops down the numbered slots when the selection changes. Tapping tv_next crops slots 1 up
 * to the selected count, stores the bitmaps in ImageSelectObservable and starts PicNextActivity,
 * and onDestroy recycles the crops kept in oneImage1 to oneImage9.
 */
package com.zenderel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenderel.Bean.ImageFolderBean;
import com.zenderel.R;
import com.zenderel.adapter.ImageCheckListAdapter;
import com.zenderel.adapter.PhotoAdapter;
import com.zenderel.util.ImageSelectObservable;
import com.zenderel.util.ImageUtils;
import com.zenderel.util.LoadingDialog;
import com.zenderel.util.LogUtil;
import com.zenderel.util.PreferencesUtils;
import com.zenderel.util.ScreenManager;
import com.zenderel.util.Utils;
import com.zenderel.view.SeniorCropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Serves three roles. It is the click listener for its own views, the Handler.Callback behind
 * mHandler (folder list and folder contents), and the OnClickItemListener that
 * ImageCheckListAdapter calls when grid items are tapped or the selection changes. The callbacks
 * share state through fields: mImageFolderList backs the grid, mSelectedImageslist mirrors the
 * selection and sets how many slots the tv_next pass crops, and oneImage1 to oneImage9 keep the
 * most recent crops.
 */
public class CheckImageActivity extends Activity implements View.OnClickListener, Handler.Callback, ImageCheckListAdapter.OnClickItemListener {
    /**
     * iv_big and iv_small form a pair; their onClick cases show one and hide the other while
     * switching the crop ratio. iv_imageTop is the arrow beside the folder title, switched between
     * the less and more_unfold icons as the popup opens and closes.
     */
    private ImageView iv_close, iv_small, iv_big, iv_imageTop;
    /**
     * tv_next starts the crop pass and the move to PicNextActivity, and setSelectedNum sets its
     * colour and clickability from the selection size. tv_picName shows the name of the folder
     * last picked in the popup.
     */
    private TextView tv_next, tv_picName;
    /**
     * Tapping ll_all opens or closes the folder popup held in dialog.
     */
    private LinearLayout ll_all;
    private Context context;
    private RecyclerView recyclerView;
    private ImageCheckListAdapter mAdapter;
    /**
     * iv_pri previews a single tapped image when no numbered slot is shown, and iv_pri1 to iv_pri9
     * hold the selected images in selection order. Every crop ratio change in this class is
     * applied to all ten views together, so the previews always share one ratio.
     */
    private SeniorCropImageView iv_pri, iv_pri1, iv_pri2, iv_pri3, iv_pri4, iv_pri5, iv_pri6, iv_pri7, iv_pri8, iv_pri9;
    /**
     * Holds the bitmaps cropped during a tv_next tap, slot 1 first. It is cleared at the start of
     * each tap, so a second tap never appends to the first tap's list.
     */
    private List<Bitmap> bitlist;
    /**
     * oneImage1 to oneImage9 are written with bitmaps returned by saveCrop, mostly the crop read
     * from the slot of the same number, by tv_next, setItemSelected and setSelectedNum. They are
     * kept so onDestroy can recycle them.
     */
    private Bitmap oneImage, oneImage1, oneImage2, oneImage3, oneImage4, oneImage5, oneImage6, oneImage7, oneImage8, oneImage9;

    /**
     * Backs the photo grid. It first holds all local photos in reversed order from the worker
     * thread, and after a folder pick only that folder's images. setSelected, setItemSelected and
     * the load handler index it by grid position, so it must hold the same items the grid adapter
     * is showing.
     */
    private ArrayList<ImageFolderBean> mImageFolderList;
    /**
     * Created with this activity as its Callback, so messages sent to it run this class's
     * handleMessage on the main thread. ImageUtils is given it with MSG_PHOTO and MSG_FilePHOTO.
     */
    private Handler mHandler;
    /**
     * ifadd and chicun come from shared preferences, and num comes from the launching intent.
     * ifadd "1" sends the tv_next crops to SetSelectBitmapAdd, and chicun "1" picks the 0.75 crop
     * ratio over 1.0. num is passed unchanged to ImageCheckListAdapter.
     */
    private String ifadd, num, chicun;
    /**
     * The folder popup created in showPhoto. It is built focusable, and its dismiss listener
     * resets ifshow and the arrow icon.
     */
    private PopupWindow dialog;
    /**
     * PhotoAdapter for the popup's folder list. Its selectIndex is set to the folder row tapped
     * last.
     */
    private PhotoAdapter adapter;
    /**
     * Folder entries listed in the popup, refilled in place on each MSG_PHOTO. Each entry's path
     * names a file inside the folder, and onItemClick takes the parent directory of that file as
     * the folder to query.
     */
    private ArrayList<ImageFolderBean> mImageFilerList;
    /**
     * True while the folder popup is hidden. The ll_all click flips it, and the popup's dismiss
     * listener sets it back to true however the popup closes (folder picked, back, outside touch).
     */
    private boolean ifshow = true;
    /**
     * Rebuilt by every setSelectedNum call, with one entry per selected image. Its size decides
     * how many numbered slots tv_next crops, so a size of 0 or above 9 leaves bitlist empty.
     */
    private List<ImageFolderBean> mSelectedImageslist;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkimage);
        context = this;
        // initView runs after setContentView because all its findViewById calls need the inflated
        // layout. context is set just before it because initView, both handlers and the adapters
        // use it.
        initView();
    }

    /**
     * Reads the two settings and the intent extra, looks up and wires the views, and starts two
     * asynchronous loads. All local photos go to the grid through the worker thread and handler,
     * and the folder list goes to the popup through ImageUtils and mHandler. The grid gets no
     * adapter until handler receives message 1, so no grid callback can arrive before mAdapter is
     * set.
     */
    public void initView() {
        // Both preference strings are read once here. A later change to the stored values does not
        // reach this screen until initView runs again.
        ifadd = PreferencesUtils.getSharePreStr(context, "ifadd");
        chicun = PreferencesUtils.getSharePreStr(context, "chicun");
        // num is not read anywhere else in this class; it is only forwarded to
        // ImageCheckListAdapter when the grid is built.
        num = getIntent().getStringExtra("num");
        ScreenManager.getScreenManager().pushActivity(this);
        iv_close = findViewById(R.id.iv_close);
        iv_small = findViewById(R.id.iv_small);
        iv_big = findViewById(R.id.iv_big);
        tv_next = findViewById(R.id.tv_next);
        tv_picName = findViewById(R.id.tv_picName);
        ll_all = findViewById(R.id.ll_all);
        iv_imageTop = findViewById(R.id.iv_imageTop);
        iv_pri = findViewById(R.id.iv_pri);
        iv_pri1 = findViewById(R.id.iv_pri1);
        iv_pri2 = findViewById(R.id.iv_pri2);
        iv_pri3 = findViewById(R.id.iv_pri3);
        iv_pri4 = findViewById(R.id.iv_pri4);
        iv_pri5 = findViewById(R.id.iv_pri5);
        iv_pri6 = findViewById(R.id.iv_pri6);
        iv_pri7 = findViewById(R.id.iv_pri7);
        iv_pri8 = findViewById(R.id.iv_pri8);
        iv_pri9 = findViewById(R.id.iv_pri9);
        // Only ll_all, iv_close and tv_next are registered with this listener here. The iv_big and
        // iv_small cases in onClick run only if those views are given this listener in some other
        // way.
        ll_all.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        // Every list is created before the worker thread, the handlers and showPhoto use it, so
        // the later clear and addAll calls need no null checks.
        bitlist = new ArrayList<>();
        mSelectedImageslist = new ArrayList<>();
        mImageFilerList = new ArrayList<>();
        // Passing the activity as the Callback routes every message for mHandler to the
        // handleMessage method below, not to a Handler subclass.
        mHandler = new Handler(this);
        mImageFolderList = new ArrayList<>();
        // Resets the selection held by the singleton ImageSelectObservable, so picks from an
        // earlier visit do not carry into this screen.
        ImageSelectObservable.clearSelectImgs();
        // This list is replaced as soon as the worker thread assigns the scan result. It matters
        // only until then, for example for the size logged a few lines below.
        mImageFolderList = ImageSelectObservable.getInstance().getAllImages();
        // The loading dialog is meant to stay up until handler processes message 1, where the
        // matching dismiss call is made.
        LoadingDialog.showLoadingDialog(this, "正在加载").show();
        // The photo scan runs off the main thread. Its result reaches the views only through the
        // message sent to handler, which runs on the main thread.
        new Thread() {
            @Override
            public void run() {
                // Assigns a new list object. The grid adapter is built later from whichever
                // instance this field holds when message 1 is handled.
                mImageFolderList = Utils.getAllLocalPhoto(context);
                // Reversing flips the scan order, and index 0 of the reversed list becomes the
                // first grid item and the image first shown in iv_pri.
                mImageFolderList = Utils.invertOrderList(mImageFolderList);
                // The message goes to handler, not mHandler, so it is handled by the anonymous
                // handleMessage override and not by this class's Callback.
                handler.sendEmptyMessage(1);
            }
        }.start();
        // Runs right after the thread is started, so the size logged may still be that of the list
        // taken from ImageSelectObservable, not the scan result.
        LogUtil.i("aaa", mImageFolderList.size() + "size=====");
        recyclerView = findViewById(R.id.lv_photo_folder);
        // Four photos per row in a staggered grid that scrolls vertically.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, RecyclerView.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Tells RecyclerView that adapter changes do not change its own size, so it can skip a
        // layout pass on itself when the adapter notifies.
        recyclerView.setHasFixedSize(true);

        // showPhoto must run before ll_all can be tapped, because the opening branch of the ll_all
        // case uses dialog without a null check. It builds the popup around mImageFilerList while
        // that list is still empty, and MSG_PHOTO fills the same list later.
        showPhoto();
        // mHandler and MSG_PHOTO are handed to ImageUtils. The MSG_PHOTO case of handleMessage
        // expects msg.obj to be a collection of folder entries.
        ImageUtils.loadLocalFolderContainsImage(this, mHandler, MSG_PHOTO);

    }

    /**
     * What codes for mHandler. handler's code 1 is separate because handler has its own
     * handleMessage, so these two values only need to differ from each other.
     */
    private final int MSG_PHOTO = 10;
    private final int MSG_FilePHOTO = 11;
    /**
     * The field initialiser runs while the activity is constructed on the main thread, and the
     * no-argument Handler constructor binds to that thread's looper. Its handleMessage therefore
     * runs on the UI thread, where changing views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled, sent once by the loading thread. Any other code falls
            // through with no effect.
            switch (msg.what) {
                case 1:
                    // The loading dialog closes either way; with no local photos the branch below is
                    // skipped and the grid gets no adapter.
                    LoadingDialog.showLoadingDialog(CheckImageActivity.this, "正在加载").dismiss();
                    // With at least one photo, the ratio is set before the adapter is created, so
                    // every preview already has the ratio chosen by chicun when the first image is
                    // shown.
                    if (mImageFolderList.size() > 0) {
                        // chicun "1" gives all ten previews ratio 0.75, and any other value gives
                        // 1.0. These are the same two values that the iv_big and iv_small cases
                        // switch between.
                        if (chicun.equals("1")) {
                            iv_pri.setCropRatio(0.75f);
                            iv_pri1.setCropRatio(0.75f);
                            iv_pri2.setCropRatio(0.75f);
                            iv_pri3.setCropRatio(0.75f);
                            iv_pri4.setCropRatio(0.75f);
                            iv_pri5.setCropRatio(0.75f);
                            iv_pri6.setCropRatio(0.75f);
                            iv_pri7.setCropRatio(0.75f);
                            iv_pri8.setCropRatio(0.75f);
                            iv_pri9.setCropRatio(0.75f);
                        } else {
                            iv_pri.setCropRatio(1.0f);
                            iv_pri1.setCropRatio(1.0f);
                            iv_pri2.setCropRatio(1.0f);
                            iv_pri3.setCropRatio(1.0f);
                            iv_pri4.setCropRatio(1.0f);
                            iv_pri5.setCropRatio(1.0f);
                            iv_pri6.setCropRatio(1.0f);
                            iv_pri7.setCropRatio(1.0f);
                            iv_pri8.setCropRatio(1.0f);
                            iv_pri9.setCropRatio(1.0f);
                        }
                        //这里加载预览每张图片
                        mAdapter = new ImageCheckListAdapter(context, mImageFolderList, false, 9, num);
                        recyclerView.setAdapter(mAdapter);
                        // Shows the first photo in the single preview, so the crop view is not
                        // blank before anything is tapped.
                        iv_pri.setImagePath(mImageFolderList.get(0).path);
                    }
                    break;
            }
        }
    };

    /**
     * Dispatches on the view id. tv_next does the crop export, ll_all toggles the folder popup,
     * and iv_big and iv_small switch all ten previews between the two crop ratios.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                // Closes this screen, and onDestroy then recycles the stored crops.
                finish();
                break;
            case R.id.tv_next:
                // Clearing first makes each tap build a fresh list. The earlier tap's bitmaps stay
                // referenced by the oneImage fields only until the new saveCrop results overwrite
                // them.
                bitlist.clear();
                // The branch is chosen by the size of mSelectedImageslist, and slots 1 to that
                // size are cropped in order. For example, with 3 selected, iv_pri1, iv_pri2 and
                // iv_pri3 are cropped, and bitlist becomes slot 1, slot 2, slot 3. A size of 0 or
                // above 9 matches no branch and leaves bitlist empty.
                if (mSelectedImageslist.size() == 1) {
                    // Each crop is also kept in its oneImage field, so the Bitmap objects placed
                    // in bitlist are the same ones onDestroy later recycles.
                    oneImage1 = iv_pri1.saveCrop();
                    Log.i("aaa", "oneImage===" + oneImage1);
                    bitlist.add(oneImage1);
                } else if (mSelectedImageslist.size() == 2) {
                    oneImage1 = iv_pri1.saveCrop();
                    oneImage2 = iv_pri2.saveCrop();
                    bitlist.add(oneImage1);
                    bitlist.add(oneImage2);
                } else if (mSelectedImageslist.size() == 3) {
                    oneImage1 = iv_pri1.saveCrop();
                    oneImage2 = iv_pri2.saveCrop();
                    oneImage3 = iv_pri3.saveCrop();
                    Log.i("aaa", "oneImage===" + oneImage1);
                    bitlist.add(oneImage1);
                    bitlist.add(oneImage2);
                    bitlist.add(oneImage3);
                } else if (mSelectedImageslist.size() == 4) {
                    oneImage1 = iv_pri1.saveCrop();
                    oneImage2 = iv_pri2.saveCrop();
                    oneImage3 = iv_pri3.saveCrop();
                    oneImage4 = iv_pri4.saveCrop();
                    Log.i("aaa", "oneImage===" + oneImage1);
                    bitlist.add(oneImage1);
                    bitlist.add(oneImage2);
                    bitlist.add(oneImage3);
                    bitlist.add(oneImage4);
                } else if (mSelectedImageslist.size() == 5) {
                    oneImage1 = iv_pri1.saveCrop();
                    oneImage2 = iv_pri2.saveCrop();
                    oneImage3 = iv_pri3.saveCrop();
                    oneImage4 = iv_pri4.saveCrop();
                    oneImage5 = iv_pri5.saveCrop();
                    Log.i("aaa", "oneImage===" + oneImage1);
                    bitlist.add(oneImage1);
                    bitlist.add(oneImage2);
                    bitlist.add(oneImage3);
                    bitlist.add(oneImage4);
                    bitlist.add(oneImage5);
                } else if (mSelectedImageslist.size() == 6) {
                    oneImage1 = iv_pri1.saveCrop();
                    oneImage2 = iv_pri2.saveCrop();
                    oneImage3 = iv_pri3.saveCrop();
                    oneImage4 = iv_pri4.saveCrop();
                    oneImage5 = iv_pri5.saveCrop();
                    oneImage6 = iv_pri6.saveCrop();
                    Log.i("aaa", "oneImage===" + oneImage1);
                    bitlist.add(oneImage1);
                    bitlist.add(oneImage2);
                    bitlist.add(oneImage3);
                    bitlist.add(oneImage4);
                    bitlist.add(oneImage5);
                    bitlist.add(oneImage6);
                } else if (mSelectedImageslist.size() == 7) {
                    oneImage1 = iv_pri1.saveCrop();
                    oneImage2 = iv_pri2.saveCrop();
                    oneImage3 = iv_pri3.saveCrop();
                    oneImage4 = iv_pri4.saveCrop();
                    oneImage5 = iv_pri5.saveCrop();
                    oneImage6 = iv_pri6.saveCrop();
                    oneImage7 = iv_pri7.saveCrop();
                    Log.i("aaa", "oneImage===" + oneImage1);
                    bitlist.add(oneImage1);
                    bitlist.add(oneImage2);
                    bitlist.add(oneImage3);
                    bitlist.add(oneImage4);
                    bitlist.add(oneImage5);
                    bitlist.add(oneImage6);
                    bitlist.add(oneImage7);
                } else if (mSelectedImageslist.size() == 8) {
                    oneImage1 = iv_pri1.saveCrop();
                    oneImage2 = iv_pri2.saveCrop();
                    oneImage3 = iv_pri3.saveCrop();
                    oneImage4 = iv_pri4.saveCrop();
                    oneImage5 = iv_pri5.saveCrop();
                    oneImage6 = iv_pri6.saveCrop();
                    oneImage7 = iv_pri7.saveCrop();
                    oneImage8 = iv_pri8.saveCrop();
                    Log.i("aaa", "oneImage===" + oneImage1);
                    bitlist.add(oneImage1);
                    bitlist.add(oneImage2);
                    bitlist.add(oneImage3);
                    bitlist.add(oneImage4);
                    bitlist.add(oneImage5);
                    bitlist.add(oneImage6);
                    bitlist.add(oneImage7);
                    bitlist.add(oneImage8);
                } else if (mSelectedImageslist.size() == 9) {
                    oneImage1 = iv_pri1.saveCrop();
                    oneImage2 = iv_pri2.saveCrop();
                    oneImage3 = iv_pri3.saveCrop();
                    oneImage4 = iv_pri4.saveCrop();
                    oneImage5 = iv_pri5.saveCrop();
                    oneImage6 = iv_pri6.saveCrop();
                    oneImage7 = iv_pri7.saveCrop();
                    oneImage8 = iv_pri8.saveCrop();
                    oneImage9 = iv_pri9.saveCrop();
                    Log.i("aaa", "oneImage===" + oneImage1);
                    bitlist.add(oneImage1);
                    bitlist.add(oneImage2);
                    bitlist.add(oneImage3);
                    bitlist.add(oneImage4);
                    bitlist.add(oneImage5);
                    bitlist.add(oneImage6);
                    bitlist.add(oneImage7);
                    bitlist.add(oneImage8);
                    bitlist.add(oneImage9);
                }
                // With ifadd "1" the crops go to SetSelectBitmapAdd, otherwise to SetSelectBitmap.
                // Both get the same bitlist, which is empty when no branch above matched.
                if (ifadd.equals("1")) {
                    ImageSelectObservable.getInstance().SetSelectBitmapAdd(bitlist);
                } else {
                    ImageSelectObservable.getInstance().SetSelectBitmap(bitlist);
                }

                // The intent carries no extras. The crops reach the next screen only through
                // ImageSelectObservable, which is why they are stored before the start.
                Intent intent = new Intent(context, PicNextActivity.class);
                startActivity(intent);
                break;
            // Toggles the folder popup, with ifshow recording whether it is currently hidden.
            case R.id.ll_all:

                if (ifshow) {
                    // N_MR1 is API level 25. Levels up to 24 place the popup by hand from window
                    // coordinates, and later levels use showAsDropDown anchored to the clicked
                    // view.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                        int[] location = new int[2];
                        view.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                        // Puts the popup's top edge at the bottom of the clicked view, full width
                        // from x 0, using the decor view as parent. For example, if ll_all sits at
                        // window y 120 and is 48 pixels tall, the popup is shown at y 168.
                        dialog.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + view.getHeight());
                        dialog.update();
                    } else {
                        dialog.showAsDropDown(view);
                    }
                    // ifshow false marks the popup as showing, and the arrow switches to the less
                    // icon.
                    ifshow = false;
                    iv_imageTop.setImageResource(R.mipmap.less);
                } else {
                    // The closing path sets ifshow and dismisses. The dismiss listener from
                    // showPhoto then sets ifshow and the icon to the same values again.
                    ifshow = true;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    iv_imageTop.setImageResource(R.mipmap.more_unfold);
                }
                break;
            // Shows iv_small in place of iv_big and sets ratio 0.75 on all ten previews, the same
            // ratio chicun "1" picks at load.
            case R.id.iv_big:
                iv_small.setVisibility(View.VISIBLE);
                iv_big.setVisibility(View.GONE);
                iv_pri.setCropRatio(0.75f);
                iv_pri1.setCropRatio(0.75f);
                iv_pri2.setCropRatio(0.75f);
                iv_pri3.setCropRatio(0.75f);
                iv_pri4.setCropRatio(0.75f);
                iv_pri5.setCropRatio(0.75f);
                iv_pri6.setCropRatio(0.75f);
                iv_pri7.setCropRatio(0.75f);
                iv_pri8.setCropRatio(0.75f);
                iv_pri9.setCropRatio(0.75f);
                break;
            // Reverses the iv_big case: iv_big is shown again and all ten previews go back to
            // ratio 1.0.
            case R.id.iv_small:
                iv_small.setVisibility(View.GONE);
                iv_big.setVisibility(View.VISIBLE);
                iv_pri.setCropRatio(1.0f);
                iv_pri1.setCropRatio(1.0f);
                iv_pri2.setCropRatio(1.0f);
                iv_pri3.setCropRatio(1.0f);
                iv_pri4.setCropRatio(1.0f);
                iv_pri5.setCropRatio(1.0f);
                iv_pri6.setCropRatio(1.0f);
                iv_pri7.setCropRatio(1.0f);
                iv_pri8.setCropRatio(1.0f);
                iv_pri9.setCropRatio(1.0f);
                break;
        }

    }

    /**
     * Runs on the main thread for every message sent to mHandler. MSG_PHOTO replaces the popup's
     * folder list, and MSG_FilePHOTO appends a picked folder's images to the grid list. Other
     * codes are ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PHOTO:
                // Clear then addAll keeps the instance that showPhoto passed to PhotoAdapter,
                // instead of assigning a new list to the field.
                mImageFilerList.clear();
                // msg.obj must be a Collection; if it is not, the cast throws ClassCastException
                // here on the main thread. The element type is not checked at this point.
                mImageFilerList.addAll((Collection<? extends ImageFolderBean>) msg.obj);
                break;
            case MSG_FilePHOTO:
                // The folder's images are first stored in ImageSelectObservable, replacing what it
                // held before, and then read back from it on the next step.
                ImageSelectObservable.getInstance().addFolderImagesAndClearBefore((Collection<? extends ImageFolderBean>) msg.obj);
                // onItemClick cleared mImageFolderList before posting the query, so after this
                // append the grid list holds the picked folder's images.
                mImageFolderList.addAll(ImageSelectObservable.getInstance().getFolderAllImages());
                Log.i("aaa", mImageFolderList.size() + "mImageFolderList===" + mImageFolderList.toString());
                // Needs mAdapter, which exists only after message 1 found at least one photo. The
                // list changed above is the same instance the adapter was built with, since after
                // message 1 the field is only cleared and appended to.
                mAdapter.notifyDataSetChanged();
                break;
        }
        // Returning false lets Handler go on to its own handleMessage, which for the plain Handler
        // behind mHandler does nothing.
        return false;
    }

    /**
     * Called by ImageCheckListAdapter with an image's grid position and a slot number positionAll.
     * It shows that image in the matching numbered preview, or in iv_pri when positionAll is below
     * 1. For example, positionAll 3 with position 17 hides iv_pri and every slot but iv_pri3, then
     * loads mImageFolderList.get(17).path into iv_pri3.
     */
    @Override
    public void setSelected(int position, ImageFolderBean file, int positionAll) {
        Log.i("aaa", position + "size=====" + positionAll);
        // Any slot number of 1 or more hides the single preview. A value above 9 hides it without
        // showing any numbered slot.
        if (positionAll >= 1) {
            iv_pri.setVisibility(View.GONE);
            // Slot 1: only iv_pri1 stays visible, and it loads the file at position.
            if (positionAll == 1) {
                iv_pri1.setVisibility(View.VISIBLE);
                iv_pri2.setVisibility(View.GONE);
                iv_pri3.setVisibility(View.GONE);
                iv_pri4.setVisibility(View.GONE);
                iv_pri5.setVisibility(View.GONE);
                iv_pri6.setVisibility(View.GONE);
                iv_pri7.setVisibility(View.GONE);
                iv_pri8.setVisibility(View.GONE);
                iv_pri9.setVisibility(View.GONE);
                // The path is looked up by position, so position must be a valid index into the
                // list the grid currently shows.
                iv_pri1.setImagePath(mImageFolderList.get(position).path);
            } else if (positionAll == 2) {
                iv_pri1.setVisibility(View.GONE);
                iv_pri2.setVisibility(View.VISIBLE);
                iv_pri3.setVisibility(View.GONE);
                iv_pri4.setVisibility(View.GONE);
                iv_pri5.setVisibility(View.GONE);
                iv_pri6.setVisibility(View.GONE);
                iv_pri7.setVisibility(View.GONE);
                iv_pri8.setVisibility(View.GONE);
                iv_pri9.setVisibility(View.GONE);
                iv_pri2.setImagePath(mImageFolderList.get(position).path);
            } else if (positionAll == 3) {
                iv_pri1.setVisibility(View.GONE);
                iv_pri2.setVisibility(View.GONE);
                iv_pri3.setVisibility(View.VISIBLE);
                iv_pri4.setVisibility(View.GONE);
                iv_pri5.setVisibility(View.GONE);
                iv_pri6.setVisibility(View.GONE);
                iv_pri7.setVisibility(View.GONE);
                iv_pri8.setVisibility(View.GONE);
                iv_pri9.setVisibility(View.GONE);
                iv_pri3.setImagePath(mImageFolderList.get(position).path);
            } else if (positionAll == 4) {
                iv_pri1.setVisibility(View.GONE);
                iv_pri2.setVisibility(View.GONE);
                iv_pri3.setVisibility(View.GONE);
                iv_pri4.setVisibility(View.VISIBLE);
                iv_pri5.setVisibility(View.GONE);
                iv_pri6.setVisibility(View.GONE);
                iv_pri7.setVisibility(View.GONE);
                iv_pri8.setVisibility(View.GONE);
                iv_pri9.setVisibility(View.GONE);
                iv_pri4.setImagePath(mImageFolderList.get(position).path);
            } else if (positionAll == 5) {
                iv_pri1.setVisibility(View.GONE);
                iv_pri2.setVisibility(View.GONE);
                iv_pri3.setVisibility(View.GONE);
                iv_pri4.setVisibility(View.GONE);
                iv_pri5.setVisibility(View.VISIBLE);
                iv_pri6.setVisibility(View.GONE);
                iv_pri7.setVisibility(View.GONE);
                iv_pri8.setVisibility(View.GONE);
                iv_pri9.setVisibility(View.GONE);
                iv_pri5.setImagePath(mImageFolderList.get(position).path);
            } else if (positionAll == 6) {
                iv_pri1.setVisibility(View.GONE);
                iv_pri2.setVisibility(View.GONE);
                iv_pri3.setVisibility(View.GONE);
                iv_pri4.setVisibility(View.GONE);
                iv_pri5.setVisibility(View.GONE);
                iv_pri6.setVisibility(View.VISIBLE);
                iv_pri7.setVisibility(View.GONE);
                iv_pri8.setVisibility(View.GONE);
                iv_pri9.setVisibility(View.GONE);
                iv_pri6.setImagePath(mImageFolderList.get(position).path);
            } else if (positionAll == 7) {
                iv_pri1.setVisibility(View.GONE);
                iv_pri2.setVisibility(View.GONE);
                iv_pri3.setVisibility(View.GONE);
                iv_pri4.setVisibility(View.GONE);
                iv_pri5.setVisibility(View.GONE);
                iv_pri6.setVisibility(View.GONE);
                iv_pri7.setVisibility(View.VISIBLE);
                iv_pri8.setVisibility(View.GONE);
                iv_pri9.setVisibility(View.GONE);
                iv_pri7.setImagePath(mImageFolderList.get(position).path);
            } else if (positionAll == 8) {
                iv_pri1.setVisibility(View.GONE);
                iv_pri2.setVisibility(View.GONE);
                iv_pri3.setVisibility(View.GONE);
                iv_pri4.setVisibility(View.GONE);
                iv_pri5.setVisibility(View.GONE);
                iv_pri6.setVisibility(View.GONE);
                iv_pri7.setVisibility(View.GONE);
                iv_pri8.setVisibility(View.VISIBLE);
                iv_pri9.setVisibility(View.GONE);
                iv_pri8.setImagePath(mImageFolderList.get(position).path);
            } else if (positionAll == 9) {
                iv_pri1.setVisibility(View.GONE);
                iv_pri2.setVisibility(View.GONE);
                iv_pri3.setVisibility(View.GONE);
                iv_pri4.setVisibility(View.GONE);
                iv_pri5.setVisibility(View.GONE);
                iv_pri6.setVisibility(View.GONE);
                iv_pri7.setVisibility(View.GONE);
                iv_pri8.setVisibility(View.GONE);
                iv_pri9.setVisibility(View.VISIBLE);
                iv_pri9.setImagePath(mImageFolderList.get(position).path);
            }
        } else {
            // Below 1 means no slot, so the single preview shows this image and every numbered
            // slot is hidden. Nothing here changes the numbered slots' images, only their
            // visibility.
            iv_pri.setVisibility(View.VISIBLE);
            iv_pri.setImagePath(mImageFolderList.get(position).path);
            iv_pri1.setVisibility(View.GONE);
            iv_pri2.setVisibility(View.GONE);
            iv_pri3.setVisibility(View.GONE);
            iv_pri4.setVisibility(View.GONE);
            iv_pri5.setVisibility(View.GONE);
            iv_pri6.setVisibility(View.GONE);
            iv_pri7.setVisibility(View.GONE);
            iv_pri8.setVisibility(View.GONE);
            iv_pri9.setVisibility(View.GONE);
        }
    }

    /**
     * Called with a slot number as a string in checkposition. A null or empty string shows the
     * image at position in iv_pri, while "1" to "9" bring that numbered slot to the front. Any
     * other string changes nothing, and positionAll and file are not used.
     */
    @Override
    public void setItemSelected(int position, String checkposition, ImageFolderBean file, int positionAll) {
        // TextUtils.isEmpty is true for both null and "", so a null checkposition takes this
        // branch before any equals call could be made on it.
        if (TextUtils.isEmpty(checkposition)) {
            iv_pri.setVisibility(View.VISIBLE);
            iv_pri.setImagePath(mImageFolderList.get(position).path);
            iv_pri1.setVisibility(View.GONE);
            iv_pri2.setVisibility(View.GONE);
            iv_pri3.setVisibility(View.GONE);
            iv_pri4.setVisibility(View.GONE);
            iv_pri5.setVisibility(View.GONE);
            iv_pri6.setVisibility(View.GONE);
            iv_pri7.setVisibility(View.GONE);
            iv_pri8.setVisibility(View.GONE);
            iv_pri9.setVisibility(View.GONE);
        } else if (checkposition.equals("1")) {
            Bitmap bb = iv_pri1.getOriginBitmap();
            if (bb != null) {
                oneImage1 = iv_pri1.saveCrop();
                iv_pri1.setImageBitmap(oneImage1);
            } else {
                iv_pri1.setImagePath(mImageFolderList.get(position).path);
            }
            // Only slot 1 is made visible among the numbered previews. iv_pri's visibility is left
            // as it was.
            iv_pri1.setVisibility(View.VISIBLE);
            iv_pri2.setVisibility(View.GONE);
            iv_pri3.setVisibility(View.GONE);
            iv_pri4.setVisibility(View.GONE);
            iv_pri5.setVisibility(View.GONE);
            iv_pri6.setVisibility(View.GONE);
            iv_pri7.setVisibility(View.GONE);
            iv_pri8.setVisibility(View.GONE);
            iv_pri9.setVisibility(View.GONE);
        } else if (checkposition.equals("2")) {
            Bitmap bb = iv_pri2.getOriginBitmap();
            if (bb != null) {
                oneImage2 = iv_pri2.saveCrop();
                iv_pri2.setImageBitmap(oneImage2);
            } else {
                iv_pri2.setImagePath(mImageFolderList.get(position).path);
            }

            iv_pri2.setVisibility(View.VISIBLE);
            iv_pri1.setVisibility(View.GONE);
            iv_pri3.setVisibility(View.GONE);
            iv_pri4.setVisibility(View.GONE);
            iv_pri5.setVisibility(View.GONE);
            iv_pri6.setVisibility(View.GONE);
            iv_pri7.setVisibility(View.GONE);
            iv_pri8.setVisibility(View.GONE);
            iv_pri9.setVisibility(View.GONE);
        } else if (checkposition.equals("3")) {
            Bitmap bb = iv_pri3.getOriginBitmap();
            if (bb != null) {
                oneImage3 = iv_pri3.saveCrop();
                iv_pri3.setImageBitmap(oneImage3);
            } else {
                iv_pri3.setImagePath(mImageFolderList.get(position).path);
            }
            iv_pri3.setVisibility(View.VISIBLE);
            iv_pri1.setVisibility(View.GONE);
            iv_pri2.setVisibility(View.GONE);
            iv_pri4.setVisibility(View.GONE);
            iv_pri5.setVisibility(View.GONE);
            iv_pri6.setVisibility(View.GONE);
            iv_pri7.setVisibility(View.GONE);
            iv_pri8.setVisibility(View.GONE);
            iv_pri9.setVisibility(View.GONE);
        } else if (checkposition.equals("4")) {
            Bitmap bb = iv_pri4.getOriginBitmap();
            if (bb != null) {
                oneImage4 = iv_pri4.saveCrop();
                iv_pri4.setImageBitmap(oneImage4);
            } else {
                iv_pri4.setImagePath(mImageFolderList.get(position).path);
            }
            iv_pri4.setVisibility(View.VISIBLE);
            iv_pri1.setVisibility(View.GONE);
            iv_pri2.setVisibility(View.GONE);
            iv_pri3.setVisibility(View.GONE);
            iv_pri5.setVisibility(View.GONE);
            iv_pri6.setVisibility(View.GONE);
            iv_pri7.setVisibility(View.GONE);
            iv_pri8.setVisibility(View.GONE);
            iv_pri9.setVisibility(View.GONE);
        } else if (checkposition.equals("5")) {
            Bitmap bb = iv_pri5.getOriginBitmap();
            if (bb != null) {
                oneImage5 = iv_pri5.saveCrop();
                iv_pri5.setImageBitmap(oneImage5);
            } else {
                iv_pri5.setImagePath(mImageFolderList.get(position).path);
            }
            iv_pri5.setVisibility(View.VISIBLE);
            iv_pri1.setVisibility(View.GONE);
            iv_pri2.setVisibility(View.GONE);
            iv_pri3.setVisibility(View.GONE);
            iv_pri4.setVisibility(View.GONE);
            iv_pri6.setVisibility(View.GONE);
            iv_pri7.setVisibility(View.GONE);
            iv_pri8.setVisibility(View.GONE);
            iv_pri9.setVisibility(View.GONE);
        } else if (checkposition.equals("6")) {
            Bitmap bb = iv_pri6.getOriginBitmap();
            if (bb != null) {
                oneImage6 = iv_pri6.saveCrop();
                iv_pri6.setImageBitmap(oneImage6);
            } else {
                iv_pri6.setImagePath(mImageFolderList.get(position).path);
            }
            iv_pri6.setVisibility(View.VISIBLE);
            iv_pri1.setVisibility(View.GONE);
            iv_pri2.setVisibility(View.GONE);
            iv_pri3.setVisibility(View.GONE);
            iv_pri4.setVisibility(View.GONE);
            iv_pri5.setVisibility(View.GONE);
            iv_pri7.setVisibility(View.GONE);
            iv_pri8.setVisibility(View.GONE);
            iv_pri9.setVisibility(View.GONE);
        } else if (checkposition.equals("7")) {
            Bitmap bb = iv_pri7.getOriginBitmap();
            if (bb != null) {
                oneImage7 = iv_pri7.saveCrop();
                iv_pri7.setImageBitmap(oneImage7);
            } else {
                iv_pri7.setImagePath(mImageFolderList.get(position).path);
            }
            iv_pri7.setVisibility(View.VISIBLE);
            iv_pri1.setVisibility(View.GONE);
            iv_pri2.setVisibility(View.GONE);
            iv_pri3.setVisibility(View.GONE);
            iv_pri4.setVisibility(View.GONE);
            iv_pri5.setVisibility(View.GONE);
            iv_pri6.setVisibility(View.GONE);
            iv_pri8.setVisibility(View.GONE);
            iv_pri9.setVisibility(View.GONE);
        } else if (checkposition.equals("8")) {
            Bitmap bb = iv_pri8.getOriginBitmap();
            if (bb != null) {
                oneImage8 = iv_pri8.saveCrop();
                iv_pri8.setImageBitmap(oneImage8);
            } else {
                iv_pri8.setImagePath(mImageFolderList.get(position).path);
            }
            iv_pri8.setVisibility(View.VISIBLE);
            iv_pri1.setVisibility(View.GONE);
            iv_pri2.setVisibility(View.GONE);
            iv_pri3.setVisibility(View.GONE);
            iv_pri4.setVisibility(View.GONE);
            iv_pri5.setVisibility(View.GONE);
            iv_pri6.setVisibility(View.GONE);
            iv_pri7.setVisibility(View.GONE);
            iv_pri9.setVisibility(View.GONE);
        } else if (checkposition.equals("9")) {
            Bitmap bb = iv_pri9.getOriginBitmap();
            if (bb != null) {
                oneImage9 = iv_pri9.saveCrop();
                iv_pri9.setImageBitmap(oneImage9);
            } else {
                iv_pri9.setImagePath(mImageFolderList.get(position).path);
            }
            iv_pri9.setVisibility(View.VISIBLE);
            iv_pri1.setVisibility(View.GONE);
            iv_pri2.setVisibility(View.GONE);
            iv_pri3.setVisibility(View.GONE);
            iv_pri4.setVisibility(View.GONE);
            iv_pri5.setVisibility(View.GONE);
            iv_pri6.setVisibility(View.GONE);
            iv_pri7.setVisibility(View.GONE);
            iv_pri8.setVisibility(View.GONE);
        }
    }

    /**
     * Called after the selection changes, with the new list mSelectedImages and positionNO, the
     * slot number affected. It redraws slots 1 to n for n selected images in ascending order.
     * Slots below positionNO keep their own crop, while slot positionNO and each slot above it
     * take the crop of the next slot up, which drops slot positionNO's old content and closes the
     * gap. When positionNO matches no handled case, each slot keeps its own crop.
     * mSelectedImageslist and tv_next are then updated.
     */
    @Override
    public void setSelectedNum(int positonAll, List<ImageFolderBean> mSelectedImages, int positionNO) {
        Log.i("aaa", mSelectedImages.size() + "mImageSelectList===all" + mSelectedImages.toString());
        // Cleared before the branches and refilled after them, so it always ends with one entry
        // per element of mSelectedImages.
        mSelectedImageslist.clear();
        // With nothing selected no slot is redrawn, and only the list rebuild and the greyed
        // tv_next below apply.
        if (mSelectedImages.size() > 0) {
            // One left. positionNO 1 moves slot 2's crop into slot 1, and any other value keeps
            // slot 1's own crop.
            if (mSelectedImages.size() == 1) {
                if (positionNO == 1) {
                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        // The crop is read from iv_pri2 and set on iv_pri1. iv_pri2 itself is not
                        // cleared here, only left out of the count.
                        iv_pri1.setImageBitmap(oneImage2);
                    } else {
                        // When the source slot has no original bitmap, the target slot loads the
                        // path of the selected image with the target's index, here
                        // mSelectedImages.get(0) for slot 1.
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }
                } else {
                    // No shift: slot 1 re-sets its own crop, or loads the first selected path when
                    // it is empty.
                    Bitmap aa = iv_pri1.getOriginBitmap();
                    if (aa != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }
                }
            } else if (mSelectedImages.size() == 2) {
                // Slot 2 takes iv_pri3's crop, and slot 1, below positionNO, keeps its own crop.
                if (positionNO == 2) {
                    Bitmap bb = iv_pri3.getOriginBitmap();
                    if (bb != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }

                    Bitmap bb1 = iv_pri1.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }
                } else if (positionNO == 1) {
                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri1.setImageBitmap(oneImage2);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                } else {
                    // Neither slot moves: both re-set their own crops, or load
                    // mSelectedImages.get(0) and get(1) when empty.
                    Bitmap aa = iv_pri1.getOriginBitmap();
                    if (aa != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                }
            } else if (mSelectedImages.size() == 3) {
                // positionNO 2: slot 1 is untouched by the shift, and slots 2 and 3 read from
                // iv_pri3 and iv_pri4.
                if (positionNO == 2) {
                    Log.i("aaa", positionNO + "positionNO===去掉第二项");
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    Log.i("aaa", positionNO + "positionNO===去掉第二项Bitmap" + bb);
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb2 = iv_pri4.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                } else if (positionNO == 3) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb1 = iv_pri2.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb2 = iv_pri4.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                } else if (positionNO == 1) {
                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri1.setImageBitmap(oneImage2);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb2 = iv_pri4.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                } else {
                    // Any other positionNO keeps slots 1 to 3 as they are, each falling back to
                    // its own index in mSelectedImages when empty.
                    Bitmap aa = iv_pri1.getOriginBitmap();
                    if (aa != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb2 = iv_pri3.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                }
            } else if (mSelectedImages.size() == 4) {
                // positionNO 1: slots 2 to 5 move into 1 to 4.
                if (positionNO == 1) {
                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri1.setImageBitmap(oneImage2);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri3.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                } else if (positionNO == 2) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri3.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                } else if (positionNO == 3) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                } else if (positionNO == 4) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                } else {
                    // Out-of-range positionNO: all four slots keep their own crops.
                    Bitmap aa = iv_pri1.getOriginBitmap();
                    if (aa != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb2 = iv_pri3.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb3 = iv_pri4.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                }
            } else if (mSelectedImages.size() == 5) {
                // positionNO 1: every slot shifts, reading iv_pri2 to iv_pri6.
                if (positionNO == 1) {
                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri1.setImageBitmap(oneImage2);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri3.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                } else if (positionNO == 2) {
                    LogUtil.i("aaa", "选中6个，去掉2，剩余5个，点击1、2、3显示");
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri3.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                } else if (positionNO == 3) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                } else if (positionNO == 4) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                } else if (positionNO == 5) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri4.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage5 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage5);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                } else {
                    // Out-of-range positionNO: slots 1 to 5 each keep their own crop.
                    Bitmap aa = iv_pri1.getOriginBitmap();
                    if (aa != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb2 = iv_pri3.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb3 = iv_pri4.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri5.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri5.setImageBitmap(oneImage5);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                }
            } else if (mSelectedImages.size() == 6) {
                // positionNO 1: slots 2 to 7 move into 1 to 6.
                if (positionNO == 1) {
                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri1.setImageBitmap(oneImage2);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri3.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                } else if (positionNO == 2) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri3.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                } else if (positionNO == 3) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                } else if (positionNO == 4) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                } else if (positionNO == 5) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        iv_pri1.setImageBitmap(iv_pri1.saveCrop());
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri4.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                } else if (positionNO == 6) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        iv_pri1.setImageBitmap(iv_pri1.saveCrop());
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri4.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri5.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri5.setImageBitmap(oneImage5);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                } else {
                    // Out-of-range positionNO: slots 1 to 6 keep their own crops.
                    Bitmap aa = iv_pri1.getOriginBitmap();
                    if (aa != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb2 = iv_pri3.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb3 = iv_pri4.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri5.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri5.setImageBitmap(oneImage5);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri6.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri6.setImageBitmap(oneImage6);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                }
            } else if (mSelectedImages.size() == 7) {
                // positionNO 1: slots 2 to 8 move into 1 to 7.
                if (positionNO == 1) {
                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri1.setImageBitmap(oneImage2);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri3.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                } else if (positionNO == 2) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        iv_pri1.setImageBitmap(iv_pri1.saveCrop());
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri3.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                } else if (positionNO == 3) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        iv_pri1.setImageBitmap(iv_pri1.saveCrop());
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                } else if (positionNO == 4) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                } else if (positionNO == 5) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri4.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                } else if (positionNO == 6) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri4.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri5.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri5.setImageBitmap(oneImage5);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                } else if (positionNO == 7) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri4.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri5.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri5.setImageBitmap(oneImage5);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri6.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri6.setImageBitmap(oneImage6);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                } else {
                    // Out-of-range positionNO: slots 1 to 7 keep their own crops.
                    Bitmap aa = iv_pri1.getOriginBitmap();
                    if (aa != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb2 = iv_pri3.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb3 = iv_pri4.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri5.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri5.setImageBitmap(oneImage5);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri6.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri6.setImageBitmap(oneImage6);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri7.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri7.setImageBitmap(oneImage7);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                }
            } else if (mSelectedImages.size() == 8) {
                // positionNO 1: slots 2 to 9 move into 1 to 8.
                if (positionNO == 1) {
                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri1.setImageBitmap(oneImage2);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri3.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                    Bitmap bb7 = iv_pri9.getOriginBitmap();
                    if (bb7 != null) {
                        oneImage9 = iv_pri9.saveCrop();
                        iv_pri8.setImageBitmap(oneImage9);
                    } else {
                        iv_pri8.setImagePath(mSelectedImages.get(7).path);
                    }

                } else if (positionNO == 2) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri3.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri2.setImageBitmap(oneImage3);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                    Bitmap bb7 = iv_pri9.getOriginBitmap();
                    if (bb7 != null) {
                        oneImage9 = iv_pri9.saveCrop();
                        iv_pri8.setImageBitmap(oneImage9);
                    } else {
                        iv_pri8.setImagePath(mSelectedImages.get(7).path);
                    }
                } else if (positionNO == 3) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri4.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri3.setImageBitmap(oneImage4);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                    Bitmap bb7 = iv_pri9.getOriginBitmap();
                    if (bb7 != null) {
                        oneImage9 = iv_pri9.saveCrop();
                        iv_pri8.setImageBitmap(oneImage9);
                    } else {
                        iv_pri8.setImagePath(mSelectedImages.get(7).path);
                    }
                } else if (positionNO == 4) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri5.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri4.setImageBitmap(oneImage5);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                    Bitmap bb7 = iv_pri9.getOriginBitmap();
                    if (bb7 != null) {
                        oneImage9 = iv_pri9.saveCrop();
                        iv_pri8.setImageBitmap(oneImage9);
                    } else {
                        iv_pri8.setImagePath(mSelectedImages.get(7).path);
                    }
                } else if (positionNO == 5) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri4.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri6.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri5.setImageBitmap(oneImage6);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                    Bitmap bb7 = iv_pri9.getOriginBitmap();
                    if (bb7 != null) {
                        oneImage9 = iv_pri9.saveCrop();
                        iv_pri8.setImageBitmap(oneImage9);
                    } else {
                        iv_pri8.setImagePath(mSelectedImages.get(7).path);
                    }
                } else if (positionNO == 6) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri4.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri5.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri5.setImageBitmap(oneImage5);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri7.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri6.setImageBitmap(oneImage7);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                    Bitmap bb7 = iv_pri9.getOriginBitmap();
                    if (bb7 != null) {
                        oneImage9 = iv_pri9.saveCrop();
                        iv_pri8.setImageBitmap(oneImage9);
                    } else {
                        iv_pri8.setImagePath(mSelectedImages.get(7).path);
                    }
                } else if (positionNO == 7) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri4.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri5.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri5.setImageBitmap(oneImage5);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri6.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri6.setImageBitmap(oneImage6);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri8.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri7.setImageBitmap(oneImage8);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                    Bitmap bb7 = iv_pri9.getOriginBitmap();
                    if (bb7 != null) {
                        oneImage9 = iv_pri9.saveCrop();
                        iv_pri8.setImageBitmap(oneImage9);
                    } else {
                        iv_pri8.setImagePath(mSelectedImages.get(7).path);
                    }
                } else if (positionNO == 8) {
                    Bitmap bb = iv_pri1.getOriginBitmap();
                    if (bb != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb3 = iv_pri2.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb1 = iv_pri3.getOriginBitmap();
                    if (bb1 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb2 = iv_pri4.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri5.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri5.setImageBitmap(oneImage5);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri6.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri6.setImageBitmap(oneImage6);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri7.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri7.setImageBitmap(oneImage7);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                    Bitmap bb7 = iv_pri9.getOriginBitmap();
                    if (bb7 != null) {
                        oneImage9 = iv_pri9.saveCrop();
                        iv_pri8.setImageBitmap(oneImage9);
                    } else {
                        iv_pri8.setImagePath(mSelectedImages.get(7).path);
                    }
                } else {
                    // Out-of-range positionNO: slots 1 to 8 keep their own crops.
                    Bitmap aa = iv_pri1.getOriginBitmap();
                    if (aa != null) {
                        oneImage1 = iv_pri1.saveCrop();
                        iv_pri1.setImageBitmap(oneImage1);
                    } else {
                        iv_pri1.setImagePath(mSelectedImages.get(0).path);
                    }

                    Bitmap bb = iv_pri2.getOriginBitmap();
                    if (bb != null) {
                        oneImage2 = iv_pri2.saveCrop();
                        iv_pri2.setImageBitmap(oneImage2);
                    } else {
                        iv_pri2.setImagePath(mSelectedImages.get(1).path);
                    }
                    Bitmap bb2 = iv_pri3.getOriginBitmap();
                    if (bb2 != null) {
                        oneImage3 = iv_pri3.saveCrop();
                        iv_pri3.setImageBitmap(oneImage3);
                    } else {
                        iv_pri3.setImagePath(mSelectedImages.get(2).path);
                    }
                    Bitmap bb3 = iv_pri4.getOriginBitmap();
                    if (bb3 != null) {
                        oneImage4 = iv_pri4.saveCrop();
                        iv_pri4.setImageBitmap(oneImage4);
                    } else {
                        iv_pri4.setImagePath(mSelectedImages.get(3).path);
                    }
                    Bitmap bb4 = iv_pri5.getOriginBitmap();
                    if (bb4 != null) {
                        oneImage5 = iv_pri5.saveCrop();
                        iv_pri5.setImageBitmap(oneImage5);
                    } else {
                        iv_pri5.setImagePath(mSelectedImages.get(4).path);
                    }
                    Bitmap bb5 = iv_pri6.getOriginBitmap();
                    if (bb5 != null) {
                        oneImage6 = iv_pri6.saveCrop();
                        iv_pri6.setImageBitmap(oneImage6);
                    } else {
                        iv_pri6.setImagePath(mSelectedImages.get(5).path);
                    }
                    Bitmap bb6 = iv_pri7.getOriginBitmap();
                    if (bb6 != null) {
                        oneImage7 = iv_pri7.saveCrop();
                        iv_pri7.setImageBitmap(oneImage7);
                    } else {
                        iv_pri7.setImagePath(mSelectedImages.get(6).path);
                    }
                    Bitmap bb7 = iv_pri8.getOriginBitmap();
                    if (bb7 != null) {
                        oneImage8 = iv_pri8.saveCrop();
                        iv_pri8.setImageBitmap(oneImage8);
                    } else {
                        iv_pri8.setImagePath(mSelectedImages.get(7).path);
                    }
                }
            } else if (mSelectedImages.size() == 9) {
                // Nine selected: there is no tenth slot to shift from, so every slot re-sets its
                // own crop or loads its path, whatever positionNO is.
                Bitmap aa = iv_pri1.getOriginBitmap();
                if (aa != null) {
                    oneImage1 = iv_pri1.saveCrop();
                    iv_pri1.setImageBitmap(oneImage1);
                } else {
                    iv_pri1.setImagePath(mSelectedImages.get(0).path);
                }

                Bitmap bb = iv_pri2.getOriginBitmap();
                if (bb != null) {
                    oneImage2 = iv_pri2.saveCrop();
                    iv_pri2.setImageBitmap(oneImage2);
                } else {
                    iv_pri2.setImagePath(mSelectedImages.get(1).path);
                }
                Bitmap cc = iv_pri3.getOriginBitmap();
                if (cc != null) {
                    oneImage3 = iv_pri3.saveCrop();
                    iv_pri3.setImageBitmap(oneImage3);
                } else {
                    iv_pri3.setImagePath(mSelectedImages.get(2).path);
                }
                Bitmap dd = iv_pri4.getOriginBitmap();
                if (dd != null) {
                    oneImage4 = iv_pri4.saveCrop();
                    iv_pri4.setImageBitmap(oneImage4);
                } else {
                    iv_pri4.setImagePath(mSelectedImages.get(3).path);
                }
                Bitmap ee = iv_pri5.getOriginBitmap();
                if (ee != null) {
                    oneImage5 = iv_pri5.saveCrop();
                    iv_pri5.setImageBitmap(oneImage5);
                } else {
                    iv_pri5.setImagePath(mSelectedImages.get(4).path);
                }
                Bitmap ff = iv_pri6.getOriginBitmap();
                if (ff != null) {
                    oneImage6 = iv_pri6.saveCrop();
                    iv_pri6.setImageBitmap(oneImage6);
                } else {
                    iv_pri6.setImagePath(mSelectedImages.get(5).path);
                }
                Bitmap gg = iv_pri7.getOriginBitmap();
                if (gg != null) {
                    oneImage7 = iv_pri7.saveCrop();
                    iv_pri7.setImageBitmap(oneImage7);
                } else {
                    iv_pri7.setImagePath(mSelectedImages.get(6).path);
                }
                Bitmap hh = iv_pri8.getOriginBitmap();
                if (hh != null) {
                    oneImage8 = iv_pri8.saveCrop();
                    iv_pri8.setImageBitmap(oneImage8);
                } else {
                    iv_pri8.setImagePath(mSelectedImages.get(7).path);
                }
                Bitmap ii = iv_pri9.getOriginBitmap();
                if (ii != null) {
                    oneImage9 = iv_pri9.saveCrop();
                    iv_pri9.setImageBitmap(oneImage9);
                } else {
                    iv_pri9.setImagePath(mSelectedImages.get(8).path);
                }
            }
        }

        // Rebuilds mSelectedImageslist with one new bean per selected image, carrying that image's
        // path and the oneImage field. For an empty selection the loop runs zero times, and the
        // list stays empty.
        for (int i = 0; i < mSelectedImages.size(); i++) {
            ImageFolderBean image = new ImageFolderBean(oneImage, mSelectedImages.get(i).path);
            mSelectedImageslist.add(image);
        }
        // Publishes the rebuilt list to ImageSelectObservable on every call, including when it is
        // empty.
        ImageSelectObservable.getInstance().SetSelectImages2(mSelectedImageslist);
        // With something selected, tv_next gets the fd5005 colour and this activity as its
        // listener again.
        if (mSelectedImages.size() > 0) {
            tv_next.setTextColor(getResources().getColor(R.color.fd5005));
            // setOnClickListener also marks the view clickable, which undoes a setClickable(false)
            // left by an earlier empty selection.
            tv_next.setOnClickListener(this);
        } else {
            tv_next.setTextColor(getResources().getColor(R.color.C333333));
            // With nothing selected, tv_next is greyed and made unclickable until a later
            // non-empty call attaches the listener again.
            tv_next.setClickable(false);
        }
    }

    /**
     * Recycles the crops kept in oneImage1 to oneImage9, which include the Bitmap objects tv_next
     * put into bitlist. A field is skipped when it is still null because no saveCrop result was
     * ever stored in it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (oneImage1 != null) {
            oneImage1.recycle();
        }
        if (oneImage2 != null) {
            oneImage2.recycle();
        }
        if (oneImage3 != null) {
            oneImage3.recycle();
        }
        if (oneImage4 != null) {
            oneImage4.recycle();
        }
        if (oneImage5 != null) {
            oneImage5.recycle();
        }
        if (oneImage6 != null) {
            oneImage6.recycle();
        }
        if (oneImage7 != null) {
            oneImage7.recycle();
        }
        if (oneImage8 != null) {
            oneImage8.recycle();
        }
        if (oneImage9 != null) {
            oneImage9.recycle();
        }

    }

    /**
     * Builds the folder popup once, around mImageFilerList while it is still empty. The ll_all
     * case later shows it, and tapping a folder reloads the grid from that folder.
     */
    private void showPhoto() {
        View viewD = getLayoutInflater().inflate(R.layout.photo_layout, null);
        // Full width, height fitted to content. The true argument makes the popup focusable, so it
        // receives key events such as back while it is showing.
        dialog = new PopupWindow(viewD, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        ListView lv_photo = viewD.findViewById(R.id.lv_photo);
        Log.i("aaa", mImageFilerList.size() + "list===all" + mImageFilerList.toString());
        adapter = new PhotoAdapter(context, mImageFilerList);
        lv_photo.setAdapter(adapter);
        // A folder tap empties the grid list, queries that folder's pictures with what
        // MSG_FilePHOTO, shows the folder name, highlights the row and closes the popup. The grid
        // is refreshed only when the pictures arrive in handleMessage.
        lv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clearing here, before the query is posted, lets MSG_FilePHOTO append without
                // mixing in the previous folder's images. The grid adapter is not notified of the
                // clear itself.
                mImageFolderList.clear();
                adapter.selectIndex = position;
                // The folder entry's path names a file, and its parent directory is the folder
                // that gets queried. For example, an entry path /x/Camera/a.jpg leads to a query
                // of /x/Camera.
                File fileDir = new File(mImageFilerList.get(position).path);
                ImageUtils.queryGalleryPicture(CheckImageActivity.this, fileDir.getParentFile().getAbsolutePath(), mHandler, MSG_FilePHOTO);
                // The title shows the entry's fileName field, not the directory path used for the
                // query.
                tv_picName.setText(mImageFilerList.get(position).fileName);
                adapter.notifyDataSetChanged();
                // Dismissing also fires the dismiss listener below, which sets ifshow and the
                // arrow icon as well.
                dialog.dismiss();
                ifshow = true;
            }
        });
        // Keeps the arrow icon in step with ifshow after every close of the popup.
        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ifshow = true;
                iv_imageTop.setImageResource(R.mipmap.more_unfold);
            }
        });
        dialog.setTouchable(true);
        // Gives the popup the industry_choose_bg background. On older platform levels a
        // PopupWindow with no background does not close on outside touches or back.
        dialog.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.industry_choose_bg));

    }
}
