/*
 * Robolectric tests of MainActivity, together with helpers that DetailDisplayTest and MessagesTest
 * share. launch() resolves the manifest's launcher intent. startSent() builds the next screen from
 * the intent its predecessor recorded, so tests follow the app's own navigation and extras. After
 * setup, or a tap, the main looper is idled or advanced so that posted and delayed work runs
 * before assertions. Offline cases clear the active network in the shadow ConnectivityManager.
 * Glide is torn down and rebuilt before each test because its singleton outlives a test's
 * application.
 */
package com.alvinex.images.messageswishes.greetings.StGeorgeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity the way Android launches the app: through the manifest's launcher intent. */
    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when no launcher activity is declared, which
        // would fail at getComponent.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and makes the activity visible; the idle
        // that follows runs what those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the activity that from asked for, with the intent that it sent. */
    static <T extends Activity> T startSent(Activity from, Class<T> expected) {
        // getNextStartedActivity removes the intent it returns, so each started activity can be
        // taken only once.
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), sent.getComponent().getClassName());
        T started = Robolectric.buildActivity(expected, sent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** Each of the grid's count rows shows an image, once Glide's background loads are posted back. */
    static void assertEveryRowImageLoaded(GridView grid, int count) throws InterruptedException {
        // Every row must exist as a laid-out child, not only be counted by the adapter.
        assertEquals(count, grid.getChildCount());
        ImageView[] images = new ImageView[count];
        for (int i = 0; i < count; i++) {
            images[i] = grid.getChildAt(i).findViewById(R.id.img);
        }
        // Polls up to 500 times at 10 ms, about 5 s, and stops as soon as every image has a
        // drawable. Each idle delivers results that Glide posts to the main thread from its
        // background threads.
        for (int tries = 0; tries < 500 && !allDrawn(images); tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After a timeout the missing image fails here instead of the loop throwing.
        for (ImageView image : images) {
            assertNotNull(image.getDrawable());
        }
    }

    private static boolean allDrawn(ImageView[] images) {
        for (ImageView image : images) {
            if (image.getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Glide keeps one instance per process, tied to the application and cache folder of the test
     * that made it: each test starts with one made for its own application.
     */
    @Before
    public void setUp() throws Exception {
        resetGlide();
    }

    static void resetGlide() throws Exception {
        // tearDown is not public, so reflection calls it as a static method with a null receiver.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // Builds the new singleton now, bound to this test's application.
        Glide.get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void launchShowsEveryImageThroughGlide() throws InterruptedException {
        MainActivity activity = launch();
        GridView grid = activity.findViewById(R.id.gridView);
        // The prefixno string is parsed as the image count; parseInt throws if it is not numeric.
        int count = Integer.parseInt(activity.getString(R.string.prefixno));

        assertEquals(count, grid.getAdapter().getCount());
        assertEveryRowImageLoaded(grid, count);

        // The banner fills adlayout; the interstitial's load fails here, so the dialog closes 2 s on.
        assertTrue(((LinearLayout) activity.findViewById(R.id.adlayout)).getChildAt(0) instanceof AdView);
        assertTrue(activity.loadingDialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(activity.loadingDialog.isShowing());
    }

    /** Leaves the screen at once: Android destroys it and closes its windows, then its ad dialog's timers come due. */
    private static void leaveEarly(ActivityController<?> screen) throws Exception {
        // pause, stop, destroy is the order the lifecycle requires.
        screen.pause().stop().destroy();
        // WindowManagerGlobal is a hidden class, reached by reflection. With a null token,
        // closeAll closes every window, including a dialog still showing.
        Object windows = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        ReflectionHelpers.callInstanceMethod(windows, "closeAll", ClassParameter.from(IBinder.class, null),
                ClassParameter.from(String.class, "Activity"), ClassParameter.from(String.class, "Activity"));
        // Five seconds runs the dialog's delayed tasks after the screen is gone; an exception
        // thrown by one fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void leavingAnyScreenBeforeItsAdDialogClosesIsSafe() throws Exception {
        // Each screen is built directly with the extra it reads: "i" for DetailDisplay and "index"
        // for MessageDetail.
        leaveEarly(Robolectric.buildActivity(MainActivity.class).setup());
        leaveEarly(Robolectric.buildActivity(DetailDisplay.class, new Intent().putExtra("i", 0)).setup());
        leaveEarly(Robolectric.buildActivity(Messages.class).setup());
        leaveEarly(Robolectric.buildActivity(MessageDetail.class, new Intent().putExtra("index", 0)).setup());
    }

    @Test
    public void gridTapWithNetworkOpensThatImage() {
        MainActivity activity = launch();
        GridView grid = activity.findViewById(R.id.gridView);

        grid.performItemClick(grid.getChildAt(4), 4, 0);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailDisplay.class.getName(), started.getComponent().getClassName());
        // The tapped position is carried as extra "i"; the -1 default makes a missing extra fail.
        assertEquals(4, started.getIntExtra("i", -1));
    }

    static void disconnect() {
        Context context = RuntimeEnvironment.getApplication();
        // A null active network is what the app treats as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    static void assertOfflineAlertAndNothingStarted(Activity activity) {
        // Null means the tap started no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.app_name), shadowOf(alert).getTitle().toString());
        assertEquals("Please Check Your Internet Connectivity", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void gridTapWithoutNetworkAlertsAndStartsNothing() {
        disconnect();
        MainActivity activity = launch();
        GridView grid = activity.findViewById(R.id.gridView);

        grid.performItemClick(grid.getChildAt(1), 1, 0);

        assertOfflineAlertAndNothingStarted(activity);
    }

    @Test
    public void homeButtonTogglesTheDrawer() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.activity_main_dl);
        // The toolbar's navigation button has no id, so it is found by type.
        View home = homeButton(activity.findViewById(R.id.toolbar));

        home.performClick();
        // The drawer slides only as the clock and computeScroll advance, so it is settled before
        // isDrawerOpen is checked.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        home.performClick();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerEntryOpensMessages() {
        MainActivity activity = launch();

        // The entry is clicked without opening the drawer; the click alone must start Messages.
        activity.findViewById(R.id.messages).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Messages.class.getName(), started.getComponent().getClassName());
    }

    private static View homeButton(Toolbar toolbar) {
        // Takes the first ImageButton child as the home button, and fails the test if there is
        // none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("the toolbar has no home button");
    }

    /** DrawerLayout slides its drawer in computeScroll as the clock moves on. */
    private static void settle(DrawerLayout drawer) {
        // 50 frames of 16 ms advance about 800 ms. computeScroll is called by hand because no draw
        // pass calls it here.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }
}
