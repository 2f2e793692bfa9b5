/*
 * Previews a recorded video, lets the user pick background music, and then passes a result on to
 * ReleaseActivity. On start, FFmpeg copies the video track of videoPath into a timestamped file
 * under DCIM/Record. A background thread broadcasts the play position every second, and
 * ProgressReceiver uses it to move the seek bar and update the time label. With music chosen,
 * "next" runs mux(), and mHandler's MSG_FINISH either compresses the muxed file or sends it on;
 * without music, handler message 2 does the same with the original file. A videotype of "2" hides
 * the music bar, and "next" then sends the original file straight on.
 */
package com.zenderel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.zenderel.R;
import com.zenderel.util.ButtonClickUtils;
import com.zenderel.util.FFmpegCmd;
import com.zenderel.util.FFmpegUtil;
import com.zenderel.util.FileUtil;
import com.zenderel.util.LoadingDialog;
import com.zenderel.util.LogUtil;
import com.zenderel.util.PreferencesUtils;
import com.zenderel.util.VideoCompress;
import com.zenderel.util.VideoUtils;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the click listener for the back, next, play/pause and music views wired in initView;
 * both Handler fields are created during construction, so their messages run on the main thread.
 */
@SuppressLint("SimpleDateFormat")
public class PlayVideoActivity extends Activity implements View.OnClickListener {
    private VideoView video_view;
    private String videoPath;
    /**
     * Play/pause toggle state for iv_litter: 1 while playing, 2 while paused.
     */
    private int ifplayer = 1;
    private ImageView iv_back;
    private LinearLayout ll_music;
    private TextView tv_next;
    private ImageView iv_litter;
    private SeekBar seekBar;
    private TextView tv_time;
    /**
     * Loop condition for MyThread; onDestroy clears it so the polling thread ends after its
     * current sleep.
     */
    private boolean flag = true;
    private Context context;
    private String musicpath;
    /**
     * Points at the same timestamped path as mVecordFile.
     */
    private File outvideoMu;
    private MediaPlayer mMediaPlayer;
    private String outmusic;
    private File outmusicfile;
    private int sum_times;
    private String sum_time;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private int musicDuratoin;
    /**
     * Path of the video-only file that splitMp44 writes; mux() reads its duration and feeds it to
     * FFmpeg as the video input.
     */
    private String outVideo;
    private String videotype;
    private FileUtil mFileUtils;
    private File mVecordFile;
    private int heights;
    private String type;
    private String mTargetPath;
    private int transcodingBitrateLevel;
    /**
     * Nine ascending bitrate values, read by index through getEncodingBitrateLevel.
     */
    public static final int[] ENCODING_BITRATE_LEVEL_ARRAY = { 500000, 800000,
            1000000, 1200000, 1600000, 2000000, 2500000, 4000000, 8000000 };
    private ProgressReceiver receiver;
    private long lastClickTime = 0;
    /**
     * Fixed output path of the music mux, so each mux overwrites the previous ts.mp4.
     */
    private String outVideoMusic = Environment.getExternalStorageDirectory() + "/DCIM/Record/ts.mp4";
    /**
     * Gate for MSG_FINISH: "1" until mux() sets "2", so the FFmpeg run that extracts the video
     * track at start-up does not trigger the release flow.
     */
    private String isMuxs = "1";

    // 发送广播
    class MyThread extends Thread {
        /**
         * Sleeps one second per pass, then puts the current video position in milliseconds into
         * the same reused Intent and broadcasts it; the loop ends once flag is false.
         */
        @Override
        public void run() {
            super.run();
            LogUtil.i("aaa", "发送广播====");
            Intent intent = new Intent();
            // Must match the action added to the filter in setupVideo, or ProgressReceiver never
            // hears these updates.
            intent.setAction("alice.com.player");
            while (flag) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (video_view != null) {
                    try {
                        // VideoView can throw IllegalStateException when its player is not in a
                        // playable state; the exception is caught so the loop keeps running.
                        int currentPosition = video_view.getCurrentPosition();
                        intent.putExtra("progress", currentPosition);

                        sendBroadcast(intent);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                }

            }

        }
    }

