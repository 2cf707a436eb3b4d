/*
 * Lets the user draw freehand strokes over a bitmap received by id through BitmapHelper, then
 * returns a new bitmap id as the activity result. Each stroke is kept as a LineSegment (a path
 * plus the paint captured when it began) on mLineSegStack. Down, move and up events, and undo,
 * call updateDisplay, which copies the source bitmap into a fresh mTempBitmap, replays every
 * segment over it and shows it in mEditImageView. Touch points are scaled from view size to bitmap
 * size before they extend the path. A single ToolbarClickListener changes the current color or
 * brush, pops strokes, or ends the screen through cancel or done.
 */
package com.oracle.pgbu.teammember.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.utils.BitmapHelper;
import com.oracle.pgbu.teammember.views.AdjustableImageView;

import java.util.Stack;

public class AnnotateLineActivity extends TeamMemberActivity {

    /**
     * Extra key used for the incoming bitmap id, read in onCreate and again in onDestroy, and for
     * the outgoing result id put by cancel and done.
     */
    public static final String BITMAP_KEY = "bitmap_key";

    private Button mDoneButton;
    private Button mCancelButton;
    private AdjustableImageView mEditImageView;
    private ImageButton mUndoButton;
    private ImageButton mColor1;
    private ImageButton mColor2;
    private ImageButton mColor3;
    private ImageButton mColor4;
    private ImageButton mColor5;
    private ImageButton mColor6;
    private ImageButton mColor7;
    private ImageButton mColor8;
    private ImageButton mColor9;
    private ImageButton mColor10;
    private ImageButton mColor11;
    private ImageButton mColor12;
    private ImageButton mColor13;
    private ImageButton mColor14;
    private ImageButton mColor15;
    private ImageButton mColor16;
    private ImageButton mBrush1;
    private ImageButton mBrush2;
    private ImageButton mBrush3;
    private ImageButton mBrush4;
    private ImageButton mBrush5;

    /**
     * Strokes in drawing order, with the newest on top so undo pops it. Iterating a Stack runs
     * from bottom to top, so older strokes are painted first and newer ones land over them.
     */
    private Stack<LineSegment> mLineSegStack;

    /**
     * The source bitmap, which is never drawn on. Every render and both results start from a copy
     * of it.
     */
    private Bitmap mEditImageBitmap;

    /**
     * The composite currently shown. It is replaced on each updateDisplay, and its size drives the
     * touch scaling in onTouch.
     */
    private Bitmap mTempBitmap;
    private Canvas mEditImageCanvas;

    /**
     * The selected color button. Its tag holds the color string that Color.parseColor reads when a
     * stroke starts, so a new choice affects only later strokes.
     */
    private ImageButton mCurrentColorButton;
    private ImageButton mCurrentBrushButton;
    /**
     * Stroke width in bitmap pixels, copied into each new Paint. The initial value is the raw
     * brush1 tag, while later values come from setBrushSize.
     */
    private float mCurrentBrushSize;

