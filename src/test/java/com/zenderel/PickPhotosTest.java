/*
 * Robolectric tests cover photo and video picking: MainActivity's publishedArticle bridge call,
 * PublishActivity's grid, and CheckImageActivity's crop screen opened from ReleaseActivity. setUp
 * fills a fake media store with ten solid-colour camera photos, one screenshot and two videos, and
 * gives each a date_added value that fixes the grid order the tests depend on. Picks are read back
 * through the ImageSelectObservable singleton. The helpers wait for a grid to bind, toggle cells
 * through their select view and compare a bitmap's centre pixel with a known colour, so the tests
 * check which photos were passed on, not just how many.
 */
package com.zenderel;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.zenderel.Bean.ImageFolderBean;
import com.zenderel.activity.*;
import com.zenderel.adapter.ImageAndTextListAdapter;
import com.zenderel.util.*;
import com.zenderel.view.ImageLoadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.*;

/**
 * The tall w360dp-h1600dp screen lets every cell of the grids be laid out, so
 * findViewHolderForAdapterPosition finds each position.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1600dp")
public class PickPhotosTest {
    /**
     * Photo pi is filled with COLORS[i]; the colours are far apart, so a crop's centre pixel shows
     * which photo it came from.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN,
            Color.MAGENTA, Color.WHITE, Color.BLACK, Color.GRAY, Color.DKGRAY};
    /**
     * Differs from every entry in COLORS and marks the screenshot and the extra square photo.
     */
    private static final int ORANGE = Color.rgb(255, 128, 0);
    private Application app;
    private FakeMediaStore media;
    private File root;

    /** Photos p0..p9 (grid position k shows p(9-k)), then a screenshot, a 5 s and a 2 s video. */
    @Before
    public void setUp() throws Exception {
        // The media store is installed before any activity is built, so every query the screens
        // make sees these entries.
        app = Host.setUp();
        media = FakeMediaStore.install();
        root = Environment.getExternalStorageDirectory();
        // date_added runs from 100 for p0 to 109 for p9; the screenshot's 99 and the videos' 5 and
        // 2 put them at grid positions 10, 11 and 12.
        for (int i = 0; i < COLORS.length; i++) {
            media.addImage(new File(root, "DCIM/Camera"), "p" + i + ".jpg", COLORS[i], 400, 300);
            dated("DCIM/Camera/p" + i + ".jpg", 100 + i);
        }
        media.addImage(new File(root, "Pictures/Screenshots"), "s.jpg", ORANGE, 300, 500);
        dated("Pictures/Screenshots/s.jpg", 99);
        // Each video is an empty file whose duration is set both in the media store and in the
        // metadata retriever, so whichever source the code reads gives 5000 or 2000 ms.
        for (long ms : new long[]{5000, 2000}) {
            File f = new File(root, "Movies/v" + ms + ".mp4");
            f.getParentFile().mkdirs();
            f.createNewFile();
            media.addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, f, "video/mp4", ms);
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
            dated("Movies/v" + ms + ".mp4", ms / 1000);
        }
    }

    /**
     * Sets date_added on the files-table row whose _data equals the absolute path under the
     * storage root.
     */
    private void dated(String path, long date) {
        ContentValues v = new ContentValues();
        v.put("date_added", date);
        app.getContentResolver().update(MediaStore.Files.getContentUri("external"), v, "_data=?",
                new String[]{new File(root, path).getPath()});
    }

    /**
     * Returns the selected paths relative to the storage root, space-separated, in the singleton's
     * order.
     */
    private String picked() {
        StringBuilder out = new StringBuilder();
        for (ImageFolderBean b : ImageSelectObservable.getInstance().getSelectImages2()) {
            out.append(b.path.substring(root.getPath().length())).append(' ');
        }
        return out.toString().trim();
    }

    /**
     * Only works for bound positions; grid waits until the last position is bound before cells are
     * read.
     */
    private static View cell(RecyclerView grid, int pos) {
        return grid.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Each click on a cell's select view is followed by a 100 ms run, so the update from one pick
     * is processed before the next.
     */
    private static void toggle(RecyclerView grid, int... positions) {
        for (int pos : positions) {
            cell(grid, pos).findViewById(R.id.tv_select_v).performClick();
            Host.run(100);
        }
    }

    private static String badge(RecyclerView grid, int pos) {
        return ((TextView) cell(grid, pos).findViewById(R.id.tv_select)).getText().toString();
    }

    /**
     * Waits up to 10000 ms for an adapter with the expected item count and a bound holder at its
     * last position, since the media is loaded asynchronously.
     */
    private static RecyclerView grid(Activity a, int id, int items) {
        RecyclerView grid = a.findViewById(id);
        assertTrue(Host.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == items
                && grid.findViewHolderForAdapterPosition(items - 1) != null, 10000));
        return grid;
    }

    /**
     * Sums the per-channel differences and ignores alpha; under 40 allows for small shifts in
     * decoded JPEG colour, while RED and ORANGE differ by 128 in green alone.
     */
    static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }

    /**
     * Only the centre pixel is checked, so it holds whichever way a crop trims the edges.
     */
    private static void assertShows(int color, Bitmap b) {
        assertTrue(near(color, b.getPixel(b.getWidth() / 2, b.getHeight() / 2)));
    }

    /**
     * publishedArticle must pass an empty typePic extra and store "0" under ifadd before
     * PublishActivity is built from the same intent.
     */
    private PublishActivity openPicker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.new JsInteration().publishedArticle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("", intent.getStringExtra("typePic"));
        assertEquals("0", PreferencesUtils.getSharePreStr(app, "ifadd"));
        return Robolectric.buildActivity(PublishActivity.class, intent).setup().get();
    }

    @Test
    public void publishedArticlePicksPhotosForTheFilterScreen() {
        PublishActivity picker = openPicker();
        RecyclerView grid = grid(picker, R.id.lv_photo, 13);
        // The dialog shown while the grid loads has to be closed once the media appear.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A separate ImageLoadTask with empty lists is run to completion to check that it
        // dismisses the dialog it opened.
        ImageLoadTask load = new ImageLoadTask(picker, new ArrayList<>(), new ArrayList<>(),
                new ImageAndTextListAdapter(picker, new ArrayList<>(), false, 9, ""), null, new ImageView(picker));
        load.execute();
        assertTrue(Host.runUntil(() -> load.getStatus() == AsyncTask.Status.FINISHED, 10000));
        assertFalse("the task closes its own dialog", ShadowDialog.getLatestDialog().isShowing());
        // Positions 0 and 2 show p9 and p7, so their badges read 1 and 2 in pick order.
        toggle(grid, 0, 2);
        assertEquals("1", badge(grid, 0));
        assertEquals("2", badge(grid, 2));
        picker.findViewById(R.id.tv_next).performClick();
        assertEquals(PicNextActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertEquals("/DCIM/Camera/p9.jpg /DCIM/Camera/p7.jpg", picked());
        // The bitmaps follow pick order, so the first one's centre is p9's colour.
        List<Bitmap> bitmaps = ImageSelectObservable.getInstance().getSelectBitmap();
        assertEquals(2, bitmaps.size());
        assertShows(COLORS[9], bitmaps.get(0));
        assertShows(COLORS[7], bitmaps.get(1));
    }

    @Test
    public void publishedArticleAsksForCameraMicrophoneAndStorageInTurn() {
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // All three are denied so that each must be requested in turn.
        shadowOf(app).denyPermissions(asked);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.new JsInteration().publishedArticle();
        // Each request names a single permission and nothing else is started until that one is
        // granted; granting it in the app and then delivering the result lets the next check see
        // it as held.
        for (String permission : asked) {
            Intent ask = shadowOf(main).getNextStartedActivity();
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
            assertEquals(Arrays.asList(permission), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
            assertNull(shadowOf(main).peekNextStartedActivity());
            shadowOf(app).grantPermissions(permission);
            shadowOf(main).receiveResult(ask, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED}));
        }
        // Only after the third grant does publishedArticle open PublishActivity.
        assertEquals(PublishActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridShowsPhotosAndVideosAndOnlyLongVideosGoToTheCutter() {
        PublishActivity picker = openPicker();
        RecyclerView grid = grid(picker, R.id.lv_photo, 13);
        // Positions 0 to 10 are photos and hide the duration label.
        for (int pos = 0; pos < 11; pos++) {
            assertEquals(View.GONE, cell(grid, pos).findViewById(R.id.tv_time).getVisibility());
        }
        // The video cells show a video marker and their duration as mm:ss.
        assertEquals(View.VISIBLE, cell(grid, 11).findViewById(R.id.iv_imagevideo).getVisibility());
        assertEquals("00:05", ((TextView) cell(grid, 11).findViewById(R.id.tv_time)).getText().toString());
        assertEquals("00:02", ((TextView) cell(grid, 12).findViewById(R.id.tv_time)).getText().toString());
        // The 2 s video is refused with a toast and nothing is started, since clips under 3
        // seconds are not accepted.
        cell(grid, 12).performClick();
        assertEquals("暂不支持3秒以内的视频", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).peekNextStartedActivity());
        cell(grid, 11).performClick();
        // The 5 s video opens the cutter with its absolute path in the videoPath extra.
        Intent cut = shadowOf(picker).getNextStartedActivity();
        assertEquals(VideoTailorActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals(new File(root, "Movies/v5000.mp4").getPath(), cut.getExtras().getString("videoPath"));
        // Once a photo is picked, a holder recycled for the long video keeps no listener of its former row.
        RecyclerView.ViewHolder video = grid.findViewHolderForAdapterPosition(11);
        toggle(grid, 0);
        // Rebinding position 11 into the old holder after a photo pick must leave neither the cell
        // nor its select view with a click listener.
        grid.getAdapter().bindViewHolder(video, 11);
        assertFalse(video.itemView.hasOnClickListeners() || video.itemView.findViewById(R.id.tv_select_v).hasOnClickListeners());
    }

    @Test
    public void picksAreNumberedInOrderRenumberedOnRemovalAndCappedAtNine() {
        PublishActivity picker = openPicker();
        RecyclerView grid = grid(picker, R.id.lv_photo, 13);
        // The first nine picks are numbered 1 to 9 in the order made.
        for (int pos = 0; pos < 9; pos++) {
            toggle(grid, pos);
            assertEquals(String.valueOf(pos + 1), badge(grid, pos));
        }
        // A tenth pick is refused with a toast and its badge stays empty.
        toggle(grid, 9);
        assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("", badge(grid, 9));
        // Removing the second pick clears its badge and moves each later badge down by one, so
        // position 2 now reads "2".
        toggle(grid, 1);
        assertEquals("", badge(grid, 1));
        assertEquals("1", badge(grid, 0));
        for (int pos = 2; pos < 9; pos++) {
            assertEquals(String.valueOf(pos), badge(grid, pos));
        }
        picker.findViewById(R.id.tv_next).performClick();
        // With position 1 (p8) removed and the tenth refused, eight photos remain in pick order.
        assertEquals("p9 p7 p6 p5 p4 p3 p2 p1", picked().replaceAll("/DCIM/Camera/|\\.jpg", ""));
    }

    /** ReleaseActivity, holding `have` photos, opens the crop screen as its add button does. */
    private CheckImageActivity openCrop(int have) {
        // Fills the selection with have one-byte placeholders, so ReleaseActivity counts have
        // photos and offers 9 - have more; for have 6 the num extra is "3".
        ImageSelectObservable.getInstance().SetSelectByte(new ArrayList<>(Arrays.asList(new byte[have][1])));
        // ifadd is reset to "0"; the add button must switch it to "1".
        PreferencesUtils.putSharePre(app, "ifadd", "0");
        ReleaseActivity release = Robolectric.buildActivity(ReleaseActivity.class,
                new Intent(app, ReleaseActivity.class).putExtra("type", "0")).setup().get();
        release.findViewById(R.id.iv_add).performClick();
        Intent intent = shadowOf(release).getNextStartedActivity();
        assertEquals(CheckImageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.valueOf(9 - have), intent.getStringExtra("num"));
        assertEquals("1", PreferencesUtils.getSharePreStr(app, "ifadd"));
        return Robolectric.buildActivity(CheckImageActivity.class, intent).setup().get();
    }

    /**
     * Every crop handed on must have exactly the given width and height.
     */
    private static List<Bitmap> next(CheckImageActivity crop, int w, int h) {
        crop.findViewById(R.id.tv_next).performClick();
        assertEquals(PicNextActivity.class.getName(),
                shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
        List<Bitmap> crops = ImageSelectObservable.getInstance().getSelectBitmapAdd();
        for (Bitmap b : crops) {
            assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
        }
        return crops;
    }

    @Test
    public void cropScreenHandsSquareCropsOfThePicksOnWithinNum() {
        // With six held, three more may be picked: the fourth toggle (position 7) is refused, the
        // badge at 5 reads 3, and dropping position 3 renumbers it to 2.
        CheckImageActivity crop = openCrop(6);
        RecyclerView grid = grid(crop, R.id.lv_photo_folder, 11);
        toggle(grid, 0, 3, 5, 7);
        assertEquals("您最多可选3张", ShadowToast.getTextOfLatestToast());
        assertEquals("3", badge(grid, 5));
        assertEquals("", badge(grid, 7));
        toggle(grid, 3);
        assertEquals("2", badge(grid, 5));
        // The 400x300 photos give 300x300 crops; position 5 shows p4, so the picks are p9 and p4.
        List<Bitmap> crops = next(crop, 300, 300);
        assertEquals(2, crops.size());
        assertShows(COLORS[9], crops.get(0));
        assertShows(COLORS[4], crops.get(1));
        assertEquals("/DCIM/Camera/p9.jpg /DCIM/Camera/p4.jpg", picked());
    }

    @Test
    public void cropScreenGoesOnAgainAfterComingBackFromTheFilters() throws Exception {
        // date_added 200 makes the orange square photo the newest, so it takes position 0 and the
        // crop grid grows to 12.
        media.addImage(new File(root, "DCIM/Camera"), "square.jpg", ORANGE, 300, 300);
        dated("DCIM/Camera/square.jpg", 200);
        CheckImageActivity crop = openCrop(2);
        toggle(grid(crop, R.id.lv_photo_folder, 12), 0);
        crop.findViewById(R.id.tv_next).performClick();
        // The filter screen is built from the started intent, closed with its return button and
        // destroyed, as when going back to the crop screen.
        ActivityController<PicNextActivity> filters = Robolectric.buildActivity(PicNextActivity.class,
                shadowOf(crop).getNextStartedActivity()).setup();
        filters.get().findViewById(R.id.iv_return).performClick();
        assertTrue(filters.get().isFinishing());
        filters.pause().stop().destroy();
        View screen = crop.getWindow().getDecorView();
        // Drawing the crop screen once more after the return must not stop next from producing an
        // orange 300x300 crop.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        assertShows(ORANGE, next(crop, 300, 300).get(0));
    }

    @Test
    public void aNewEighthPickHidesTheNinthCropSlot() {
        CheckImageActivity crop = openCrop(0);
        // Nine picks, then dropping positions 0 and 1, then picking 9 leaves eight picks, so the
        // eighth slot shows and the ninth is hidden.
        toggle(grid(crop, R.id.lv_photo_folder, 11), 0, 1, 2, 3, 4, 5, 6, 7, 8, 0, 1, 9);
        assertEquals(View.VISIBLE, crop.findViewById(R.id.iv_pri8).getVisibility());
        assertEquals(View.GONE, crop.findViewById(R.id.iv_pri9).getVisibility());
    }

    @Test
    public void folderPopupListsFoldersAndAFolderShowsOnlyItsPhotos() {
        CheckImageActivity crop = openCrop(0);
        grid(crop, R.id.lv_photo_folder, 11);
        // The folder button opens a popup listing the media folders.
        crop.findViewById(R.id.ll_all).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView folders = popup.getContentView().findViewById(R.id.lv_photo);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            View row = folders.getAdapter().getView(i, null, folders);
            rows.add(((TextView) row.findViewById(R.id.tv_fileName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_num)).getText());
        }
        // Only the two photo folders are listed with their counts; the videos' folder does not
        // appear.
        assertEquals(2, rows.size());
        assertTrue(rows.toString(), rows.contains("Camera 10") && rows.contains("Screenshots 1"));
        int shots = rows.indexOf("Screenshots 1");
        // Choosing the screenshot row closes the popup and renames the header after the folder.
        folders.performItemClick(null, shots, shots);
        assertFalse(popup.isShowing());
        assertEquals("Screenshots", ((TextView) crop.findViewById(R.id.tv_picName)).getText().toString());
        // The grid now holds only the screenshot.
        toggle(grid(crop, R.id.lv_photo_folder, 1), 0);
        assertShows(ORANGE, next(crop, 300, 300).get(0));
        assertEquals("/Pictures/Screenshots/s.jpg", picked());
    }

    @Test
    public void cropIsThreeByFourWithPrefChicunOrAfterBig() {
        // With chicun set to "1", crops come out 3:4, 225x300 from the 300-pixel height.
        PreferencesUtils.putSharePre(app, "chicun", "1");
        CheckImageActivity crop = openCrop(0);
        toggle(grid(crop, R.id.lv_photo_folder, 11), 0);
        next(crop, 225, 300);

        PreferencesUtils.putSharePre(app, "chicun", "0");
        crop = openCrop(0);
        toggle(grid(crop, R.id.lv_photo_folder, 11), 0, 1);
        next(crop, 300, 300);
        // The big button turns every pick's crop into 3:4, and the small button turns them back to
        // squares.
        crop.findViewById(R.id.iv_big).performClick();
        assertEquals(2, next(crop, 225, 300).size());
        crop.findViewById(R.id.iv_small).performClick();
        next(crop, 300, 300);
    }
}
