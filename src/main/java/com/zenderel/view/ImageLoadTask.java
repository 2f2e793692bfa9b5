/*
 * Scans the device's photos and videos off the main thread and turns each into an ImageFolderBean
 * added to the folder list passed in, then tells the given adapter to redraw. After the scan, the
 * photo list from getAllLocalPhoto goes to ImageSelectObservable, its first path fills the preview
 * ImageView, and the load listener, if set, is told loading is done.
 */
package com.zenderel.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.zenderel.Bean.ImageFolderBean;
import com.zenderel.Bean.Material;
import com.zenderel.activity.isLoadDataListener;
import com.zenderel.adapter.ImageAndTextListAdapter;
import com.zenderel.util.ImageSelectObservable;
import com.zenderel.util.LoadingDialog;
import com.zenderel.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ImageLoadTask extends AsyncTask<String, Void, Void> {
    private Context context;
    /**
     * mImageFolderList is filled in place, so the caller sees the new entries. mlist is replaced
     * in doInBackground, so the list given to the constructor is not the one used later.
     */
    private ArrayList<ImageFolderBean> mImageFolderList, mlist;
    private ImageAndTextListAdapter adapter;
    private isLoadDataListener loadLisneter;
    private ImageView iv_pri;
    private List<Material> list = new ArrayList<>();
    private List<Material> videos = new ArrayList<>();


    public ImageLoadTask(Context context, ArrayList<ImageFolderBean> imageFolderList,
                         ArrayList<ImageFolderBean> list, ImageAndTextListAdapter adapter, isLoadDataListener loadLisneter, ImageView iv_pri) {
        this.mImageFolderList = imageFolderList;
        this.mlist = list;
        this.context = context;
        this.adapter = adapter;
        this.iv_pri = iv_pri;
        this.loadLisneter = loadLisneter;
    }

    @Override
    protected Void doInBackground(String... params) {
        LoadingDialog.showLoadingDialog((Activity) context).show();
        mlist = Utils.getAllLocalPhoto(context);//获取手机相册图片路径

        list = Utils.getAllLocalPhotos(context);
        videos = Utils.getAllLocalVideos(context);
        // Videos are placed after photos here. The final order is whatever invertOrderLists
        // returns, and beans are added in that order.
        list.addAll(videos);
        Log.i("aaa", list.size() + "listaaaa===all" + list.toString());
        list = Utils.invertOrderLists(list);
        for (int i = 0; i < list.size(); i++) {
            Log.i("aaa", "listaaaa===all" + list.get(i).getTime());

            ImageFolderBean imageFolderBean = new ImageFolderBean(list.get(i).getFilePath(), null, list.get(i).getType(),
                    list.get(i).getTime(),"");
            // Nothing clears the list first, so its earlier contents stay ahead of the new
            // entries, and running the task again adds every item a second time.
            mImageFolderList.add(imageFolderBean);
        }
        // Runs onProgressUpdate on the main thread, which closes the loading dialog shown above.
        publishProgress();
        return null;
    }

    @Override
    public void onProgressUpdate(Void... values) {
        LoadingDialog.showLoadingDialog((Activity) context).dismiss();
        if (!isCancelled()) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        adapter.notifyDataSetChanged();
        // Guards the get(0) calls below. With no photos the preview stays unchanged and only the
        // listener is notified.
        if (mlist.size() > 0) {
            Log.i("aaa", "listaaaa===path" + mlist.get(0).path);
            ImageSelectObservable.getInstance().allImagesList(mlist);
            iv_pri.setImageBitmap(Utils.stringToBitmap(mlist.get(0).path));
        }
        if (loadLisneter != null) {
            loadLisneter.loadComplete();

        }
    }
}
