/*
 * Draws a crop overlay: a translucent black mask around a square window centred vertically, with a
 * white outline around it. Each draw also stores the window's inner top-left corner in the static
 * left and top fields, which all instances share and which stay 0 until the first draw.
 */
package com.solvelia.tyjy.pubdoc.util.cutimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView extends View{
	public static final int SX = 5;
	public static final int EX = 5;
	public static int left = 0;
	public static int top = 0;
	public static int right = 0;
	public static int bottom = 0;


	public ClipView(Context context) {
		super(context);
	}
	public ClipView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public ClipView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// Areas around the square clip region
		Paint paint = new Paint();
		paint.setColor(0xaa000000);
		// The offsets of 10 equal SX plus EX, which keeps the window square. For a 480 x 800 view,
		// the window runs from y 165 to 635, which is 470 pixels, the same as 480 - 5 - 5.
		canvas.drawRect(0, 0, width, (height-width+10)/2, paint);
		canvas.drawRect(0, (height-width+10)/2, SX, (height+width-10)/2, paint);
		canvas.drawRect(width-EX, (height-width+10)/2, width, (height+width-10)/2, paint);
		canvas.drawRect(0, (height+width-10)/2, width, height, paint);
		
		// Border of the square clip region
		Paint paintLine = new Paint();
		paintLine.setColor(0xFFFFFFFF);
		canvas.drawLine(SX, (height-width+10)/2, width - EX, (height-width+10)/2, paintLine);
		canvas.drawLine(SX, (height-width+10)/2,SX,(height+width-10)/2,paintLine);
		canvas.drawLine(SX, (height+width-10)/2,width-EX,(height+width-10)/2,paintLine);
		canvas.drawLine(width-EX,(height-width+10)/2, width - EX, (height+width-10)/2,paintLine);
		// Inner top-left corner of the clip region
		left = SX+1;
		top = (height-width+10)/2+1;
		
	}
}
