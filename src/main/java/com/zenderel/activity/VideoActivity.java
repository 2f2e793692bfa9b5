/*
 * Lists the device's audio tracks, loaded off the main thread. A worker thread queries MediaStore
 * and posts the result as message 1; the handler then swaps it into musicList and refreshes
 * MusicAdapter. Tapping a row hands the chosen path back through the "musicpath" preference rather
 * than through result data.
 */
package com.zenderel.activity;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenderel.Bean.VideoItem;
import com.zenderel.R;
import com.zenderel.util.PreferencesUtils;
import com.zenderel.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择配乐：列出本机音频，点击后把路径存入 musicpath，以结果码23返回 PlayVideoActivity。
 */
public class VideoActivity extends Activity {
    private ImageView iv_back;
    private ListView lv_music;
    private List<VideoItem> musicList;
    private MusicAdapter adapter;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        context = this;
        initView();
    }

    public void initView() {
        iv_back = findViewById(R.id.iv_back);
        lv_music = findViewById(R.id.lv_music);
        musicList = new ArrayList<>();
        adapter = new MusicAdapter();
        lv_music.setAdapter(adapter);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setResult(23) carries no intent, so the caller has to read musicpath from
                // preferences.
                PreferencesUtils.putSharePre(context, "musicpath", musicList.get(position).path);
                setResult(23);
                finish();
            }
        });
        new Thread() {
            @Override
            public void run() {
                // The query runs on this thread, but the list is copied into musicList only inside
                // the handler, because the adapter reads musicList on the main thread.
                handler.obtainMessage(1, getAllMusic()).sendToTarget();
            }
        }.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Clearing first makes a repeated load replace the list rather than extend it.
                    musicList.clear();
                    musicList.addAll((List<VideoItem>) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    //本机音频
    private List<VideoItem> getAllMusic() {
        List<VideoItem> list = new ArrayList<>();
        // The projection order fixes the cursor indexes below: 0 path, 1 title, 2 artist, 3
        // duration. Rows are sorted with the newest additions first.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DURATION},
                null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC");
        // A null cursor just gives an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                list.add(new VideoItem(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
            cursor.close();
        }
        return list;
    }

    private class MusicAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return musicList.size();
        }

        @Override
        public Object getItem(int position) {
            return musicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_video, parent, false);
            }
            // The duration comes from MediaStore in milliseconds and is cast to int for
            // Utils.stringForTime.
            VideoItem item = musicList.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.name);
            ((TextView) convertView.findViewById(R.id.tv_data)).setText(item.data);
            ((TextView) convertView.findViewById(R.id.tv_time)).setText(Utils.stringForTime((int) item.duration));
            return convertView;
        }
    }
}
