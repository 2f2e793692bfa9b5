/*
 * Shows the bitmaps chosen on an earlier screen as swipeable pages, lets the user restyle the
 * current page, then compresses every page and hands the bytes to the next screen. The bitmaps
 * come from the ImageSelectObservable singleton, and the preference flag "ifadd" picks either its
 * "add" getters and setters or the plain ones. Each bitmap gets two ImageViews at the same index:
 * a visible one that the ViewPager shows and a hidden twin that holds the last list-filter result.
 * A bottom popup applies either a GPUImage filter from a list or a three-pass beauty chain to the
 * page index captured when it opened. Pressing next saves each visible bitmap as a JPEG on a
 * worker thread and runs Luban compression; once every saved file has a compressed byte array, a
 * main-thread Handler stores the arrays and opens ReleaseActivity.
 */
package com.zenderel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenderel.Bean.ImageFolderBean;
import com.zenderel.Luban.CompressionPredicate;
import com.zenderel.Luban.Luban;
import com.zenderel.Luban.OnCompressListener;
import com.zenderel.Luban.OnRenameListener;
import com.zenderel.R;
import com.zenderel.adapter.FilterAdapter;
import com.zenderel.effect.FilterEffect;
import com.zenderel.effect.GPUImageFilterTools;
import com.zenderel.receiver.EffectService;
import com.zenderel.util.ButtonClickUtils;
import com.zenderel.util.ImageSelectObservable;
import com.zenderel.util.ImageUtils;
import com.zenderel.util.LoadingDialog;
import com.zenderel.util.LogUtil;
import com.zenderel.util.PreferencesUtils;
import com.zenderel.util.ScreenManager;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBilateralFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBDilationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/***
 * 文件作用：选中图片预览及滤镜处理
 */
public class PicNextActivity extends Activity implements View.OnClickListener {
    private ImageView iv_return;
    private TextView tv_num, tv_numZ;
    private TextView tv_next;
    //选中图片相关
    private List<ImageFolderBean> mSelectedImageslist;
    private List<ImageFolderBean> newImageslist;
    private ImageFolderBean bean;
    private ViewPager viewPager;
    private LinearLayout ll_filter;
    private ImageView[] mImageViews;
    //Bitmap
    private Bitmap bitmap, smallImageBackgroud;
    private ImageView im, ims;
    //展示
    private List<GPUImageView> cpulist;
    /**
     * One visible page view for each entry of listBitmap, at the same index. On next, whatever
     * bitmap these views display is what gets saved, so filter and beauty results written here are
     * what is exported.
     */
    private List<ImageView> cpulistNum;
    /**
     * Hidden twins of the page views (GONE, and never added to the pager). They hold the image the
     * beauty buttons start from: the original at first, then the last list-filter result.
     */
    private List<ImageView> cpulistNumlv;
    //滤镜效果
    private Bitmap bitmaplvj, selectbp, mm;
    private ImageView selectimage;
    private Context context;
    /**
     * Index of the page on screen, kept current by onPageSelected and read when the filter popup
     * opens.
     */
    private int position;

