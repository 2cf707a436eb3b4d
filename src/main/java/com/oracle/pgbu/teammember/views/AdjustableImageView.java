package com.oracle.pgbu.teammember.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view that shows its whole bitmap at the largest size that fits, keeping the bitmap's
 * aspect ratio: the view takes the width it is given and the height that ratio asks for (bounded
 * by the height it may take, the width then shrinking in turn). The view's size divided by the
 * bitmap's size is the scale, which the photo annotation screens use to map touches and sizes
 * between the screen and the bitmap.
 */
public class AdjustableImageView extends AppCompatImageView {

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > maxHeight) {
            height = maxHeight;
            width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
        }
        setMeasuredDimension(width, height);
    }

    /**
     * The view's width over the bitmap's width: how many screen pixels one bitmap pixel takes.
     * 1 while there is no bitmap or the view is not laid out yet.
     */
    public float getScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || getWidth() == 0) {
            return 1f;
        }
        return getWidth() / (float) drawable.getIntrinsicWidth();
    }
}
