/*
 * Runs a screen for placing coloured text notes on a bitmap, which is fetched from BitmapHelper by
 * the integer key passed in the launching intent. Notes live in a stack whose order is both the
 * drawing order and the undo order. Each change rebuilds a composite bitmap from the untouched
 * source plus every note and shows it in the image view. A touch listener hit-tests notes in
 * bitmap coordinates to drag them, and a short tap opens a dialog to update or delete one. Done or
 * Cancel registers a new bitmap with BitmapHelper, returns its key with RESULT_OK, and finishes.
 */
package com.oracle.pgbu.teammember.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.oracle.pgbu.teammember.R;
import com.oracle.pgbu.teammember.utils.BitmapHelper;
import com.oracle.pgbu.teammember.views.AdjustableImageView;

import java.util.Calendar;
import java.util.Iterator;
import java.util.Stack;

public class AnnotatePhotoWithTextActivity extends TeamMemberActivity {

    /**
     * Intent extra name used both for the incoming source bitmap key and for the outgoing result
     * bitmap key.
     */
    public static final String BITMAP_KEY = "bitmap_key";
    /**
     * Source image; it is only ever drawn from, so every redraw starts from the picture without
     * notes.
     */
    private Bitmap mEditImageBitmap;
    /**
     * Composite of the source plus all notes, rebuilt by updateDisplay and shown in the image
     * view; the touch listener also reads its size to map view coordinates to bitmap coordinates.
     */
    private Bitmap mTempBitmap;
    private Canvas mEditImageCanvas;
    private Button mAddNoteButton;
    private Button mDoneButton;
    private Button mCancelButton;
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
    private ImageButton mUndoButton;
    private ImageButton mCurrentColorButton;
    private AdjustableImageView mEditImageView;
    /**
     * Colour string taken from a swatch's tag; it is read only when a new TextItem is built.
     */
    private String mCurrentColor;
    /**
     * Notes from oldest (bottom) to newest (top); drawing walks it bottom to top, so newer notes
     * overlay older ones, and undo pops the top.
     */
    private Stack<TextItem> mTextItemStack;
    /**
     * Note picked by the last ACTION_DOWN; shared by the drag handling and the edit dialog
     * buttons, and set back to null when a drag or dialog ends.
     */
    private TextItem mtextItemInFocus;
    /**
     * Both builders are reused for every dialog, so each call sets title, view and buttons again
     * before create().
     */
    private AlertDialog.Builder mAddTextAlertDialogBuilder;
    private AlertDialog.Builder mEditAlertDialogBuilder;


    /**
     * One note: its text, its baseline origin in bitmap pixels, and a Paint whose colour and size
     * are fixed when it is constructed.
     */
    class TextItem {
        private Paint mPaint;
        private String mTextContent;
        private int mXCoordinate;
        private int mYCoordinate;


        public TextItem(String textContent, int xCoordinate, int yCoordinate) {
            this.mTextContent = textContent;
            this.mXCoordinate = xCoordinate;
            this.mYCoordinate = yCoordinate;

            // The colour comes from mCurrentColor at creation, so choosing another swatch later
            // changes only notes added afterwards.
            mPaint = new Paint();
            mPaint.setColor(Color.parseColor(mCurrentColor));
            // Text size is 40sp converted to bitmap pixels, so a note looks the same size on
            // screen whatever the image view's scale.
            mPaint.setTextSize(toDisplayPixels(TypedValue.COMPLEX_UNIT_SP, 40.0f));
        }
        /**
         * Converts a size in the given unit to pixels on the bitmap, taking the image view's scale into account.
         *
         * @param unit the TypedValue unit of the value, e.g. TypedValue.COMPLEX_UNIT_SP for scaled pixels
         * @param value the size in the given unit
         * @return the size in bitmap pixels
         */
        public int toDisplayPixels(int unit, float value) {
            // applyDimension converts using the system display metrics, then the result is divided
            // by the view's scale; for example, with a scaled density of 2 and a scale of 0.5,
            // 40sp gives 80 screen pixels and 160 bitmap pixels.
            return (int) (TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics())
                    / mEditImageView.getScale());
        }
        public Paint getPaint() {
            return mPaint;
        }

        public String getTextContent() {
            return mTextContent;
        }

        public int getXCoordinate() {
            return mXCoordinate;
        }

