/*
 * Draws one vertical level bar: a light gray background with a green fill rising from the bottom
 * in proportion to delayTime on a 0 to 1000 scale, redrawn each time setValue stores a new value.
 */
package com.velmetro.mineserver;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CustomBar extends View {
	Paint paint = new Paint();
	long delayTime = 0;
	public CustomBar(Context context) {
		super(context);
	}
	public CustomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CustomBar(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
    public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int vW = getWidth();
		int vH = getHeight();
		
		//===========draw frame ===========
		paint.setColor(Color.LTGRAY);
		paint.setStrokeWidth(3);
		// With the Paint's default fill style this rectangle covers the whole view, forming the
		// background behind the green bar.
		canvas.drawRect(0, 0, vW, vH, paint);
		//===============end======================
		
		
		//===========draw delayTime value ===========
		paint.setColor(Color.rgb(6, 250, 51));
		paint.setStrokeWidth(3);
		// Example: with vH 200 and delayTime 250, bar is 750 * 200 / 1000 = 150, so the green
		// covers the lowest 50 pixels; values above 1000 make bar negative and fill the whole
		// view.
		int bar =  (int) ((1000.0 - delayTime) * vH / 1000.0) ;
		canvas.drawRect(0, bar, vW, vH, paint);
		//===============end======================
		
		Log.d("delayTime ====", String.valueOf(delayTime));
		Log.d("",String.valueOf(bar));
		Log.d("",String.valueOf(vH));
	}
	
	
	public void setValue(long _delayTime) 
	{
		delayTime = _delayTime;
		// invalidate schedules onDraw to run again with the new value.
		invalidate();
	}

}
