/*
 * Draws two rings centred at half the view's width and sized by the public size field: a wide
 * translucent band, and a thin opaque rim at its outer edge.
 */
package com.yw.blaupunkt.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RingView extends View{
    private final Context context;
    private final Paint paint;
    public double size;

	public RingView(Context context) {
		this(context, null);
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.paint = new Paint();
		this.paint.setAntiAlias(true);
		this.paint.setStyle(Paint.Style.STROKE);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		int centre = getWidth() / 2;
		int radius = (int) size;
        // For size 40, the faint band has stroke 38 on radius 20, so it spans 1 to 39 px from the
        // centre. The rim has stroke 2 on radius 39, so it spans 38 to 40.
        paint.setARGB(64, 66, 97, 180);
        paint.setStrokeWidth((int) size - 2);
        canvas.drawCircle(centre, centre, (int) size / 2, this.paint);
        paint.setARGB(255, 66, 97, 180);
        paint.setStrokeWidth(2);
        canvas.drawCircle(centre, centre, radius - 1, this.paint);
		super.onDraw(canvas);
	}
}