    /**
     * Returns a copy of the source with no strokes under a new BitmapHelper id. It reports
     * RESULT_OK, as done does, so the caller receives an id either way. It then recycles the
     * source and finishes.
     */
    public void cancel() {
        // Return the bitmap without annotations
        Intent intent = new Intent();

        // A separate copy is needed because the source is recycled below, and a recycled bitmap
        // could not be used by the caller.
        mTempBitmap = Bitmap.createBitmap(
                mEditImageBitmap.getWidth(),
                mEditImageBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        mEditImageCanvas = new Canvas(mTempBitmap);
        mEditImageCanvas.drawBitmap(mEditImageBitmap, 0, 0, null);

        int bitmapId = BitmapHelper.putBitmap(mTempBitmap);
        intent.putExtra(BITMAP_KEY, bitmapId);
        setResult(RESULT_OK, intent);

        if (mEditImageBitmap != null && !mEditImageBitmap.isRecycled()) {
            mEditImageBitmap.recycle();
        }

        finish();
    }

    /**
     * Same steps as cancel, but the strokes are painted into the copy, which flattens them into
     * the returned bitmap at full bitmap resolution.
     */
    public void done() {
        Intent intent = new Intent();

        mTempBitmap = Bitmap.createBitmap(
                mEditImageBitmap.getWidth(),
                mEditImageBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        mEditImageCanvas = new Canvas(mTempBitmap);
        mEditImageCanvas.drawBitmap(mEditImageBitmap, 0, 0, null);
        // Replays the strokes in the same bottom-to-top order as updateDisplay, so the result
        // matches what was on screen.
        for (LineSegment mSegment : mLineSegStack) {
            mEditImageCanvas.drawPath(mSegment.getPath(), mSegment.getPaint());
        }

        int bitmapId = BitmapHelper.putBitmap(mTempBitmap);
        intent.putExtra(BITMAP_KEY, bitmapId);
        setResult(RESULT_OK, intent);

        if (mEditImageBitmap != null && !mEditImageBitmap.isRecycled()) {
            mEditImageBitmap.recycle();
        }

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo);

        ToolbarClickListener mClickListener = new ToolbarClickListener();

        mEditImageView = findViewById(R.id.edit_img_edit_photo);
        // Created before the touch listener or updateDisplay can run, since both iterate it.
        mLineSegStack = new Stack<>();

        // Takes the bitmap; BitmapHelper keeps it until the screen finishes, so that a screen made
        // anew (e.g. rotated) finds it again. The extras must be present and carry BITMAP_KEY.
        mEditImageBitmap = BitmapHelper.getBitmapById(getIntent().getExtras().getInt(BITMAP_KEY));

        // Undo starts gray, because the first updateDisplay sees an empty stack.
        mUndoButton = findViewById(R.id.imgbtn_undo_toolbar);
        mColor1 = findViewById(R.id.imgbtn_color1_toolbar);

        // Color 1 is selected at start. Its circle drawable marks the selection, which the click
        // handler later swaps for the blank palette when another color is picked.
        mCurrentColorButton = mColor1;
        mColor1.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
        mColor2 = findViewById(R.id.imgbtn_color2_toolbar);
        mColor3 = findViewById(R.id.imgbtn_color3_toolbar);
        mColor4 = findViewById(R.id.imgbtn_color4_toolbar);
        mColor5 = findViewById(R.id.imgbtn_color5_toolbar);
        mColor6 = findViewById(R.id.imgbtn_color6_toolbar);
        mColor7 = findViewById(R.id.imgbtn_color7_toolbar);
        mColor8 = findViewById(R.id.imgbtn_color8_toolbar);
        mColor9 = findViewById(R.id.imgbtn_color9_toolbar);
        mColor10 = findViewById(R.id.imgbtn_color10_toolbar);
        mColor11 = findViewById(R.id.imgbtn_color11_toolbar);
        mColor12 = findViewById(R.id.imgbtn_color12_toolbar);
        mColor13 = findViewById(R.id.imgbtn_color13_toolbar);
        mColor14 = findViewById(R.id.imgbtn_color14_toolbar);
        mColor15 = findViewById(R.id.imgbtn_color15_toolbar);
        mColor16 = findViewById(R.id.imgbtn_color16_toolbar);
        mCancelButton = findViewById(R.id.btn_cancel_toolbar);
        mDoneButton = findViewById(R.id.btn_done_toolbar);
        mBrush1 = findViewById(R.id.imgbtn_brush1_toolbar);
        // The tag must be an integer string, or parseInt throws NumberFormatException. Unlike
        // setBrushSize, this value is not divided by the view scale.
        mCurrentBrushSize = Integer.parseInt((String) mBrush1.getTag());

        mCurrentBrushButton = mBrush1;
        mBrush1.setImageDrawable(getResources().getDrawable(R.drawable.brush1pressed));
        mBrush2 = findViewById(R.id.imgbtn_brush2_toolbar);
        mBrush3 = findViewById(R.id.imgbtn_brush3_toolbar);
        mBrush4 = findViewById(R.id.imgbtn_brush4_toolbar);
        mBrush5 = findViewById(R.id.imgbtn_brush5_toolbar);

        // All toolbar buttons share one listener that dispatches on the view id.
        mColor1.setOnClickListener(mClickListener);
        mColor2.setOnClickListener(mClickListener);
        mColor3.setOnClickListener(mClickListener);
        mColor4.setOnClickListener(mClickListener);
        mColor5.setOnClickListener(mClickListener);
        mColor6.setOnClickListener(mClickListener);
        mColor7.setOnClickListener(mClickListener);
        mColor8.setOnClickListener(mClickListener);
        mColor9.setOnClickListener(mClickListener);
        mColor10.setOnClickListener(mClickListener);
        mColor11.setOnClickListener(mClickListener);
        mColor12.setOnClickListener(mClickListener);
        mColor13.setOnClickListener(mClickListener);
        mColor14.setOnClickListener(mClickListener);
        mColor15.setOnClickListener(mClickListener);
        mColor16.setOnClickListener(mClickListener);
        mUndoButton.setOnClickListener(mClickListener);
        mCancelButton.setOnClickListener(mClickListener);
        mDoneButton.setOnClickListener(mClickListener);
        mBrush1.setOnClickListener(mClickListener);
        mBrush2.setOnClickListener(mClickListener);
        mBrush3.setOnClickListener(mClickListener);
        mBrush4.setOnClickListener(mClickListener);
        mBrush5.setOnClickListener(mClickListener);

        // mX and mY hold the last accepted point in bitmap coordinates, and mPath is the stroke
        // being built. This state lives only in this listener.
        mEditImageView.setOnTouchListener(new View.OnTouchListener() {
            private float mX;
            private float mY;
            private Path mPath;

            // Each stroke gets its own Path and Paint, so later color or brush changes do not
            // alter earlier strokes.
            private void startTouch(float x, float y) {
                mPath = new Path();
                mPath.moveTo(x, y);

                Paint mPaint = new Paint();
                mPaint.setColor(Color.parseColor((String) mCurrentColorButton.getTag()));
                mPaint.setAntiAlias(true);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeWidth(mCurrentBrushSize);

                // Pushed on touch down, so the stroke shows while it is being drawn and one undo
                // removes it whole. The stack holds the same Path object that moveTouch keeps
                // extending.
                mLineSegStack.push(new LineSegment(mPath, mPaint));

                mX = x;
                mY = y;

                updateDisplay();
            }

            // Moves under 5 units on both axes are skipped without updating mX and mY, so small
            // steps add up until one passes the threshold. From (10,10) to (20,14), dx is 10, so
            // it calls quadTo(10,10,15,12) and (20,14) becomes the last point. A move from (10,10)
            // to (13,12) is ignored.
            private void moveTouch(float x, float y) {
                float mDx = Math.abs(x - mX);
                float mDy = Math.abs(y - mY);
                if (mDx >= 5 || mDy >= 5) {
                    // The last point is the control point and the midpoint to the new point is the
                    // end point, which gives a smoothed curve rather than straight jagged lines.
                    mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                    mX = x;
                    mY = y;
                }

                // Redraws even when the move was ignored.
                updateDisplay();
            }

            // The coordinates of the up event are not used. The path is closed off with a straight
            // line from the last midpoint to the last accepted point.
            private void upTouch() {
                mPath.lineTo(mX, mY);

                updateDisplay();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float mTouchX = event.getX();
                float mTouchY = event.getY();

                // Map view coordinates onto bitmap coordinates
                float mScaleX = mTempBitmap.getWidth() / (float) mEditImageView.getWidth();
                float mScaleY = mTempBitmap.getHeight() / (float) mEditImageView.getHeight();
                // With a bitmap 2000 pixels wide in a 500-pixel-wide view, the scale is 4, so a
                // touch at x=100 becomes x=400 on the bitmap.
                mTouchX = mTouchX * mScaleX;
                mTouchY = mTouchY * mScaleY;

                // Other actions are not handled but are still consumed by the return below.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startTouch(mTouchX, mTouchY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveTouch(mTouchX, mTouchY);
                        break;
                    case MotionEvent.ACTION_UP:
                        upTouch();
                        break;
                }
                // Returning true consumes ACTION_DOWN, so the view keeps receiving the move and up
                // events of the same gesture.
                return true;
            }
        });

        // The first render creates mTempBitmap before any touch, because onTouch divides by its
        // size.
        updateDisplay();
    }

