/*
 * A button that picks its background on every draw, bs_s while pressed and bs otherwise, then lets
 * Button draw as usual, so the pressed look follows the press state.
 */
package com.elletra.panpdolphins;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

public class Color extends Button {

	public Color(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		setBackgroundDrawable(getResources().getDrawable(isPressed()?R.drawable.bs_s:R.drawable.bs));
		super.onDraw(canvas);
	}

	public Color(Context context) {
		super(context);
	}

}
