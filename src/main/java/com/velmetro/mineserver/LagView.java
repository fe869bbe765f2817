/*
 * Inflates a layout holding ten CustomBar views and feeds them values in turn, so the row shows
 * the last ten delay readings. Each setValue call updates the bar at index, then moves index to
 * the next bar, wrapping after the tenth.
 */
package com.velmetro.mineserver;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LagView extends LinearLayout {

	CustomBar bar1;
	CustomBar bar2;
	CustomBar bar3;
	CustomBar bar4;
	CustomBar bar5;
	CustomBar bar6;
	CustomBar bar7;
	CustomBar bar8;
	CustomBar bar9;
	CustomBar bar10;
	CustomBar[] custombarArr;

	int index = 0;

	public LagView(Context context) {
		super(context);
		init();
	}

	public LagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The layout must define bar1 to bar10 as CustomBar views; a missing id leaves a null slot
		// that fails when setValue reaches it.
		inflate(getContext(), R.layout.lagview_layout, this);

		bar1 = (CustomBar) findViewById(R.id.bar1);
		bar2 = (CustomBar) findViewById(R.id.bar2);
		bar3 = (CustomBar) findViewById(R.id.bar3);
		bar4 = (CustomBar) findViewById(R.id.bar4);
		bar5 = (CustomBar) findViewById(R.id.bar5);
		bar6 = (CustomBar) findViewById(R.id.bar6);
		bar7 = (CustomBar) findViewById(R.id.bar7);
		bar8 = (CustomBar) findViewById(R.id.bar8);
		bar9 = (CustomBar) findViewById(R.id.bar9);
		bar10 = (CustomBar) findViewById(R.id.bar10);
		custombarArr = new CustomBar[] { bar1, bar2, bar3, bar4, bar5, bar6,
				bar7, bar8, bar9, bar10 };
	}

	public void setValue(long delayTime) {
		custombarArr[index].setValue(delayTime);

		index++;
		// Example: after bar10 is written at index 9, index becomes 10 and then 0, so the eleventh
		// value overwrites bar1.
		index %= custombarArr.length;

	}

}
