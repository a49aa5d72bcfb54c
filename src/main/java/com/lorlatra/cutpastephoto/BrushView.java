/*
 * Draws a brush indicator whose shape depends on mode: a filled red circle, or a red ring with
 * crosshair lifted above a touch point (centerX, centerY), plus a green stroked path in path mode.
 * The fields are public and set from outside, and setMode switches the shape. Sizes are in dp
 * multiplied by the screen density.
 */
package com.lorlatra.cutpastephoto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class BrushView extends ImageView {
	/**
	 * Mode values are 1 for filled, 2 for cross and 3 for path; mode 0 only clears to transparent.
	 */
	public int modeFilled = 1;
	public int modePath = 3;
	public int mode = 1;
	public int modeCross = 2;
	public int alpha = 200;
	public float centerX;
	public float centerY;
	public DisplayMetrics metrics;
	public float density;
	public float radius;
	public Path path;
	public float offsetY;

	public float strokeWidth;

	public final float crossOffset;
	public float filledRadius;


	public BrushView(Context context,
                     AttributeSet attrs) {
		super(context, attrs);
		metrics = getResources().getDisplayMetrics();
		density = metrics.density;
		// Defaults are dp times density; for example, density 2 gives a centre of (332, 400) px
		// and a radius of 66 px.
		centerX = 166 * density;
		centerY = 200 * density;
		radius = 33 * density;
		path = new Path();
		// offsetY lifts the brush above the touch point, for example 200 px at density 2.
		offsetY = 100 * density;
		strokeWidth = 3 * density;
		crossOffset = 66 * density;
		filledRadius = 33 * density;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// The try block absorbs the exception that restore throws when there is no saved state
			// to pop.
			canvas.restore();
			canvas.save();
		} catch (Exception e) {
		}

		if (mode == 0) {
			System.out.println("dhaka TRANSPARENT");
			canvas.drawColor(Color.TRANSPARENT);
			return;
		}



		if (mode == modePath) {

			Paint paint = new Paint();
			paint.setColor(Color.argb(alpha, 0, 255, 0));
			paint.setStrokeWidth(strokeWidth);
			paint.setStyle(Paint.Style.STROKE);

			canvas.drawPath(path, paint);

		}


		// A small red dot of radius strokeWidth marks the exact touch point whenever offsetY is
		// positive or the mode is cross.
		if (offsetY > 0 || mode == modeCross) {

			Paint p = new Paint();
			p.setColor(Color.argb(255, 255, 0, 0));
			p.setAntiAlias(true);
			canvas.drawCircle(centerX, centerY, strokeWidth, p);

		}

		if (mode == modeFilled) {
			Paint p = new Paint();
			p.setColor(Color.argb(alpha, 255, 0, 0));
			p.setAntiAlias(true);
			// The filled circle sits offsetY above the centre.
			canvas.drawCircle(centerX, centerY - offsetY, filledRadius, p);
		} else if (mode == modePath) {
			Paint p = new Paint();
			p.setColor(Color.argb(alpha, 255, 0, 0));
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(4 * density);
			p.setAntiAlias(true);

			canvas.drawCircle(centerX, centerY - offsetY, radius, p);
			p.setStrokeWidth(1 * density);
			canvas.drawLine(centerX - radius, centerY - offsetY, centerX + radius, centerY - offsetY, p);
			canvas.drawLine(centerX, centerY - radius - offsetY, centerX, centerY + radius - offsetY, p);

		} else if (mode == modeCross) {
			Paint p = new Paint();
			p.setColor(Color.argb(alpha, 255, 0, 0));
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(4 * density);
			p.setAntiAlias(true);

			// Cross mode uses the fixed crossOffset (66 dp) instead of offsetY.
			canvas.drawCircle(centerX, centerY - crossOffset, radius, p);
			p.setStrokeWidth(1 * density);
			canvas.drawLine(centerX - radius, centerY - crossOffset, centerX + radius, centerY - crossOffset, p);
			canvas.drawLine(centerX, centerY - radius - crossOffset, centerX, centerY + radius - crossOffset, p);

		}

	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
