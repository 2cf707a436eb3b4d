package com.oracle.pgbu.teammember.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.utils.BitmapHelper;
import com.oracle.pgbu.teammember.views.AdjustableImageView;

/**
 * Crops the photo of EditPhotoActivity. It opens on a bitmap handed over by id through
 * BitmapHelper ("bitmap_key"); the user drags a frame over the photo, from one corner to the
 * other, and Done returns the part inside the frame the same way, by id under "bitmap_key". With
 * "aspectX" and "aspectY" the frame keeps that ratio of width to height. Until a frame is drawn it
 * covers the whole photo. Cancel returns RESULT_CANCELED.
 */
public class CropImageActivity extends TeamMemberActivity {

    public static final String BITMAP_KEY = "bitmap_key";

    private AdjustableImageView mImageView;
    private Bitmap mImageBitmap;
    private Bitmap mTempBitmap;
    private Rect mCropRect;
    private int mAspectX;
    private int mAspectY;
    private float mStartX;
    private float mStartY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        Bundle extras = getIntent().getExtras();
        mImageBitmap = BitmapHelper.getBitmapById(extras.getInt(BITMAP_KEY));
        mAspectX = extras.getInt("aspectX", 0);
        mAspectY = extras.getInt("aspectY", 0);
        mCropRect = new Rect(0, 0, mImageBitmap.getWidth(), mImageBitmap.getHeight());

        mImageView = findViewById(R.id.crop_image_view);
        mImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // View coordinates are mapped onto the bitmap, which the view may show smaller.
                float x = event.getX() * mImageBitmap.getWidth() / (float) mImageView.getWidth();
                float y = event.getY() * mImageBitmap.getHeight() / (float) mImageView.getHeight();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartX = x;
                        mStartY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        setCropRect(mStartX, mStartY, x, y);
                        updateDisplay();
                        break;
                }
                return true;
            }
        });

        Button doneButton = findViewById(R.id.crop_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        Button cancelButton = findViewById(R.id.crop_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });

        updateDisplay();
    }

    /**
     * The photo stays in BitmapHelper while the screen is only recreated (e.g. the device is
     * rotated), and is removed when the screen finishes.
     */
    @Override
    protected void onDestroy() {
        if (isFinishing()) {
            BitmapHelper.removeBitmapById(getIntent().getExtras().getInt(BITMAP_KEY));
        }
        super.onDestroy();
    }

    /**
     * The frame spans the two corners, inside the photo. With an aspect ratio its height follows
     * its width (and its width shrinks when that height does not fit below its top edge). A frame
     * less than one pixel wide or high is not taken.
     */
    private void setCropRect(float x1, float y1, float x2, float y2) {
        int left = (int) Math.max(0, Math.min(x1, x2));
        int top = (int) Math.max(0, Math.min(y1, y2));
        int right = (int) Math.min(mImageBitmap.getWidth(), Math.max(x1, x2));
        int bottom = (int) Math.min(mImageBitmap.getHeight(), Math.max(y1, y2));
        if (mAspectX > 0 && mAspectY > 0) {
            int height = (right - left) * mAspectY / mAspectX;
            if (top + height > mImageBitmap.getHeight()) {
                height = mImageBitmap.getHeight() - top;
                right = left + height * mAspectX / mAspectY;
            }
            bottom = top + height;
        }
        if (right - left >= 1 && bottom - top >= 1) {
            mCropRect = new Rect(left, top, right, bottom);
        }
    }

    /**
     * Shows the photo darkened outside the frame, with the frame's outline.
     */
    private void updateDisplay() {
        if (mTempBitmap != null) {
            mTempBitmap.recycle();
        }
        mTempBitmap = Bitmap.createBitmap(mImageBitmap.getWidth(), mImageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mTempBitmap);
        canvas.drawBitmap(mImageBitmap, 0, 0, null);

        Paint shade = new Paint();
        shade.setColor(Color.argb(128, 0, 0, 0));
        canvas.drawRect(0, 0, mTempBitmap.getWidth(), mCropRect.top, shade);
        canvas.drawRect(0, mCropRect.bottom, mTempBitmap.getWidth(), mTempBitmap.getHeight(), shade);
        canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, shade);
        canvas.drawRect(mCropRect.right, mCropRect.top, mTempBitmap.getWidth(), mCropRect.bottom, shade);

        Paint frame = new Paint();
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3 / mImageView.getScale());
        canvas.drawRect(mCropRect, frame);

        mImageView.setImageBitmap(mTempBitmap);
    }

    /**
     * Returns the part of the photo inside the frame by BitmapHelper id.
     */
    public void done() {
        Bitmap cropped = Bitmap.createBitmap(mImageBitmap, mCropRect.left, mCropRect.top,
                mCropRect.width(), mCropRect.height());
        Intent intent = new Intent();
        intent.putExtra(BITMAP_KEY, BitmapHelper.putBitmap(cropped));
        setResult(RESULT_OK, intent);
        finish();
    }
}
