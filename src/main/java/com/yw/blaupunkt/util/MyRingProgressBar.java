/*
 * Draws a progress arc that sweeps clockwise from the three o'clock position in proportion to
 * progress out of maxProgress. It can also spin the whole view by running a rotate animation.
 */
package com.yw.blaupunkt.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.yw.blaupunkt.R;

public class MyRingProgressBar extends View {

	private int radius;

	private int progress;

	private int center;

	private RectF arcBounds;

	private int strokeWidth = 2;

	private int maxProgress = 100;
	
	private Animation spinAnimation = null;

	private Paint paint = null;

	public MyRingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		spinAnimation = AnimationUtils.loadAnimation(context,
				R.anim.rotate_spin);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true); 
		paint.setColor(Color.rgb(43, 68, 59));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		this.center = getWidth() / 2;
		// Inset by half the stroke so the line stays inside the view; width 100 gives centre 50,
		// radius 49 and bounds 1 to 99.
		radius = center - strokeWidth / 2;
		if (progress > 0) {
			// Bounds are computed on the first draw with positive progress and reused afterwards.
			if (arcBounds == null) {
				arcBounds = new RectF();
				arcBounds.left = center - radius;
				arcBounds.top = center - radius;
				arcBounds.right = center + radius;
				arcBounds.bottom = center + radius;
			}
			// Sweep in degrees: progress 25 of 100 gives 90, and progress is not clamped.
			canvas.drawArc(arcBounds, 0, progress * 1.0f / maxProgress * 360,
					false, paint);
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate lets this be called from any thread.
		postInvalidate();
	}
	
	public void startSpin() {
		startAnimation(spinAnimation);
	}

	public void stopSpin() {
		clearAnimation();
	}

}
