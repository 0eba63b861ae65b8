/*
 * Launches MainActivity through a full Robolectric lifecycle, draws its window's decor view into a
 * bitmap with native graphics and writes it as a PNG to target/screen.png, then prints the
 * absolute path. The started helper is also how MainActivityTest launches every activity.
 */
package com.midenix.theme.hellokitty.sk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The host's part: starts MainActivity as Android does and saves what it shows to a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        // Robolectric's log lines then print to standard output together with the test's own
        // output.
        ShadowLog.stream = System.out;
        MainActivity activity = started(Robolectric.buildActivity(MainActivity.class));
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println(file.getAbsolutePath());
    }

    /** Creates, starts and resumes the activity, then lets the loader's message reach the pager. */
    static MainActivity started(ActivityController<MainActivity> controller)
            throws InterruptedException {
        MainActivity activity = controller.setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        // Polls up to 500 times: it sleeps 10 ms so other threads can post, then runs the main
        // looper's due messages, and stops once the pager has an adapter. After about five seconds
        // it returns without failing.
        for (int i = 0; i < 500 && pager.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }
}
