package com.Pelvadex.NPRStations.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Draw a pointer for a compass
 *
 */
public class CompassPointer extends PointerView {

	private float textOffset;

	private float textSize;

	private float radius;

	private float strokeWidth;

	private Path pointerPath;
	private Paint fillPaint;
	private Paint strokePaint;
	private Matrix matrix;

	private RectF arcBounds;
	private Rect textBounds;

	private float centerX;

	private float centerY;

	public CompassPointer(Context context) {
		super(context);
		init();
	}
	
	/**
	 * For layout inflation  
	 * @param context
	 * @param attrs
	 */
	public CompassPointer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CompassPointer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Allocate the drawing objects once.
	 */
	private void init() {
		pointerPath = new Path();
		pointerPath.incReserve(3);
		
		arcBounds = new RectF();
		textBounds = new Rect();
		matrix = new Matrix();
		
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	@Override
	protected void drawPointer(Canvas canvas,
			float rotation,
			double distance,
			int primaryColor, 
			int alternateColor) {
		// The path stays empty until the view gets a non-zero size, so nothing draws before
		// layout.
		if(pointerPath.isEmpty()) {
			return;
		}

		fillPaint.setColor(primaryColor);
		strokePaint.setColor(alternateColor);

		//paint the background circle
		fillPaint.setColor(Color.DKGRAY);
		fillPaint.setStyle(Style.FILL);
		// The fill stops at the inner edge of the halo. The halo is centred strokeWidth/2 inside
		// the radius so its outer edge lands on the radius. Example: radius 100 and stroke 4 give
		// fill to 96 and halo spanning 96–100.
		canvas.drawCircle(centerX, centerY, radius-strokeWidth, fillPaint);

		//paint a halo in the primary colour (white unless set)
		strokePaint.setColor(primaryColor);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(centerX, centerY, radius-(strokeWidth/2f), strokePaint);

		// Paired with the last restore, this undoes the compass rotation.
		canvas.save();
		//only the compass is rotated
		canvas.rotate(rotation, centerX, centerY);
		
		//set up for text output
		strokePaint.setColor(primaryColor);
		strokePaint.setStyle(Style.FILL);
		strokePaint.setTextSize(textSize);

		//paint text
		canvas.save();
		//N
		strokePaint.getTextBounds("N", 0, 1, textBounds);
		// Each letter sits at the top, its glyph top textOffset below the rim. The 90° rotations
		// add up, so E, S and W land right, bottom and left.
		canvas.drawText("N", centerX-textBounds.width()/2, centerY-radius+textOffset+textBounds.height(), strokePaint);
		//E
		strokePaint.getTextBounds("E", 0, 1, textBounds);
		canvas.rotate(90, centerX, centerY);
		canvas.drawText("E", centerX-textBounds.width()/2, centerY-radius+textOffset+textBounds.height(), strokePaint);
		//S
		strokePaint.getTextBounds("S", 0, 1, textBounds);
		canvas.rotate(90, centerX, centerY);
		canvas.drawText("S", centerX-textBounds.width()/2, centerY-radius+textOffset+textBounds.height(), strokePaint);
		//W
		strokePaint.getTextBounds("W", 0, 1, textBounds);
		canvas.rotate(90, centerX, centerY);
		canvas.drawText("W", centerX-textBounds.width()/2, centerY-radius+textOffset+textBounds.height(), strokePaint);
		// Undoes the 270° of letter rotations, so the pointer keeps only the compass rotation.
		canvas.restore();

		//draw pointer in the alternate colour (red unless set)
		strokePaint.setColor(alternateColor);
		canvas.drawPath(pointerPath, strokePaint);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Clearing the path makes drawPointer skip drawing until a real size arrives.
		if(w==0||h==0) {
			pointerPath.rewind();
			return;
		}

		int workingWidth = w-getPaddingLeft()-getPaddingRight();
		int workingHeight = h-getPaddingTop()-getPaddingBottom();
		
		// Uses the smaller padded side so the dial stays circular.
		float workingDimension = workingWidth<workingHeight?workingWidth:workingHeight;
		
		// Example: a dimension of 200 gives textOffset 8, textSize 30, strokeWidth 4 and radius
		// 100.
		textOffset = workingDimension*0.04f;
		textSize = workingDimension*0.15f;
		
		strokeWidth = workingDimension*0.02f;
		
		radius = workingDimension/2f;
		
		// Integer division truncates, so an odd width of 201 gives a half of 100.
		centerX = getPaddingLeft()+workingWidth/2;
		centerY = getPaddingTop()+workingHeight/2;
		
		//build the path on first layout, otherwise scale the existing one
		if(pointerPath.isEmpty()||oldw==0||oldh==0) {
			// A square a quarter of the radius wide around the centre; radius 100 gives 25.
			arcBounds.set(
					centerX-((radius*0.25f)/2f),
					centerY-((radius*0.25f)/2f),
					centerX+((radius*0.25f)/2f),
					centerY+((radius*0.25f)/2f));

			pointerPath.rewind();
			// The tip starts just below the N. The arc sweeps 0–180°, through the bottom from
			// right to left, and the final line closes back to the tip.
			pointerPath.moveTo(centerX, centerY-radius+textOffset+textSize);
			pointerPath.arcTo(arcBounds, 0, 180);
			pointerPath.lineTo(centerX, centerY-radius+textOffset+textSize);
		} else {
			//squashes our arrow if height is out of wack with width
			matrix.reset();
			// Scales about the old dial centre, then moves that centre onto the new one. Sizes are
			// recomputed above, but the path is only scaled.
			matrix.setScale((float)w/(float)oldw, (float)h/(float)oldh, centerX-(w-oldw)/2f, centerY-(h-oldh)/2f);
			matrix.postTranslate((w-oldw)/2f, (h-oldh)/2f);
			pointerPath.transform(matrix);
		}
	}
}
