/*
 * Robolectric tests reach DetailDisplay the way a user does and check its image stepping,
 * thumbnail strip, saving and sharing. Each test taps the main grid, then starts DetailDisplay
 * from the intent MainActivity recorded. It then clicks m1 to m4 and checks three things: the
 * drawable's resource id, the JPEG files added to ImageFiles.imageDirectory, and the chooser
 * intent. Saving is measured against a snapshot of that folder taken before the tap, because the
 * folder is shared across tests and may already hold files. With the WRITE_SETTINGS app op
 * refused, a save or share tap raises a storage permission request, which answer() completes.
 */
package com.alvinex.images.messageswishes.greetings.StGeorgeMessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class DetailDisplayTest {

    /**
     * Grid positions in order: index i is the drawable that position i should show, so valid
     * positions are 0 to 5.
     */
    private static final int[] IMAGES = {R.drawable.g1, R.drawable.g2, R.drawable.g3, R.drawable.g4, R.drawable.g5, R.drawable.g6};
    /**
     * assertArrayEquals compares by position, so each request must list these two permissions in
     * this order.
     */
    private static final String[] STORAGE = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    @Before
    public void setUp() throws Exception {
        // Glide is rebuilt for this test's application before any screen loads an image.
        MainActivityTest.resetGlide();
        // ImageFiles keeps the storage folder of the first test, as the app keeps its one for life.
        ShadowEnvironment.setExternalStorageDirectory(new File(ImageFiles.imageDirectory).getParentFile().toPath());
    }

    /** Taps the main grid at position and starts DetailDisplay with the intent that MainActivity sends. */
    private static DetailDisplay open(int position) {
        MainActivity main = MainActivityTest.launch();
        GridView grid = main.findViewById(R.id.gridView);
        // getChildAt(position) needs the grid already laid out; launch() idles the main looper,
        // which lays it out first.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        // startSent reads the intent the tap recorded, so a tap that started nothing fails here.
        return MainActivityTest.startSent(main, DetailDisplay.class);
    }

    private static void assertShows(DetailDisplay detail, int index) {
        ImageView image = detail.findViewById(R.id.imageView);
        // Compares the resource the shown drawable was created from, not its pixels.
        assertEquals(IMAGES[index], shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static void refuseWriteSettings() {
        Context context = RuntimeEnvironment.getApplication();
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Marks the op as refused for this app's own uid and package.
        appOps.setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    private static Set<File> savedFiles() {
        File[] files = new File(ImageFiles.imageDirectory).listFiles();
        // listFiles gives null while the folder does not exist yet, which counts as no files; the
        // set is mutable because newJpegs removes from it.
        return files == null ? new HashSet<File>() : new HashSet<>(Arrays.asList(files));
    }

    /** The files that appeared since before, each checked to be a JPEG that decodes. */
    private static Set<File> newJpegs(Set<File> before) throws Exception {
        Set<File> added = savedFiles();
        // A set difference against the snapshot: before {a}, now {a, b, c} gives {b, c}, a count
        // of 2.
        added.removeAll(before);
        for (File file : added) {
            // ImageIO.read returns null when no reader understands the bytes, so a file that does
            // not decode fails with its name.
            assertNotNull(file + " does not decode as an image", ImageIO.read(file));
        }
        return added;
    }

    private static void answer(DetailDisplay detail, int requestCode, int result) {
        // Only the most recent request recorded by the shadow is answered.
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertEquals(requestCode, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // One grant result per requested permission, both the same.
        detail.onRequestPermissionsResult(requestCode, request.requestedPermissions, new int[]{result, result});
    }

    @Test
    public void nextAndPreviousStepThroughImagesAndStopAtBothEnds() {
        DetailDisplay detail = open(4);
        assertShows(detail, 4);

        // From position 4, one forward tap reaches the last image (5), and a second tap must leave
        // it there.
        detail.findViewById(R.id.m2).performClick();
        assertShows(detail, 5);
        detail.findViewById(R.id.m2).performClick();
        assertShows(detail, 5);

        // Seven back taps from 5: five reach 0, and the last two check that the first image is a
        // floor.
        for (int i = 0; i < IMAGES.length + 1; i++) {
            detail.findViewById(R.id.m1).performClick();
        }
        assertShows(detail, 0);
    }

    @Test
    public void thumbnailStripShowsEveryImageAndATapShowsIt() throws InterruptedException {
        DetailDisplay detail = open(0);
        GridView strip = detail.findViewById(R.id.icongrid);

        // Waits until Glide has filled all six strip rows, not only the first.
        MainActivityTest.assertEveryRowImageLoaded(strip, IMAGES.length);

        strip.performItemClick(strip.getChildAt(3), 3, 0);
        assertShows(detail, 3);
    }

    @Test
    public void eachSaveWritesANewJpegAtOnceWhenSettingsAreWritable() throws Exception {
        DetailDisplay detail = open(2);
        Set<File> before = savedFiles();

        detail.findViewById(R.id.m3).performClick();
        // The counts accumulate, 1 and then 2, so the second save wrote a new file instead of
        // overwriting the first.
        assertEquals(1, newJpegs(before).size());
        detail.findViewById(R.id.m3).performClick();
        assertEquals(2, newJpegs(before).size());
    }

    @Test
    public void saveWaitsForTheStoragePermission() throws Exception {
        refuseWriteSettings();
        DetailDisplay detail = open(1);
        Set<File> before = savedFiles();

        detail.findViewById(R.id.m3).performClick();
        // Nothing is written while the request is pending, and a denial writes nothing either.
        assertEquals(0, newJpegs(before).size());
        answer(detail, 2909, PackageManager.PERMISSION_DENIED);
        assertEquals(0, newJpegs(before).size());

        // A new tap must ask again; after the grant, exactly one file appears.
        detail.findViewById(R.id.m3).performClick();
        answer(detail, 2909, PackageManager.PERMISSION_GRANTED);
        assertEquals(1, newJpegs(before).size());
    }

    @Test
    public void shareSavesThenOffersTheImageWithTheWishes() throws Exception {
        refuseWriteSettings();
        DetailDisplay detail = open(0);
        Set<File> before = savedFiles();

        detail.findViewById(R.id.m4).performClick();
        // Share makes its own request, with a different code from save's, and saves once it is
        // granted.
        answer(detail, 2908, PackageManager.PERMISSION_GRANTED);

        Set<File> saved = newJpegs(before);
        assertEquals(1, saved.size());
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The receiving app is granted a stream that it can open, holding the saved file.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reads through the URI the receiving app is given; saved holds one file, so
        // iterator().next() is that file.
        try (InputStream stream = detail.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(saved.iterator().next().toPath()), stream.readAllBytes());
        }
        assertEquals(detail.getString(R.string.wishes), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
