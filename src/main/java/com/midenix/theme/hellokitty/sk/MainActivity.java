/*
 * Shows a launcher theme's preview pages in a swipeable pager and lets the user apply, rate or
 * share it, or browse more items in the store. onCreate wires the buttons and copies the first
 * preview image to storage for sharing. It then loads drawables and strings on a background thread
 * that builds the page fragments and posts message 0 to uiHandler, which attaches the adapter on
 * the UI thread. onResume sets launcherStatus from which of two launcher activities resolves, and
 * that field picks between the apply flow and a download prompt with an attention animation. The
 * apply flow schedules theme work on a Handler at 500 ms and 1000 ms, then finishes the activity.
 */
package com.midenix.theme.hellokitty.sk;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.searchboxsdk.android.StartAppSearch;
import com.midenix.theme.util.ThemeInfoFragment;
import com.midenix.theme.util.ThemeUtil;
import com.midenix.theme.view.CirclePageIndicator;
import com.midenix.theme.view.LoadingDialogs;
import com.startapp.android.publish.StartAppAd;
import com.umeng.a.a_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    CirclePageIndicator pageIndicator = null;

    /**
     * Filled on the loader thread in onCreate and read by ThemePagerAdapter; the adapter is
     * attached only when message 0 arrives, which is sent after the list is complete.
     */
    ArrayList<Fragment> fragments;

    ThemePagerAdapter pagerAdapter = null;
    ViewPager pager;
    AlertDialog progressDialog = null;

    /**
     * Kept so onDestroy can cancel the first slide-out started in onResume.
     */
    private ViewPropertyAnimator downloadViewAnimator;
    /**
     * Built when the first slide-out ends, replaced on each later resume, and cancelled in
     * onDestroy.
     */
    AnimatorSet animatorSet;

    // 记录当前的启动器状态
    // 0 代表已安装主启动器，1 代表已安装备用启动器，2 代表未安装启动器
    int launcherStatus = 0;
    private View bottomContainer = null;
    private TextView dividerLine = null;
    private Button downloadButton = null;
    View downloadView;
    private Button rateButton = null;
    private Button applyButton = null;
    private Button moreButton = null;
    String appName = null;
    String themeAuthor = null;
    String themeDate = null;
    String themeInfo = null;
    Drawable featureDrawable = null;
    /**
     * The loader thread adds four preview images here in order, and every fragment is given this
     * same list.
     */
    ArrayList<Drawable> previewDrawables = null;

    private String sharePath;
    private String storeUrl;
    private StartAppAd startAppAd;

    Handler uiHandler;

    public MainActivity() {
        // The ad object is created with the activity before onCreate, and its lifecycle calls are
        // forwarded from onResume, onPause, onBackPressed and the home menu item.
        startAppAd = new StartAppAd(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartAppAd.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
        StartAppSearch.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
        // 设置本界面设置界面风格
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.main_layout);
        // The XOR flips DISPLAY_HOME_AS_UP within the current options, and the mask limits the
        // change to that one flag, so an off flag turns on and an on flag turns off.
        ActionBar actionBar = getActionBar();
        // 切换返回按钮的显示
        actionBar.setDisplayOptions(actionBar.getDisplayOptions()
                ^ ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        StartAppSearch.showSearchBox(this);
        pagerAdapter = new ThemePagerAdapter(getFragmentManager());

        pageIndicator = findViewById(R.id.indicator);
        pager = findViewById(R.id.pager);
        bottomContainer = findViewById(R.id.container_bottom);
        dividerLine = findViewById(R.id.line);

        downloadButton = findViewById(R.id.download_btn);
        downloadView = findViewById(R.id.download_view);
        rateButton = findViewById(R.id.rate);
        applyButton = findViewById(R.id.apply);
        moreButton = findViewById(R.id.more);
        downloadButton.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        progressDialog = LoadingDialogs.createLoadingDialog(this);
        a_2.a(this, "launch_count");
        // The stored flag makes this block run once per install. Which of the two strings is
        // passed depends only on whether the launcher package is installed at first launch.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
                "counted_natural_increased", false)) {
            if (!ThemeUtil.isPackageInstalled(this,
                    "home.solo.launcher.free")) {
                a_2.a(this,
                        "natural_increased");
            } else {
                a_2.a(this,
                        "not_natural_increased");
            }
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("counted_natural_increased", true).commit();
        }

        // sharePath must be set before copyPreviewToStorage, which writes the copy to this path.
        sharePath = ThemeUtil.themeDir + getPackageName() + "_share.jpg";
        storeUrl = "http://play.google.com/store/apps/details?id="
                + getPackageName();
        copyPreviewToStorage();

        previewDrawables = new ArrayList<Drawable>();
        fragments = new ArrayList<Fragment>();

        // Created on the UI thread, so handleMessage runs there even when the loader thread sends
        // the message.
        uiHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Codes 1 and 2 dismiss the loading dialog and close the screen. Code 0 is the one
                // this class sends, once the fragments are ready.
                switch (msg.what) {
                case 1:
                case 2:
                    progressDialog.dismiss();
                    MainActivity.this.finish();
                    break;
                case 0:
                    pager.setAdapter(pagerAdapter);
                    pageIndicator.setViewPager(pager);
                    // The pager opens on index 1, the second of the six pages, rather than the
                    // first.
                    pager.setCurrentItem(1);
                default:
                    break;
                }
            }
        };

        // 资源在后台线程加载，完成后通知界面
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Resource loading runs off the UI thread. Nothing touches the pager until the
                // message below is handled.
                Resources res = getResources();
                featureDrawable = res.getDrawable(R.drawable.theme_feature);
                appName = res.getString(R.string.app_name);
                themeInfo = res.getString(R.string.theme_info);
                previewDrawables.add(res.getDrawable(R.drawable.theme_preview1));
                previewDrawables.add(res.getDrawable(R.drawable.theme_preview2));
                previewDrawables.add(res.getDrawable(R.drawable.theme_preview3));
                previewDrawables.add(res.getDrawable(R.drawable.theme_preview4));

                // Four previews plus two gives 6 fragments, indexed 0 to 5. Each fragment receives
                // its index and the same shared fields and list, where themeDate and themeAuthor
                // are still null.
                int count = previewDrawables.size() + 2;
                for (int i = 0; i < count; i++) {
                    fragments.add(new ThemeInfoFragment(i, featureDrawable,
                            appName, themeInfo, themeDate, themeAuthor,
                            previewDrawables));
                }

                // Sent only after the loop, so the adapter never sees a partly built list.
                Message msg = new Message();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * The body is empty, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // One Intent is reused: the second setClassName replaces the component, and a query size
        // above zero means that launcher activity can be resolved.
        Intent intent = new Intent();
        PackageManager pm = getPackageManager();
        intent.setClassName("home.solo.launcher.free",
                "home.solo.launcher.free.Launcher");
        if (pm.queryIntentActivities(intent, 0).size() > 0) {
            launcherStatus = 0;
        } else {
            intent.setClassName("com.launcher.GTlauncher2",
                    "com.launcher.GTlauncher2.Launcher");
            if (pm.queryIntentActivities(intent, 0).size() > 0) {
                launcherStatus = 1;
            } else {
                launcherStatus = 2;
            }
        }
        // With neither launcher found, the bottom bar is hidden and the download controls are
        // shown with an attention animation.
        if (launcherStatus == 2) {
            downloadButton.setVisibility(View.VISIBLE);
            downloadView.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
            downloadViewAnimator = downloadView.animate();
            // Screen width in pixels. A translationX of this size puts the view fully off the
            // right edge.
            final int width = getResources().getDisplayMetrics().widthPixels;
            // This first slide-out uses the default duration. Its end starts the full sequence
            // below.
            downloadViewAnimator.translationX(width).setListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }
                
                @Override
                public void onAnimationRepeat(Animator animation) {
                }
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is made visible again in case the status changed between runs.
                    if (downloadView.getVisibility() != View.VISIBLE) {
                        downloadView.setVisibility(View.VISIBLE);
                    }
                    // A set left from an earlier resume is cancelled, so one set animates the view.
                    if (animatorSet != null) {
                        animatorSet.cancel();
                    }
                    animatorSet = new AnimatorSet();
                    // The size is read here, after layout, so rotation pivots on the view's
                    // centre. On a 200×80 view the pivot is (100, 40).
                    int cx = downloadView.getWidth()/2;
                    int cy = downloadView.getHeight()/2;
                    downloadView.setPivotX(cx);
                    downloadView.setPivotY(cy);                    
                    ObjectAnimator anim = ObjectAnimator.ofFloat(downloadView, "translationX", 0);
                    anim.setDuration(1000);
                    anim.setInterpolator(new DecelerateInterpolator());
                    // The view swings to -15 and +15 degrees twice and returns to 0 within 800 ms.
                    ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(downloadView, "rotation", 0, -15, 15, -15, 15, 0);
                    rotateAnim.setDuration(800);
                    rotateAnim.setInterpolator(new LinearInterpolator());
                    // Clones copy the duration, interpolator and values. Clones of rotateAnim2
                    // also carry its 1000 ms start delay.
                    ObjectAnimator rotateAnim2 = rotateAnim.clone();
                    rotateAnim2.setStartDelay(1000);
                    ObjectAnimator rotateAnim3 = rotateAnim2.clone();
                    ObjectAnimator rotateAnim4 = rotateAnim2.clone();
                    ObjectAnimator rotateAnim5 = rotateAnim2.clone();
                    ObjectAnimator rotateAnim6 = rotateAnim2.clone();
                    ObjectAnimator rotateAnim7 = rotateAnim2.clone();
                    ObjectAnimator anim2 = ObjectAnimator.ofFloat(downloadView, "translationX", width);
                    anim2.setDuration(2000);
                    anim2.setStartDelay(2000);
                    anim2.setInterpolator(new LinearInterpolator());
                    // Played back to back: slide in 1000, wiggle 800, six wiggles at 1000+800
                    // each, then a 2000 ms wait and a 2000 ms slide out. That totals 16600 ms.
                    animatorSet.playSequentially(anim, rotateAnim,rotateAnim2,rotateAnim3,rotateAnim4,rotateAnim5,rotateAnim6,rotateAnim7,anim2);
                    animatorSet.start();
                }
                
                @Override
                public void onAnimationCancel(Animator animation) {
                }
            }).start();
        } else {
            // With a supported launcher present, the download controls are hidden and the bottom
            // bar holds rate, apply and more.
            downloadButton.setVisibility(View.GONE);
            downloadView.setVisibility(View.GONE);
            dividerLine.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
        }
        startAppAd.onResume();
        a_2.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
        a_2.a(this);

        // The apply flow shows progressDialog and then finishes, so it is dismissed here when the
        // screen pauses.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both animators are cancelled and the rotation reset so no animation keeps running on the
        // destroyed view. The indicator is released last.
        if (downloadViewAnimator != null) {
            downloadViewAnimator.cancel();
        }
        if(animatorSet != null) {
            animatorSet.cancel();
        }
        if (downloadView != null) {
            downloadView.setRotation(0);
        }
        if (pageIndicator != null) {
            pageIndicator.release();
        }
    }

    @Override
    public void onBackPressed() {
        startAppAd.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // The ad object gets the same back-press call as the hardware back key before the
            // screen closes.
            startAppAd.onBackPressed();
            finish();
            break;
        case R.id.menu_share:
            a_2.a(this,
                    "click_share_button");
            // The share text holds the app name and the store URL built in onCreate.
            String shareText = getString(R.string.share_content,
                    getString(R.string.app_name), storeUrl);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            PackageManager pm = MainActivity.this.getPackageManager();
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(shareIntent, 0);
            if (!resolveInfos.isEmpty()) {
                List<Intent> targets = new ArrayList<Intent>();
                for (ResolveInfo resInfo : resolveInfos) {
                    Intent target = new Intent(Intent.ACTION_SEND);
                    target.setType("text/plain");
                    // The second setType replaces text/plain, so each target sends the image
                    // stream together with the text extras.
                    target.setType("image/*");
                    target.putExtra(Intent.EXTRA_STREAM,
                            Uri.parse("file://" + sharePath));
                    ActivityInfo info = resInfo.activityInfo;
                    // All three branches put the same subject and text; only the order of the puts
                    // differs.
                    if (info.packageName.contains("gm")
                            || info.name.contains("mail")) {
                        // gmail & default mail
                        target.putExtra(Intent.EXTRA_TEXT, shareText);
                        target.putExtra(
                                Intent.EXTRA_SUBJECT,
                                MainActivity.this.getResources().getString(
                                        R.string.share_title));
                    } else if (info.packageName.contains("zxing")) {
                        // barcode scanner
                        target.putExtra(
                                Intent.EXTRA_SUBJECT,
                                MainActivity.this.getResources().getString(
                                        R.string.share_title));
                        target.putExtra(Intent.EXTRA_TEXT, shareText);
                    } else {
                        // other share components
                        target.putExtra(
                                Intent.EXTRA_SUBJECT,
                                MainActivity.this.getResources().getString(
                                        R.string.share_title));
                        target.putExtra(Intent.EXTRA_TEXT, shareText);
                    }
                    // setPackage restricts each target to the one app found by the query.
                    target.setPackage(info.packageName);
                    targets.add(target);
                }
                // The first target becomes the chooser's base intent and the rest go in as initial
                // intents. The isEmpty check ensures remove(0) has an element.
                Intent chooser = Intent.createChooser(targets.remove(0),
                        MainActivity.this.getResources().getString(
                                R.string.share_title));
                if (chooser != null) {
                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            targets.toArray(new Parcelable[] {}));
                    try {
                        startActivity(chooser);
                    } catch (android.content.ActivityNotFoundException ex) {
                        // ignore exception
                    }
                }
            }
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.download_btn:
        case R.id.download_view:
            a_2.a(this,"show_download_dialog");
            showDownloadDialog();
            break;
        case R.id.rate:
            a_2.a(this,"click_rate_button");
            ThemeUtil.openStoreListing(this, getPackageName(), false);
            break;
        case R.id.apply:
            // Without a supported launcher, apply falls back to the download prompt instead of
            // theming.
            if (launcherStatus == 2) {
                a_2.a(this,"show_download_dialog");
                showDownloadDialog();
                break;
            }
            a_2.a(this,"click_apply_button");
            progressDialog.show();
            ThemeUtil.prepareTheme(this);
            // applied is captured before installTheme runs. If it was false the install runs now;
            // otherwise it runs later, just before finishing.
            final boolean applied = ThemeUtil.isThemeApplied(this);
            if (!applied) {
                ThemeUtil.installTheme(this);
            }
            // Both runnables run on the UI thread in delay order: applyTheme at 500 ms, then the
            // optional install and finish at 1000 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThemeUtil.applyTheme(MainActivity.this, launcherStatus,
                            getPackageName(), appName);
                }
            }, 500);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (applied) {
                        ThemeUtil.installTheme(MainActivity.this);
                    }
                    MainActivity.this.finish();
                }
            }, 1000);
            break;
        case R.id.more:
            try {
                // The store search opens in a viewer for market: URIs. If none exists a toast is
                // shown, and the screen finishes in every case.
                Uri uri = Uri.parse("market://search?q=pub:Sample Studio");
                Intent keywordSearch = new Intent(Intent.ACTION_VIEW)
                        .setData(uri);
                startActivity(keywordSearch);
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(this, R.string.market_not_found,
                        Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.finish();
            break;
        default:
            break;
        }
    }

    /**
     * The download prompt content is inflated in onCreate. Since showDownloadDialog makes it
     * non-cancelable, only the OK button calls dismiss.
     */
    final class DownloadDialog extends AlertDialog implements View.OnClickListener {
        private Context context;

        public DownloadDialog(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The inflated root must be a LinearLayout holding a dialog_ok button, or the cast or
            // the listener setup fails.
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
                    context).inflate(R.layout.download_dialog, null);
            setContentView(linearLayout);
            Button ok = linearLayout.findViewById(R.id.dialog_ok);
            ok.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.dialog_ok:
                // 记录下载开始的标识
                ThemeUtil.markDownloadStarted(context);
                a_2.a(context,
                        "click_download_ok_button");
                ThemeUtil.openStoreListing(MainActivity.this,
                        "home.solo.launcher.free", true);
                ThemeUtil.refreshLauncher(MainActivity.this);
                dismiss();
                break;
            default:
                break;
            }
        }
    }

    /**
     * 
     * @description 弹出下载对话框
     */
    private void showDownloadDialog() {
        // A new dialog is created on each call, so repeated taps can stack prompts.
        DownloadDialog downloadDialog = new DownloadDialog(MainActivity.this);
        downloadDialog.setCancelable(false);
        downloadDialog.show();
    }

    /**
     * 
     * @description 将预览大图保存到本地，以方便分享
     */
    private void copyPreviewToStorage() {
        // The theme directory is created first, so the file inside it can be created.
        File file = new File(ThemeUtil.themeDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(sharePath);
        // The copy runs only while the file is missing, so it happens once per install. A file
        // left partly written by an IOException is deleted, so a later launch copies it again.
        if (!file.exists()) {
            try {
                file.createNewFile();
                try (InputStream is = getResources().openRawResource(
                        R.drawable.theme_preview1)) {
                    if (is != null) {
                        try (FileOutputStream fos = new FileOutputStream(file)) {
                            // The image resource is copied in 1024-byte chunks. Both streams close
                            // through try-with-resources, even when the copy throws.
                            byte buf[] = new byte[1024];
                            int count = 0;
                            while ((count = is.read(buf)) != -1) {
                                fos.write(buf, 0, count);
                            }
                            fos.flush();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }
    }

    /**
     * Serves the fragments list to the pager, so its contents must be complete before the adapter
     * is set.
     */
    final class ThemePagerAdapter extends android.support.v13.a.b {

        public ThemePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment a(int pos) {
            // Returns the prebuilt fragment at pos, reused rather than created per call.
            return fragments.get(pos);
        }

        @Override
        public int b() {
            // The page count follows the list size, 6 after loading.
            return fragments.size();
        }
    }
}
