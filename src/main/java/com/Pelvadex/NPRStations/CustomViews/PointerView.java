/*
 * A custom view that draws a direction pointer rotated to bearing − deviceBearing + offset, with
 * an integer distance label at its centre. The setters only store values, and draw() reads them on
 * each pass and hands them to drawPointer. Subclasses override drawPointer to draw their own
 * shapes from the rotation, the converted distance and the two colours.
 */
package com.Pelvadex.NPRStations.CustomViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base class for other pointer views. This class draws a pointer line and the distance number
 * in the middle of the canvas.
 * 
 *
 */
public class PointerView extends View {

	/**
	 * Both bearings and the offset are in degrees; rotation is clockwise through Canvas.rotate.
	 */
	private float bearing;
	private float deviceBearing;
	private float offset;
	private double distance;
	/**
	 * Multiplies the raw distance before it is shown. The default of 1 shows the raw value.
	 */
	private double distanceConversion = 1;
	private int primaryColor = Color.WHITE;
	private int alternateColor = Color.RED;
	
	private String label;
	
	/**
	 * Static, so every PointerView shares one Paint and Rect. Each draw sets every paint property
	 * it relies on before using it.
	 */
	private static Paint paint;
	private static Rect textBounds;

	public PointerView(Context context) {
		super(context);
		init();
	}
	
	/**
	 * @param context
	 * @param attrs
	 */
	public PointerView(Context context, AttributeSet attrs) {
		super(context,attrs);
		init();
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public PointerView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		init();
	}

	private void init() {
		// "?" stays on screen until a distance different from the current one is set. On a new
		// view, setDistance(0) keeps "?" because the stored distance already starts at 0.
		label = "?";
		
		if(paint==null) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textBounds = new Rect();
		}
	}

	protected void drawPointer(Canvas canvas,
			float rotation, 
			double distance, 
			int primaryColor, 
			int alternateColor) {
		int xCenter = getWidth()/2;
		int yCenter = getHeight()/2;
		
		// A view smaller than 2 pixels on either axis has a zero half-size and draws nothing.
		if(xCenter==0||yCenter==0) { //Don't touch the canvas if there's no where to touch
			return;
		}

		//draw pointer line
		paint.setColor(primaryColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(5f);
		canvas.save();
		canvas.rotate(rotation, xCenter, yCenter);
		// At zero rotation the line runs from the centre straight up to the top edge.
		canvas.drawLine(xCenter, yCenter, xCenter, 0, paint);
		canvas.restore();

		//draw the text
		paint.setColor(alternateColor);
		paint.setStyle(Style.FILL);
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(22f);
		paint.getTextBounds(label, 0, label.length(), textBounds);
		canvas.drawText(label,xCenter,yCenter+textBounds.height()/2,paint);
	}
	
	public void draw(Canvas c) {
		// Background, foreground and scrollbars first; the pointer is drawn over them.
		super.draw(c);
		// For example, bearing 90, deviceBearing 30 and offset 0 turn the pointer 60 degrees
		// clockwise from straight up.
		drawPointer(c, bearing-deviceBearing+offset, distanceConversion*distance, primaryColor, alternateColor);
	}

	public int getAlternateColor() {
		return alternateColor;
	}

	public float getBearing() {
		return bearing;
	}

	public float getDeviceBearing() {
		return deviceBearing;
	}

	public double getDistance() {
		return distance;
	}

	public double getDistanceConversion() {
		return distanceConversion;
	}

	public float getOffset() {
		return offset;
	}


	public int getPrimaryColor() {
		return primaryColor;
	}

	public void setAlternateColor(int alternateColor) {
		this.alternateColor = alternateColor;
	}

	public void setBearing(float bearing) {
		this.bearing = bearing;
	}

	public void setDeviceBearing(float deviceBearing) {
		this.deviceBearing = deviceBearing;
	}

	public void setDistance(double aDistance) {
		if(Double.compare(this.distance, aDistance)!=0) {
			this.distance = aDistance;
			// The int cast truncates. With distance 12.7 and conversion 0.621, 7.89 is shown as
			// "7".
			label = ""+(int)(distanceConversion*distance);
		}
	}

	public void setDistanceConversion(double distanceConversion) {
		// Changing the conversion rebuilds the label from the stored raw distance.
		if(Double.compare(this.distanceConversion,distanceConversion)!=0) {
			this.distanceConversion = distanceConversion;
			label = ""+(int)(distance*distanceConversion);
		}
	}


	public void setOffset(float offset) {
		this.offset = offset;
	}

	public void setPrimaryColor(int primaryColor) {
		this.primaryColor = primaryColor;
	}
}
