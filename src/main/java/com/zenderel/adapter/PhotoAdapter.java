/*
 * Lists folders in an AdapterView row by row, each with its name, item count and a cover. The "视频"
 * entry uses a stored bitmap, and other entries are loaded by path with Glide. While drawing the
 * row at selectIndex, it copies that row's path into the public path field.
 */
package com.zenderel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenderel.Bean.ImageFolderBean;
import com.zenderel.R;
import com.zenderel.util.LogUtil;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PhotoAdapter extends BaseAdapter {

    private ArrayList<ImageFolderBean> list;
    private Context context;
    /**
     * Row whose path is copied into path when that row is drawn. It defaults to the first row.
     */
    public int selectIndex = 0;
    /**
     * Updated only inside getView, so it stays null until the selectIndex row has been bound once.
     */
    public String path;

    public PhotoAdapter(Context context, ArrayList<ImageFolderBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, and the item id is simply the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the holder stored in its tag. Only new rows inflate and look up
        // views.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_photo, null);
            holder.tv_fileName = convertView.findViewById(R.id.tv_fileName);
            holder.tv_num = convertView.findViewById(R.id.tv_num);
            holder.iv_photo = convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        }

        holder.tv_fileName.setText(list.get(position).fileName);
        // Concatenating with "" yields a String, so the CharSequence overload of setText runs, not
        // the int resource-id overload.
        holder.tv_num.setText("" + list.get(position).pisNum);
        // fileName must be non-null. The "视频" entry shows thumbnail directly as a bitmap, and
        // other folders load path with Glide.
        if (list.get(position).fileName.equals("视频")) {
            LogUtil.i("aaa", list.get(position).thumbnail + "bitmap=============");
            holder.iv_photo.setImageBitmap(list.get(position).thumbnail);
        } else {
            Glide.with(context).load(list.get(position).path).into(holder.iv_photo);
        }

        // Changing selectIndex has no effect on path until that row is redrawn.
        if (selectIndex == position) {
            path = list.get(position).path;
        }

        return convertView;
    }

    class ViewHolder {
        TextView tv_fileName;
        TextView tv_num;
        ImageView iv_photo;
    }
}
