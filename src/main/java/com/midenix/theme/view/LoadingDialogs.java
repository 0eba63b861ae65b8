/*
 * Builds an AlertDialog whose only content is a ProgressBar, returned unshown for the caller to
 * show and dismiss.
 */
package com.midenix.theme.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ProgressBar;

public class LoadingDialogs {

    /**
     * 
     * @description 创建一个显示旋转进度条的加载对话框，尚未显示
     */
    public static AlertDialog createLoadingDialog(Context context) {
        return new AlertDialog.Builder(context).setView(new ProgressBar(context))
                .create();
    }
}
