/*
 * Robolectric tests that drive MainActivity through its lifecycle and clicks. They check the
 * results through its views and fields, started intents, broadcasts, toasts, dialogs, shared
 * preferences, files under ThemeUtil.themeDir and the lines that the ad and analytics stubs write
 * to the log. Every test launches through Launch.started, so pages are loaded before any
 * assertion. Helpers fake installed launchers, read logs by tag, step the main looper clock and
 * read private fields by reflection. Tests that watch animations pause ShadowChoreographer so that
 * frames advance only with idleFor.
 */
package com.midenix.theme.hellokitty.sk;

import android.animation.AnimatorSet;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.midenix.theme.util.ThemeUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Package of the first LAUNCHERS row in ThemeUtil; once registered, it gives launcherStatus 0.
     */
    private static final String LAUNCHER = "home.solo.launcher.free";

    private final Application app = RuntimeEnvironment.getApplication();
    private final String pkg = app.getPackageName();
    /**
     * Same naming as ThemeUtil's files: themeDir, then this package, then a suffix.
     */
    private final String sharePath = ThemeUtil.themeDir + pkg + "_share.jpg";
    private final File themeFile = new File(ThemeUtil.themeDir + pkg + ".theme");

    @Before
    public void clearThemeDir() {
        // themeDir is static, so files of an earlier test may still be there.
        new File(sharePath).delete();
        themeFile.delete();
    }

    /**
     * Each call builds a new activity, so calling it twice in one test models a relaunch.
     */
    private static MainActivity start() throws InterruptedException {
        return Launch.started(Robolectric.buildActivity(MainActivity.class));
    }

    private void installLauncher(String launcher) {
        // Adds an activity component named like the launcher, which also makes the package manager
        // treat the package as installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName(launcher, launcher + ".Launcher"));
    }

    /**
     * Keeps only the message texts, in logging order, so tests can compare whole sequences or
     * count repeats.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Moves the clock in steps, so that each step can run an animation frame. */
    private static void idleFor(long millis) {
        // idleFor(100) runs two 50 ms steps; 120 would run three, advancing 150 ms.
        for (long step = 0; step < millis; step += 50) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the owner's own class, so this reaches
        // private fields such as CirclePageIndicator.currentPage and viewPager but nothing
        // inherited.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void opensThemeScreen() throws Exception {
        MainActivity activity = start();
        assertNotEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        ArrayList<View> shareItems = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(shareItems,
                activity.getString(R.string.share_title), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shareItems.size());
        // The ad stub must log init then onResume, and the search stub init then showSearchBox,
        // once each.
        assertEquals(Arrays.asList("init", "onResume"), logs("StartAppAd"));
        assertEquals(Arrays.asList("init", "showSearchBox"), logs("StartAppSearch"));
        assertEquals(activity.getString(R.string.app_name), activity.appName);
        assertEquals(4, activity.previewDrawables.size());
        // Six pages match ThemeInfoFragment's indexes: the feature, four previews and the text.
        // The pager opens on page 1, the first preview, and the indicator reads the same.
        assertEquals(6, activity.pager.getAdapter().getCount());
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(1, field(activity.pageIndicator, "currentPage"));
    }

    @Test
    public void browsesPagesWithIndicatorFollowing() throws Exception {
        MainActivity activity = start();
        for (int i = 0; i < 6; i++) {
            // Jumping without smooth scroll and then idling lets the adapter attach that page's
            // fragment, so its view sits directly in the pager.
            activity.pager.setCurrentItem(i, false);
            idleFor(100);
            View page = activity.fragments.get(i).getView();
            assertSame(activity.pager, page.getParent());
            if (i == 0) {
                assertSame(activity.featureDrawable, ((ImageView) page).getDrawable());
            } else if (i < 5) {
                assertSame(activity.previewDrawables.get(i - 1), ((ImageView) page).getDrawable());
            } else {
                // Only the name and info lines appear, so this theme's fragment has a null date
                // and author.
                assertEquals(activity.appName + "\n" + activity.getString(R.string.theme_info),
                        ((TextView) page).getText().toString());
            }
            assertEquals(i, field(activity.pageIndicator, "currentPage"));
        }
    }

    @Test
    public void countsLaunchesAndNaturalIncreaseOncePerInstall() throws Exception {
        start();
        start();
        // Two launches log launch_count twice but natural_increased once; after shared preferences
        // are cleared and a launcher is present, the next launch logs not_natural_increased once.
        assertEquals(2, Collections.frequency(logs("Analytics"), "event launch_count"));
        assertEquals(1, Collections.frequency(logs("Analytics"), "event natural_increased"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        installLauncher(LAUNCHER);
        start();
        assertEquals(1, Collections.frequency(logs("Analytics"), "event not_natural_increased"));
    }

    @Test
    public void copiesShareImageOnce() throws Exception {
        start();
        byte[] preview = app.getResources().openRawResource(R.drawable.theme_preview1).readAllBytes();
        // The first launch copies the first preview drawable's raw bytes to sharePath; the
        // one-byte file surviving the second launch shows that an existing copy is left alone.
        assertArrayEquals(preview, Files.readAllBytes(new File(sharePath).toPath()));

        Files.write(new File(sharePath).toPath(), new byte[] {1});
        start();
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(sharePath).toPath()));
    }

    /**
     * The download button and view show exactly when the line view and the bottom container are
     * hidden, and the reverse.
     */
    private static void assertDownloadShown(MainActivity activity, boolean shown) {
        int download = shown ? View.VISIBLE : View.GONE;
        int bottom = shown ? View.GONE : View.VISIBLE;
        assertEquals(download, activity.findViewById(R.id.download_btn).getVisibility());
        assertEquals(download, activity.downloadView.getVisibility());
        assertEquals(bottom, activity.findViewById(R.id.line).getVisibility());
        assertEquals(bottom, activity.findViewById(R.id.container_bottom).getVisibility());
    }

    @Test
    public void showsWhatFitsEachLauncherStatus() throws Exception {
        // Frames then come only as the test moves the clock, so the animations can be seen running.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = Launch.started(controller);
        // With no launcher registered, the status is 2, the download offer shows and, after a
        // second of frames, the animator set is running. Each pause and resume checks the
        // launchers again: the second launcher alone gives 1, and the first gives 0 even with the
        // second present.
        assertEquals(2, activity.launcherStatus);
        assertDownloadShown(activity, true);
        idleFor(1000);
        assertTrue(activity.animatorSet.isRunning());

        installLauncher("com.launcher.GTlauncher2");
        controller.pause().resume();
        assertEquals(1, activity.launcherStatus);
        assertDownloadShown(activity, false);

        installLauncher(LAUNCHER);
        controller.pause().resume();
        assertEquals(0, activity.launcherStatus);
        assertDownloadShown(activity, false);
    }

    @Test
    public void downloadsLauncherFromDialogThatBackCannotClose() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.download_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back leaves the dialog showing. Only its OK button closes it, and that click stores
        // download_started, logs the event, opens the launcher's store page with this app as
        // referrer and broadcasts the refresh action.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean("download_started", false));
        assertTrue(logs("Analytics").contains("event click_download_ok_button"));
        assertEquals(Uri.parse("market://details?id=" + LAUNCHER + "&referrer=utm_source%3D" + pkg),
                shadowOf(activity).getNextStartedActivity().getData());
        Intent refresh = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(ThemeUtil.ACTION_REFRESH_THEMES, refresh.getAction());
        assertEquals(pkg, refresh.getStringExtra(ThemeUtil.EXTRA_THEME_PACKAGE));

        // Apply with no launcher offers the download too.
        activity.findViewById(R.id.apply).performClick();
        // Apply while the status is 2 shows a new download dialog rather than showing the
        // dismissed one again.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void ratesThemeOrToastsWithoutStore() throws Exception {
        MainActivity activity = start();
        activity.findViewById(R.id.rate).performClick();
        assertTrue(logs("Analytics").contains("event click_rate_button"));
        Intent listing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, listing.getAction());
        assertEquals(Uri.parse("market://details?id=" + pkg), listing.getData());

        // checkActivities(true) makes starting an activity that nothing resolves throw
        // ActivityNotFoundException, which ends in the store-missing toast.
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.rate).performClick();
        assertEquals(activity.getString(R.string.market_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appliesThemeInstallingBeforeFirstTimeAndAfterLater() throws Exception {
        installLauncher(LAUNCHER);
        MainActivity activity = start();
        // First apply: the progress dialog shows and the marker file is written at once. The
        // launcher intent, carrying the package and app name, follows within 500 ms, and the
        // activity finishes within the next 500 ms.
        activity.findViewById(R.id.apply).performClick();
        assertTrue(activity.progressDialog.isShowing());
        assertTrue(themeFile.exists());
        idleFor(500);
        Intent apply = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(LAUNCHER, LAUNCHER + ".Launcher"), apply.getComponent());
        assertEquals(pkg, apply.getStringExtra(ThemeUtil.EXTRA_THEME_PACKAGE));
        assertEquals(activity.appName, apply.getStringExtra(ThemeUtil.EXTRA_THEME_NAME));
        assertFalse(activity.isFinishing());
        idleFor(500);
        assertTrue(activity.isFinishing());

        // With an empty marker already present, the order flips: the launcher intent comes first
        // while the file stays empty, and the package name is written only in the later step.
        Files.write(themeFile.toPath(), new byte[0]);
        activity = start();
        activity.findViewById(R.id.apply).performClick();
        idleFor(500);
        assertEquals(pkg, shadowOf(activity).getNextStartedActivity()
                .getStringExtra(ThemeUtil.EXTRA_THEME_PACKAGE));
        assertEquals(0, themeFile.length());
        idleFor(500);
        assertEquals(pkg, new String(Files.readAllBytes(themeFile.toPath())));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void findsMoreThemesOrToastsWithoutStore() throws Exception {
        MainActivity activity = start();
        // The store search opens and the activity finishes; without a store it still finishes,
        // with a toast added.
        activity.findViewById(R.id.more).performClick();
        assertEquals(Uri.parse("market://search?q=pub:Sample Studio"),
                shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());

        shadowOf(app).checkActivities(true);
        activity = start();
        activity.findViewById(R.id.more).performClick();
        assertEquals(activity.getString(R.string.market_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * A fake share target: a ResolveInfo for a Send activity in the given package.
     */
    private static ResolveInfo app(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Send";
        return info;
    }

    @Test
    public void sharesToEveryTextAppMailIncluded() throws Exception {
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"),
                Arrays.asList(app("com.google.android.gm"), app("org.notes")));
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Parcelable[] rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, rest.length);
        Intent[] targets = {chooser.getParcelableExtra(Intent.EXTRA_INTENT), (Intent) rest[0]};
        String[] packages = {"com.google.android.gm", "org.notes"};
        String text = activity.getString(R.string.share_content, activity.appName,
                "http://play.google.com/store/apps/details?id=" + pkg);
        for (int i = 0; i < 2; i++) {
            assertEquals(packages[i], targets[i].getPackage());
            assertEquals(activity.getString(R.string.share_title),
                    targets[i].getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(text, targets[i].getStringExtra(Intent.EXTRA_TEXT));
            assertEquals(Uri.parse("file://" + sharePath),
                    targets[i].getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void leavesByUpOrBackTellingTheAd() throws Exception {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());

        activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Up and back each finish the activity and each forward one onBackPressed to the ad stub,
        // hence the count of two.
        assertEquals(2, Collections.frequency(logs("StartAppAd"), "onBackPressed"));
    }

    @Test
    public void followsPauseResumeAndReleasesOnDestroy() throws Exception {
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = Launch.started(controller);
        idleFor(1000);
        AnimatorSet first = activity.animatorSet;
        activity.progressDialog.show();
        // Pausing dismisses the shown progress dialog. Resuming builds a new animator set and
        // leaves the first one stopped, while the analytics and ad logs record pause and resume in
        // order.
        controller.pause();
        assertFalse(activity.progressDialog.isShowing());
        controller.resume();
        idleFor(1000);
        assertFalse(first.isStarted());
        assertEquals(Arrays.asList("event launch_count", "event natural_increased",
                "resume", "pause", "resume"), logs("Analytics"));
        assertEquals(Arrays.asList("init", "onResume", "onPause", "onResume"), logs("StartAppAd"));

        assertTrue(activity.animatorSet.isRunning());
        // Destroy stops the current animator set and releases the indicator, which sets its
        // viewPager to null.
        controller.pause().stop().destroy();
        assertFalse(activity.animatorSet.isStarted());
        assertNull(field(activity.pageIndicator, "viewPager"));
    }
}
