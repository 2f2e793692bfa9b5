/*
 * Robolectric tests for the video flow: choosing a clip in PublishActivity, trimming it in
 * VideoTailorActivity, playing it and adding music in PlayVideoActivity, and publishing it in
 * ReleaseActivity. Each test makes real MP4 files with ffmpeg in DCIM/Camera on the emulated
 * external storage and registers their measured durations with the shadow retriever. Activities
 * are opened through open, so tearDown destroys them. Files that the app writes are examined
 * afterwards with ffprobe, and assertNear compares durations within 100 ms, so small differences
 * in encoded length still pass. Waits for background work go through Host.runUntil with long
 * limits.
 */
package com.zenderel;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zenderel.activity.PlayVideoActivity;
import com.zenderel.activity.PublishActivity;
import com.zenderel.activity.ReleaseActivity;
import com.zenderel.activity.VideoActivity;
import com.zenderel.activity.VideoTailorActivity;
import com.zenderel.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 17 (video) on MP4 files made here with Debian's ffmpeg. Android's media framework is the host's
 * part: the test reports what it would read from a file (ShadowMediaMetadataRetriever: the duration
 * ffprobe finds, frames that ffmpeg decodes; ShadowMediaPlayer.addMediaInfo: the length of a source
 * the app opens) and plays the VideoView (its prepared callback, its duration, its position).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTest {
    private Application app;
    private File dir;
    /**
     * Holds the controller of every activity opened by open. tearDown destroys each one, so no
     * activity from one test stays alive into the next.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = Host.setUp();
        dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // ffmpeg writes into this folder, so it must exist. mkdirs leaves an existing folder as it
        // is.
        dir.mkdirs();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.destroy();
        }
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c.get();
    }

    /**
     * Merges stderr into stdout and reads the whole output as one token, because "\A" matches only
     * at the start of input; empty output gives "". Reading the output before waitFor keeps the
     * child from blocking on a full pipe. A non-zero exit fails with the output as the message.
     */
    private static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        Scanner in = new Scanner(p.getInputStream()).useDelimiter("\\A");
        String out = in.hasNext() ? in.next().trim() : "";
        assertEquals(out, 0, p.waitFor());
        return out;
    }

    /**
     * csv=p=0 prints bare values without section names, so format=duration gives a plain number of
     * seconds.
     */
    private static String probe(File f, String entries) throws Exception {
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", f.getPath());
    }

    private static int durationMs(File f) throws Exception {
        // Converts seconds to rounded milliseconds: 3.0027 becomes 3002.7, which rounds to 3003.
        return (int) Math.round(Double.parseDouble(probe(f, "format=duration")) * 1000);
    }

    private static String streams(File f) throws Exception {
        // ffprobe prints one codec type per line; joining them gives "video,audio" for a file with
        // a video stream and then an audio stream.
        return probe(f, "stream=codec_type").replace("\n", ",");
    }

    /** A test-pattern video with a tone; noisy ones are large (over 1 MB). */
    private File video(String name, int seconds, boolean noisy) throws Exception {
        File f = new File(dir, name);
        // Uses two lavfi inputs: a 320x240 test pattern at 25 fps, with noise on every frame when
        // noisy, and a sine tone. -shortest ends the output with the shorter input, and yuv420p
        // fixes the pixel format. The measured duration is then registered, so the app's metadata
        // reads match the file.
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=" + seconds
                + ":size=320x240:rate=25" + (noisy ? ",noise=alls=100:allf=t" : ""), "-f", "lavfi", "-i",
                "sine=duration=" + seconds, "-shortest", "-pix_fmt", "yuv420p", f.getPath());
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs(f)));
        return f;
    }

    /**
     * Puts the path and videotype, which may be null, into a Bundle that becomes the intent's
     * extras.
     */
    private static Intent withVideo(Context from, Class<?> cls, File video, String videotype) {
        Bundle bundle = new Bundle();
        bundle.putString("videoPath", video.getPath());
        bundle.putString("videotype", videotype);
        return new Intent(from, cls).putExtras(bundle);
    }

    /**
     * getNextStartedActivity consumes what it returns, so the lambda stores the popped intent in
     * the one-element array instead of calling again after the wait.
     */
    private static Intent nextStarted(Activity a, long timeoutMs) {
        Intent[] started = new Intent[1];
        Host.runUntil(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null, timeoutMs);
        assertNotNull("nothing started", started[0]);
        return started[0];
    }

    /**
     * A release launch must carry type "1" and the expected videoPath as string extras.
     */
    private static void assertRelease(Intent intent, String videoPath) {
        assertEquals(ReleaseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("type"));
        assertEquals(videoPath, intent.getStringExtra("videoPath"));
    }

    /** The video track that PlayVideoActivity extracts into DCIM/Record, once ffmpeg has finished it. */
    private static File extracted() throws Exception {
        // Done only when DCIM/Record holds exactly one VID_ file and ffprobe reads a positive
        // duration from it. While the file is still being written, ffprobe fails, and the
        // resulting AssertionError or exception counts as "not yet".
        File record = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Record");
        File[] found = new File[1];
        assertTrue(Host.runUntil(() -> {
            File[] files = record.listFiles((d, n) -> n.startsWith("VID_"));
            found[0] = files != null && files.length == 1 ? files[0] : null;
            try {
                return found[0] != null && durationMs(found[0]) > 0;
            } catch (Exception | AssertionError e) {
                return false;
            }
        }, 30000));
        return found[0];
    }

    private static void assertNear(int expectedMs, int ms) {
        // Allows 100 ms either way: 3450 passes for 3500, while 3390 fails.
        assertTrue(ms + " ms, expected " + expectedMs, Math.abs(ms - expectedMs) <= 100);
    }

    @Test
    public void gridShowsDurationsAndOpensTailorForThreeSecondsOrMore() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        File three = video("three.mp4", 3, false), two = video("two.mp4", 2, false);
        // The media store entries give durations of 3000 and 2000 ms. The grid labels them 00:03
        // and 00:02, and the loop uses those labels to tell the cells apart, because their order
        // is not fixed.
        media.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, three, "video/mp4", 3000);
        media.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, two, "video/mp4", 2000);
        PreferencesUtils.putSharePre(app, "ifadd", "0");
        PublishActivity a = open(PublishActivity.class,
                new Intent(app, PublishActivity.class).putExtra("typePic", ""));
        RecyclerView grid = a.findViewById(R.id.lv_photo);
        assertTrue(Host.runUntil(() -> grid.getChildCount() == 2, 15000));
        View cellThree = null, cellTwo = null;
        for (int i = 0; i < 2; i++) {
            View cell = grid.getChildAt(i);
            String time = ((TextView) cell.findViewById(R.id.tv_time)).getText().toString();
            if (time.equals("00:03")) cellThree = cell;
            if (time.equals("00:02")) cellTwo = cell;
        }
        assertNotNull(cellThree);
        assertNotNull(cellTwo);

        // A 2 s clip is below the 3 s minimum, so a toast appears and nothing is started.
        cellTwo.performClick();
        assertEquals("暂不支持3秒以内的视频", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A 3 s clip meets the limit and opens the tailor with its own path.
        cellThree.performClick();
        Intent tailor = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoTailorActivity.class.getName(), tailor.getComponent().getClassName());
        assertEquals(three.getPath(), tailor.getExtras().getString("videoPath"));
    }

    @Test
    public void tailorShowsFramesAndCutsTheSpan() throws Exception {
        File src = video("clip.mp4", 5, false);
        int duration = durationMs(src);
        // Frame i is taken by ffmpeg at duration*i/10 ms; for 5000 ms that is 0, 500, … 4500. It
        // is registered at ms*1000, because the retriever's frame times are in microseconds.
        for (int i = 0; i < 10; i++) {
            long ms = (long) duration * i / 10;
            File png = new File(dir, "frame" + i + ".png");
            run("ffmpeg", "-y", "-loglevel", "error", "-ss", String.valueOf(ms / 1000.0), "-i", src.getPath(),
                    "-frames:v", "1", png.getPath());
            ShadowMediaMetadataRetriever.addFrame(src.getPath(), ms * 1000, BitmapFactory.decodeFile(png.getPath()));
        }
        VideoTailorActivity a = open(VideoTailorActivity.class,
                withVideo(app, VideoTailorActivity.class, src, null));
        assertEquals(src.getPath(), shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath());
        LinearLayout frames = a.findViewById(R.id.ll_frames);
        assertTrue(Host.runUntil(() -> frames.getChildCount() == 10, 10000));
        Bitmap first = ((BitmapDrawable) ((ImageView) frames.getChildAt(0)).getDrawable()).getBitmap();
        Bitmap last = ((BitmapDrawable) ((ImageView) frames.getChildAt(9)).getDrawable()).getBitmap();
        // The first and last thumbnails differ, so the frames come from different times rather
        // than one frame repeated.
        assertFalse(first.sameAs(last));

        SeekBar start = a.findViewById(R.id.sb_start), end = a.findViewById(R.id.sb_end);
        // A span from 1000 to 3500 ms lasts 2.5 s, which is under 3 s, so next is refused with the
        // toast.
        start.setProgress(1000);
        end.setProgress(3500);
        a.findViewById(R.id.tv_next).performClick();
        assertEquals("暂不支持3秒以内的视频", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A span from 1000 to 4500 ms lasts 3.5 s. The label shows whole seconds, so 4500 appears
        // as 00:04, and the cut file must last about 3500 ms.
        end.setProgress(4500);
        assertEquals("00:01 - 00:04", ((TextView) a.findViewById(R.id.tv_time)).getText().toString());
        a.findViewById(R.id.tv_next).performClick();
        Intent play = nextStarted(a, 30000);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        File cut = new File(play.getExtras().getString("videoPath"));
        assertNear(3500, durationMs(cut));
    }

    @Test
    public void playShowsTimeAndSeekBarFollowingPlaybackPausesAndExtractsTheVideoTrack() throws Exception {
        File src = video("cut.mp4", 4, false);
        PlayVideoActivity a = open(PlayVideoActivity.class,
                withVideo(app, PlayVideoActivity.class, src, null));
        VideoView view = a.findViewById(R.id.video_view);
        ShadowVideoView player = shadowOf(view);
        assertEquals(src.getPath(), player.getVideoPath());
        // The shadow view does not decode anything, so the test sets the duration and calls the
        // prepared callback itself; after that the view must be playing.
        player.setDuration(durationMs(src));
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(view.isPlaying());

        TextView time = a.findViewById(R.id.tv_time);
        SeekBar bar = a.findViewById(R.id.seekBar);
        // The seek bar's maximum is the duration in ms: 4000 for the 4 s clip.
        assertEquals(4000, bar.getMax());
        for (int position : new int[]{1000, 3000}) {
            view.seekTo(position); // the host's player has reached this position
            // 1000 ms must show "00:01/00:04" and 3000 ms "00:03/00:04". Building the expected
            // text this way works only for positions under 10 s.
            String shown = "00:0" + position / 1000 + "/00:04";
            assertTrue(Host.runUntil(() -> time.getText().toString().equals(shown) && bar.getProgress() == position, 5000));
        }

        ImageView button = a.findViewById(R.id.iv_litter);
        // The first tap pauses playback and shows the play icon; the second resumes it and shows
        // the stop icon.
        button.performClick();
        assertEquals(R.mipmap.litterplay, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertFalse(view.isPlaying());
        button.performClick();
        assertEquals(R.mipmap.litterstop, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(view.isPlaying());

        // The extracted file has only a video stream and lasts about as long as the source.
        File track = extracted();
        assertEquals("video", streams(track));
        assertNear(durationMs(src), durationMs(track));
    }

    @Test
    public void musicPlaysWithTheVideoAndNextMuxesCutsCompressesAndReleases() throws Exception {
        File src = video("big.mp4", 4, true);
        // The noisy pattern pushes the file over 1 MB, which is the size that leads to compression
        // after the mux.
        assertTrue(src.length() > 1024 * 1024);
        File music = new File(dir, "my music.m4a");
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=10", music.getPath());
        FakeMediaStore.install().addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, music, "audio/mp4", 10000);
        // The music path is registered with its length so that a shadow player can prepare it. The
        // extracted track is registered the same way once it exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(music.getPath())),
                new ShadowMediaPlayer.MediaInfo(durationMs(music), 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> { // with the state rules of Android's player
            // Players are kept in creation order, so players.get(0) is the first music player and
            // players.get(1) the one made by the second pick.
            players.add(player);
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });

        PlayVideoActivity a = open(PlayVideoActivity.class,
                withVideo(app, PlayVideoActivity.class, src, null));
        File track = extracted();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs(track), 0));

        a.findViewById(R.id.ll_music).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Request code 23. Robolectric also records the same intent as a plain started activity,
        // and that entry is checked and consumed here.
        assertEquals(23, pick.requestCode);
        assertEquals(pick.intent, shadowOf(a).getNextStartedActivity());
        assertEquals(VideoActivity.class.getName(), pick.intent.getComponent().getClassName());
        VideoActivity picker = open(VideoActivity.class, pick.intent);
        ListView list = picker.findViewById(R.id.lv_music);
        assertTrue(Host.runUntil(() -> list.getAdapter().getCount() == 1, 5000));
        // Clicking the only row finishes the picker with result code 23 and stores the path under
        // "musicpath"; that result is then handed back to the player activity.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(picker.isFinishing());
        assertEquals(23, shadowOf(picker).getResultCode());
        assertEquals(music.getPath(), PreferencesUtils.getSharePreStr(app, "musicpath"));
        shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        VideoView view = a.findViewById(R.id.video_view);
        // After the pick, the video view plays the extracted track and exactly one player plays
        // the music, from the chosen path.
        assertEquals(track.getPath(), shadowOf(view).getVideoURIString());
        assertEquals(1, players.size());
        assertEquals(music.getPath(), shadowOf(players.get(0)).getSourceUri().toString());
        assertTrue(players.get(0).isPlaying());
        // pausing, by the button or by a drag of the seek bar, and playing again resumes the music
        ImageView button = a.findViewById(R.id.iv_litter);
        button.performClick();
        assertFalse(players.get(0).isPlaying());
        button.performClick();
        assertTrue(players.get(0).isPlaying());
        SeekBar bar = a.findViewById(R.id.seekBar);
        // Calling the listener directly stands for the start and the end of a drag on the seek
        // bar.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        assertFalse(players.get(0).isPlaying());
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(players.get(0).isPlaying());
        a.findViewById(R.id.ll_music).performClick(); // picked again: only the new player plays
        // The second pick is delivered with no data. The first player must have reached END,
        // meaning it was released, and the second player must be playing.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 23, null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());

        a.findViewById(R.id.tv_next).performClick();
        String compressed = Environment.getExternalStorageDirectory() + "/DCIM/Record/compress/ibaner.mp4";
        // Next must mux the track and the music into ts.mp4, compress the result to
        // compress/ibaner.mp4, and pass that file to ReleaseActivity, all within 120 s.
        assertRelease(nextStarted(a, 120000), compressed);
        File muxed = new File(Environment.getExternalStorageDirectory(), "DCIM/Record/ts.mp4");
        assertEquals("video,audio", streams(muxed));
        // The muxed length is the track's length cut to whole seconds: 4040 ms gives
        // 4040/1000*1000 = 4000. The compressed file keeps that length and is smaller.
        assertNear(durationMs(track) / 1000 * 1000, durationMs(muxed));
        assertNear(durationMs(muxed), durationMs(new File(compressed)));
        assertTrue(new File(compressed).length() < muxed.length());
    }

    @Test
    public void aFailedMuxOrCompressionTakesTheDialogDownAndSendsNothingOn() throws Exception {
        File src = video("small.mp4", 4, false), music = new File(dir, "broken.m4a");
        // The music file holds 1000 zero bytes, which is not valid audio, so the mux fails.
        Files.write(music.toPath(), new byte[1000]);
        PlayVideoActivity a = open(PlayVideoActivity.class, withVideo(app, PlayVideoActivity.class, src, null));
        File track = extracted();
        Host.run(1000); // the end of the extraction reaches the activity before the tap on next
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(track.getPath()),
                new ShadowMediaPlayer.MediaInfo(durationMs(track), 0));
        PreferencesUtils.putSharePre(app, "musicpath", music.getPath());
        a.findViewById(R.id.ll_music).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), 23, null);
        a.findViewById(R.id.tv_next).performClick();
        // On failure the toast appears, the progress dialog is no longer showing, and nothing is
        // started.
        assertTrue(Host.runUntil(() -> "视频合成失败".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File damaged = new File(dir, "damaged.mp4"); // over 1 MB, so it is compressed, which fails
        Files.write(damaged.toPath(), new byte[1200 * 1024]);
        PlayVideoActivity b = open(PlayVideoActivity.class, withVideo(app, PlayVideoActivity.class, damaged, null));
        b.findViewById(R.id.tv_next).performClick();
        assertTrue(Host.runUntil(() -> "视频压缩失败".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void nextWithoutMusicOrForVideotype2ReleasesTheVideoAsItIs() throws Exception {
        File src = video("small.mp4", 4, false);
        PlayVideoActivity a = open(PlayVideoActivity.class,
                withVideo(app, PlayVideoActivity.class, src, null));
        // With no music chosen, next releases the original path. The test still waits for the
        // extraction so that its ffmpeg run ends within this test.
        a.findViewById(R.id.tv_next).performClick();
        assertRelease(nextStarted(a, 5000), src.getPath());
        extracted();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PlayVideoActivity b = open(PlayVideoActivity.class,
                withVideo(app, PlayVideoActivity.class, src, "2"));
        assertEquals(View.GONE, b.findViewById(R.id.ll_musicbto).getVisibility());
        b.findViewById(R.id.tv_next).performClick();
        assertRelease(shadowOf(b).getNextStartedActivity(), src.getPath());
        assertTrue(b.isFinishing());
    }

    @Test
    public void releasePublishesTheVideo() throws Exception {
        File src = video("pub.mp4", 3, false);
        // Stores the logged-in user. After publishing, the "article" entry kept under this mobile
        // number must be empty.
        PreferencesUtils.putSharePre(app, "userId", "10001");
        PreferencesUtils.putSharePre(app, "userMobile", "13800000001");
        // a stale token: the app's own 8001 -> 0002 -> 8002 step gets the current one
        PreferencesUtils.putSharePre(app, "token", "stale");
        List<String> refresh = new ArrayList<>();
        // Records the "success" extra of each loginsucceed broadcast; a single "1" means exactly
        // one refresh happened.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh.add(intent.getStringExtra("success"));
            }
        }, new IntentFilter("loginsucceed"));

        // Type "1" with a video path shows the video preview and hides the picture row.
        ReleaseActivity r = open(ReleaseActivity.class, new Intent(app, ReleaseActivity.class)
                .putExtra("type", "1").putExtra("videoPath", src.getPath()));
        assertEquals(View.VISIBLE, r.findViewById(R.id.iv_video).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.ll_pics).getVisibility());
        ((EditText) r.findViewById(R.id.et_content)).setText("一段视频");
        r.findViewById(R.id.tv_release).performClick();
        // Publishing must finish the activity within 30 s, followed by the success toast, one
        // refresh broadcast and a token different from the stale one.
        assertTrue(Host.runUntil(r::isFinishing, 30000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1"), refresh);
        assertFalse(PreferencesUtils.getSharePreStr(app, "token").equals("stale"));
        assertEquals("", PreferencesUtils.getSharePreStr("13800000001", app, "article"));
    }
}