        public int getYCoordinate() {
            return mYCoordinate;
        }

        public void setTextContent(String textContent) {
            this.mTextContent = textContent;
        }

        public void setXCoordinate(int xCoordinate) {
            this.mXCoordinate = xCoordinate;
        }

        public void setYCoordinate(int yCoordinate) {
            this.mYCoordinate = yCoordinate;
        }
    }

    /**
     * One listener handles every button on the screen, dispatching on the view id.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {


                // Popping the top removes the newest note, or the last edited one, because
                // updating a note moves it to the top.
                case R.id.editImageUndoButton:
                    if(!mTextItemStack.isEmpty()) {
                        mTextItemStack.pop();
                        updateDisplay();
                    }
                    break;
                case R.id.editImageAddNoteButton:
                    addNode();
                    break;
                case R.id.editImageDoneButton:
                    done();
                    break;
                case R.id.editImageCancelButton:
                    cancel();
                    break;
                case R.id.editImageColor1:
                case R.id.editImageColor10:
                case R.id.editImageColor11:
                case R.id.editImageColor12:
                case R.id.editImageColor13:
                case R.id.editImageColor14:
                case R.id.editImageColor15:
                case R.id.editImageColor16:
                case R.id.editImageColor2:
                case R.id.editImageColor3:
                case R.id.editImageColor4:
                case R.id.editImageColor5:
                case R.id.editImageColor6:
                case R.id.editImageColor7:
                case R.id.editImageColor8:
                case R.id.editImageColor9:
                    // Swaps the highlight from the previously chosen swatch to the tapped one
                    // before recording the new colour.
                    ImageButton colorButton = (ImageButton)view;
                    mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.color));
                    colorButton.setImageDrawable(getResources().getDrawable(R.drawable.color_selected));
                    mCurrentColorButton = colorButton;
                    // The swatch tag holds the colour string that Color.parseColor will later read
                    // in the TextItem constructor.
                    changeColor(view.getTag().toString());
                    // Only these five swatches trigger a redraw here; in either case existing
                    // notes keep their own Paint colour.
                    if(view.getId() == R.id.editImageColor1 || view.getId() == R.id.editImageColor2 ||
                            view.getId() == R.id.editImageColor3 || view.getId() == R.id.editImageColor4 ||
                            view.getId() == R.id.editImageColor5) {
                        updateDisplay();
                    }

                    break;

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButtonClickListener buttonListener = new ButtonClickListener();
        mEditImageView = findViewById(R.id.activity_annotatephoto_with_text_imageview);
        mUndoButton = findViewById(R.id.editImageUndoButton);
        mAddNoteButton = findViewById(R.id.editImageAddNoteButton);

        mColor1 = findViewById(R.id.editImageColor1);
        // The first swatch is the starting colour and starts out highlighted.
        mCurrentColor = (String)mColor1.getTag();
        mCurrentColorButton = mColor1;
        mCurrentColorButton.setImageDrawable(getResources().getDrawable(R.drawable.color_selected));
        mColor2 = findViewById(R.id.editImageColor2);
        mColor3 = findViewById(R.id.editImageColor3);
        mColor4 = findViewById(R.id.editImageColor4);
        mColor5 = findViewById(R.id.editImageColor5);
        mColor6 = findViewById(R.id.editImageColor6);
        mColor7 = findViewById(R.id.editImageColor7);
        mColor8 = findViewById(R.id.editImageColor8);
        mColor9 = findViewById(R.id.editImageColor9);
        mColor10 = findViewById(R.id.editImageColor10);
        mColor11 = findViewById(R.id.editImageColor11);
        mColor12 = findViewById(R.id.editImageColor12);
        mColor13 = findViewById(R.id.editImageColor13);
        mColor14 = findViewById(R.id.editImageColor14);
        mColor15 = findViewById(R.id.editImageColor15);
        mColor16 = findViewById(R.id.editImageColor16);

        mDoneButton = findViewById(R.id.editImageDoneButton);
        mCancelButton = findViewById(R.id.editImageCancelButton);
        mtextItemInFocus = null;

        // The stack and both dialog builders must exist before any click or touch can arrive.
        mTextItemStack = new Stack<TextItem>();
        mAddTextAlertDialogBuilder = new AlertDialog.Builder(this);
        mEditAlertDialogBuilder = new AlertDialog.Builder(this);

        //set click listeners for all buttons
        mUndoButton.setOnClickListener(buttonListener);
        mAddNoteButton.setOnClickListener(buttonListener);
        mColor1.setOnClickListener(buttonListener);
        mColor2.setOnClickListener(buttonListener);
        mColor3.setOnClickListener(buttonListener);
        mColor4.setOnClickListener(buttonListener);
        mColor5.setOnClickListener(buttonListener);
        mColor6.setOnClickListener(buttonListener);
        mColor7.setOnClickListener(buttonListener);
        mColor8.setOnClickListener(buttonListener);
        mColor9.setOnClickListener(buttonListener);
        mColor10.setOnClickListener(buttonListener);
        mColor11.setOnClickListener(buttonListener);
        mColor12.setOnClickListener(buttonListener);
        mColor13.setOnClickListener(buttonListener);
        mColor14.setOnClickListener(buttonListener);
        mColor15.setOnClickListener(buttonListener);
        mColor16.setOnClickListener(buttonListener);
        mDoneButton.setOnClickListener(buttonListener);
        mCancelButton.setOnClickListener(buttonListener);


        // Touch handling is a small state machine: DOWN picks the note under the finger, MOVE
        // drags it, UP tells a tap from a drag by how long the press lasted.
        mEditImageView.setOnTouchListener(new View.OnTouchListener() {
            private int xTouchDiff;
            private int yTouchDiff;
            // True while an edit dialog is open, so a second tap cannot open another; the cancel
            // and dismiss listeners set it back to false.
            private Boolean dialogLock = false;
            //maximum ms for click to be considered as a click
            private static final int MAX_CLICK_DURATION = 200;
            private long startClickTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                final int MOTION_EVENT = event.getAction();
                switch (MOTION_EVENT) {

                        case MotionEvent.ACTION_DOWN:
                            startClickTime = Calendar.getInstance().getTimeInMillis();
                            // Maps view coordinates linearly onto the whole bitmap; for example, a
                            // 2000-pixel-wide bitmap in a 1000-pixel-wide view gives a ratio of 2,
                            // so a touch at x=300 becomes bitmap x=600.
                            float xConversionRatio = ((float) mTempBitmap.getWidth()) / mEditImageView.getWidth();
                            float yConversionRatio = ((float) mTempBitmap.getHeight()) / mEditImageView.getHeight();
                            Rect textRect;
                            TextItem currentItem;
                            //refresh the editimageview
                            mEditImageView.setImageBitmap(mTempBitmap);

                            // The stack iterator runs from oldest to newest and stops at the first
                            // hit, so where notes overlap the oldest one under the finger is
                            // chosen.
                            for (Iterator<TextItem> item = mTextItemStack.iterator(); item.hasNext(); ) {

                                currentItem = item.next();
                                textRect = new Rect();
                                //Retrieve text's boundary after converting it to bounding box.
                                currentItem.getPaint().getTextBounds(currentItem.getTextContent(), 0,
                                        currentItem.getTextContent().length(), textRect);

                                // getTextBounds measures relative to a baseline origin at (0,0),
                                // with the top negative, so offsetting by the note's stored
                                // baseline point gives its box in bitmap pixels.
                                textRect.offset(currentItem.getXCoordinate(), currentItem.getYCoordinate());

                                if (textRect.contains((int) ((event.getX()) * xConversionRatio), (int) ((event.getY()) * yConversionRatio))) {
                                    mtextItemInFocus = currentItem;

                                    // Keeps the finger's offset from the note's origin so the note
                                    // does not jump under the finger; for a note at (500,400)
                                    // touched at (520,380), both offsets are 20.
                                    xTouchDiff = (int) ((event.getX()) * xConversionRatio - mtextItemInFocus.getXCoordinate());
                                    yTouchDiff = (int) (mtextItemInFocus.getYCoordinate() - (event.getY()) * yConversionRatio);

                                    break;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:

                            // With no note picked on DOWN, a move does nothing.
                            if (mtextItemInFocus != null) {

                                xConversionRatio = ((float) mTempBitmap.getWidth()) / mEditImageView.getWidth();
                                yConversionRatio = ((float) mTempBitmap.getHeight()) / mEditImageView.getHeight();

                                // Applies the saved offsets to the new touch point; continuing the
                                // example, a move to (620,480) places the note at (600,500),
                                // followed by a full redraw.
                                mtextItemInFocus.setXCoordinate((int) ((event.getX()) * xConversionRatio) - xTouchDiff);
                                mtextItemInFocus.setYCoordinate((int) ((event.getY()) * yConversionRatio) + yTouchDiff);
                                updateDisplay();
                            }

                            break;

                        case MotionEvent.ACTION_UP:
                            // Press duration is measured from the time saved on ACTION_DOWN.
                            long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;

                            // A press shorter than 200 ms on a note counts as a tap and opens the
                            // edit dialog; a longer one was a drag, and the else branch only drops
                            // the focus.
                            if (clickDuration < MAX_CLICK_DURATION && mtextItemInFocus != null) {
                                //click event has occurred
                                mEditAlertDialogBuilder.setTitle(R.string.modify_text_title);

                                // The field starts with the note's current text and the cursor at
                                // its end.
                                final EditText editText = new EditText(getApplicationContext());
                                editText.setText(mtextItemInFocus.getTextContent());
                                editText.setSelection(editText.getText().length());
                                mEditAlertDialogBuilder.setView(editText);
                                // Empty text leaves the note unchanged; otherwise the note is
                                // moved to the top of the stack, so it draws last and is the first
                                // undone.
                                mEditAlertDialogBuilder.setPositiveButton("Update", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Update button tapped
                                        if (!(editText.getText().length() == 0)) {//empty input, do nothing

                                                mtextItemInFocus.setTextContent(editText.getText().toString());

                                                // Pops until the focused note is reached, so that
                                                // note must still be in the stack; for [A,B,C]
                                                // editing B, C and B go to the temporary stack, B is
                                                // dropped, C is restored, giving [A,C], and B is
                                                // then pushed, giving [A,C,B].
                                                TextItem item = null;
                                                Stack<TextItem> tempStack = new Stack<>();

                                                //remove the text item to be changed from the stack
                                                while (item != mtextItemInFocus) {
                                                    item = mTextItemStack.pop();
                                                    tempStack.push(item);
                                                }

                                                if (!tempStack.isEmpty()) {
                                                    tempStack.pop(); //do not push mtextItemInFocus named object
                                                }

                                                while (!tempStack.empty()) {
                                                    mTextItemStack.push(tempStack.pop());
                                                }
                                                //put the item with updated text back into the stack
                                                mTextItemStack.push(mtextItemInFocus);
                                        }
                                        // Redraw and clearing the focus happen whether or not the
                                        // text changed.
                                        updateDisplay();
                                        mtextItemInFocus = null;
                                        dialog.dismiss();
                                    }

                                });
                                // cancel() also fires the dialog's cancel listener, which resets
                                // dialogLock and the focus again.
                                mEditAlertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Cancel button tapped
                                        mtextItemInFocus = null;
                                        dialog.cancel();

                                    }

                                });

                                mEditAlertDialogBuilder.setNeutralButton("Delete", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Same search as the update path, but the focused note is
                                        // not pushed back; for [A,B,C] deleting B leaves [A,C],
                                        // with the other notes in their old order.
                                        TextItem item = null;
                                        Stack<TextItem> tempStack = new Stack<>();
                                        //remove the text item to be deleted from the stack
                                        while (item != mtextItemInFocus) {
                                            item = mTextItemStack.pop();
                                            tempStack.push(item);
                                        }

                                        tempStack.pop(); //do not put this item back for deletion
                                        //put the remaining item back into the stack
                                        while (!tempStack.empty()) {
                                            mTextItemStack.push(tempStack.pop());
                                        }
                                        updateDisplay();
                                        mtextItemInFocus = null;
                                        dialog.dismiss();
                                    }
                                });


                                // A new dialog is created on every tap, even when dialogLock later
                                // stops it from being shown.
                                final AlertDialog dialog = mEditAlertDialogBuilder.create();

                                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                    @Override
                                    public void onShow(DialogInterface dialogInterface) {
                                        // The button exists only once the dialog is showing, which
                                        // is why the watcher is attached in onShow; unlike the add
                                        // dialog it starts enabled, because the field already
                                        // holds text.
                                        Button okbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                        editText.addTextChangedListener(new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                Button positiveButton = okbutton;
                                                if (editText.getText().length() == 0) {
                                                    positiveButton.setEnabled(false);
                                                } else {
                                                    positiveButton.setEnabled(true);
                                                }
                                            }

                                            @Override
                                            public void afterTextChanged(Editable s) {

                                            }
                                        });
                                    }
                                });

                                // Runs on Cancel or the back key, freeing the lock and dropping
                                // the focused note.
                                dialog.setOnCancelListener (new DialogInterface.OnCancelListener(){
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            dialogLock = false;
                                            mtextItemInFocus = null;
                                        }
                                   });

                                // Runs on every close, including after cancel, so the lock is
                                // always released.
                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
                                        @Override
                                        public void onDismiss(DialogInterface alertDialog) {
                                            dialogLock = false;
                                        }
                                });

                                //Ensure that only one alert dialogue is invoked.
                                if(!dialogLock) {
                                    // Taps outside the dialog do not close it, so it closes only
                                    // through its buttons or the back key.
                                    dialogLock = true;
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                }

                            }
                            else if (clickDuration >= MAX_CLICK_DURATION && mtextItemInFocus != null){
                                // Ends a drag so the next touch starts with no note picked.
                                mtextItemInFocus = null;
                            }

                        break;

                }
                // Returning true consumes every event, so MOVE and UP keep coming after DOWN.
                return true;
            }
        });


        Intent intent = getIntent();
        // The caller must supply this extra as an Integer; the same key is read again in
        // onDestroy.
        Integer bitmapKey = (Integer) intent.getExtras().get(BITMAP_KEY);
        mEditImageBitmap = BitmapHelper.getBitmapById(bitmapKey);
        // An empty composite is created first, so the touch listener's size lookups and
        // updateDisplay's recycle both find a bitmap.
        mTempBitmap = Bitmap.createBitmap(mEditImageBitmap.getWidth(), mEditImageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mEditImageCanvas = new Canvas(mTempBitmap);
        updateDisplay();


    }

    @Override
    protected void onDestroy() {
        // The bitmap stays in the cache while the screen is only recreated (e.g. rotated).
        if (isFinishing()) {
            // Reads the key from the launching intent, so this removes the source entry, not the
            // result entry registered in done or cancel.
            BitmapHelper.removeBitmapById((Integer) getIntent().getExtras().get(BITMAP_KEY));//Remove bitmap from cache
        }
        super.onDestroy();
    }

    /**
     * Change the color of the text. Called when user selects a different color.
     *
     * @param hexColor the hex color code in string
     */
    public void changeColor(String hexColor) {
        // Only records the colour; nothing is redrawn and no existing note changes.
        mCurrentColor = hexColor;
    }


    @Override
    protected void initializeActivityView() {
        super.initializeActivityView();
        // The layout is set here, so the findViewById calls in onCreate rely on this running
        // inside super.onCreate.
        setContentView();
    }

    public void setContentView() {
        // Passes the layout id to the base Activity implementation.
        super.setContentView(R.layout.activity_annotatephoto_with_text);
    }

    /**
     * Adds a textItem to the stack.
     */
    public void addNode() {
        // Builds a fresh prompt on each tap of the add button, using the shared builder.
        mAddTextAlertDialogBuilder.setTitle(R.string.add_note_title);
        TextView promptText = new TextView(this);
        promptText.setText(R.string.add_note_message);
        mAddTextAlertDialogBuilder.setView(promptText);
        mAddTextAlertDialogBuilder.setMessage(R.string.add_note_message);
        final EditText editText = new EditText(this);
        // This setView replaces the TextView set above, so the prompt appears through setMessage
        // and the dialog's view is the input field.
        mAddTextAlertDialogBuilder.setView(editText);

        mAddTextAlertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            // Button OK
            public void onClick(DialogInterface dialog, int which) {

                if (!(editText.getText().length() == 0)){//empty input, do nothing

                    // A new note uses the current colour and has its baseline starting point at
                    // the centre of the canvas.
                    mTextItemStack.push(new TextItem(editText.getText().toString(), mEditImageCanvas.getWidth()/2, mEditImageCanvas.getHeight()/2));
                }
                dialog.dismiss();
                updateDisplay();
            }
        });

        mAddTextAlertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Button Cancel
                dialog.cancel();
            }
        });

        /**
         * When dialog shows, disable positivebutton
         */
        final AlertDialog dialog = mAddTextAlertDialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
        @Override
        public void onShow(DialogInterface dialogInterface) {
            final Button okbutton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // OK starts disabled because the field is empty, and the watcher enables it only while
            // the field holds text.
            okbutton.setEnabled(false);
            editText.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before,int count) {
                okbutton.setEnabled(!(editText.getText().length() == 0));
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    });
        // Unlike the edit dialog, this one has no lock, so each tap of the add button opens
        // another dialog.
        dialog.show();
    }

    /**
     * Apply the changes to the image in image view and exit the dialog box
     */
    public void done() {


        Intent returnIntent = new Intent();
        // The result goes on a fresh bitmap, built the same way as the preview in updateDisplay.
        mTempBitmap = Bitmap.createBitmap(mEditImageBitmap.getWidth(), mEditImageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mEditImageCanvas = new Canvas(mTempBitmap);
        mEditImageCanvas.drawBitmap(mEditImageBitmap, 0, 0, null);

        //Draw the note text onto the temp bitmap in the canvas
        for (TextItem textItem: mTextItemStack){
            mEditImageCanvas.drawText(textItem.getTextContent(),textItem.getXCoordinate(),
                    textItem.getYCoordinate(),textItem.getPaint());
        }

        // The composite is registered with BitmapHelper, and only its integer key travels back in
        // the result intent.
        Integer tempKey = BitmapHelper.putBitmap(mTempBitmap);
        returnIntent.putExtra(BITMAP_KEY, tempKey.intValue());

        // The result is set before finish() so the caller receives it.
        setResult(RESULT_OK, returnIntent);

        // The source is no longer needed once the result holds its own copy.
        if(mEditImageBitmap != null && !mEditImageBitmap.isRecycled()) {
            mEditImageBitmap.recycle();
        }
        finish();
    }

    /**
     * Return a copy of the original image without the text notes and exit.
     *
     */
    public void cancel() {
        Intent returnIntent = new Intent();

        // Copies the source without any notes, so cancelling still hands the caller a new bitmap
        // under a new key.
        mTempBitmap = Bitmap.createBitmap(mEditImageBitmap.getWidth(), mEditImageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mEditImageCanvas = new Canvas(mTempBitmap);
        mEditImageCanvas.drawBitmap(mEditImageBitmap, 0, 0, null);

        Integer tempKey = BitmapHelper.putBitmap(mTempBitmap);
        returnIntent.putExtra(BITMAP_KEY, tempKey.intValue());

        // Cancel also reports RESULT_OK; the caller tells the outcomes apart only by the returned
        // bitmap.
        setResult(RESULT_OK, returnIntent);

        if(mEditImageBitmap != null && !mEditImageBitmap.isRecycled()) {
            mEditImageBitmap.recycle();
        }
        finish();
    }

    /**
     * Update the edit display when a change is made to the bitmap
     */
    public void updateDisplay() {
        //clear out the canvas and redraw content from the original bitmap
        if (mTempBitmap != null) {
            // The previous composite is released before being replaced; the image view is pointed
            // at the new one below.
            mTempBitmap.recycle();
        }

        // The new composite always matches the source's dimensions, which the touch mapping and
        // note coordinates rely on.
        mTempBitmap = Bitmap.createBitmap(mEditImageBitmap.getWidth(), mEditImageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mEditImageCanvas = new Canvas(mTempBitmap);
        mEditImageCanvas.drawBitmap(mEditImageBitmap, 0, 0, null);

        //Draw all the note text onto the temp bitmap in the canvas
        for (TextItem textItem: mTextItemStack){
            // Each note is drawn with its baseline at its stored point, in stack order, so later
            // notes overlay earlier ones.
            mEditImageCanvas.drawText(textItem.getTextContent(),textItem.getXCoordinate(),
                    textItem.getYCoordinate(),textItem.getPaint());
        }
        mEditImageView.setImageBitmap(mTempBitmap);

        //show the Undo button as disabled when there are no text items
        if (mTextItemStack.empty()) {
            // The undo icon shows the disabled image when the stack is empty; the button still
            // receives clicks, and the click handler ignores undo on an empty stack.
            mUndoButton.setImageDrawable(getResources().getDrawable(R.drawable.undo_disabled));
        } else {
            mUndoButton.setImageDrawable(getResources().getDrawable(R.drawable.undo));
        }
    }
}