    /**
     * Registered in setupVideo with no handler, so onReceive runs on the main thread and may touch
     * the views directly.
     */
    class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The position is in milliseconds, which matches the seek bar max set to the video
            // duration in setupVideo.
            int progress = intent.getIntExtra("progress", 0);
            seekBar.setProgress(progress);
            Log.i("aaa", progress + "progress====");
            String play_time = stringForTime(video_view.getCurrentPosition());
            Log.e("播放时间转换后当前播放时间是------", play_time);
            String play_sum_time = stringForTime(video_view.getDuration());
            Log.e("播放时间总时长是------", play_sum_time);
            tv_time.setText(play_time + "/" + play_sum_time);
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playvideo);
        context = this;
        initView();
    }

    /**
     * The order of calls matters: createRecordDir sets mVecordFile, which setupVideo reads, and
     * setupVideo creates mFormatter, which stringForTime at the end of this method needs.
     */
    @SuppressWarnings("deprecation")
    public void initView() {
        Bundle bundle = getIntent().getExtras();
        videoPath = bundle.getString("videoPath");
        videotype = bundle.getString("videotype");
        video_view = findViewById(R.id.video_view);
        seekBar = findViewById(R.id.seekBar);
        tv_time = findViewById(R.id.tv_time);
        tv_next = findViewById(R.id.tv_next);
        iv_litter = findViewById(R.id.iv_litter);
        iv_back = findViewById(R.id.iv_back);
        ll_music = findViewById(R.id.ll_music);
        iv_litter.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        ll_music.setOnClickListener(this);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        heights = metrics.heightPixels;
        // Type "2" hides the music bar; onClick then treats "next" as a direct hand-off with no
        // mux.
        if (!TextUtils.isEmpty(videotype)) {
            if (videotype.equals("2")) {
                findViewById(R.id.ll_musicbto).setVisibility(View.GONE);
            }
        }
        createRecordDir();

        setupVideo();

        mFileUtils = new FileUtil(PlayVideoActivity.this);

        // The duration string must parse as an int, or Integer.parseInt throws and onCreate fails.
        String t = stringForTime(Integer.parseInt(VideoUtils.getVideoDuration(videoPath)));
        // Keeps only the last character of the formatted time, so "01:05" gives "5".
        sum_time = t.substring(t.length() - 1, t.length());
        LogUtil.i("aaa", t + "sum_time=====" + sum_time);
        new MyThread().start();

    }

    /**
     * Creates DCIM/Record if needed and names the output file from the current second as
     * VID_yyyyMMdd_HHmmss.mp4; if storage is not mounted, it shows a toast and returns before
     * either file is set.
     */
    private void createRecordDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            Toast.makeText(this, "请查看您的SD卡是否存在！", Toast.LENGTH_SHORT).show();
            return;
        }
        File sampleFile = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Record");
        if (!sampleFile.exists()) {
            sampleFile.mkdirs();
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                .format(new Date());
        String fileName = "VID_" + timeStamp + ".mp4";
        mVecordFile = new File(sampleFile, fileName);
        outvideoMu = new File(sampleFile, fileName);
    }

    /**
     * Wires the VideoView listeners, starts the track extraction, and sets up the receiver,
     * formatter and seek bar. It must run after createRecordDir.
     */
    private void setupVideo() {
        video_view.setOnPreparedListener(new MediaPlayer
                .OnPreparedListener() {
            // Fires after each setVideoPath or setVideoURI, so every new source starts playing on
            // its own.
            @Override
            public void onPrepared(MediaPlayer mp) {
                video_view.start();
            }
        });
        video_view.setOnCompletionListener(new MediaPlayer
                .OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the music is paused: both players are kept, so the preview plays again.
                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.pause();
                    } catch (IllegalStateException e) {
                    }
                }
            }
        });
        // Returning true marks the error as handled, so VideoView does not go on to call the
        // completion listener.
        video_view.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int
                    extra) {
                stopPlaybackVideo();
                return true;
            }

        });
        mTargetPath = mVecordFile.getAbsolutePath();
        outVideo = mTargetPath;
        // Extracts the video-only track into outVideo while the original file is what gets
        // previewed below.
        splitMp44(videoPath, outVideo);
        Log.i("aaa", "videoPath===" + videoPath);
        try {
            video_view.setVideoPath(videoPath);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        receiver = new ProgressReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("alice.com.player");

        // Stays registered until onDestroy unregisters it.
        registerReceiver(receiver, filter);

        mFormatBuilder = new StringBuilder();
        // Shared by every stringForTime call; the builder is reset on each call.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        // The bar range is the duration in milliseconds, so its progress maps one-to-one to seekTo
        // positions.
        seekBar.setMax(Integer.valueOf(VideoUtils.getVideoDuration(videoPath)));
        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar
                .OnSeekBarChangeListener() {

            // Runs for user drags (b true) and also for the setProgress calls from
            // ProgressReceiver about once a second (b false). Only a drag seeks the video; both
            // paths call start() on the video and the music.
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                Log.d("sxl", "onProgressChanged: ");
                Log.i("aaa", "onProgressChanged: " + b);
                if (b) {
                    video_view.seekTo(i);
                }
                video_view.start();
                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.start();
                    } catch (IllegalStateException e) {
                    }
                }

            }

            // Pauses both players while the thumb is held, so the music does not run ahead during
            // the drag.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("sxl", "onStartTrackingTouch: ");
                Log.i("aaa", "onStartTrackingTouch: ");
                video_view.pause();
                if (mMediaPlayer != null) {
                    try {
                        if (mMediaPlayer.isPlaying()) {
                            // pause(), not stop(): a stopped player needs prepare() before
                            // start() succeeds, while a paused one resumes on the later start().
                            mMediaPlayer.pause();
                        }
                    } catch (IllegalStateException e) {
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d("sxl", "onStopTrackingTouch: ");
                Log.i("aaa", "onStopTrackingTouch: " + seekBar.getProgress());

                // The music is started and then moved to the same millisecond offset as the video,
                // so both line up from their starts.
                int progress = seekBar.getProgress();
                if (video_view != null) {
                    video_view.start();
                }
                if (mMediaPlayer != null) {
                    try {
                        mMediaPlayer.start();
                        mMediaPlayer.seekTo(progress);
                    } catch (IllegalStateException e) {
                    }
                }
            }

        });
    }

    /**
     * Splits milliseconds into h/m/s with integer division: 3725000 ms gives totalSeconds 3725,
     * hours 1, minutes 2, seconds 5, so "1:02:05"; 65000 ms has no hours and gives "01:05".
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Clears text left by the previous call, because mFormatter appends to mFormatBuilder;
        // toString copies the result before the next reset.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
                seconds).toString() : mFormatter.format("%02d:%02d", minutes,
                seconds).toString();
    }

    /**
     * Handles the FFmpeg completion message MSG_FINISH and message 1, which swaps in another seek
     * bar listener.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_FINISH:
                    // Acts only after a mux with music has run. Note that the size is measured on
                    // the original recording, while the file passed on is the muxed outVideoMusic.
                    // arg1 is FFmpeg's exit code: on a failed mux nothing is sent on.
                    if (!TextUtils.isEmpty(musicpath) && isMuxs.equals("2")) {
                        if (msg.arg1 != 0) {
                            LoadingDialog.showLoadingDialog(PlayVideoActivity.this).dismiss();
                            Toast.makeText(context, "视频合成失败", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        Double videoSize = VideoUtils.getFileOrFilesSize
                                (videoPath, 2);
                        if (videoSize > 1024) {
                            compressVideo(context, outVideoMusic);
                        } else {
                            Intent intent = new Intent(context, ReleaseActivity.class);
                            intent.putExtra("type", "1");
                            intent.putExtra("videoPath", outVideoMusic);

                            startActivity(intent);
                            finish();
                        }
                    }

                    break;
                // The listener installed here behaves like the one in setupVideo, except that
                // onProgressChanged puts the bar back to 0 after each change.
                case 1:
                    seekBar
                            .setOnSeekBarChangeListener(new SeekBar
                                    .OnSeekBarChangeListener() {

                                @Override
                                public void onProgressChanged(SeekBar
                                                                      seekBar, int i, boolean b) {
                                    Log.d("sxl", "onProgressChanged: ");
                                    Log.i("aaa", "onProgressChanged: " + b);
                                    if (b) {
                                        video_view.seekTo(i);
                                    }
                                    // Setting progress from inside this callback calls it again
                                    // with b false, which just restarts both players.
                                    seekBar.setProgress(0);
                                    video_view.start();
                                    if (mMediaPlayer != null) {
                                        try {
                                            mMediaPlayer.start();
                                        } catch (IllegalStateException e) {
                                        }
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                    Log.d("sxl", "onStartTrackingTouch: ");
                                    Log.i("aaa", "onStartTrackingTouch: ");
                                    video_view.pause();
                                    if (mMediaPlayer != null) {
                                        try {
                                            if (mMediaPlayer.isPlaying()) {
                                                mMediaPlayer.pause();
                                            }
                                        } catch (IllegalStateException e) {
                                        }
                                    }
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar
                                                                        seekBar) {
                                    Log.d("sxl", "onStopTrackingTouch: ");
                                    Log.i("aaa", "onStopTrackingTouch: " +
                                            seekBar.getProgress());

                                    int progress = seekBar.getProgress();
                                    if (video_view != null) {
                                        video_view.start();
                                    }
                                    if (mMediaPlayer != null) {
                                        try {
                                            mMediaPlayer.start();
                                            mMediaPlayer.seekTo(progress);
                                        } catch (IllegalStateException e) {
                                        }
                                    }
                                }

                            });
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * A compile-time constant, so it can be used in mHandler's switch even though it is declared
     * below it.
     */
    private static final int MSG_FINISH = 102;

    /**
     * Handles the no-music path that onClick posts as message 2: the original recording is
     * compressed or sent on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A size above 1024, as reported by getFileOrFilesSize with mode 2, sends the file
                // to compression; anything smaller goes straight to ReleaseActivity as type "1".
                case 2:
                    Double videoSize = VideoUtils.getFileOrFilesSize(videoPath,
                            2);
                    if (videoSize > 1024) {
                        compressVideo(context, videoPath);

                    } else {
                        Intent intent = new Intent(context, ReleaseActivity
                                .class);
                        intent.putExtra("type", "1");
                        intent.putExtra("videoPath", videoPath);

                        startActivity(intent);
                        finish();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dispatches on view id: back closes, next composes or hands off, iv_litter toggles playback,
     * ll_music opens the music picker.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:

                // Drops a repeated tap so the mux or hand-off is not started twice.
                if (ButtonClickUtils.isFastDoubleClick()) {
                    return;
                }
                // Any non-empty videotype ends here; only "2" starts ReleaseActivity, and other
                // values return with no action.
                if (!TextUtils.isEmpty(videotype)) {
                    if (videotype.equals("2")) {
                        Intent intent = new Intent(context, ReleaseActivity
                                .class);
                        intent.putExtra("type", "1");
                        intent.putExtra("videoPath", videoPath);

                        startActivity(intent);
                        finish();
                    }
                    return;
                }
                // The dialog stays up until a failure branch or a compressVideo callback dismisses
                // it.
                LoadingDialog.showLoadingDialog
                        (PlayVideoActivity.this, "正在合成").show();

                if (!TextUtils.isEmpty(musicpath)) {
                    if (mMediaPlayer != null) {
                        try {
                            mMediaPlayer.pause();
                        } catch (IllegalStateException e) {
                        }
                    }
                    if (video_view != null) {
                        try {
                            video_view.pause();
                        } catch (IllegalStateException e) {
                        }
                    }
                    // mux() needs the extracted file path; with an empty outVideo the dialog is
                    // shown but no FFmpeg job starts.
                    if (!TextUtils.isEmpty(outVideo)) {
                        mux();
                    }


                } else {

                    // The no-music path goes through handler so the size check and navigation run
                    // as a posted message.
                    handler.sendEmptyMessage(2);
                }

                break;
            case R.id.iv_litter:
                // Pauses or resumes the video and the music together and swaps the icon to match
                // the new state.
                if (ifplayer == 1) {
                    Log.i("aaa", "videoPath===" + "点击暂停");
                    iv_litter.setImageResource(R.mipmap.litterplay);
                    video_view.pause();
                    if (mMediaPlayer != null) {
                        try {
                            mMediaPlayer.pause();
                        } catch (IllegalStateException e) {
                        }
                    }
                    ifplayer = 2;
                } else if (ifplayer == 2) {
                    Log.i("aaa", "videoPath===" + "点击开始");
                    iv_litter.setImageResource(R.mipmap.litterstop);
                    video_view.start();
                    if (mMediaPlayer != null) {
                        mMediaPlayer.start();
                    }
                    if (mMediaPlayer != null) {
                        try {
                            mMediaPlayer.start();
                        } catch (IllegalStateException e) {
                        }
                    }
                    ifplayer = 1;
                }
                break;
            case R.id.ll_music:
                Intent intenta = new Intent(context, VideoActivity.class);
                // The result is matched in onActivityResult by resultCode 23, not by this request
                // code.
                startActivityForResult(intenta, 23);
                break;
            default:
                break;

        }
    }

    /**
     * Resumes the VideoView when returning to the foreground if it is not already playing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!video_view.isPlaying()) {
            video_view.resume();
        }
    }

    /**
     * Pauses the video when leaving the foreground, if VideoView reports it can pause; the music
     * player is not touched here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (video_view.canPause()) {
            video_view.pause();
        }
    }

    /**
     * Releases the players, ends the polling thread and unregisters the receiver that setupVideo
     * registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlaybackVideo();
        flag = false;
        unregisterReceiver(receiver);
    }

    /**
     * Shared by onDestroy and the VideoView error listener; any exception from stopping or
     * releasing is caught and printed.
     */
    private void stopPlaybackVideo() {
        try {
            video_view.stopPlayback();
            video_view.pause();
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("aaa", " start...1111");
        // Reacts only when the picker returns result code 23; any other result leaves the current
        // preview and music unchanged.
        if (resultCode == 23) {
            Log.i("aaa", "outVideo===" + outVideo);
            try {
                // outVideo is a plain file path; Uri.parse gives a URI with no scheme that
                // VideoView uses as the new source.
                Uri uri = Uri.parse(outVideo);
                video_view.setVideoURI(uri);
            } catch (Exception e1) {
                e1.printStackTrace();

            }
            musicpath = PreferencesUtils.getSharePreStr(context, "musicpath");
            // Only the music is played here. The video view shows the track extracted earlier by
            // splitMp44. A player from an earlier pick is released, so only the new music plays.
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
            }
            mMediaPlayer = MediaPlayer.create(context, Uri.parse(musicpath));
            // MediaPlayer.create returns null when the file cannot be played
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        }
    }

    /**
     * 使用ffmpeg分离视频文件
     *
     * @param mp4Path 待分离的视频文件
     * @param outPath 分离出来的视频保存的路径
     */
    private void splitMp44(String mp4Path, String outPath) {
        // The command comes from FFmpegUtil.extractVideo; when it ends, its onEnd also posts
        // MSG_FINISH, which mHandler ignores while isMuxs is "1".
        String[] commandLines = FFmpegUtil.extractVideo(mp4Path, outPath);
        executeFFmpegCmd(commandLines);
    }

    /**
     * 使用第三方库，分离视频文件
     *
     * @param mp4Path 待分离的视频文件
     * @param outPath 分离出来的视频保存的路径
     */
    public static void splitMp4(String mp4Path, String outPath) {
        // Reads the MP4 with mp4parser, keeps only a track whose handler is "vide", and writes it
        // as a new single-track MP4. If there are several, the last one found is kept; any
        // exception is printed and the method returns normally.
        try {
            Movie videoMovie = null;
            videoMovie = MovieCreator.build(mp4Path);
            Track videoTracks = null;
            final List<Track> videoMovieTracks = videoMovie.getTracks();
            for (Track videoMovieTrack : videoMovieTracks) {
                if ("vide".equals(videoMovieTrack.getHandler())) {
                    videoTracks = videoMovieTrack;
                }
            }
            Movie resultMovie = new Movie();
            resultMovie.addTrack(videoTracks);

            Container out = new DefaultMp4Builder().build(resultMovie);
            // The output channel is written by writeContainer and closed only on the success path.
            FileOutputStream fos = new FileOutputStream(new File(outPath));
            out.writeContainer(fos.getChannel());
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将音频和视频混合
     *
     * @param videoFile 视频存在的路径
     * @param audioFile 音频存在的路径
     * @param duration  长度
     * @param muxFile   转换完成后存放的路径
     * @return 经过ffmpeg转换后的命令行
     */
    public static String[] mediaMux(String videoFile, String audioFile, int
            duration, String muxFile) {
        // One argument per path, so a path with spaces stays a single argument.
        return new String[]{"ffmpeg", "-i", videoFile, "-i", audioFile, "-t",
                String.valueOf(duration), muxFile};
    }

    /**
     * 将提取出来的音频和视频混合成新的视频文件
     */
    private void mux() {
        // Set before the FFmpeg job starts, so the MSG_FINISH from this run reaches the size
        // check.
        isMuxs = "2";
        // A throwaway player, prepared synchronously, is used only to read the duration of the
        // extracted file.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(outVideo);
            mediaPlayer.prepare();
            // getDuration is in milliseconds and integer division truncates: 12800 ms gives 12, so
            // FFmpeg gets -t 12 and the mux is cut to whole seconds.
            int videoDuration = mediaPlayer.getDuration() / 1000;
            Log.i("aaa", "videoDuration=" + videoDuration);
            mediaPlayer.release();
            String[] commandLine = mediaMux(outVideo, musicpath, videoDuration,
                    outVideoMusic);
            // The result is handled later in mHandler, on MSG_FINISH.
            executeFFmpegCmd(commandLine);
        } catch (Exception io) {
            // On any failure, the probe player is released, the loading dialog is closed and a
            // failure toast is shown; no FFmpeg job runs.
            mediaPlayer.release();
            io.printStackTrace();
            Log.i("aaa", "videoDuration=" + io.toString());
            LoadingDialog.showLoadingDialog(PlayVideoActivity.this).dismiss();
            Toast.makeText(context, "视频合成失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void executeFFmpegCmd(String[] commandLine) {
        // A null command is ignored, and then no MSG_FINISH is ever posted for it.
        if (commandLine != null) {
            FFmpegCmd.execute(commandLine, new FFmpegCmd.OnHandleListener() {
                @Override
                public void onBegin() {
                    Log.i("aaa", "handle media onBegin...");
                }

                @Override
                public void onEnd(int result) {
                    Log.i("aaa", "handle media onEnd...");
                    // MSG_FINISH carries FFmpeg's exit code in arg1. Going through mHandler makes
                    // the follow-up run on the main thread.
                    mHandler.obtainMessage(MSG_FINISH, result, 0).sendToTarget();
                }
            });
        }
    }

    /**
     * 调用压缩SDK
     */
    private void compressVideo(final Context mContext, final String filepath) {
        // Compresses into one fixed path under DCIM/Record/compress, overwriting earlier output;
        // on success, ReleaseActivity gets the compressed file as type "1".
        String videopath = Environment.getExternalStorageDirectory() + "/DCIM/Record/compress/ibaner.mp4";

        VideoCompress.compressVideoLow(filepath, videopath, new VideoCompress
                .CompressListener() {
            @Override
            public void onStart() {
                LogUtil.i("aaa", "开始压缩");
            }

            @Override
            public void onSuccess() {
                // Rebuilds the same fixed output path inside the callback for the size log and the
                // hand-off.
                String videopath = Environment.getExternalStorageDirectory() + "/DCIM/Record/compress/ibaner.mp4";
                Double videoSize = VideoUtils.getFileOrFilesSize(videopath, 2);
                LogUtil.i("aaa", "压缩成功" + videoSize);
                // Overwrites the videoPath field, so later reads of videoPath in this activity see
                // the compressed file.
                videoPath = videopath;

                // Both branches dismiss the dialog and start ReleaseActivity; with music, the
                // players are stopped or paused first, while without music the music player is
                // released after finish().
                if (!TextUtils.isEmpty(musicpath)) {
                    if (mMediaPlayer != null) {
                        try {
                            mMediaPlayer.stop();
                        } catch (IllegalStateException e) {
                        }
                    }
                    if (video_view != null) {
                        try {
                            video_view.pause();
                        } catch (IllegalStateException e) {
                        }
                    }
                    LoadingDialog.showLoadingDialog
                            (PlayVideoActivity.this).dismiss();
                    Intent intent = new Intent(context, ReleaseActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("videoPath", videoPath);
                    startActivity(intent);
                    finish();
                } else {
                    Log.i("aaa", "videoPath=====" + videoPath);
                    LoadingDialog.showLoadingDialog
                            (PlayVideoActivity.this).dismiss();
                    Intent intent = new Intent(context, ReleaseActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("videoPath", videoPath);
                    startActivity(intent);
                    finish();
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                    }
                }

            }

            @Override
            public void onFail() {
                LogUtil.i("aaa", "压缩失败");
                // On failure the activity stays open with the dialog dismissed, so the user can
                // tap next again.
                LoadingDialog.showLoadingDialog(PlayVideoActivity.this).dismiss();
                Toast.makeText(context, "视频压缩失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(float percent) {
                LogUtil.i("aaa", "压缩进度" + percent);
            }
        });
    }

    /**
     * Valid positions are 0 to 8, and anything else throws ArrayIndexOutOfBoundsException; for
     * example, position 2 returns 1000000.
     */
    private int getEncodingBitrateLevel(int position) {
        return ENCODING_BITRATE_LEVEL_ARRAY[position];
    }
}