    //小图
    private List<Bitmap> bitlist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picnext);
        context = this;
        initView();
    }
    /**
     * Bitmaps from the singleton; its size sets the page count, the number of view pairs and the
     * total shown in tv_numZ.
     */
    private List<Bitmap> listBitmap;
    /**
     * Last array returned by getBitmapFormUri. If that call throws IOException, aa keeps its
     * earlier value, and that earlier value is what gets added to the list.
     */
    private byte[] aa;
    /**
     * Message code sent from onSuccess when compression has produced one array per saved file;
     * handleMessage reacts only to this code.
     */
    private static final int SUCCESS = 1;
    /**
     * Preference string read once in initView; the value "1" routes both reading and storing
     * through the singleton's "Add" variants.
     */
    private String ifadd;

    private List<Uri> bitlisturi;
    /**
     * Screen size in pixels; each page view is width by width / 3 * 4. Integer division runs
     * first, so width 1080 gives 360 * 4 = 1440, while width 1000 gives 333 * 4 = 1332.
     */
    private int width, height;

    /**
     * Fills every list, builds the two views for each selected bitmap, attaches the pager adapter
     * and wires clicks and page tracking. onCreate calls it after setContentView, because the
     * findViewById calls below need the layout.
     */
    public void initView() {
        ifadd = PreferencesUtils.getSharePreStr(context, "ifadd");
        // Registers this activity with the shared ScreenManager stack.
        ScreenManager.getScreenManager().pushActivity(this);
        mSelectedImageslist = new ArrayList<>();
        newImageslist = new ArrayList<>();
        cpulist = new ArrayList<>();
        cpulistNum = new ArrayList<>();
        cpulistNumlv = new ArrayList<>();
        bitlist = new ArrayList<>();
        listBitmap = new ArrayList<>();
        bitlistbyte = new ArrayList<>();
        bitlisturi = new ArrayList<>();
        bitlistfile = new ArrayList<>();

        viewPager = findViewById(R.id.viewPager);
        iv_return = findViewById(R.id.iv_return);
        tv_num = findViewById(R.id.tv_num);
        tv_numZ = findViewById(R.id.tv_numZ);
        tv_next = findViewById(R.id.tv_next);
        ll_filter = findViewById(R.id.ll_filter);
        mSelectedImageslist = ImageSelectObservable.getInstance().getSelectImages2();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        tv_next.setClickable(true);
        // Both branches build the same view pairs and differ only in which singleton list they
        // read.
        if (ifadd.equals("1")) {
            listBitmap = ImageSelectObservable.getInstance().getSelectBitmapAdd();
            for (int i = 0; i < listBitmap.size(); i++) {
                im = new ImageView(this);
                RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(width, width / 3 * 4);
                im.setLayoutParams(rparams);
                im.setImageBitmap(listBitmap.get(i));
                cpulistNum.add(im);

                // The twin starts with the same original bitmap and stays GONE, so it takes no
                // part in the pager.
                ims = new ImageView(this);
                RelativeLayout.LayoutParams rparams1 = new RelativeLayout.LayoutParams(width, width / 3 * 4);
                ims.setLayoutParams(rparams1);
                ims.setVisibility(View.GONE);
                ims.setImageBitmap(listBitmap.get(i));
                cpulistNumlv.add(ims);
            }
            // The adapter is attached only after listBitmap is assigned, because getCount reads
            // it.
            viewPager.setAdapter(adapter);
        } else {
            listBitmap = ImageSelectObservable.getInstance().getSelectBitmap();
            for (int i = 0; i < listBitmap.size(); i++) {
                im = new ImageView(this);
                RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(width, width / 3 * 4);
                im.setLayoutParams(rparams);
                im.setImageBitmap(listBitmap.get(i));
                cpulistNum.add(im);

                ims = new ImageView(this);
                RelativeLayout.LayoutParams rparams1 = new RelativeLayout.LayoutParams(width, width / 3 * 4);
                ims.setLayoutParams(rparams1);
                ims.setVisibility(View.GONE);
                ims.setImageBitmap(listBitmap.get(i));
                cpulistNumlv.add(ims);
            }
            viewPager.setAdapter(adapter);
        }
        // Copies the asset "img_0" byte for byte into "test_0" in the app's external files
        // directory, reading 1024 << 2 = 4096 bytes at a time. The loop ends when read returns 0
        // or -1.
        try {
            InputStream is = getResources().getAssets().open("img_" + 0);
            file = new File(getExternalFilesDir(null), "test_" + 0);
            FileOutputStream fos = new FileOutputStream(file);
            byte[] buffer = new byte[1024 << 2];
            int len = is.read(buffer);
            while (len > 0) {
                fos.write(buffer, 0, len);
                len = is.read(buffer);
            }
            fos.close();
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("aaa",cpulistNum.size()+"cpulistNum===all"+listBitmap.size());
        // Shows the total page count; tv_num shows the 1-based current page.
        tv_numZ.setText(listBitmap.size() + "");
        iv_return.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        ll_filter.setOnClickListener(this);
        // The first page is selected initially. With an empty list, smallImageBackgroud stays null
        // and the pager shows no pages.
        position = 0;
        if (listBitmap.size() > 0) {
            smallImageBackgroud = listBitmap.get(0);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 手指拖动
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // 页面被选中
            @Override
            public void onPageSelected(int arg0) {
                // The int addition runs before the string concatenation, so page 0 shows "1", not
                // "01".
                String text = arg0 + 1 + "";
                tv_num.setText(text);
                // Keeps the popup's source bitmap and index in step with the page on screen.
                smallImageBackgroud = listBitmap.get(arg0);
                position = arg0;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Serves the prebuilt views in cpulistNum instead of inflating pages. destroyItem detaches a
     * view, and a later instantiateItem re-adds the same instance, so its current bitmap (filtered
     * or not) is kept.
     */
    PagerAdapter adapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return listBitmap.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {//该方法用于判断instantiateItem(ViewGroup, int)函数所返回来的Key与一个页面视图是否是 相同的
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object o) {//根据position把对应的子视图从容器中移除
            container.removeView((View) o);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // getCount equals the list size, so position is already in range and the modulo leaves
            // it unchanged (with 3 pages, 2 % 3 = 2). For an empty list getCount is 0 and this is
            // never reached.
            position %= listBitmap.size();//把position换为对应的数值
            ImageView imageView = cpulistNum.get(position);//从子视图当中根据position取出对应的页面视图
            container.addView(imageView);
            return imageView;
        }

    };
    /**
     * Compressed JPEG bytes, one per saved file, appended in onSuccess (or by savePicture and
     * getImage) and handed to the singleton as the same list object.
     */
    private List<byte[]> bitlistbyte;

    //获取小图和滤镜集合图存为图片的动作
    @Override
    public void onClick(View view) {
        // Back closes the screen, next exports all pages, and the filter bar opens the styling
        // popup for the current page.
        switch (view.getId()) {
            case R.id.iv_return:
                finish();
                break;
            case R.id.tv_next:
                bitlisturi.clear();
                // isFastDoubleClick guards against a second tap starting a second concurrent
                // export.
                if (!ButtonClickUtils.isFastDoubleClick()) {
                    // Each run starts from empty lists, so an earlier failed run leaves nothing behind.
                    bitlistfile.clear();
                    bitlistbyte.clear();
                    // The dialog is dismissed either by handleMessage on success or by onError.
                    LoadingDialog.showLoadingDialog(this, "正在压缩").show();
                   // Saving bitmaps to files is disk work, so it runs off the main thread; withLs
                   // is then called from this same worker thread after the loop.
                   new Thread(){
                       public void run() {
                          for (int i = 0; i < cpulistNum.size(); i++) {
                              try {
                                  // Files are numbered from 1: page 0 becomes DCIM/aa1.jpg, page 1
                                  // becomes DCIM/aa2.jpg.
                                  String pathaa = Environment.getExternalStorageDirectory() + "/DCIM/aa"+(i+1)+".jpg";
                                  Log.i("aaa","pathaa===="+pathaa);
                                  // The cast holds because every page view gets its image through
                                  // setImageBitmap, which installs a BitmapDrawable.
                                  Bitmap bitmap = ((BitmapDrawable) (cpulistNum.get(i)).getDrawable()).getBitmap();
                                  // If saving one page throws, that page is simply missing from
                                  // bitlistfile. Completion is then judged against the files that
                                  // do exist, not against the page count.
                                  bitlistfile.add(ImageUtils.saveBitmapFile(bitmap, pathaa));
                              } catch (Exception e) {
                                  e.printStackTrace();
                              }
                        }
                       withLs(bitlistfile);
                   }
                   }.start();
                }
                break;
            case R.id.ll_filter:
                // Passes the current bitmap and index; the popup keeps these values even if the
                // page changes while it is open.
                showFilter(view, smallImageBackgroud, position);
                break;
        }

    }
    private List<File> bitlistfile;
    private Bitmap Newbitmap;

    File actualImage;
    Uri uri;
    private File file;

    // 压缩图片
    private <T> void withLs(final List<File> files) {
        Log.i("aaa", "压缩图片====" + "开始");
        try {
            Luban.with(this)
                    .load(files)
                    .ignoreBy(100)
                    .setTargetDir(Environment.getExternalStorageDirectory() + "/DCIM/")// 压缩文件保存地址
                    .setFocusAlpha(false)
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // Rejects empty paths and GIFs, case-insensitively, so "x.GIF" is
                            // lowercased to "x.gif" and excluded. Every path built in onClick ends
                            // in ".jpg", so all saved files pass.
                            return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                        }
                    })
                    .setRenameListener(new OnRenameListener() {
                        @Override
                        public String rename(String filePath) {
                            // Names each output after the MD5 of its source path, written in base
                            // 32. A 128-bit digest gives at most 26 digits, fewer when it has
                            // leading zeros, and no extension is added. The fallback name is used
                            // only if MD5 is unavailable.
                            String text = "";
                            try {
                                MessageDigest md = MessageDigest.getInstance("MD5");
                                md.update(filePath.getBytes());
                                // Signum 1 makes the digest read as a non-negative number, so the
                                // text never starts with a minus sign.
                                BigInteger bi = new BigInteger(1, md.digest());
                                text = bi.toString(32);
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                                text = "MM.jpg";
                            }
                            return text;
                        }
                    })
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() { // 压缩开始前调用，可以在方法内启动 loading UI
                        }

                        @Override
                        public void onSuccess(File file) { // 压缩成功后调用，返回压缩后的图片文件
                            try {
                                // The size is used only for logging, so a failure reading it is
                                // ignored.
                                Log.i("aaa", "压缩图片====" + getFileSize(file));
                            } catch (Exception e) {
                            }
                            // The decoded bitmap exists only to be re-encoded into bytes; once the
                            // array is taken it is recycled to free its pixels.
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                            bitlistbyte.add(ImageUtils.getBytesByBitmap(bitmap));
                            bitmap.recycle();
                            Log.i("aaa", bitlisturi.size() + "压缩图片====" + "成功"+bitlistbyte.size());
                            // A message is sent only when one byte array exists for every saved
                            // file. onError adds nothing, so after a failed compression the counts
                            // never meet and no message is sent; next clears both lists.
                            if (bitlistbyte.size()==bitlistfile.size()){
                                handler.sendEmptyMessage(SUCCESS);
                            }
                        }

                        @Override
                        public void onError(Throwable e) { // 当压缩过程出现问题时调用
                            // On a failure the dialog is closed and a toast is shown. The list
                            // gains no entry, so this run never reaches the handler.
                            Log.i("aaa", "压缩图片====" + e.toString());
                            LoadingDialog.showLoadingDialog(PicNextActivity.this, "正在压缩").dismiss();
                            Toast.makeText(context, "图片压缩失败", Toast.LENGTH_SHORT).show();
                        }
                    }).launch();


        } catch (Exception e) {

        }
    }

    /**
     * The Handler is created when the activity is constructed on the main thread, so handleMessage
     * runs there even though the completion message comes from the compression callbacks.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUCCESS:
                    LogUtil.i("aaa", bitlistbyte.size()+"bitlistbyte.size=======");
                    // Stores the byte list in the singleton slot that matches the "ifadd" mode the
                    // bitmaps were read from.
                    if (ifadd.equals("1")) {
                        ImageSelectObservable.getInstance().SetSelectByteAdd(bitlistbyte);
                    } else {
                        ImageSelectObservable.getInstance().SetSelectByte(bitlistbyte);
                    }
                    LoadingDialog.showLoadingDialog(PicNextActivity.this, "正在压缩").dismiss();
                    Intent intent = new Intent(context, ReleaseActivity.class);
                    // ReleaseActivity is opened with the extra "type" = "0", and this screen
                    // finishes so that going back skips it.
                    intent.putExtra("type", "0");
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };
    /**
     * Returns the Luban/image directory path, with its trailing slash, under external storage,
     * creating the folders first. The mkdirs result is ignored: it is false when the folders
     * already exist.
     */
    private String getPath() {
        String path = Environment.getExternalStorageDirectory() + "/Luban/image/";
        File file = new File(path);
        if (file.mkdirs()) {
        }
        return path;
    }

    /**
     * Returns the file length as the byte count FileInputStream.available reports for a freshly
     * opened stream. A missing file gives 0 and an error log; an open failure propagates to the
     * caller.
     */
    public static long getFileSize(File f) throws Exception {
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } else {
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * Frees the pixel memory of the bitmaps held in fields before the activity goes away.
     */
    @Override
    protected void onDestroy() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (smallImageBackgroud != null) {
            smallImageBackgroud.recycle();
        }
        if (mm != null) {
            mm.recycle();
        }
        if (bitmaplvj != null) {
            bitmaplvj.recycle();
        }
        super.onDestroy();
    }

    //图片保存到相册 并存成byte格式
    private void savePicture(List<ImageView> list) {
        LoadingDialog.showLoadingDialog(this, "正在压缩").show();
        for (int i = 0; i < list.size(); i++) {
            try {
                LogUtil.i("aaa", "显示");
                Bitmap bitmap = ((BitmapDrawable) (list.get(i)).getDrawable()).getBitmap();
                Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                        bitmap, null, null));
                try {
                    aa = ImageUtils.getBitmapFormUri(this, uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitlistbyte.add(aa);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (ifadd.equals("1")) {
            ImageSelectObservable.getInstance().SetSelectByteAdd(bitlistbyte);
        } else {
            ImageSelectObservable.getInstance().SetSelectByte(bitlistbyte);
        }
        Intent intent = new Intent(context, ReleaseActivity.class);
        intent.putExtra("type", "0");
        startActivity(intent);
        finish();
    }

    //获取图片导出形式为byte
    private List<byte[]> getImage(List<ImageView> list) {
        for (int i = 0; i < list.size(); i++) {
            try {
                LogUtil.i("aaa", "显示");
                LoadingDialog.showLoadingDialog(this, "正在压缩").show();
                Bitmap bitmap = ((BitmapDrawable) (list.get(i)).getDrawable()).getBitmap();
                Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),
                        bitmap, null, null));
                try {
                    aa = ImageUtils.getBitmapFormUri(this, uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                bitlistbyte.add(aa);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitlistbyte;
    }

    //滤镜处理点击事件
    private void showFilter(View view, final Bitmap smallImageBackgroud, final int position) {
        View viewD = getLayoutInflater().inflate(R.layout.filter_layout, null);
        // The last argument makes the popup focusable, so it takes input focus while shown.
        PopupWindow dialog = new PopupWindow(viewD, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        HListView list_tools = viewD.findViewById(R.id.list_tools);
        LinearLayout ll_lv = viewD.findViewById(R.id.ll_lv);
        LinearLayout ll_mei = viewD.findViewById(R.id.ll_mei);
        LinearLayout ll_meiyan = viewD.findViewById(R.id.ll_meiyan);
        View view3 = viewD.findViewById(R.id.view3);
        View view2 = viewD.findViewById(R.id.view2);
        TextView tv_zero = viewD.findViewById(R.id.tv_zero);
        TextView tv_text = viewD.findViewById(R.id.tv_text);
        TextView tv_one = viewD.findViewById(R.id.tv_one);
        TextView tv_two = viewD.findViewById(R.id.tv_two);
        TextView tv_three = viewD.findViewById(R.id.tv_three);
        TextView tv_four = viewD.findViewById(R.id.tv_four);
        // Strongest beauty level: bilateral factor 6, brightness factor 0.8. It reads from the
        // hidden twin and writes only to the visible view, so pressing levels again replaces the
        // earlier beauty result instead of stacking on it.
        tv_four.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectbp = listBitmap.get(position);
                selectimage = cpulistNumlv.get(position);
                bitmaplvj = ((BitmapDrawable) selectimage.getDrawable()).getBitmap();
                mm = getGPUImage(6, 0.8f, bitmaplvj);
                cpulistNum.get(position).setImageBitmap(mm);

                Log.i("aaa", "bitlist===all" + mm+"");
                // Marks the chosen level with the round style and dark text, and resets the other
                // four to the circle style and white text. Every button's handler repeats this
                // pattern.
                tv_four.setBackground(getResources().getDrawable(R.drawable.round));
                tv_four.setTextColor(getResources().getColor(R.color.C333333));
                tv_one.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_one.setTextColor(getResources().getColor(R.color.ffffff));
                tv_two.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_two.setTextColor(getResources().getColor(R.color.ffffff));
                tv_three.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_three.setTextColor(getResources().getColor(R.color.ffffff));
                tv_zero.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_zero.setTextColor(getResources().getColor(R.color.ffffff));
            }
        });
        // Level 3: bilateral factor 4, brightness factor 0.4, working from the same twin source.
        tv_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectbp = listBitmap.get(position);
                selectimage = cpulistNumlv.get(position);
                bitmaplvj = ((BitmapDrawable) selectimage.getDrawable()).getBitmap();
                mm = getGPUImage(4, 0.4f, bitmaplvj);
                cpulistNum.get(position).setImageBitmap(mm);

                tv_three.setBackground(getResources().getDrawable(R.drawable.round));
                tv_three.setTextColor(getResources().getColor(R.color.C333333));
                tv_four.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_four.setTextColor(getResources().getColor(R.color.ffffff));
                tv_two.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_two.setTextColor(getResources().getColor(R.color.ffffff));
                tv_one.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_one.setTextColor(getResources().getColor(R.color.ffffff));
                tv_zero.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_zero.setTextColor(getResources().getColor(R.color.ffffff));
            }
        });
        // Level 2: bilateral factor 3, brightness factor 0.2.
        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectbp = listBitmap.get(position);
                selectimage = cpulistNumlv.get(position);
                bitmaplvj = ((BitmapDrawable) selectimage.getDrawable()).getBitmap();
                mm = getGPUImage(3, 0.2f, bitmaplvj);
                cpulistNum.get(position).setImageBitmap(mm);

                tv_two.setBackground(getResources().getDrawable(R.drawable.round));
                tv_two.setTextColor(getResources().getColor(R.color.C333333));
                tv_four.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_four.setTextColor(getResources().getColor(R.color.ffffff));
                tv_three.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_three.setTextColor(getResources().getColor(R.color.ffffff));
                tv_one.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_one.setTextColor(getResources().getColor(R.color.ffffff));
                tv_zero.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_zero.setTextColor(getResources().getColor(R.color.ffffff));
            }
        });
        // Level 1: bilateral factor 2, brightness factor 0.1.
        tv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectbp = listBitmap.get(position);
                selectimage = cpulistNumlv.get(position);
                bitmaplvj = ((BitmapDrawable) selectimage.getDrawable()).getBitmap();
                mm = getGPUImage(2, 0.1f, bitmaplvj);
                cpulistNum.get(position).setImageBitmap(mm);

                tv_one.setBackground(getResources().getDrawable(R.drawable.round));
                tv_one.setTextColor(getResources().getColor(R.color.C333333));
                tv_four.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_four.setTextColor(getResources().getColor(R.color.ffffff));
                tv_three.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_three.setTextColor(getResources().getColor(R.color.ffffff));
                tv_two.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_two.setTextColor(getResources().getColor(R.color.ffffff));
                tv_zero.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_zero.setTextColor(getResources().getColor(R.color.ffffff));
            }
        });
        // Level 0 shows the twin's bitmap as it is, which removes beauty but keeps any list filter
        // chosen earlier.
        tv_zero.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectbp = listBitmap.get(position);
                selectimage = cpulistNumlv.get(position);
                bitmaplvj = ((BitmapDrawable) selectimage.getDrawable()).getBitmap();
                cpulistNum.get(position).setImageBitmap(bitmaplvj);
                tv_zero.setBackground(getResources().getDrawable(R.drawable.round));
                tv_zero.setTextColor(getResources().getColor(R.color.C333333));
                tv_four.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_four.setTextColor(getResources().getColor(R.color.ffffff));
                tv_one.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_one.setTextColor(getResources().getColor(R.color.ffffff));
                tv_two.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_two.setTextColor(getResources().getColor(R.color.ffffff));
                tv_three.setBackground(getResources().getDrawable(R.drawable.cricle_shape));
                tv_three.setTextColor(getResources().getColor(R.color.ffffff));
            }
        });

        // Switches to the beauty tab: its indicator and buttons are shown, and the filter list is
        // hidden.
        ll_mei.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view3.setVisibility(View.VISIBLE);
                view2.setVisibility(View.GONE);
                list_tools.setVisibility(View.GONE);
                ll_meiyan.setVisibility(View.VISIBLE);
                tv_text.setText("美颜");
            }
        });
        // Switches back to the filter tab, the reverse of the beauty tab switch.
        ll_lv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view3.setVisibility(View.GONE);
                view2.setVisibility(View.VISIBLE);
                list_tools.setVisibility(View.VISIBLE);
                ll_meiyan.setVisibility(View.GONE);
                tv_text.setText("滤镜");
            }
        });

        // Each popup gets a new adapter built from the local filter list and the current page's
        // bitmap.
        final List<FilterEffect> filters = EffectService.getInst().getLocalFilters();
        final FilterAdapter adapters = new FilterAdapter(this, filters, smallImageBackgroud);
        list_tools.setAdapter(adapters);
        list_tools.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // Tapping the filter that is already selected does nothing.
                if (adapters.getSelectFilter() == arg2) {
                } else {
                    // 重新选择滤镜，更换滤镜
                    adapters.setSelectFilter(arg2);
                    // Builds the filter for the tapped entry's type and, if it has an adjustable
                    // parameter, sets that to 100.
                    GPUImageFilter filter = GPUImageFilterTools.createFilterForType(
                            PicNextActivity.this, filters.get(arg2).getType());
                    GPUImageFilterTools.FilterAdjuster mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(filter);
                    if (mFilterAdjuster.canAdjust()) {
                        mFilterAdjuster.adjust(100);
                    }
                    GPUImage gpuImage = new GPUImage(PicNextActivity.this);

                    // The filter always starts from the original in listBitmap, so a new choice
                    // replaces the previous filter instead of layering on it.
                    gpuImage.setImage(listBitmap.get(position));
                    gpuImage.setFilter(filter);
                    bitmap = gpuImage.getBitmapWithFilterApplied();
                    cpulistNum.get(position).setImageBitmap(bitmap);
                    // The result is written to the twin as well, so later beauty levels build on
                    // it and level 0 returns to it.
                    cpulistNumlv.get(position).setImageBitmap(bitmap);
                }

            }
        });
        dialog.setTouchable(true);
        // An opaque white background is set together with outside touch, so tapping outside the
        // popup dismisses it.
        dialog.setBackgroundDrawable(new ColorDrawable(0xffffffff));
        dialog.setOutsideTouchable(true);
        dialog.setAnimationStyle(R.style.main_menu_animstyle);
        // Anchored at the bottom centre of the window that holds the tapped view.
        dialog.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //美化
    private Bitmap getGPUImage(int progress1, float progress2, Bitmap bitmap) {
        GPUImage gpuImage1 = new GPUImage(PicNextActivity.this);
        gpuImage1.setImage(bitmap);
        gpuImage1.setFilter(new GPUImageBilateralFilter(progress1)); //磨皮
        Bitmap b1 = gpuImage1.getBitmapWithFilterApplied();

        GPUImage gpuImage2 = new GPUImage(PicNextActivity.this);
        gpuImage2.setImage(b1);
        // Brightness 0 leaves the image unchanged, so these small positive values lighten it only
        // slightly.
        gpuImage2.setFilter(new GPUImageBrightnessFilter(0.1f * progress2));
        Bitmap b2 = gpuImage2.getBitmapWithFilterApplied();

        GPUImage gpuImage3 = new GPUImage(PicNextActivity.this);
        gpuImage3.setImage(b2);
        gpuImage3.setFilter(new GPUImageRGBDilationFilter(1));
        return gpuImage3.getBitmapWithFilterApplied();
    }
}