    @Override
    protected void onDestroy() {
        // isFinishing is false when the screen is destroyed only to be recreated, so the entry is
        // kept for the new instance.
        if (isFinishing()) {
            BitmapHelper.removeBitmapById(getIntent().getExtras().getInt(BITMAP_KEY));
        }
        super.onDestroy();
    }

    /**
     * Divides the tag value by mEditImageView.getScale(). A tag of "20" with a scale of 2 gives a
     * width of 10. A non-integer tag throws NumberFormatException.
     */
    public void setBrushSize(String newSize) {
        mCurrentBrushSize = Integer.parseInt(newSize) / mEditImageView.getScale();
    }

    /**
     * Rebuilds the whole image on every call: it frees the previous composite, copies the source,
     * then paints every stored stroke. The cost grows with the number of strokes.
     */
    public void updateDisplay() {
        if (mTempBitmap != null) {
            mTempBitmap.recycle();
        }
        mTempBitmap = Bitmap.createBitmap(
                mEditImageBitmap.getWidth(),
                mEditImageBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        mEditImageCanvas = new Canvas(mTempBitmap);

        mEditImageCanvas.drawBitmap(mEditImageBitmap, 0, 0, null);
        for (LineSegment mSegment : mLineSegStack) {
            mEditImageCanvas.drawPath(mSegment.getPath(), mSegment.getPaint());
        }

        mEditImageView.setImageBitmap(mTempBitmap);

        // The undo icon is gray exactly when there is nothing to pop.
        if (mLineSegStack.empty()) {
            mUndoButton.setImageDrawable(getResources().getDrawable(R.drawable.undoungraytoolbutton));
        } else {
            mUndoButton.setImageDrawable(getResources().getDrawable(R.drawable.undotoolbutton));
        }
    }

    /**
     * Holds references rather than snapshots, so the path keeps growing through moveTouch after it
     * has been pushed.
     */
    class LineSegment {
        private Paint mPaint;
        private Path mPath;

        public LineSegment(Path newPath, Paint newPaint) {
            mPaint = newPaint;
            mPath = newPath;
        }

        public Paint getPaint() {
            return mPaint;
        }

        public Path getPath() {
            return mPath;
        }
    }

    class ToolbarClickListener implements View.OnClickListener {

        /**
         * Puts the given brush button back to its unpressed drawable. A button that is not one of
         * the five is left unchanged.
         */
        private void changeBrushHighlighted(ImageButton btn) {
            if (btn == mBrush1) {
                btn.setImageDrawable(getResources().getDrawable(R.drawable.brush1));
            } else if (btn == mBrush2) {
                btn.setImageDrawable(getResources().getDrawable(R.drawable.brush2));
            } else if (btn == mBrush3) {
                btn.setImageDrawable(getResources().getDrawable(R.drawable.brush3));
            } else if (btn == mBrush4) {
                btn.setImageDrawable(getResources().getDrawable(R.drawable.brush4));
            } else if (btn == mBrush5) {
                btn.setImageDrawable(getResources().getDrawable(R.drawable.brush5));
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // The empty check keeps pop from throwing EmptyStackException when there is nothing to
            // undo.
            case R.id.imgbtn_undo_toolbar:
                if (!mLineSegStack.isEmpty()) {
                    mLineSegStack.pop();
                    updateDisplay();
                }
                break;
            // Every color case follows the same order: blank the previous selection, mark the
            // clicked button, then store it. Clicking the already selected color therefore blanks
            // it first and marks it again, so it stays marked. All colors use the same circle
            // drawable.
            case R.id.imgbtn_color1_toolbar:
                ImageButton mColor1Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor1Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor1Btn;
                break;
            case R.id.imgbtn_color2_toolbar:
                ImageButton mColor2Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor2Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor2Btn;
                break;
            case R.id.imgbtn_color3_toolbar:
                ImageButton mColor3Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor3Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor3Btn;
                break;
            case R.id.imgbtn_color4_toolbar:
                ImageButton mColor4Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor4Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor4Btn;
                break;
            case R.id.imgbtn_color5_toolbar:
                ImageButton mColor5Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor5Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor5Btn;
                break;
            case R.id.imgbtn_color6_toolbar:
                ImageButton mColor6Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor6Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor6Btn;
                break;
            case R.id.imgbtn_color7_toolbar:
                ImageButton mColor7Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor7Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor7Btn;
                break;
            case R.id.imgbtn_color8_toolbar:
                ImageButton mColor8Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor8Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor8Btn;
                break;
            case R.id.imgbtn_color9_toolbar:
                ImageButton mColor9Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor9Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor9Btn;
                break;
            case R.id.imgbtn_color10_toolbar:
                ImageButton mColor10Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor10Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor10Btn;
                break;
            case R.id.imgbtn_color11_toolbar:
                ImageButton mColor11Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor11Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor11Btn;
                break;
            case R.id.imgbtn_color12_toolbar:
                ImageButton mColor12Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor12Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor12Btn;
                break;
            case R.id.imgbtn_color13_toolbar:
                ImageButton mColor13Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor13Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor13Btn;
                break;
            case R.id.imgbtn_color14_toolbar:
                ImageButton mColor14Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor14Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor14Btn;
                break;
            case R.id.imgbtn_color15_toolbar:
                ImageButton mColor15Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor15Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor15Btn;
                break;
            // Same selection steps as the other colors. Only the tag on the stored button decides
            // the color of the next stroke.
            case R.id.imgbtn_color16_toolbar:
                ImageButton mColor16Btn = (ImageButton) v;
                mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.blank_colorpalette));
                mColor16Btn.setImageDrawable(getResources().getDrawable(R.drawable.color1_circle));
                mCurrentColorButton = mColor16Btn;
                break;
            // cancel and done both finish the activity. Only done includes the strokes in the
            // returned bitmap.
            case R.id.btn_cancel_toolbar:
                cancel();
                break;
            case R.id.btn_done_toolbar:
                done();
                break;
            // The brush cases follow the same order as the colors: restore the old brush image,
            // press the new one, store it, then set the width from its tag. Reclicking the current
            // brush ends in the pressed state.
            case R.id.imgbtn_brush1_toolbar:
                ImageButton mBrush1Btn = (ImageButton) v;
                changeBrushHighlighted(mCurrentBrushButton);
                mBrush1Btn.setImageDrawable(getResources().getDrawable(R.drawable.brush1pressed));
                mCurrentBrushButton = mBrush1Btn;
                setBrushSize((String) v.getTag());
                break;
            case R.id.imgbtn_brush2_toolbar:
                ImageButton mBrush2Btn = (ImageButton) v;
                changeBrushHighlighted(mCurrentBrushButton);
                mBrush2Btn.setImageDrawable(getResources().getDrawable(R.drawable.brush2pressed));
                mCurrentBrushButton = mBrush2Btn;
                setBrushSize((String) v.getTag());
                break;
            case R.id.imgbtn_brush3_toolbar:
                ImageButton mBrush3Btn = (ImageButton) v;
                changeBrushHighlighted(mCurrentBrushButton);
                mBrush3Btn.setImageDrawable(getResources().getDrawable(R.drawable.brush3pressed));
                mCurrentBrushButton = mBrush3Btn;
                setBrushSize((String) v.getTag());
                break;
            case R.id.imgbtn_brush4_toolbar:
                ImageButton mBrush4Btn = (ImageButton) v;
                changeBrushHighlighted(mCurrentBrushButton);
                mBrush4Btn.setImageDrawable(getResources().getDrawable(R.drawable.brush4pressed));
                mCurrentBrushButton = mBrush4Btn;
                setBrushSize((String) v.getTag());
                break;
            // As with the other brushes, the new width applies only to strokes started after this
            // click.
            case R.id.imgbtn_brush5_toolbar:
                ImageButton mBrush5Btn = (ImageButton) v;
                changeBrushHighlighted(mCurrentBrushButton);
                mBrush5Btn.setImageDrawable(getResources().getDrawable(R.drawable.brush5pressed));
                mCurrentBrushButton = mBrush5Btn;
                setBrushSize((String) v.getTag());
                break;
            // Views other than the toolbar buttons listed above do nothing.
            default:
                break;
            }
        }
    }
}
