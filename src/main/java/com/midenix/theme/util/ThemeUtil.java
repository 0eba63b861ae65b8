/*
 * Static helpers that let a theme app find installed packages, open store pages and hand itself to
 * a launcher. Applying works through a marker file named themeDir, then this package, then .theme,
 * which holds the package name. prepareTheme creates the folder, installTheme writes the file (if
 * the folder is missing the write fails and the error is only logged), and isThemeApplied checks
 * that the file exists. applyTheme starts the launcher picked by a status index, and
 * refreshLauncher broadcasts the refresh action with this package name.
 */
package com.midenix.theme.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.midenix.theme.hellokitty.sk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThemeUtil {

    public static final String ACTION_APPLY_THEME = "com.midenix.theme.action.APPLY_THEME";
    public static final String ACTION_REFRESH_THEMES = "com.midenix.theme.action.REFRESH_THEMES";
    public static final String EXTRA_THEME_PACKAGE = "theme_package";
    public static final String EXTRA_THEME_NAME = "theme_name";

    // 主题文件所在目录，以 / 结尾
    public static String themeDir = Environment.getExternalStorageDirectory()
            + "/midenix_theme/";

    // 与 MainActivity.launcherStatus 对应：0 主启动器，1 备用启动器
    private static final String[][] LAUNCHERS = {
            { "home.solo.launcher.free", "home.solo.launcher.free.Launcher" },
            { "com.launcher.GTlauncher2", "com.launcher.GTlauncher2.Launcher" } };

    /**
     * NameNotFoundException from getPackageInfo, thrown when the package is not installed, becomes
     * the false result.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 
     * @description 打开应用商店详情页；referred 为 true 时把本主题记为这次安装的来源
     */
    public static void openStoreListing(Context context, String packageName,
            boolean referred) {
        // With referred set, the referrer parameter is utm_source%3D plus this app's package; %3D
        // is an encoded '=', so the referrer value itself reads utm_source=<package>.
        String url = "market://details?id=" + packageName;
        if (referred) {
            url += "&referrer=utm_source%3D" + context.getPackageName();
        }
        // If no app handles market: URIs, the start throws ActivityNotFoundException, which
        // becomes a short toast instead.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.market_not_found,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static void prepareTheme(Context context) {
        new File(themeDir).mkdirs();
    }

    /**
     * 
     * @description 把主题安装到启动器能找到的位置
     */
    public static void installTheme(Context context) {
        // The content is this package name in the platform default charset and replaces any
        // earlier file; the stream is closed on both paths.
        try (FileOutputStream fos = new FileOutputStream(themeFile(context))) {
            fos.write(context.getPackageName().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isThemeApplied(Context context) {
        // Only existence counts, so an empty marker file still reads as applied.
        return themeFile(context).exists();
    }

    private static File themeFile(Context context) {
        return new File(themeDir + context.getPackageName() + ".theme");
    }

    /**
     * 
     * @description 通知对应状态的启动器使用本主题，状态 2 (未安装启动器) 时不做任何事
     */
    public static void applyTheme(Context context, int launcherStatus,
            String packageName, String appName) {
        // Status 0 or 1 picks a row of LAUNCHERS; 2 or more returns before any intent is built.
        if (launcherStatus >= LAUNCHERS.length) {
            return;
        }
        Intent intent = new Intent(ACTION_APPLY_THEME);
        intent.setClassName(LAUNCHERS[launcherStatus][0], LAUNCHERS[launcherStatus][1]);
        intent.putExtra(EXTRA_THEME_PACKAGE, packageName);
        intent.putExtra(EXTRA_THEME_NAME, appName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void markDownloadStarted(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("download_started", true).commit();
    }

    public static void refreshLauncher(Context context) {
        Intent intent = new Intent(ACTION_REFRESH_THEMES);
        intent.putExtra(EXTRA_THEME_PACKAGE, context.getPackageName());
        context.sendBroadcast(intent);
    }
}
