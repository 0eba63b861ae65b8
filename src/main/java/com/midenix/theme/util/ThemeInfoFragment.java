/*
 * Builds one page of the theme pager as a bare view, chosen by index alone when the view is
 * created: an ImageView with the feature image or a preview, or a TextView with the theme's text.
 * All page data comes through the constructor and is kept in final fields, so onCreateView needs
 * no arguments or saved state.
 */
package com.midenix.theme.util;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One page of the theme: index 0 the feature image, 1 to previews.size() the previews, and the
 * last index the theme's text.
 */
public class ThemeInfoFragment extends Fragment {

    private final int index;
    private final Drawable featureDrawable;
    private final String appName;
    private final String themeInfo;
    private final String themeDate;
    private final String themeAuthor;
    private final ArrayList<Drawable> previewDrawables;

    public ThemeInfoFragment(int index, Drawable featureDrawable, String appName,
            String themeInfo, String themeDate, String themeAuthor,
            ArrayList<Drawable> previewDrawables) {
        this.index = index;
        this.featureDrawable = featureDrawable;
        this.appName = appName;
        this.themeInfo = themeInfo;
        this.themeDate = themeDate;
        this.themeAuthor = themeAuthor;
        this.previewDrawables = previewDrawables;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // With four previews, indexes 0 to 4 give images (0 the feature, 3 the preview at list
        // index 2), and every index from 5 up gives text.
        if (index <= previewDrawables.size()) {
            ImageView image = new ImageView(getActivity());
            image.setImageDrawable(index == 0 ? featureDrawable
                    : previewDrawables.get(index - 1));
            return image;
        }
        // Date and author both null give just "name\ninfo", the text the tests expect on the last
        // page.
        StringBuilder text = new StringBuilder(appName).append('\n').append(themeInfo);
        // 日期和作者只在有值时显示
        if (themeDate != null) {
            text.append('\n').append(themeDate);
        }
        if (themeAuthor != null) {
            text.append('\n').append(themeAuthor);
        }
        TextView textView = new TextView(getActivity());
        textView.setText(text);
        return textView;
    }
}
