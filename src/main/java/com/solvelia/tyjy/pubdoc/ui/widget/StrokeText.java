/*
 * Draws the text twice per frame. First the layout is drawn with the shared paint switched to a 4
 * px dark stroke, shifted by the total padding so it lines up with the normal text. Then the
 * regular TextView draw fills the glyphs over that outline.
 */
package com.solvelia.tyjy.pubdoc.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text has a dark outline, so a title stays readable over a picture.
 */
public class StrokeText extends TextView {

	public StrokeText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout != null) {
			TextPaint paint = getPaint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setColor(0xFF333333);
			canvas.save();
			canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
			layout.draw(canvas);
			canvas.restore();
			// The stroke style is undone before super.onDraw, which draws with the same paint.
			paint.setStyle(Paint.Style.FILL);
		}
		super.onDraw(canvas);
	}
}
