/*
 * Builds the picker screen and starts ImageLoadTask to fill the grid, then reacts to the adapter's
 * callbacks. Taps and selections show the picture in the large preview, and the selection count
 * decides whether Next is active. On Next, it pairs each selected path with a bitmap and stores
 * both lists in ImageSelectObservable for PicNextActivity to read.
 */
package com.zenderel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenderel.Bean.ImageFolderBean;
import com.zenderel.R;
import com.zenderel.adapter.ImageAndTextListAdapter;
import com.zenderel.util.ImageSelectObservable;
import com.zenderel.util.LoadingDialog;
import com.zenderel.util.ScreenManager;
import com.zenderel.util.Utils;
import com.zenderel.view.ImageLoadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择发布的图片或视频：四列网格（照片和视频），最多9张照片，预览点击或选中的照片，下一步进入滤镜页。
 * 视频由 ImageAndTextListAdapter 直接打开 VideoTailorActivity。
 */
public class PublishActivity extends Activity implements View.OnClickListener,
        ImageAndTextListAdapter.OnClickItemListener, isLoadDataListener {
    private ImageView iv_close, iv_pri;
    private TextView tv_next;
    private RecyclerView recyclerView;
    private ImageAndTextListAdapter mAdapter;
    private ArrayList<ImageFolderBean> mImageFolderList, mlist;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);
        context = this;
        initView();
    }

    public void initView() {
        // Registered with ScreenManager, whose finishAllActivity is what ReleaseActivity calls
        // after a successful publish.
        ScreenManager.getScreenManager().pushActivity(this);
        iv_close = findViewById(R.id.iv_close);
        iv_pri = findViewById(R.id.iv_pri);
        tv_next = findViewById(R.id.tv_next);
        iv_close.setOnClickListener(this);
        // 上次留下的选择不带进本次
        ImageSelectObservable.clearSelectImgs();
        mImageFolderList = new ArrayList<>();
        mlist = new ArrayList<>();
        // The adapter and the load task share mImageFolderList, so entries the task adds are what
        // this adapter shows; 9 is the photo limit.
        mAdapter = new ImageAndTextListAdapter(context, mImageFolderList, false, 9, "");
        recyclerView = findViewById(R.id.lv_photo);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, RecyclerView.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // This activity is passed as the load listener, so loadComplete below is the task's
        // completion callback; the preview view is handed over too.
        new ImageLoadTask(context, mImageFolderList, mlist, mAdapter, this, iv_pri).execute();
    }

    @Override
    public void loadComplete() {
        LoadingDialog.showLoadingDialog(this).dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                finish();
                break;
            case R.id.tv_next:
                // The selection is read from the shared observable, not from the adapter.
                List<ImageFolderBean> selected = ImageSelectObservable.getInstance().getSelectImages();
                List<ImageFolderBean> picks = new ArrayList<>();
                List<Bitmap> bitlist = new ArrayList<>();
                // picks and bitlist are filled in the same order, so index i of one matches index
                // i of the other and of the selection.
                for (int i = 0; i < selected.size(); i++) {
                    Bitmap bitmap = Utils.stringToBitmap(selected.get(i).path);
                    picks.add(new ImageFolderBean(bitmap, selected.get(i).path));
                    bitlist.add(bitmap);
                }
                ImageSelectObservable.getInstance().SetSelectImages2(picks);
                ImageSelectObservable.getInstance().SetSelectBitmap(bitlist);
                startActivity(new Intent(context, PicNextActivity.class));
                break;
        }
    }

    //点击图片：预览
    @Override
    public void setItemSelected(int position, String temp, ImageFolderBean imageBean, int flag) {
        Glide.with(context).load(imageBean.path).into(iv_pri);
    }

    //选中图片：预览
    @Override
    public void setSelected(int position, ImageFolderBean imageBean, int size) {
        Glide.with(context).load(imageBean.path).into(iv_pri);
    }

    //选中数量变化：有选中时下一步可点
    @Override
    public void setSelectedNum(int position, List<ImageFolderBean> selectlist, int positionNO) {
        // The click listener is attached only once something is selected, so Next does nothing
        // before the first selection; at zero selected it turns grey again.
        if (selectlist.size() > 0) {
            tv_next.setTextColor(getResources().getColor(R.color.fd5005));
            tv_next.setOnClickListener(this);
        } else {
            tv_next.setTextColor(getResources().getColor(R.color.C333333));
            tv_next.setClickable(false);
        }
    }
}
