package com.pelrera.memorial.listener;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

/**
 * Touch listener for a view inside a marker's info window: shows the pressed background while
 * held and calls onClickConfirmed when released on the view. It keeps the touches it gets, so
 * the release comes to it too.
 */
public abstract class OnInfoWindowElemTouchListener implements View.OnTouchListener {
	private final View view;
	private final Drawable bgDrawableNormal;
	private final Drawable bgDrawablePressed;
	private Marker marker;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
		this.view = view;
		this.bgDrawableNormal = bgDrawableNormal;
		this.bgDrawablePressed = bgDrawablePressed;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressed = true;
			view.setBackground(bgDrawablePressed);
		} else if (event.getAction() == MotionEvent.ACTION_UP && pressed) {
			pressed = false;
			view.setBackground(bgDrawableNormal);
			onClickConfirmed(view, marker);
		}
		return true;
	}

	protected abstract void onClickConfirmed(View v, Marker marker);
}
