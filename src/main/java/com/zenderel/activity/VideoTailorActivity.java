/*
 * Runs the trim screen. initView reads the source path and its length in milliseconds, sets both
 * seek bars to span that length, starts playback and launches a thread that samples thumbnails.
 * Worker threads never touch views: the thumbnail thread and the ffmpeg callback both post to the
 * shared handler. That handler grows the thumbnail strip and, after a cut, opens the output or
 * reports the failure. onProgressChanged keeps the start bar at or below the end bar, and the next
 * button turns the two positions into seconds for the cut command; onDestroy recycles the
 * collected thumbnails.
 */
package com.zenderel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenderel.Bean.VideoEditInfo;
import com.zenderel.R;
import com.zenderel.util.FFmpegCmd;
import com.zenderel.util.FFmpegUtil;
import com.zenderel.util.LoadingDialog;
import com.zenderel.util.LogUtil;
import com.zenderel.util.ScreenManager;
import com.zenderel.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频裁剪：播放视频，沿时间轴显示一排帧，两个拖动条定起止，用ffmpeg剪出这一段后进入 PlayVideoActivity。
 */
public class VideoTailorActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final int FRAME_COUNT = 10;
    /**
     * What codes for the shared handler: 1 carries a VideoEditInfo from the sampling thread, and 2
     * carries the ffmpeg exit code in arg1.
     */
    private static final int MSG_FRAME = 1;
    private static final int MSG_CUT = 2;
    private ImageView iv_back;
    private TextView tv_next, tv_time;
    private VideoView video_view;
    private LinearLayout ll_frames;
    private SeekBar sb_start, sb_end;
    /**
     * outPath is set when a cut starts and read when its result arrives, so it links the click to
     * the later handler message.
     */
    private String videoPath, outPath;
    private int duration;
    private Context context;
    /**
     * Thumbnails in arrival order, kept so onDestroy can recycle their bitmaps; only the main
     * thread touches this list.
     */
    private List<VideoEditInfo> frames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videotailor);
        context = this;
        initView();
    }

    public void initView() {
        ScreenManager.getScreenManager().pushActivity(this);
        // The launching intent must carry a "videoPath" string extra. An intent with no extras
        // makes getExtras() return null, and this line then throws.
        videoPath = getIntent().getExtras().getString("videoPath");
        iv_back = findViewById(R.id.iv_back);
        tv_next = findViewById(R.id.tv_next);
        tv_time = findViewById(R.id.tv_time);
        video_view = findViewById(R.id.video_view);
        ll_frames = findViewById(R.id.ll_frames);
        sb_start = findViewById(R.id.sb_start);
        sb_end = findViewById(R.id.sb_end);
        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        frames = new ArrayList<>();
        // Treated as milliseconds throughout: it is multiplied by 1000 for getFrameAtTime, which
        // takes microseconds, and bar positions go to VideoView.seekTo, which takes milliseconds.
        duration = Integer.parseInt(Utils.getVideoDuration(videoPath));
        // The maximum must be set first. setProgress clamps to the current maximum, which defaults
        // to 100, so the end bar would otherwise stop at 100.
        sb_start.setMax(duration);
        sb_end.setMax(duration);
        sb_start.setProgress(0);
        sb_end.setProgress(duration);
        // Listeners are attached only after the initial positions are set, so setup triggers no
        // seeks; that is why showTime is called by hand next.
        sb_start.setOnSeekBarChangeListener(this);
        sb_end.setOnSeekBarChangeListener(this);
        showTime();
        // Registered before setVideoPath so that playback starts as soon as preparation finishes.
        video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                video_view.start();
            }
        });
        video_view.setVideoPath(videoPath);
        //取帧放到子线程
        new Thread() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    for (int i = 0; i < FRAME_COUNT; i++) {
                        VideoEditInfo info = new VideoEditInfo();
                        // Sample i sits at i/10 of the length, so the first is at 0 and the last
                        // at 9/10, never at the very end. For 20000 ms, i = 3 gives 6000 ms. The
                        // long cast keeps duration * i from overflowing int.
                        info.time = (long) duration * i / FRAME_COUNT;
                        // OPTION_CLOSEST_SYNC returns the nearest key frame, which decodes faster
                        // but may show a picture slightly off the requested time.
                        Bitmap frame = retriever.getFrameAtTime(info.time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            // Crops and scales the frame to 120 by 160 and, with
                            // OPTIONS_RECYCLE_INPUT, recycles the full-size frame. The bitmap
                            // stays null when no frame could be decoded.
                            info.bitmap = ThumbnailUtils.extractThumbnail(frame, 120, 160, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        }
                        // Posted even without a bitmap, so a failed decode leaves an empty slot
                        // instead of shifting later thumbnails left. An exception ends the loop,
                        // and the strip then has fewer slots.
                        handler.obtainMessage(MSG_FRAME, info).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Released in finally so the retriever is freed even when sampling fails;
                        // a failure while releasing is ignored.
                        retriever.release();
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and may change views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FRAME:
                    VideoEditInfo info = (VideoEditInfo) msg.obj;
                    frames.add(info);
                    ImageView iv = new ImageView(context);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setImageBitmap(info.bitmap);
                    // Zero width with weight 1 splits the strip into equal slots, one per
                    // thumbnail received.
                    ll_frames.addView(iv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    break;
                case MSG_CUT:
                    LoadingDialog.showLoadingDialog(VideoTailorActivity.this, "正在裁剪").dismiss();
                    // onEnd的结果为ffmpeg的退出码，0为成功
                    if (msg.arg1 == 0) {
                        Intent intent = new Intent(context, PlayVideoActivity.class);
                        Bundle bundle = new Bundle();
                        // The player screen gets the cut file, not the source.
                        bundle.putString("videoPath", outPath);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(context, "视频裁剪失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                int start = sb_start.getProgress();
                int end = sb_end.getProgress();
                // Bar positions are milliseconds, so the selection must span at least 3000; start
                // 4000 and end 6500 give 2500 and are rejected.
                if (end - start < 3000) {
                    Toast.makeText(context, "暂不支持3秒以内的视频", Toast.LENGTH_SHORT).show();
                    return;
                }
                video_view.pause();
                LoadingDialog.showLoadingDialog(this, "正在裁剪").show();
                // The timestamp in the name makes each cut write a new file in the app's external
                // files folder.
                outPath = new File(getExternalFilesDir(null), "cut_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
                // Converts to seconds: start 2500 and end 9000 give a start of 2.5 and a length of
                // 6.5.
                String[] cmd = FFmpegUtil.cutVideo(videoPath, start / 1000.0, (end - start) / 1000.0, outPath);
                FFmpegCmd.execute(cmd, new FFmpegCmd.OnHandleListener() {
                    @Override
                    public void onBegin() {
                        LogUtil.i("aaa", "cut video onBegin...");
                    }

                    @Override
                    public void onEnd(int result) {
                        LogUtil.i("aaa", "cut video onEnd..." + result);
                        // onEnd runs on FFmpegCmd's worker thread, so the exit code travels to the
                        // main thread in arg1.
                        handler.obtainMessage(MSG_CUT, result, 0).sendToTarget();
                    }
                });
                break;
        }
    }

    private void showTime() {
        // Called once at setup and after every accepted bar change; both values are bar positions
        // in milliseconds.
        tv_time.setText(Utils.stringForTime(sb_start.getProgress()) + " - " + Utils.stringForTime(sb_end.getProgress()));
    }

    //起点不超过终点，终点不小于起点
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A start bar dragged past the end is pushed back onto it. setProgress re-enters this
        // method with fromUser false, and that call refreshes the label. The return keeps the
        // rejected value from being shown or sought.
        if (seekBar == sb_start && progress > sb_end.getProgress()) {
            sb_start.setProgress(sb_end.getProgress());
            return;
        }
        // The end bar follows the mirror rule and is held at the start bar's position.
        if (seekBar == sb_end && progress < sb_start.getProgress()) {
            sb_end.setProgress(sb_start.getProgress());
            return;
        }
        showTime();
        // Only user drags seek, and they seek to whichever bar moved, so the picture shows the
        // edge being adjusted. Corrections made in code never move playback.
        if (fromUser) {
            video_view.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback stops while a bar is held and resumes from the sought position on release.
        video_view.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        video_view.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (video_view.canPause()) {
            video_view.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the media player before the thumbnails are recycled.
        video_view.stopPlayback();
        // Recycles each thumbnail that was decoded and skips the null slots left by failed
        // decodes.
        for (int i = 0; i < frames.size(); i++) {
            if (frames.get(i).bitmap != null) {
                frames.get(i).bitmap.recycle();
            }
        }
    }
}
