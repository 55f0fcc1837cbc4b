/*
 * Draws a teardrop-shaped pointer with its tip rotated toward the target and the distance written
 * in its round body. onLayout builds the path around the origin and picks a text size that fits;
 * drawPointer then translates the path to the view centre and rotates it. The distance setters
 * keep a label that is capped at "999+" before passing the value on to PointerView.
 */
package com.Pelvadex.NPRStations.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Draw a pointer shaped like a teardrop
 *
 */
public class TeardropPointer extends PointerView {

	
	/**
	 * Each instance has its own path, paints and text size, set when it lays out.
	 */
	private RectF circleBounds;
	private RectF notchBounds;
	private Paint fillPaint;
	private Paint strokePaint;
	private Rect textBounds;
	private Path teardropPath;
	
	/**
	 * drawPointer here reads this field, not the label kept in PointerView.
	 */
	private String label;

	/**
	 * @param context
	 */
	public TeardropPointer(Context context) {
		super(context);
		init(context);
	}
	
	public TeardropPointer(Context context, AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}

	public TeardropPointer(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init(context);
	}
	
	private void init(Context context) {
		label = "?";
		
		// textBounds stands guard for the drawing fields, which are created together.
		if(textBounds==null) {
			textBounds = new Rect();
			
			circleBounds = new RectF();
			notchBounds = new RectF();
			
			fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			teardropPath = new Path();
			teardropPath.incReserve(4);
		}
	}
	
	@Override
	protected void drawPointer(Canvas canvas,
			float rotation,
			double distance,
			int primaryColor,
			int alternateColor) {
		// The path stays empty until the first layout that changes the bounds, so nothing is drawn
		// before then.
		if(teardropPath.isEmpty()) {
			return;
		}
		
		canvas.save();
		// The path is centred on the origin, so it is moved to the view centre and rotated about
		// that point.
		canvas.translate(getWidth()/2, getHeight()/2);
		canvas.rotate(rotation);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(primaryColor);
		canvas.drawPath(teardropPath, fillPaint);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setColor(alternateColor);
		// A width of 0 gives a hairline outline.
		strokePaint.setStrokeWidth(0f);
		canvas.drawPath(teardropPath,strokePaint);
		canvas.restore();
		
		//distance
		strokePaint.setStyle(Style.FILL);
		strokePaint.getTextBounds(label, 0, label.length(), textBounds);
		// The text keeps the colour set for the outline and the size chosen in onLayout, and is
		// centred by its measured bounds.
		canvas.drawText(label, getWidth()/2-textBounds.width()/2, getHeight()/2+textBounds.height()/2, strokePaint);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(!changed) {
			return;
		}
		
		// Leaves 10 pixels of margin across each axis.
		int workingWidth = r-l-10;
		int workingHeight = b-t-10;
		
		
		if(workingWidth==0||workingHeight==0) {
			return;
		}
		
		float center = 0;
		float safeRadius;
		if(workingWidth<workingHeight) {
			safeRadius = workingWidth/2f;
		} else {
			safeRadius = workingHeight/2f;
		}
		
		// For example, a 310×410 layout gives a working area of 300×400, a safeRadius of 150 and a
		// medianRadius of about 100.
		float medianRadius = 0.6667f*safeRadius;
		
		// This is cos 45° times medianRadius, about 70.7 in the example, so circleBounds is a
		// square about 141 pixels wide.
		float offset = medianRadius*(float)Math.cos((float)Math.PI/4f);
		
		//configure circle part of teardrop
		circleBounds.set(center-offset, center-offset, center+offset, center+offset);
		//configure teardrop notch
		float notchWidth = medianRadius/16f;
		// The notch is a small circle at the top edge, spanning y from -safeRadius to about -137.5
		// in the example. It forms the tip.
		notchBounds.set(center-notchWidth, center-safeRadius, center+notchWidth, center-safeRadius+(2f*notchWidth));
		
		//draw the teardrop
		teardropPath.rewind();
		// Starts at the bottom of the circle. Each arcTo joins its arc to the previous point with
		// a line, so the sides run straight up to the notch.
		teardropPath.moveTo(center, center+offset);
		teardropPath.arcTo(circleBounds, 90f, 120f);
		teardropPath.arcTo(notchBounds, 180f, 180f);
		teardropPath.arcTo(circleBounds, 340f, 120f);

		
		// The 20-pixel inset keeps the text off the teardrop outline.
		float maxTextWidth = circleBounds.width()-20f;
		float maxTextHeight = circleBounds.height()-20f;
		
		//hunt for the largest font size whose text fits inside the circle
		for(int i=50;i>0;i--) {
			// Tries sizes from 50 down and keeps the first that fits. If none fit, the size ends
			// at 1.
			strokePaint.setTextSize(i);
			strokePaint.measureText("9999999999");
			// Four characters, as wide as the longest label, "999+".
			strokePaint.getTextBounds("9999999999", 0, 4, textBounds);
			if(textBounds.width()<=maxTextWidth&&textBounds.height()<=maxTextHeight) {
				break;
			}
		}
	}
	
	@Override
	public void setDistance(double distance) {
		if(Double.compare(distance,getDistance())!=0) {
			// Compared with the old distance before super stores the new one. With conversion
			// 0.621, 1609.3 shows "999" but 1700 shows "999+".
			label = ""+((int)(distance*getDistanceConversion())>=1000?"999+":(int)(distance*getDistanceConversion()));
		}
		super.setDistance(distance);
	}
	
	@Override
	public void setDistanceConversion(double distanceConversion) {
		if(Double.compare(distanceConversion,getDistanceConversion())!=0) {
			// The cap uses the stored raw distance with the new conversion.
			label = ""+((int)(getDistance()*distanceConversion)>=1000?"999+":(int)(getDistance()*distanceConversion));
		}
		super.setDistanceConversion(distanceConversion);
	}
}
