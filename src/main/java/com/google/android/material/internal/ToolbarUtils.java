/*
 * Finds the toolbar's logo ImageView and its title and subtitle TextViews by scanning the
 * toolbar's direct children for one whose drawable or text matches what the toolbar reports. When
 * several children show the same text, their vertical position decides: the highest is taken as
 * the title and the lowest as the subtitle.
 */
package com.google.android.material.internal;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ToolbarUtils
{
    /**
     * Orders views by top edge, so the view nearer the top of the toolbar sorts first.
     */
    private static final Comparator<View> VIEW_TOP_COMPARATOR;
    
    private ToolbarUtils() {
    }
    
    public static ImageView getLogoImageView(final Toolbar toolbar) {
        return getImageView(toolbar, toolbar.getLogo());
    }
    
    public static TextView getSubtitleView(final Toolbar toolbar) {
        final List<TextView> textViewsWithText = getTextViewsWithText(toolbar, toolbar.getSubtitle());
        TextView textView;
        if (textViewsWithText.isEmpty()) {
            textView = null;
        }
        else {
            // The lowest matching view wins, e.g. two "Inbox" views at tops 10 and 40 give the one
            // at 40; returns null when no child shows the subtitle.
            textView = Collections.max(textViewsWithText, ToolbarUtils.VIEW_TOP_COMPARATOR);
        }
        return textView;
    }
    
    public static TextView getTitleView(final Toolbar toolbar) {
        final List<TextView> textViewsWithText = getTextViewsWithText(toolbar, toolbar.getTitle());
        TextView textView;
        if (textViewsWithText.isEmpty()) {
            textView = null;
        }
        else {
            // The highest matching view wins, so the same views at tops 10 and 40 give the one at
            // 10.
            textView = Collections.min(textViewsWithText, ToolbarUtils.VIEW_TOP_COMPARATOR);
        }
        return textView;
    }
    
    private static ImageView getImageView(final Toolbar toolbar, final Drawable drawable) {
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            final View child = toolbar.getChildAt(i);
            if (child instanceof ImageView) {
                final ImageView imageView = (ImageView)child;
                // A null drawable never matches, so the method then returns null.
                if (drawable != null) {
                    // Matches by shared constant state rather than by instance, so a child whose
                    // drawable has no constant state is never returned.
                    if (imageView.getDrawable() != null && imageView.getDrawable().getConstantState() != null
                            && imageView.getDrawable().getConstantState().equals(drawable.getConstantState())) {
                        return imageView;
                    }
                }
            }
        }
        return null;
    }
    
    private static List<TextView> getTextViewsWithText(final Toolbar toolbar, final CharSequence charSequence) {
        final ArrayList<TextView> list = new ArrayList<TextView>();
        for (int i = 0; i < toolbar.getChildCount(); ++i) {
            final View child = toolbar.getChildAt(i);
            if (child instanceof TextView) {
                final TextView tv = (TextView)child;
                // TextUtils.equals compares character content and treats two nulls as equal.
                if (TextUtils.equals(tv.getText(), charSequence)) {
                    list.add(tv);
                }
            }
        }
        return list;
    }
    
    static {
        VIEW_TOP_COMPARATOR = new Comparator<View>() {
            @Override
            public int compare(final View view, final View view2) {
                // Negative when the first view sits higher.
                return view.getTop() - view2.getTop();
            }
        };
    }
}
