/*
 * Draws a ring-shaped progress chart: a full circle in the track colour, a coloured arc for the
 * progress starting at the top, then a white filled disc over the middle. The setters only store
 * values, and onDraw reads them at the next draw.
 */
package com.oracle.pgbu.teammember.pickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.oracle.pgbu.teammember.TeamMemberApplication;

public class PiechartView extends View {
	
	private Paint mBgPaints = new Paint();
    private int pieWidth = 90;
    //percent
    private double percent = 0;
    private RectF mOvals;
    private int backgroundColor;
    private int pieColor;
    public static final String GREEN_COLOR = "#80CF00";
    public static final String RED_COLOR = "#E20C0B";
    public static final String BACKGROUND_GREY = "#A1A1A1";
    public static final String BACKGROUND_GREY_DARK = "#3C4352";
    /**
     * 10dp converted to pixels once, when the class loads, from the application context's display
     * metrics; every instance shares it.
     */
    static float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, 
    		TeamMemberApplication.getAppContext().getResources().getDisplayMetrics());
    
	public PiechartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Insets the oval from the view edges to leave room for the stroke; with the default width
		// of 90, integer division makes it span 10 to 80 pixels.
		mOvals = new RectF(pieWidth/6-5,pieWidth/6-5, pieWidth*5/6+5,pieWidth*5/6+5 );
		backgroundColor=Color.rgb(194, 194, 194);
		pieColor=Color.rgb(61, 71, 79);
	}

	public PiechartView(Context context, int width) {
        super(context);
        this.pieWidth = width;
        setLayoutParams(new ViewGroup.LayoutParams(width, width));
        mOvals = new RectF(width/6-5,width/6-5, width*5/6+5,width*5/6+5 );
        backgroundColor=Color.rgb(194, 194, 194);
        pieColor=Color.rgb(61, 71, 79);
    }
    
    public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getPieColor() {
		return pieColor;
	}

	public int getPieWidth() {
		return pieWidth;
	}
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mBgPaints.setAntiAlias(true);
        mBgPaints.setStyle(Paint.Style.STROKE);
        mBgPaints.setColor(Color.rgb(255, 255, 255));
        mBgPaints.setStrokeCap(Paint.Cap.BUTT);
        mBgPaints.setStrokeWidth(strokeWidth);
        //Draw back ground
        canvas.drawArc(mOvals, 0, 360, true, mBgPaints);
        mBgPaints.setColor(backgroundColor);
        canvas.drawArc(mOvals, 0, 360, true, mBgPaints);
        //draw percentage
        mBgPaints.setColor(pieColor);
        // Starts at 270 degrees, the top, and sweeps clockwise by percent taken directly as
        // degrees, so a full ring needs 360, not 100.
        canvas.drawArc(mOvals, 270, (float)percent, false, mBgPaints);
        //Draw hole
        mBgPaints.setStyle(Paint.Style.FILL);
        mBgPaints.setColor(Color.rgb(255, 255, 255));
        // The stroke is centred on the oval's edge, so this white disc covers the inner half of
        // each stroke and the centre; only the outer half stays visible as the ring.
        canvas.drawArc(mOvals, 0, 360, true, mBgPaints);
    }
    
    /**
     * Replaces View.setBackgroundColor: it only stores the track colour and does not change the
     * view's own background.
     */
    @Override
    public void setBackgroundColor(int color) {
    	this.backgroundColor=color;
	}
    
    public void setPercent(double percent) {
        this.percent = percent;
    }

	public void setPieColor(int color) {
		this.pieColor=color;
	}
	public void setPieWidth(int pieWidth) {
		this.pieWidth = pieWidth;
	}
	
}
